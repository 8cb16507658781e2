/*
 * Parses an infix formula string into an expression tree and evaluates it for given x and y
 * values. The constructor first fills a table of prototype nodes keyed by symbol. It then reorders
 * FormulaTokenizer tokens into postfix with a shunting-yard style pass, and folds that postfix
 * queue into a tree whose root is kept for evaluation. The output queue is shared state between
 * the two passes: it holds token strings after toPostfix, and a mix of strings and built nodes
 * during buildTree. Every XVariable and YVariable node the parser creates adds itself to a list,
 * so the eval overloads can set every occurrence of x or y before evaluating the root.
 */
package lt.selmera.math;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

/**
 * Each eval overload writes variable values into the tree's own nodes before evaluating, so those
 * values persist on the instance between calls.
 */
public class FormulaParser {
    private AbstractNode root;
  /**
   * Holds every XVariable built by this parser: the prototype from registerSymbols and each clone
   * placed in the tree, since each one adds itself in its constructor.
   */
  private Vector xVariables = new Vector();
  private Vector yVariables = new Vector();
    /**
     * Maps each recognised symbol to a prototype node; occurrences in a formula are cloned from
     * here, so each gets its own node, except pi and e, whose clone returns the same instance.
     */
    private Hashtable symbols = new Hashtable();
    /**
     * Filled with postfix tokens by toPostfix, then reduced in place by buildTree until only the
     * root node remains at index 0.
     */
    private LinkedList outputQueue = new LinkedList();
    private Stack operatorStack = new Stack();

    /**
     * The order matters: buildTree clones from the symbol table and reads the queue that toPostfix
     * leaves behind.
     */
    public FormulaParser(final String formula) throws Exception {
        registerSymbols();
        toPostfix(formula);
        root = buildTree();
    }

