/*
 * Defines the expression tree that a formula parser evaluates: nodes with left and right children
 * for arithmetic, math functions, constants, literal numbers, variables and column statistics.
 * Evaluation is recursive, with each eval calling its children's eval and combining the Double
 * results. The node classes are inner classes, so they read the enclosing parser's dataModel at
 * evaluation time, and statistical nodes work only after setDataModel. A Variable yields whatever
 * setValue last stored, and nodeHash gives subclasses a place to keep nodes by string key.
 */
package lt.selmera.math;

import java.io.Serializable;
import java.util.Hashtable;

import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Serializing a parser also writes dataModel and nodeHash, because neither field is transient.
 */
public abstract class AbstractFormulaParser implements Serializable {

	private static final long serialVersionUID = -8726738779624025411L;

	/**
	 * Hashtable rejects null keys and null values with NullPointerException.
	 */
	protected Hashtable<String, AbstractNode> nodeHash = new Hashtable<String, AbstractNode>();

	public abstract void dispose();

	/**
	 * All nodes of this parser share this field through their inner-class link, and every
	 * statistical node throws IllegalArgumentException while it is null.
	 */
	protected DataModel dataModel = null;

	public DataModel getDataModel() {
		return dataModel;
	}

	/**
	 * Existing trees see the new model too, because Mean, StDev and Variance read the field each
	 * time they evaluate.
	 */
	public void setDataModel(DataModel aDataModel) {
		this.dataModel = aDataModel;
	}

	/**
	 * Binary operators use both children, functions use only right, and constants and leaves use
	 * neither.
	 */
	protected abstract class AbstractNode implements Cloneable, Serializable {

		private static final long serialVersionUID = -6856308097111688110L;
		/**
		 * A child stays null on a side the node does not use, and evaluating a node whose needed
		 * child is null throws NullPointerException.
		 */
		protected AbstractNode left;
		protected AbstractNode right;

		/**
		 * The declared exception is unchecked and nothing here throws it. A null child is returned
		 * as it is.
		 */
		protected AbstractNode getLeft() throws NullPointerException {
			return this.left;
		}

		public void setLeft(AbstractNode aLeft) {
			this.left = aLeft;
		}

		protected AbstractNode getRight() throws NullPointerException {
			return this.right;
		}

		public void setRight(AbstractNode aRight) {
			this.right = aRight;
		}

		/**
		 * Variable returns null until a value is set, and the arithmetic nodes then fail when they
		 * unbox it.
		 */
		public abstract Double eval() throws NullPointerException;

		/**
		 * Implementations return a fresh node without its children, so a copied tree must be
		 * relinked. Stateless constants return themselves.
		 */
		protected abstract Object clone();
	}

	class Variance extends AbstractNode {

		private static final long serialVersionUID = 1976882848641326719L;

		@Override
		public Double eval() throws NullPointerException {
			// Statistical nodes need a data model. Their argument must be a Variable node
			// directly, whose index selects the data column; the statistic covers the whole model,
			// not the variable's current value.
			if (dataModel == null) {
				throw new IllegalArgumentException(
						"Can't perform statistical evaluation. " + "Please set data model to the Formula parser.");
			} else {
				if (getRight() instanceof Variable) {
					Variable lVariable = (Variable) getRight();
					// getByIndex turns the variable's column index into a column type. A Variable
					// built through the private constructor carries index -1.
					return Statistics.variance(dataModel.castToArray(), DataColumnType.getByIndex(lVariable.getIndex()));
				}
				// Reached when the argument is a Number, a compound expression such as x+1, or
				// null, since instanceof is false for null.
				throw new IllegalArgumentException("The variance function has to go with variable inside the brackets.");
			}
		}

		@Override
		public Object clone() {
			return new Variance();
		}
	}

	/**
	 * Follows the same checks as Variance but returns Statistics.stdev for the chosen column.
	 */
	class StDev extends AbstractNode {

		private static final long serialVersionUID = -3642590404217581944L;

