/*
 * Checked exception for data the chart cannot use, made from a message or wrapping another
 * exception.
 */
package lt.selmera.chart.spc;

public class DataFormatException extends Exception {

  private static final long serialVersionUID = -7052437661308581110L;

  public static int branchFlag;

  /**
   * Its message becomes the wrapped exception's toString text.
   */
  public DataFormatException(Exception cause) {
    super(cause);
  }

  public DataFormatException(String message) {
    super(message);
  }
}
