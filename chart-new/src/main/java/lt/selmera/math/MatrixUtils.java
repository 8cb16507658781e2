package lt.selmera.math;

/**
 * <p>This class provides with matrix utilities like {@code transpose()} and {@code isTransposed()}.</p> 
 */
public class MatrixUtils {

	/**
	 * Makes transpose of a matrix.
	 * 
	 * @param matrix initial matrix
	 * @return transposed matrix
	 */
	public static Double[][] transpose(Double[][] matrix) {
		// The matrix must be rectangular with at least one row. A 2x3 input gives a 3x2 result.
		Double[][] ret = new Double[matrix[0].length][matrix.length];
		for (int i = 0; i < ret.length; i++) {
			for (int j = 0; j < ret[i].length; j++) {
				ret[i][j] = matrix[j][i];
			}
		}
		return ret;
	}
	
	/**
	 * Checks if the second matrix is the transposed first one. Elements are compared by reference.
	 * 
	 * @param <T> element type
	 * @param tX first matrix
	 * @param tY second matrix
	 * @return {@code true} -- if second matrix is transposed first one, {@code false} -- otherwise.
	 */
	public static <T> boolean isTransposed(T[][] tX, T[][] tY) {
		// Only cells covered by tX are checked. tY needs at least as many rows as tX has columns,
		// or indexing throws.
		for (int i = 0; i <  tX.length; i++) {
			for (int j = 0; j < tX[i].length; j++) {
				if (tX[i][j] != tY[j][i]) {
					return false;
				}
			}
		}
		return true;
	}
}
