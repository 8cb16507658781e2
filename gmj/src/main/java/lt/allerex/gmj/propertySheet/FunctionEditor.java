/*
 * Text editor for a Function property that shows and edits only the function body. Each edit is
 * parsed with the current function's parameters in scope. A new Function with the same name and
 * parameters then replaces the old one.
 */
package lt.allerex.gmj.propertySheet;

import lt.selmera.function.Function;
import lt.selmera.function.FunctionParser;
import lt.selmera.function.LocalEnvironment;
import lt.selmera.function.SimpleEnvironment;
import lt.selmera.function.parser.ParseException;

public class FunctionEditor extends StringablePropertyEditor implements PropertyStringer
{
	public String getAsString()
	{
		Function function = (Function)provider.get();
		return(function.body().toString());
	}

	public void setAsString(String text) throws InvalidPropertyException
	{
		try
		{
			Function source = (Function)provider.get();
			// The parser sees the existing parameters through a LocalEnvironment built over a new
			// SimpleEnvironment.
			FunctionParser parser = new FunctionParser(new LocalEnvironment(new SimpleEnvironment(), source.parameters()));
			Function result = new Function(source.name(), source.parameters(), parser.parse(text));
			provider.set(result);
		}
		catch(ParseException x)
		{
			// Parse errors become InvalidPropertyException, which the base editor shows by turning
			// the field red.
			throw(new InvalidPropertyException("Invalid function"));
		}
	}

	public FunctionEditor(PropertyProvider provider)
	{
		this.provider = provider;
		this.provider.addObserver(this);
		setStringer(this);
	}

	private PropertyProvider provider;
}
