/*
 * Presents one key of a keyed provider as an ordinary property, forwarding get and set with that
 * fixed key.
 */
package lt.allerex.gmj.propertySheet;

public class PropertyKeyer extends SimplePropertyProvider
{
	public Object get() { return(keyedProvider.get(key)); }

	public void set(Object value) throws InvalidPropertyException
	{ keyedProvider.set(key, value); }

	public PropertyKeyer(KeyedPropertyProvider keyedProvider, Object key)
	{
		this.key = key;
		this.keyedProvider = keyedProvider;
		// Registers with the keyed provider so its notifications can reach this keyer.
		this.keyedProvider.addObserver(this);
	}

	private KeyedPropertyProvider keyedProvider;
	private Object key;
}
