package lt.allerex.gmj.propertySheet;

/**
 * A number edited as text, refused outside [min, max].
 */
public class DoubleProperty extends SimpleProperty
{
	public DoubleProperty(String label, PropertyProvider provider, double min, double max)
	{ super(label, new DoubleEditor(new DoubleChecker(provider, min, max))); }
}