		@Override
		public Double eval() throws NullPointerException {
			if (dataModel == null) {
				throw new IllegalArgumentException(
						"Can't perform statistical evaluation. " + "Please set data model to the Formula parser.");
			} else {
				if (getRight() instanceof Variable) {
					Variable variable = (Variable) getRight();
					return Statistics.stdev(dataModel.castToArray(), DataColumnType.getByIndex(variable.getIndex()));
				}
				throw new IllegalArgumentException("The stdev function has to go with variable inside the brackets.");
			}
		}

		@Override
		public Object clone() {
			return new StDev();
		}
	}

	/**
	 * Follows the same checks as Variance but returns Statistics.mean for the chosen column.
	 */
	class Mean extends AbstractNode {

		private static final long serialVersionUID = -6689324516830390098L;

		@Override
		public Double eval() throws NullPointerException {
			if (dataModel == null) {
				throw new IllegalArgumentException(
						"Can't perform statistical evaluation. " + "Please set data model to the Formula parser.");
			} else {
				if (getRight() instanceof Variable) {
					Variable variable = (Variable) getRight();
					return Statistics.mean(dataModel.castToArray(), DataColumnType.getByIndex(variable.getIndex()));
				}
				throw new IllegalArgumentException("The mean function has to go with variable inside the brackets.");
			}
		}

		@Override
		public Object clone() {
			return new Mean();
		}
	}

	class Pow extends AbstractNode {

		private static final long serialVersionUID = -1520061269241100456L;

		@Override
		public Double eval() throws NullPointerException {
			// Arguments are unboxed, so a null from an unset Variable throws NullPointerException,
			// as every eval declares.
			return StrictMath.pow(getLeft().eval(), getRight().eval());
		}

		@Override
		public Object clone() {
			return new Pow();
		}
	}

	class E extends AbstractNode {

		private static final long serialVersionUID = 7173761129797093697L;

		@Override
		public Double eval() throws NullPointerException {
			return Math.E;
		}

		@Override
		public Object clone() {
			return this;
		}
	}

	class PI extends AbstractNode {

		private static final long serialVersionUID = 6456682358130458709L;

		@Override
		public Double eval() throws NullPointerException {
			return Math.PI;
		}

		@Override
		public Object clone() {
			return this;
		}
	}

	class Ceil extends AbstractNode {

		private static final long serialVersionUID = 5389296860405895265L;

		@Override
		public Double eval() throws NullPointerException {
			// Rounds toward positive infinity, so -1.5 gives -1.0, while Floor gives -2.0 for the
			// same input.
			return Math.ceil(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Ceil();
		}
	}

	class Floor extends AbstractNode {

		private static final long serialVersionUID = -5541505828847758157L;

		@Override
		public Double eval() throws NullPointerException {
			return Math.floor(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Floor();
		}
	}

	class Round extends AbstractNode {

		private static final long serialVersionUID = 3827073532125104836L;

		/**
		 * NaN rounds to 0.0, and values beyond the long range clamp to Long.MIN_VALUE or
		 * Long.MAX_VALUE before the cast back to double.
		 */
		@Override
		public Double eval() throws NullPointerException {
			// Math.round returns a long with halves rounded up, so -2.5 gives -2.0.
			return (double) Math.round(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Round();
		}
	}

	class Deg extends AbstractNode {

		private static final long serialVersionUID = -6854589760162824801L;

		@Override
		public Double eval() throws NullPointerException {
			// Treats the argument as radians, so pi gives 180.0.
			return Math.toDegrees(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Deg();
		}
	}

	class Rad extends AbstractNode {

		private static final long serialVersionUID = -2096170119244832618L;

		@Override
		public Double eval() throws NullPointerException {
			// Treats the argument as degrees, so 180 gives about 3.1416.
			return Math.toRadians(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Rad();
		}
	}

	class Sqrt extends AbstractNode {

		private static final long serialVersionUID = -8148303881395659920L;

		@Override
		public Double eval() throws NullPointerException {
			// The argument is evaluated once for the check and again for the result.
			if (getRight().eval() < 0)
				throw new IllegalArgumentException("The square can be calculated from parameter greater or equal to 0");
			// NaN passes the check because NaN < 0 is false, and the result is then NaN.
			return Math.sqrt(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Sqrt();
		}
	}

	class Rnd extends AbstractNode {

		private static final long serialVersionUID = 204285339566790331L;

