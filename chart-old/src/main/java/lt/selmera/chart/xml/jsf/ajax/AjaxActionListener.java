/*
 * Resolves the method expression in the reload component's "method" attribute into a JSF
 * MethodBinding that takes one AjaxEvent, then invokes it with the event. AjaxListener calls this
 * only after it has decided the event belongs to the current ajax request.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

public class AjaxActionListener extends AjaxListener implements Serializable {
	
	protected void process(UIReload reload, UIViewComponent page,
			AjaxEvent event) {
		FacesContext context = FacesContext.getCurrentInstance();
		// The AjaxEvent class is loaded by name on first use and cached in the static field. If
		// the class cannot be found, NoClassDefFoundError is thrown.
		MethodBinding method = context.getApplication()
				.createMethodBinding(
						(String) reload.getAttributes().get("method"),
						new Class[] { ajaxEventClass == null ? (ajaxEventClass = loadClass("lt.selmera.chart.xml.jsf.ajax.AjaxEvent")) : ajaxEventClass });
		method.invoke(context, new Object[] { event });
	}
	
	 static Class loadClass(String className) {
	      try {
	         try {
	            return Class.forName(className);
	         }
	         catch (ClassNotFoundException e) {
	            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
	         }
	      }
	      catch (Throwable thrown) {
	         throw sneakyThrow(thrown);
	      }
	   }
	   
	   private static <T extends Throwable>RuntimeException sneakyThrow(Throwable thrown) throws T {
	      throw (T)thrown;
	   }
	   
	   static Class ajaxEventClass;
}
