/*
 * Checked exception for a bad parameter, optionally carrying a message passed up to Exception.
 */
package lt.selmera.chart.exception;

public class InvalidParameterException extends Exception{
	private static final long serialVersionUID = -8802688707328655393L;
	
	public static boolean strictMode = false;

	public InvalidParameterException(){
		super();
	}

	/**
	 * @param errorMgs informative error message
	 */
	public InvalidParameterException( String errorMgs ){
		// The message comes back through getMessage.
		super( errorMgs );
	}
}