    private void toPostfix(String expression) throws Exception {
        FormulaTokenizer tokenizer = new FormulaTokenizer(expression);  //exp parser

        while ( tokenizer.hasMoreTokens() ) {
            String token = tokenizer.nextToken();

            // If current token is a number the push it to queue
            boolean cond = (tokenizer.isNumber() || tokenizer.isVariable() || tokenizer.isConstant());
            // Operands go straight to the output in their original order; only operators and
            // functions are reordered through the stack.
            if (cond) {
                outputQueue.addLast(token);
            // If current token is an operator
            } else if (tokenizer.isOperator() || tokenizer.isFunction()) {
                // it can be only a "minus" sign but , it's before a number
                if (token.equals("-")) {
                    // A minus at position 0 or directly after "(" is made unary by emitting 0.0
                    // first, so it becomes a binary subtraction: "-x" yields 0.0 x - and evaluates
                    // as 0 - x. In other cases no zero is added.
                    if ( (tokenizer.getPrevious_token() != null) || (tokenizer.getPosition() == 0) ) {
                        // workaround for minus
                        if(tokenizer.getPosition() == 0) {
                            outputQueue.addLast("0.0");
                        } else if(tokenizer.getPrevious_token().equals("(")) {
                            outputQueue.addLast("0.0");
                        }
                    }
                }

                // If current token is a left parenthesis
                if (tokenizer.isLeftBracket()) {
                    // A "(" is pushed whatever is on the stack, and later acts as the barrier
                    // where popping stops.
                    operatorStack.push(token);
                // If current token is an operator
                } else if(operatorStack.size() > 0) {
                    String peekOperator = (String) operatorStack.peek();
                    if (FormulaTokenizer.isNumber(peekOperator)  || FormulaTokenizer.isConstant(peekOperator) ) {
                        operatorStack.push(token);
                    } else {
                        // current operator has higher priority than stack peek
                        if (FormulaTokenizer.compareOperators(token, peekOperator)) {
                            operatorStack.push(token);
                        } else {
                            // current token is right paranthesis ')' // pop till left paranthesis
                            if (tokenizer.isRigthBracket()) {
                                // Pops operators to the output until the matching "(", which is
                                // discarded; in this branch the ")" itself is never queued. If the
                                // stack empties first, pop or peek throws and the error is
                                // reported as mismatched parentheses.
                                try {
                                    while (true) {
                                        if (!peekOperator.equals("(")) {
                                            outputQueue.addLast(operatorStack.pop());
                                            peekOperator = (String) operatorStack.peek();
                                        } else {
                                            operatorStack.pop();
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {
                                    throw new Exception("Missmatched paranthesis in formula.");
                                }  // pop till '('
                            } else {
                                // Lower priority or equivalent. Pop every operator that
                                // binds at least as tight, up to "(", & push new one
                                outputQueue.addLast(operatorStack.pop());
                                // For instance, if compareOperators reports that + does not
                                // outrank -, then for a-b+c the - is popped before + is pushed,
                                // giving a b - c +, so equal priorities group left to right.
                                while (!operatorStack.isEmpty() && !operatorStack.peek().equals("(")
                                        && !FormulaTokenizer.compareOperators(token, (String) operatorStack.peek())) {
                                    outputQueue.addLast(operatorStack.pop());
                                }
                                operatorStack.push(token);
                            }
                        }
                    }
                } else {
                    // add token to operator stack
                    operatorStack.push(token);
                }

            }

        }
        // clear the stack to output queue
        while (operatorStack.size() > 0) {
            // Operators left after the last token are appended in stack order, so the most
            // recently pushed one comes out first.
            outputQueue.addLast(operatorStack.pop());
        }
    }

    /**
     * Folds the postfix queue by repeated left-to-right passes: an operator at index i takes its
     * right operand from i-1 and its left from i-2, and the three entries are replaced by one
     * node; a function takes only i-1. Trace for 2 3 4 * +: at i=3 the * becomes Multiply(3,4),
     * the queue becomes [2, Multiply, +], scanning resumes at index 2, and + makes Plus(2,
     * Multiply), leaving one node.
     */
    private AbstractNode buildTree() throws Exception {
        // pending stays true until a single node remains, and failed ends the loop when a whole
        // pass changed nothing; an empty queue ends it at once, because the for loop never runs.
        boolean pending = true;
        boolean failed = false;
        do {
            // a pass that reduces nothing means the formula is malformed
            failed = true;
            for (int i = 0; i < outputQueue.size(); i++) {
                try {
                AbstractNode node;
                if(outputQueue.get(i) instanceof String) {
                String tempToken = (String) outputQueue.get(i);

                // -- take operand symbol
                if (FormulaTokenizer.isOperator(tempToken)) {
                    // Both attach calls read the queue before the removals below, so i-1 and i-2
                    // still point at the operands. An operator with fewer than two entries before
                    // it makes get(i-2) fail, which the catch turns into the formula error.
                    node = (AbstractNode) ((AbstractNode)symbols.get(tempToken)).clone();
                    attachRight(i, node, tempToken);
                    attachLeft(i, node, tempToken);
                    failed = false;
                    // Removing i and then i-1 leaves the left operand's slot at i-2, where the new
                    // node replaces it; setting i to i-2 makes the loop increment resume just
                    // after the new node.
                    outputQueue.remove(i);
                    outputQueue.remove(i - 1);
                    outputQueue.set(i - 2, node);
                    i = i - 2;
                    if(i < 0) {i = 0;}
                }
                // -- take function symbol
                else if (FormulaTokenizer.isFunction(tempToken)) {
                    node = (AbstractNode) ((AbstractNode)symbols.get(tempToken)).clone();
                    attachRight(i, node, tempToken);
                    failed = false;
                    // The function and its argument collapse into the new node at i-1; after the
                    // decrement and the loop increment, scanning resumes right after that node.
                    outputQueue.remove(i);
                    outputQueue.set(i - 1, node);
                    if(--i < 0) {i = 0;}
                }
                // -- take constant symbol and remove it from list
                else if ( FormulaTokenizer.isConstant(tempToken) || FormulaTokenizer.isNumber(tempToken) ||
                        FormulaTokenizer.isVariable(tempToken) ) {
                    // A bare operand is converted only when it is the whole formula, such as "5"
                    // or "x"; otherwise it stays a string until an operator or function consumes
                    // it.
                    if (outputQueue.size() == 1) {
                        if (FormulaTokenizer.isNumber(tempToken)) {
                            Number val = new Number(tempToken);
                            outputQueue.set(i, val);
                            failed = false;
                        } else {
                            node = (AbstractNode) ((AbstractNode)symbols.get(tempToken)).clone();
                            outputQueue.set(i, node);
                            failed = false;
                        }
                    }
                }
                }
                } catch (Exception ex) {
                    // Any exception in the pass ends up as this one message: the illegal-symbol
                    // exceptions from the attach methods, an index out of range, or a symbol with
                    // no table entry.
                    throw new Exception("Error in formula detected. Please, check the formula.");
                }

            }
            // Success needs exactly one entry, and that entry must be a built node, not a leftover
            // string.
            if( outputQueue.size() == 1 && (outputQueue.get(0) instanceof AbstractNode) ) {
                pending = false;
            }
        } while (pending && failed == false);

        if(failed == true) throw new Exception("Error in formula encountered.");
        //root is at index 0 of outputQueue
        return (AbstractNode) outputQueue.get(0);
    }

    /**
     * Turns the entry at i-2 into the left child. A node built by an earlier reduction is reused
     * as is, and a numeric string becomes a new Number. A constant or variable is cloned from the
     * symbol table, and any other string is rejected.
     */
    private void attachLeft(int i, AbstractNode node, String temp) throws Exception {
        //create nodes and attach left operand

        if(outputQueue.get(i-2) instanceof AbstractNode) {
          node.setLeft((AbstractNode) outputQueue.get(i -  2));
        return;
        }

        String tempToken = (String) outputQueue.get(i - 2);
        if (FormulaTokenizer.isNumber(tempToken)) {
            node.setLeft(new Number(tempToken));
            return;
        }


        if (FormulaTokenizer.isConstant(tempToken) ) {
        //constants are taken from the symbol table as clones
            node.setLeft((AbstractNode) ((AbstractNode)symbols.get(tempToken)).clone());
            return;
        }

        if (FormulaTokenizer.isVariable(tempToken) ) {
        //variables are taken from the symbol table as clones
            node.setLeft((AbstractNode) ((AbstractNode)symbols.get(tempToken)).clone());
            return;
        }
        throw new Exception("Illegal symbol in formula -> " + tempToken);
    }

    /**
     * Resolves the entry at i-1 the same way attachLeft does; functions call only this method, so
     * a function node's argument is always its right child.
     */
    private void attachRight(int i, AbstractNode node, String temp) throws Exception {
        //create nodes and attach right operand

         if(outputQueue.get(i-1) instanceof AbstractNode) {
          node.setRight((AbstractNode) outputQueue.get(i -  1));
        return;
        }

        String tempToken = (String) outputQueue.get(i - 1);
        if (FormulaTokenizer.isNumber(tempToken)) {
            node.setRight(new Number(tempToken));
            return;
        }


        if (FormulaTokenizer.isConstant(tempToken) ) {
        //constants are taken from the symbol table as clones
            node.setRight((AbstractNode) ((AbstractNode)symbols.get(tempToken)).clone());
            return;
        }

        if (FormulaTokenizer.isVariable(tempToken) ) {
        //variables are taken from the symbol table as clones
            node.setRight((AbstractNode) ((AbstractNode)symbols.get(tempToken)).clone());
            return;
        }
        throw new Exception("Illegal symbol in formula -> " + tempToken);
    }

    /**
     * The XVariable and YVariable prototypes made here also add themselves to the variable lists,
     * though they never enter the tree; only their clones do.
     */
    private void registerSymbols() {
        // register operators, variables, functions and constants
        symbols.put("+", new Plus());
        symbols.put("-", new Minus());
        symbols.put("*", new Multiply());
        symbols.put("/", new Divide());
        symbols.put("%", new Module());
        symbols.put("^", new Pow());
        symbols.put("x", new XVariable());
        symbols.put("y", new YVariable());
        symbols.put("sin", new Sin());
        symbols.put("cos", new Cos());
        symbols.put("tan", new Tan());
        symbols.put("asin", new ASin());
        symbols.put("acos", new ACos());
        symbols.put("atan", new ATan());
        symbols.put("abs", new Abs());
        symbols.put("exp", new Exp());
        symbols.put("log", new Log());
        symbols.put("lg", new Lg());
        symbols.put("rnd", new Rnd());
        symbols.put("sqrt", new Sqrt());
        symbols.put("rad", new Rad());
        symbols.put("deg", new Deg());
        symbols.put("round", new Round());
        symbols.put("floor", new Floor());
        symbols.put("ceil", new Ceil());
        symbols.put("pi", new PI());
        symbols.put("e", new E());
    }

    /**
     * Uses whatever the variable nodes hold: 0 until an eval overload sets them, and afterwards
     * the last value set.
     */
    public double eval() {
        return root.evaluate();
    }

    /**
     * Writes val into every registered x node, so each x in the formula sees the same value; y
     * nodes keep their previous value.
     */
    public double eval(final double val) {
        for (int i = 0; i < xVariables.size(); i++) {
           XVariable var = (XVariable) xVariables.elementAt(i);
           var.setValue(val);
        }
        return root.evaluate();
    }

    /**
     * Sets the x nodes to val and the y nodes to val2 before evaluating; for x*y, eval(2, 3)
     * returns 6.
     */
    public double eval(final double val, final double val2) {
        for (int i = 0; i < xVariables.size(); i++) {
           XVariable var = (XVariable) xVariables.elementAt(i);
           var.setValue(val);
        }
        for (int i = 0; i < yVariables.size(); i++) {
           YVariable var = (YVariable) yVariables.elementAt(i);
           var.setValue(val2);
        }
        return root.evaluate();
    }

  /**
   * Returns the parser's own list, not a copy, so nodes added through it are the ones the eval
   * overloads walk.
   */
  static Vector getXVariables(FormulaParser parser) {
    return parser.xVariables;
  }

  static Vector getYVariables(FormulaParser parser) {
    return parser.yVariables;
  }

//**************************************************************************************************************************************
// expression tree node classes
//**************************************************************************************************************************************
    abstract class AbstractNode implements Cloneable {
        /**
         * Binary operators use both children, single-argument functions get only a right child,
         * and leaves use neither.
         */
        protected AbstractNode left;
        protected AbstractNode right;

        protected AbstractNode getLeft() {
            return left;
        }


        public void setLeft(final AbstractNode left) {
            this.left = left;
        }


        protected AbstractNode getRight() {
            return right;
        }


        public void setRight(final AbstractNode right) {
            this.right = right;
        }

        /**
         * Children are evaluated recursively on each call with nothing cached, so a variable
         * change shows up in the next result.
         */
        public abstract double evaluate();

        /**
         * Subclasses return a node of the same kind with no children, and the parser attaches
         * children after cloning.
         */
        protected abstract Object clone();
    }

    /**
     * Leaf whose value is set from outside by the eval overloads; each instance joins the parser's
     * x list when it is constructed.
     */
    class XVariable extends AbstractNode {
      private double value = 0;
      public void setValue(final double val) {
        value = val;
      }
      public XVariable() {
        super();
        getXVariables(FormulaParser.this).add(this);
      }
      public XVariable(final double val) {
        super();
        value = val;
        getXVariables(FormulaParser.this).add(this);
      }

      public double evaluate() {
        return value;
      }


      /**
       * A clone starts at 0 instead of copying value, and it registers itself, so later eval calls
       * still reach it.
       */
      public Object clone() {
        return new XVariable();
      }
    }

  /**
   * Mirrors XVariable for y; its nodes register in the y list, and only the two-argument eval sets
   * them.
   */
  class YVariable extends AbstractNode {
    private double value = 0;
    public void setValue(final double val) {
      value = val;
    }
    public YVariable() {
      super();
      getYVariables(FormulaParser.this).add(this);
    }
    public YVariable(final double val) {
      super();
      value = val;
      getYVariables(FormulaParser.this).add(this);
    }

    public double evaluate() {
      return value;
    }


    public Object clone() {
      return new YVariable();
    }
  }

  class Number extends AbstractNode {
      double value;

        public Number(double value) {
            this.value = value;
        }

        /**
         * Double.parseDouble throws NumberFormatException for text that is not a valid double.
         */
        public Number(String val) {
            super();
            value = Double.parseDouble(val);
        }

    public double evaluate() {
      return value;
    }


    public Object clone() {
      return new Number(value);
    }
  }

    class Plus extends AbstractNode {
        Plus() {
            super();
        }


        public double evaluate() {
            return getRight().evaluate() + getLeft().evaluate();
        }

        public Object clone() {
            return new Plus();
        }
    }


    class Minus extends AbstractNode {
        Minus() {
            super();
        }


        public double evaluate() {
            // Left minus right; for a unary minus the left child is the inserted 0.0.
            return getLeft().evaluate() - getRight().evaluate();
        }


        public Object clone() {
            return new Minus();
        }
    }


    class Multiply extends AbstractNode {
        Multiply() {
            super();
        }


        public double evaluate() {
            return getRight().evaluate() * getLeft().evaluate();
        }


        public Object clone() {
            return new Multiply();
        }
    }


    class Divide extends AbstractNode {
        Divide() {
            super();
        }


        public double evaluate() {
            // An exactly zero divisor throws instead of yielding infinity or NaN, and the
            // exception propagates out of eval.
            if (getRight().evaluate() == 0) {
                throw new ArithmeticException("Division by zero /0");
            }
            return getLeft().evaluate() / getRight().evaluate();
        }

        public Object clone() {
            return new Divide();
        }
    }

    class Module extends AbstractNode {
        Module() {
              super();
        }

        public double evaluate() {
            if (getRight().evaluate() == 0) {
                throw new ArithmeticException("Division by zero /0");
            }
            // Java's % on doubles keeps the sign of the left operand, so -7 % 3 gives -1.0.
            return getLeft().evaluate() % getRight().evaluate();
        }


        public Object clone() {
            return new Module();
        }
    }


    class Sin extends AbstractNode {
        Sin() {
            super();
        }

        public double evaluate() {
            // The argument is in radians, as with the other trigonometric nodes.
            return Math.sin(getRight().evaluate());
        }


        public Object clone() {
            return new Sin();
        }
    }


    class Cos extends AbstractNode {
        Cos() {
            super();
        }

        public double evaluate() {
            return Math.cos(getRight().evaluate());
        }


        public Object clone() {
            return new Cos();
        }
    }


    class Tan extends AbstractNode {
        Tan() {
            super();
        }

        public double evaluate() {
          // The argument is converted to degrees and rejected when it is an odd multiple of 90.
          // For 270 degrees, 270 % 90 is 0 and 270/90 = 3 with 3 % 2 = 1, so it throws; 180 gives
          // 2 % 2 = 0 and passes. Only an exact multiple after the floating-point conversion is
          // caught.
          double deg = getRight().evaluate() * 180d / Math.PI;

            if( Math.abs(deg)%90d==0 && Math.abs((deg/90d)%2d)==1d ) {
                throw new IllegalArgumentException("tan parameter should be between [-90+k*PI;90 + k*PI], where k = 0..n");
            }

            return Math.tan(getRight().evaluate());
        }


        public Object clone() {
            return new Tan();
        }
    }

    class ASin extends AbstractNode {
        ASin() {
            super();
        }

        public double evaluate() {
            // Values outside [-1, 1] are rejected with an exception instead of the NaN that
            // Math.asin would return.
            if (getRight().evaluate() > 1. || getRight().evaluate() < -1.) {
                throw new IllegalArgumentException("asin parameter should be between [-1;1]");
            }
            return Math.asin(getRight().evaluate());
        }


        public Object clone() {
            return new ASin();
        }
    }

    class ACos extends AbstractNode {
        ACos() {
            super();
        }

        public double evaluate() {
            // Same range check as ASin, for Math.acos.
            if (getRight().evaluate() > 1. || getRight().evaluate() < -1.) {
                throw new IllegalArgumentException("acos parameter should be between [-1;1]");
            }
            return Math.acos(getRight().evaluate());
        }


        public Object clone() {
            return new ACos();
        }
    }

    class ATan extends AbstractNode {
        ATan() {
            super();
        }

        public double evaluate() {
            return Math.atan(getRight().evaluate());
        }


        public Object clone() {
            return new ATan();
        }
    }

    class Abs extends AbstractNode {
        Abs() {
            super();
        }

        public double evaluate() {
            return Math.abs(getRight().evaluate());
        }


        public Object clone() {
            return new Abs();
        }
    }


    class Exp extends AbstractNode {
        Exp() {
            super();
        }

        public double evaluate() {
            return Math.exp(getRight().evaluate());
        }


        public Object clone() {
            return new Exp();
        }
    }

    class Log extends AbstractNode {
        Log() {
            super();
        }

        public double evaluate() {
            // Natural logarithm; zero and negatives are rejected with an exception instead of the
            // -infinity or NaN that Math.log would give.
            if (getRight().evaluate() <= 0) {
                throw new IllegalArgumentException("The log parameter must be greater than 0");
            }

            return Math.log(getRight().evaluate());
        }


        public Object clone() {
            return new Log();
        }
    }

    class Lg extends AbstractNode {
        Lg() {
            super();
        }

        public double evaluate() {
            if (getRight().evaluate() <= 0) {
                throw new IllegalArgumentException("The log parameter must be greater than 0");
            }

            // Base-10 logarithm by change of base: for 1000 it is ln 1000 / ln 10, about 3.
            return Math.log(getRight().evaluate()) / Math.log(10.0);
        }

        public Object clone() {
            return new Lg();
        }
    }


    class Pow extends AbstractNode {
        Pow() {
            super();
        }

        public double evaluate() {
            // Left is the base and right the exponent, so 2^3 gives 8.
            return Math.pow(getLeft().evaluate(), getRight().evaluate());
        }


        public Object clone() {
            return new Pow();
        }
    }

    class Rnd extends AbstractNode {
        Rnd() {
            super();
        }

        public double evaluate() {
            // Returns a new value in [0, 1) on every evaluation and ignores any child it was
            // given.
            return Math.random();
        }


        public Object clone() {
            return new Rnd();
        }
    }

    class Sqrt extends AbstractNode {
        Sqrt() {
            super();
        }

        public double evaluate() {
            // A negative argument throws instead of giving the NaN that Math.sqrt would return.
            if (getRight().evaluate() < 0) {
                throw new IllegalArgumentException("The square can be calculated from parameter greater or equal to 0");
            }

            return Math.sqrt(getRight().evaluate());
        }

        public Object clone() {
            return new Sqrt();
        }
    }

    class Rad extends AbstractNode {
        Rad() {
            super();
        }


        public double evaluate() {
            // Treats the argument as degrees, so sin(rad(90)) is 1.
            return Math.toRadians(getRight().evaluate());
        }


        public Object clone() {
            return new Rad();
        }
    }

    class Deg extends AbstractNode {
        Deg() {
            super();
        }

        public double evaluate() {
            return Math.toDegrees(getRight().evaluate());
        }
 
       
        public Object clone() {
            return new Deg();
        }
    }

    class Round extends AbstractNode {
        Round() {
            super();
        }

        public double evaluate() {
            // Math.round returns a long, widened back to double; halves round up, so 2.5 gives 3
            // and -2.5 gives -2.
            return Math.round(getRight().evaluate());
        }


        public Object clone() {
            return new Round();
        }
    }

    class Floor extends AbstractNode {
        Floor() {
            super();
        }

        public double evaluate() {
            // Rounds toward negative infinity, so floor(-1.5) is -2.
            return Math.floor(getRight().evaluate());
        }


        public Object clone() {
            return new Floor();
        }
    }

    class Ceil extends AbstractNode {
        Ceil() {
            super();
        }

        public double evaluate() {
            // Rounds toward positive infinity, so ceil(-1.5) is -1.
            return Math.ceil(getRight().evaluate());
        }


        public Object clone() {
            return new Ceil();
        }
    }

    class PI extends AbstractNode {
        PI() {
            super();
        }

        public double evaluate() {
            return Math.PI;
        }

        public Object clone() {
            // Returns itself, so every pi in a formula shares one node; this works because
            // evaluate reads no fields.
            return this;
        }
    }

    class E extends AbstractNode {
        E() {
            super();
        }

        public double evaluate() {
            return Math.E;
        }

        public Object clone() {
            // Shares one instance across the tree for the same reason as PI.
            return this;
        }
    }

}