		@Override
		public Double eval() throws NullPointerException {
			// Ignores any child and returns a new value in [0, 1) on each eval, so the same tree
			// can give different results.
			return Math.random();
		}

		@Override
		public Object clone() {
			return new Rnd();
		}
	}

	class Lg extends AbstractNode {

		private static final long serialVersionUID = -8242957208288708561L;

		@Override
		public Double eval() throws NullPointerException {
			// Zero and negative arguments are rejected before the logarithm. NaN passes the check
			// and gives NaN.
			if (getRight().eval() <= 0)
				throw new IllegalArgumentException("The log parameter must be greater than 0");
			// Base-10 log from the natural log ratio: 100 gives about 4.605 / 2.303 = 2.
			return StrictMath.log(getRight().eval()) / StrictMath.log(10);
		}

		@Override
		public Object clone() {
			return new Lg();
		}
	}

	class Log extends AbstractNode {

		private static final long serialVersionUID = 7045033269130472232L;

		@Override
		public Double eval() throws NullPointerException {
			if (getRight().eval() <= 0)
				throw new IllegalArgumentException("The log parameter must be greater than 0");
			// Natural logarithm, so Math.E gives 1.0.
			return StrictMath.log(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Log();
		}
	}

	class Exp extends AbstractNode {

		private static final long serialVersionUID = 1377362196590150694L;

		@Override
		public Double eval() throws NullPointerException {
			// Large arguments overflow, so 710 gives Infinity.
			return StrictMath.exp(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Exp();
		}
	}

	class Abs extends AbstractNode {

		private static final long serialVersionUID = 501449842341576130L;

		@Override
		public Double eval() throws NullPointerException {
			return Math.abs(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Abs();
		}
	}

	class ATan extends AbstractNode {

		private static final long serialVersionUID = -760776364012475180L;

		@Override
		public Double eval() throws NullPointerException {
			// Accepts any real argument and returns a result in (-pi/2, pi/2).
			return StrictMath.atan(getRight().eval());
		}

		@Override
		public Object clone() {
			return new ATan();
		}
	}

	class ACos extends AbstractNode {

		private static final long serialVersionUID = -2964558130429905217L;

		@Override
		public Double eval() throws NullPointerException {
			// Checked explicitly because StrictMath.acos returns NaN for arguments outside [-1, 1]
			// instead of throwing.
			if (getRight().eval() > 1 || getRight().eval() < -1)
				throw new IllegalArgumentException("acos parameter should be between [-1;1]");
			return StrictMath.acos(getRight().eval());
		}

		@Override
		public Object clone() {
			return new ACos();
		}
	}

	class ASin extends AbstractNode {

		private static final long serialVersionUID = 5603707691535941833L;

		@Override
		public Double eval() throws NullPointerException {
			// Uses the same range rule as ACos, so 1 gives pi/2 and 1.01 throws.
			if (getRight().eval() > 1 || getRight().eval() < -1)
				throw new IllegalArgumentException("asin parameter should be between [-1;1]");
			return StrictMath.asin(getRight().eval());
		}

		@Override
		public Object clone() {
			return new ASin();
		}
	}

	class Tan extends AbstractNode {

		private static final long serialVersionUID = 3553527106654451994L;

		@Override
		public Double eval() throws NullPointerException {
			// The argument is converted to degrees and rejected at odd multiples of 90. Pi/2 gives
			// 90 and 90 / 90 % 2 = 1, so it throws; pi gives 180 and 2 % 2 = 0, so it passes.
			double val = getRight().eval() * 180 / Math.PI;
			// The % 90 == 0 test needs an exact multiple of 90 after the conversion, and the
			// comparator then checks that the quotient is odd. Inputs that miss an exact multiple
			// by rounding pass on to StrictMath.tan.
			if (Math.abs(val) % 90 == 0 && (DoubleComparator.equals(Math.abs((val / 90) % 2), 1)))
				throw new IllegalArgumentException(
						"tan parameter should be between [-90+k*PI;90 + k*PI]," + " where k = 0.." + "n");
			return StrictMath.tan(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Tan();
		}
	}

	class Cos extends AbstractNode {

		private static final long serialVersionUID = 1326450545812542270L;

		@Override
		public Double eval() throws NullPointerException {
			// The argument is in radians, so pi gives -1.0.
			return StrictMath.cos(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Cos();
		}
	}

