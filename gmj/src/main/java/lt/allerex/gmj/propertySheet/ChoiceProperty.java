package lt.allerex.gmj.propertySheet;

/**
 * One of several named choices; the provider holds the index as an Integer.
 */
public class ChoiceProperty extends SimpleProperty
{
	public ChoiceProperty(String label, PropertyProvider provider, String[] choices)
	{ super(label, new ChoiceEditor(provider, choices)); }
}
