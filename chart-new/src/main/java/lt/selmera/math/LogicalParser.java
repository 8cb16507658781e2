/*
 * Parses a boolean formula into a tree of logical nodes and evaluates it. The constructor first
 * registers operator prototypes, then init turns the tokens from LogicalTokenizer into postfix
 * order in output with an operator stack, and createTree folds that list into one
 * AbstractOperation. Arithmetic sub-expressions become FormulaParser trees whose root nodes are
 * hung into the logical tree. The FormulaParser instances are kept in formulas, so a data model
 * and variable values can be pushed to them before eval runs. The three constructor steps must run
 * in this order, because createTree clones the prototypes registered first.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.Stack;

import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.util.DoubleComparator;

public class LogicalParser extends AbstractFormulaParser {
	private static final long serialVersionUID = 5260823303352856083L;
	/**
	 * Root of the built tree; set to null by dispose.
	 */
	private AbstractOperation rootNode;
	/**
	 * After init this holds postfix tokens as Strings; createTree then replaces them with nodes in
	 * place until one node is left.
	 */
	private ArrayList<Object> output = new ArrayList<Object>();
	/**
	 * Every sub-parser made by addFormula, kept so setDataModel, setVariable, eval(Double[]) and
	 * dispose can reach its variables.
	 */
	private ArrayList<FormulaParser> formulas = new ArrayList<FormulaParser>();
	/**
	 * Operator stack used only while init runs; it is null afterwards.
	 */
	protected Stack<String> stack;
	
	public LogicalParser(String formula) throws Exception {
		initOperators();
		init(formula);
		this.rootNode = createTree();
	}
	
	/**
	 * Each key maps to a prototype node that createTree clones; the tokenizer lowercases the
	 * formula, so only lowercase keys are needed.
	 */
	private void initOperators() {
		nodeHash.put("<", new Less());
		nodeHash.put(">", new Greater());
		nodeHash.put("<=", new LessOrEqual());
		nodeHash.put(">=", new GreaterOrEqual());
		nodeHash.put("==", new Equal());
		nodeHash.put("!=", new NotEqual());
		nodeHash.put("!", new Not());
		nodeHash.put("&&", new And());
		nodeHash.put("||", new Or());
		nodeHash.put("##", new XOr());
		nodeHash.put(".f", new False());
		nodeHash.put(".t", new True());
		nodeHash.put("false", new False());
		nodeHash.put("true", new True());
		nodeHash.put("null", new True());
	}
	
	private void init(String formula) throws Exception {
		this.stack = new Stack<String>();
		LogicalTokenizer tokenizer = new LogicalTokenizer(formula);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// A boolean literal goes straight to output, and a "!" waiting on the stack follows it
			// at once, so negation binds to that single operand: "!true" becomes [true, !].
			if (FormulaUtil.isBoolean(token)) {
				output.add(token);
				if (isLast("!")) {
					output.add(stack.pop());
				}
			} else if (tokenizer.isOperator()) {
				// Left brackets and negations are pushed without popping anything; they wait for
				// their operand or for the closing bracket.
				if (tokenizer.isLeftBracket() || tokenizer.isNegation()) {
					stack.push(token);
				} else {
					if (!stack.isEmpty()) {
						String top = stack.peek();
						// When compareOperators returns below zero, stacked operators of higher
						// precedence move to output before the push.
						if (tokenizer.isLeftBracket() || tokenizer.isRightBracket() 
								|| FormulaUtil.isLeftBracket(top) || FormulaUtil.isRightBracket(top)
								|| FormulaUtil.compareOperators(token, top) >=0) {
							// A right bracket pops operators to output until the matching left
							// bracket, drops that bracket, and then emits a "!" that stood just
							// before the group so it negates the whole group. If the stack runs
							// empty, peek or pop throws and this is reported as mismatched
							// parentheses.
							if (tokenizer.isRightBracket()) {
								try {
									while (!FormulaUtil.isLeftBracket(top)){
										output.add(stack.pop());
										top = stack.peek();
									}
									stack.pop();
									if (isLast("!")) {
										output.add(stack.pop());
									}
								} catch (Exception e){
									throw new Exception("Missmatched paranthesis in formula.");
								}
							} else {
								stack.push(token);	
							}
						} else {
							// Popping stops at a left bracket, so operators inside a group never
							// move ahead of the group's own contents.
							while (!stack.isEmpty() && !FormulaUtil.isLeftBracket(stack.peek())
									&& FormulaUtil.compareOperators(token, stack.peek()) < 0) {
								output.add(stack.pop());
							}
							stack.push(token);
						}
					} else {
						stack.push(token);
					}
				}
			} else if (token.equalsIgnoreCase("null") || tokenizer.isExpression()) {
				// "null" and arithmetic expressions are operands; they stay raw strings here and
				// createTree turns them into nodes.
				output.add(token);
			} else {
				throw new Exception("Error in formula detected. Please, check the formula.");
			}
		}
		// Operators still on the stack are appended in pop order, for example "true && false" ends
		// as [true, false, &&].
		while (!stack.isEmpty()) {
			output.add(stack.pop());
		}
		stack.clear();
		stack = null;
	}
	
	/**
	 * True only when the stack is non-empty and its top equals the given operator.
	 */
	private boolean isLast(String operator) {
		if (!stack.isEmpty() && stack.peek().equals(operator)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Scans output left to right in repeated passes; each operator string is replaced, together
	 * with its operands, by one node, and each passes stops either on a single AbstractOperation
	 * or when a pass changed nothing. Trace for [true, false, &&]: "true" and "false" become True
	 * and False nodes, then "&&" takes index 1 as right and index 0 as left, indexes 2 and 1 are
	 * removed and index 0 holds the And node.
	 */
	private AbstractOperation createTree() throws Exception {
		boolean change = true;
		
		while (change && !isFinalFormula()){
			change = false;
			for (int i = 0; i < output.size(); i++) {
				if (output.get(i) instanceof String) {
					try  {
						String token = (String) output.get(i);
						// "!" is unary: its operand is the entry just before it, and the node
						// takes that slot. Stepping i back by one makes the scan resume at the
						// entry that followed the operator.
						if (token.equals("!")) {
							AbstractNode node = (AbstractNode) nodeHash.get(token).clone();
							setRightSide(i, node, token);
							change = true;
							output.remove(i);
							output.set(i - 1, node);
							if (--i < 0) {
								i = 0;
							}
						} else if (FormulaUtil.isLogOperator(token)) {
							AbstractNode node = (AbstractNode) nodeHash.get(token).clone();
							setRightSide(i, node, token);
							setLeftSide(i, node, token);
							change = true;
							output.remove(i);
							output.remove(i - 1);
							output.set(i - 2, node);
							// The new node sits at i - 2; after the loop's increment the scan
							// continues with the entry that followed the operator.
							i -= 2;
							if (i < 0) {
								i = 0;
							}
						} else if (FormulaUtil.isBoolean(token)) {
							AbstractNode node = (AbstractNode) nodeHash.get(token).clone();
							output.set(i, node);
							change = true;
						} else if (token.equalsIgnoreCase("null")) {
							output.set(i, new Null());
						} else {
							// Any other string is treated as an arithmetic expression and parsed
							// into a FormulaParser tree.
							try {
								addFormula(i, token);
							} catch (Exception e ){
								throw new Exception("Error in logical expresion detected. No logical operations defined.");
							}
						}
					} catch (Exception e) {
						throw new Exception("Error in formula detected. Please, check the formula.");
					}
				}
			}
		}
		// Reached when a pass changed nothing while the list is still not one logical node, for
		// example operands left over with no operator joining them.
		if (!change) {
			throw new Exception("Error in formula encountered.");
		}
		return (AbstractOperation)output.get(0);
	}
	
	/**
	 * Builds a FormulaParser from the token, hands it the current data model, puts its root node
	 * into slot i and records the parser for later updates.
	 */
	private void addFormula(int i, String token) throws Exception {
		FormulaParser formula = new FormulaParser(token);
		formula.setDataModel(this.dataModel);
		output.set(i, formula.rootNode);
		formulas.add(formula);
	}
	
	@Override
	public void setDataModel(DataModel dataModel) {
		super.setDataModel(dataModel);
		for (FormulaParser formula : formulas) {
			formula.setDataModel(dataModel);
		}
	}
	
	/**
	 * Passes the variable value to each arithmetic sub-expression; the logical nodes themselves
	 * hold no variables.
	 */
	public void setVariable(String variable, int value) {
		for (FormulaParser formula : formulas) {
			formula.setVariable(variable, value);
		}
	}
	
	/**
	 * Parsing is finished only when one entry remains and it is a logical node; a lone arithmetic
	 * root does not count.
	 */
	private boolean isFinalFormula() {
		return output.size() == 1 && output.get(0) instanceof AbstractOperation;
	}
	
	/**
	 * In postfix order a binary operator's left operand sits two slots before it; a string still
	 * there is parsed as an expression, and a parse error names that text.
	 */
	private void setLeftSide(int i, AbstractNode node, String token) throws Exception {
		if (output.get(i - 2) instanceof AbstractNode) {
			node.setLeft((AbstractNode)output.get(i - 2));
		}else {
			String expression = (String) output.get(i - 2);
			try {
				addFormula(i, expression);
			} catch (Exception e) {
				throw new Exception("Illegal symbol in formula -> " + expression);
			}
		}	
	}
	
	/**
	 * The right operand, or the only operand of "!", is the entry directly before the operator.
	 */
	private void setRightSide(int i, AbstractNode node, String token) throws Exception {
		if (output.get(i - 1) instanceof AbstractNode) {
			node.setRight((AbstractNode)output.get(i - 1));
		} else {
			String expression = (String) output.get(i - 1);
			try {
				addFormula(i, expression);
			} catch (Exception e) {
				throw new Exception("Illegal symbol in formula -> " + expression);
			} 
		}
	}

	/**
	 * Uses whatever variable values were set before; a NullPointerException raised while
	 * evaluating is turned into an IllegalArgumentException.
	 */
	public boolean eval() {
		try {
			return rootNode.evalOperation();
		} catch (NullPointerException e) {
			throw new IllegalArgumentException("The variable values probably wasn't set.");
		}
	}
	
	/**
	 * Wraps the single value into a one-element array.
	 */
	public boolean eval(double value) {
		return eval(new Double[] {value});
	}
	
	/**
	 * Every sub-expression gets the same values before the tree is evaluated.
	 */
	public boolean eval (Double[] value) {
		for (FormulaParser formula : formulas) {
			formula.setVariables(value);
		}
		try {
			return rootNode.evalOperation();
		} catch (NullPointerException e) {
			throw new IllegalArgumentException("The variable values probably wasn't set.");
		}
	}

	/**
	 * Disposes every sub-parser and clears the prototypes; after this, eval hits a null root and
	 * throws IllegalArgumentException.
	 */
	@Override
	@Deprecated
	public void dispose() {
		for (FormulaParser formula : formulas)  {
			formula.dispose();
		}
		formulas.clear();
		this.rootNode = null;
		nodeHash.clear();
	}
	
	/**
	 * Base of the logical nodes: evalOperation yields the boolean result, while the numeric eval
	 * always throws, so a logical node cannot serve as a number.
	 */
	abstract class AbstractOperation extends AbstractNode {
		private static final long serialVersionUID = 6169078777068798728L;
		public AbstractOperation() {}
		
		@Override
		public Double eval() {
			throw new RuntimeException("Cannot calculate numerical value of the logical expression.");
		}
		
		public abstract boolean evalOperation() throws NullPointerException;
	}
	
	/**
	 * The four ordering comparisons read both children's numeric values and return false when a
	 * NullPointerException occurs, for example when a value is null, instead of passing it up.
	 */
	class Less extends AbstractOperation {
		private static final long serialVersionUID = -8475064687356514723L;

		Less() {}
		
		@Override
		public boolean evalOperation() {
			try {
				return getLeft().eval() < getRight().eval();
			} catch (NullPointerException e) {
				return false;
			}
		}

		/**
		 * Returns a fresh node with no children rather than copying this one, which is how
		 * createTree gets a separate node for each occurrence of an operator.
		 */
		@Override
		public Object clone() {
			return new Less();
		}
	}
	
	/**
	 * True when left <= right, with the same null handling as Less.
	 */
	class LessOrEqual extends AbstractOperation {
		private static final long serialVersionUID = -8538024677769114252L;

		LessOrEqual() {}
		
		@Override
		public boolean evalOperation() {
			try {
				return getLeft().eval() <= getRight().eval();
			} catch (NullPointerException e) {
				return false;
			}
		}

		@Override
		public Object clone() {
			return new LessOrEqual();
		}
	}
	
	/**
	 * True when left > right, with the same null handling as Less.
	 */
	class Greater extends AbstractOperation {
		private static final long serialVersionUID = -737499051487864741L;

		Greater() {}
		
		@Override
		public boolean evalOperation() {
			try {
				return getLeft().eval() > getRight().eval();
			} catch (NullPointerException e) {
				return false;
			}
		}

		@Override
		public Object clone() {
			return new Greater();
		}
	}
	
	/**
	 * True when left >= right, with the same null handling as Less.
	 */
	class GreaterOrEqual extends AbstractOperation {
		private static final long serialVersionUID = -1228279455050615177L;

		GreaterOrEqual() {}
		
		@Override
		public boolean evalOperation() {
			try {
				return getLeft().eval() >= getRight().eval();
			} catch (NullPointerException e) {
				return false;
			}
		}

		@Override
		public Object clone() {
			return new GreaterOrEqual();
		}
	}
	
	/**
	 * If either child is logical, the two boolean results are compared; otherwise two null values
	 * count as equal, one null counts as unequal, and two numbers are compared by
	 * DoubleComparator.equals.
	 */
	class Equal extends AbstractOperation {
		private static final long serialVersionUID = 3186705600140820810L;
		
		Equal() {}
		
		@Override
		public boolean evalOperation() {
			if (getLeft() instanceof AbstractOperation || getRight() instanceof AbstractOperation) {
				return ((AbstractOperation)getLeft()).evalOperation() == ((AbstractOperation)getRight()).evalOperation();
			} else {
				if (getLeft().eval() == null) {
					return getRight().eval() == null;
				} else if (getRight().eval() == null) {
					return getLeft().eval() == null;
				}
				return DoubleComparator.equals(getLeft().eval(), getRight().eval());
			}
		}

		@Override
		public Object clone() {
			return new Equal();
		}
	}
	
	/**
	 * Gives the opposite result to Equal in each of its cases.
	 */
	class NotEqual extends AbstractOperation {
		private static final long serialVersionUID = -4579388835192105120L;
		
		NotEqual() {}
		
		@Override
		public boolean evalOperation() {
			if (getLeft() instanceof AbstractOperation || getRight() instanceof AbstractOperation) {
				return ((AbstractOperation)getLeft()).evalOperation() != ((AbstractOperation)getRight()).evalOperation();
			} else {
				if (getLeft().eval() == null) {
					return getRight().eval() != null;
				} else if (getRight().eval() == null) {
					return getLeft().eval() != null;
				}
				return !DoubleComparator.equals(getLeft().eval(), getRight().eval());
			}
		}

		@Override
		public Object clone() {
			return new NotEqual();
		}
	}
	
	/**
	 * Uses only the right child, which createTree sets from the operand before "!".
	 */
	class Not extends AbstractOperation {
		private static final long serialVersionUID = -7757397058679250243L;

		Not() {}
		
		@Override
		public boolean evalOperation() {
			return !((AbstractOperation)getRight()).evalOperation();
		}

		@Override
		public Object clone() {
			return new Not();
		}
	}
	
	/**
	 * Java && short-circuits, so the right subtree is not evaluated when the left one is false.
	 */
	class And extends AbstractOperation {
		private static final long serialVersionUID = -2964745060180086782L;
		
		And() {}
		
		@Override
		public boolean evalOperation() {
			return ((AbstractOperation)getLeft()).evalOperation() && ((AbstractOperation)getRight()).evalOperation();
		}

		@Override
		public Object clone() {
			return new And();
		}
	}
	
	/**
	 * Java || short-circuits, so the right subtree is not evaluated when the left one is true.
	 */
	class Or extends AbstractOperation {
		private static final long serialVersionUID = 3162953735554657601L;

		Or() {}
		
		@Override
		public boolean evalOperation() {
			return ((AbstractOperation)getLeft()).evalOperation() || ((AbstractOperation)getRight()).evalOperation();
		}

		@Override
		public Object clone() {
			return new Or();
		}
	}
	
	/**
	 * Both subtrees are always evaluated; the result is true when exactly one of them is true.
	 */
	class XOr extends AbstractOperation {
		private static final long serialVersionUID = -8445608069347587731L;

		XOr() {}
		
		@Override
		public boolean evalOperation() {
			return ((AbstractOperation)getLeft()).evalOperation() ^ ((AbstractOperation)getRight()).evalOperation();
		}

		@Override
		public Object clone() {
			return new XOr();
		}
	}
	
	/**
	 * Constant node, built for both "true" and ".t".
	 */
	class True extends AbstractOperation {
		private static final long serialVersionUID = 3446513687818818127L;

		True() {}
		
		@Override
		public boolean evalOperation() {
			return true;
		}

		@Override
		public Object clone() {
			return new True();
		}
	}
	
	/**
	 * Constant node, built for both "false" and ".f".
	 */
	class False extends AbstractOperation {
		private static final long serialVersionUID = 8865925061459308335L;

		False() {}
		
		@Override
		public boolean evalOperation() {
			return false;
		}

		@Override
		public Object clone() {
			return new False();
		}
	}
	
	/**
	 * A plain operand node whose numeric value is null; Equal and NotEqual handle that null, while
	 * the ordering comparisons return false through their NullPointerException catch.
	 */
	class Null extends AbstractNode {
		private static final long serialVersionUID = 6582625148244655426L;

		Null() {}
		
		@Override
		public Double eval() {
			return null;
		}

		@Override
		public Object clone() {
			return new Null();
		}

	}
}
