/*
 * Describes MChart2D to JavaBeans tools. It gives a bean descriptor that names MChart2DCustomizer
 * as the customizer, three read/write properties, no events or methods, no default property or
 * event, and colour icons loaded from class-path resources. The two classes are resolved by name
 * on first need and cached in static fields shared by all instances. Each descriptor getter builds
 * new objects on every call, while each icon image is loaded once and then reused.
 */
package lt.selmera.chart.beans;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MChart2DBeanInfo extends SimpleBeanInfo {

  private final static int
	  PROPERTY_PREFERRED_SIZE = 0,
	  PROPERTY_DATA_SOURCE = 1,
	  PROPERTY_MINIMUM_SIZE = 2;

  /**
   * Image caches, each filled on the first getIcon request for its type.
   */
  private static Image
	  icon16Image = null,
	  icon32Image = null,
	  icon16MonoImage = null,
	  icon32MonoImage = null;

  /**
   * The mono names are null, so getIcon returns null for both mono icon types.
   */
  private static String
	  iconName16 = "/lt/selmera/chart/beans/icons/MChart2D_16x16.gif",
	  iconName32 = "/lt/selmera/chart/beans/icons/MChart2D_32x32.gif",
	  iconNameMono16 = null,
	  iconNameMono32 = null;

  /**
   * -1 is the BeanInfo value for no default property or event.
   */
  private static final int defaultPropertyIndex = -1;
  private static final int defaultEventIndex = -1;

  /**
   * Filled lazily by whichever descriptor method runs first; classForName throws
   * NoClassDefFoundError if a class is absent.
   */
  static Class chartClass = null; 
  static Class customizerClass = null; 

  private static BeanDescriptor createBeanDescriptor() {
	BeanDescriptor r = new BeanDescriptor(
		  (chartClass != null ? chartClass : 
			(chartClass = classForName("lt.selmera.chart.beans.MChart2D"))),
		  (customizerClass != null ? customizerClass : 
			(customizerClass = classForName("lt.selmera.chart.beans.MChart2DCustomizer"))));
	r.setValue("hidden-state", Boolean.TRUE);
	return r;
  }

  private static PropertyDescriptor[] createPropertyDescriptors() {
	// If a PropertyDescriptor constructor throws IntrospectionException, for example because an
	// accessor is missing on MChart2D, the later slots stay null in the returned array.
	PropertyDescriptor[] r = new PropertyDescriptor[3];

	try {
	  r[0] = new PropertyDescriptor("preferredSize", 
		  chartClass != null ? chartClass : 
			(chartClass = classForName("lt.selmera.chart.beans.MChart2D")),
		  "getPreferredSize", "setPreferredSize");
	  r[1] = new PropertyDescriptor("dataSource", 
		  chartClass != null ? chartClass : 
			(chartClass = classForName("lt.selmera.chart.beans.MChart2D")),
		  "getDataSource", "setDataSource");
	  r[2] = new PropertyDescriptor("minimumSize", 
		  chartClass != null ? chartClass : 
			(chartClass = classForName("lt.selmera.chart.beans.MChart2D")),
		  "getMinimumSize", "setMinimumSize");

	}
	catch(IntrospectionException ex) {	
	  // the descriptors created so far are returned
	}

	return r;
  }

  private static EventSetDescriptor[] createEventSetDescriptors() {
	// An empty array, unlike null, tells the Introspector that there are no event sets, rather
	// than asking it to find them by reflection.
	return new EventSetDescriptor[0];
  }

  private static MethodDescriptor[] createMethodDescriptors() {
	return new MethodDescriptor[0];
  }

  // BeanInfo methods
  public BeanDescriptor getBeanDescriptor() {
	return createBeanDescriptor();
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
	return createPropertyDescriptors();
  }

  public EventSetDescriptor[] getEventSetDescriptors() {
	return createEventSetDescriptors();
  }

  public MethodDescriptor[] getMethodDescriptors() {
	return createMethodDescriptors();
  }

  public int getDefaultPropertyIndex() {
	return defaultPropertyIndex;
  }

  public int getDefaultEventIndex() {
	return defaultEventIndex;
  }

  /**
   * Each icon type returns null when it has no resource name; otherwise the image is loaded on the
   * first request and the cached image is returned afterwards.
   */
  public Image getIcon(int iconType) {
	switch(iconType) {

	  case BeanInfo.ICON_COLOR_16x16:

		if(iconName16 == null) return null;
		if(icon16Image == null) icon16Image = loadImage(iconName16);
		return icon16Image;

	  case BeanInfo.ICON_COLOR_32x32:

		if(iconName32 == null) return null;
		if(icon32Image == null) icon32Image = loadImage(iconName32);
		return icon32Image;
	  case BeanInfo.ICON_MONO_16x16:

		if(iconNameMono16 == null) return null;
		if(icon16MonoImage == null) icon16MonoImage = loadImage(iconNameMono16);
		return icon16MonoImage;

	  case BeanInfo.ICON_MONO_32x32:

		if(iconNameMono32 == null) return null;
		if(icon32MonoImage == null) icon32MonoImage = loadImage(iconNameMono32);
		return icon32MonoImage;
	  default:
		return null;
	}
  }

  //	Helper method to provide a class Type (handles exception).  
  static Class classForName(String name) {
	try {
	  return Class.forName(name);
	}
	catch(ClassNotFoundException ex) {
	  // Turning the checked exception into an Error lets the lookup sit inline in constructor
	  // arguments without a try block.
	  throw new NoClassDefFoundError(ex.getMessage());
	}
  }

}
