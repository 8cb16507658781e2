package lt.allerex.gmj.propertySheet;

/**
 * Base of the providers: one observer, refreshed when the provider below it changes.
 */
public abstract class SimplePropertyProvider extends SimplePropertyNotifier implements PropertyProvider, PropertyObserver
{
	public void refreshed() { refresh(); }
}
