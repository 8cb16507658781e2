/*
 * Base for notifiers with a single observer: a second addObserver call throws an Error, and
 * refresh forwards to that one observer.
 */
package lt.allerex.gmj.propertySheet;

public abstract class SimplePropertyNotifier implements PropertyNotifier
{
	public void addObserver(PropertyObserver observer)
	{
		if(this.observer != null)
			throw(new Error("SimplePropertyNotifier doesn't support multiple observers"));
		this.observer = observer;
	}

	public void refresh() { observer.refreshed(); }

	private PropertyObserver observer = null;
}