	class Sin extends AbstractNode {

		private static final long serialVersionUID = 795103217254227933L;

		@Override
		public Double eval() throws NullPointerException {
			// The argument is in radians, so pi/2 gives 1.0.
			return StrictMath.sin(getRight().eval());
		}

		@Override
		public Object clone() {
			return new Sin();
		}
	}

	class Module extends AbstractNode {

		private static final long serialVersionUID = -3886683946855999020L;

		@Override
		public Double eval() throws NullPointerException {
			// A zero divisor throws instead of letting double arithmetic yield NaN.
			if (getRight().eval() == 0) {
				throw new ArithmeticException("Division by zero /0");
			}

			// Double % keeps the sign of the dividend: -7 % 3 gives -1.0, and 7 % -3 gives 1.0.
			return getLeft().eval() % getRight().eval();
		}

		@Override
		public Object clone() {
			return new Module();
		}
	}

	class Divide extends AbstractNode {

		private static final long serialVersionUID = 4003226711047599310L;

		/**
		 * -0.0 == 0 is true, so a negative-zero divisor also throws.
		 */
		@Override
		public Double eval() throws NullPointerException {
			// A zero divisor throws instead of yielding Infinity or NaN.
			if (getRight().eval() == 0) {
				throw new ArithmeticException("Division by zero /0");
			}
			// Both operands are doubles, so 7 / 2 gives 3.5 and not 3.
			return getLeft().eval() / getRight().eval();
		}

		@Override
		public Object clone() {
			return new Divide();
		}
	}

	class Multiply extends AbstractNode {

		private static final long serialVersionUID = 8145715585282754063L;

		@Override
		public Double eval() throws NullPointerException {
			// The right child is evaluated first, so when both children throw, the exception comes
			// from the right one.
			return getRight().eval() * getLeft().eval();
		}

		@Override
		public Object clone() {
			return new Multiply();
		}
	}

	class Minus extends AbstractNode {

		private static final long serialVersionUID = 2394396233923379823L;

		@Override
		public Double eval() throws NullPointerException {
			// Left minus right: a left of 5 and a right of 2 give 3.0.
			return getLeft().eval() - getRight().eval();
		}

		@Override
		public Object clone() {
			return new Minus();
		}
	}

	class Plus extends AbstractNode {

		private static final long serialVersionUID = 3137111289037094003L;

		@Override
		public Double eval() throws NullPointerException {
			// Like Multiply, this evaluates the right child before the left.
			return getRight().eval() + getLeft().eval();
		}

		@Override
		public Object clone() {
			return new Plus();
		}
	}

	class Number extends AbstractNode {

		private static final long serialVersionUID = 7982407900763206671L;
		/**
		 * Package-private and mutable. clone copies the current value into a new node.
		 */
		double number;

		public Number(double aNumber) {
			this.number = aNumber;
		}

		/**
		 * Double.parseDouble throws NumberFormatException for text that is not a number.
		 */
		public Number(String aNumber) {
			// parseDouble trims surrounding whitespace and accepts exponent forms, so " 1e3 "
			// gives 1000.0.
			this.number = Double.parseDouble(aNumber);
		}

		@Override
		public Double eval() {
			// Autoboxed on each call, and never null.
			return number;
		}

		@Override
		public Object clone() {
			return new Number(number);
		}
	}

	class Variable extends AbstractNode {

		private static final long serialVersionUID = 6571823664690050635L;

		/**
		 * Stays null until setValue is called, and eval returns it unchanged.
		 */
		private Double value = null;

		/**
		 * Data column index of the variable
		 */
		private int index;

		/**
		 * The index selects the data column read by the Mean, StDev and Variance nodes.
		 */
		public Variable(int aIndex) {
			this.index = aIndex;
		}

		private Variable() {
			index = -1;
		}

		/**
		 * Clones do not share this value, because clone copies only the index, so each cloned
		 * Variable needs its own setValue.
		 */
		public void setValue(Double aValue) {
			this.value = aValue;
		}

		@Override
		public Double eval() {
			return value;
		}

		@Override
		public Object clone() {
			return new Variable(index);
		}

		public int getIndex() {
			return index;
		}

	}

}
