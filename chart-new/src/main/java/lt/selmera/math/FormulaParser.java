/*
 * Parses an arithmetic formula into a tree of evaluation nodes and evaluates it with values for
 * x<n>, $index$, $row$ and $column$. The constructor registers prototype nodes in nodeHash,
 * rewrites the tokens into postfix order in output, then folds that list into one root node,
 * cloning prototypes for operators, functions and constants. Each distinct variable becomes one
 * Variable kept in the variables map, so setVariables and setVariable reach every place it occurs
 * before eval walks the tree.
 */
package lt.selmera.math;

import static lt.selmera.math.FormulaUtil.compareOperators;
import static lt.selmera.math.FormulaUtil.isConstant;
import static lt.selmera.math.FormulaUtil.isDouble;
import static lt.selmera.math.FormulaUtil.isFunction;
import static lt.selmera.math.FormulaUtil.isLeftBracket;
import static lt.selmera.math.FormulaUtil.isOperator;
import static lt.selmera.math.FormulaUtil.isVariable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class is the core parser. Implementation based on the compiler construction principles and
 * algorithms - Shunting-yard algorithm - Parsing tree with evaluation - implementation
 */
public class FormulaParser extends AbstractFormulaParser {
    private static final long serialVersionUID = -581566312424989978L;
    /**
     * Built by createTree; null after dispose.
     */
    protected AbstractNode rootNode;
    /**
     * Keyed by "x<n>", "index", "row" or "column", so repeated uses of one variable share a node.
     */
    private Hashtable<String, Variable> variables = new Hashtable<String, Variable>();
    /**
     * Holds the postfix token strings from initStack, then serves as createTree's work list until
     * only the root node remains.
     */
    private ArrayList<Object> output = new ArrayList<Object>();

    /**
     * Takes the expression and prepares for evaluation
     *
     * @param expr string expression
     * @throws Exception some error in expression passed
     */
    public FormulaParser(String expr) throws Exception {
        // init must run first so createTree finds the prototypes in nodeHash.
        init();
        initStack(expr);
        rootNode = createTree();
    }

    private void initStack(String expr) throws Exception {
        Stack<String> stack = new Stack<String>();
        FormulaTokenizer tk = new FormulaTokenizer(expr);
        // treat '-' as '0 - ...'
        while (tk.hasMoreTokens()) {
            String c = tk.nextToken();
            if (tk.isNumber() || tk.isVariable() || tk.isConstant()) {
                output.add(c);
            } else if (tk.isOperator() || tk.isFunction()) {
                // A '-' at the start or right after '(' is unary, so a "0" operand is emitted
                // first; "-x0" becomes 0 x0 -.
                if (c.equals("-") && (tk.getPreviousToken() != null || tk.getPosition() == 0))
                    if (tk.getPosition() == 0) {
                        output.add("0");
                    } else if (isLeftBracket(tk.getPreviousToken())) {
                        output.add("0");
                    }
                if (tk.isLeftBracket()) {
                    stack.push(c);
                } else {
                    String str;
                    // compareOperators is negative when c binds tighter than the top, so c goes on
                    // top; '(' has priority 0, so anything except ')' is pushed over it.
                    if (!stack.isEmpty() && !isDouble(str = stack.peek()) && !isConstant((str))) {
                        if (compareOperators(c, str) < 0) {
                            stack.push(c);
                        } else if (tk.isRightBracket()) {
                            // If no '(' is found, peek on the empty stack throws and the error is
                            // reported as mismatched brackets.
                            try {
                                // move the operators to output up to the '(' and drop the '('
                                while (!isLeftBracket(str = stack.peek()))
                                    output.add(stack.pop());
                                stack.pop();
                                // put the function in the output because it has '(' and ')'
                                if (!stack.isEmpty() && isFunction(stack.peek()))
                                    output.add(stack.pop());
                            } catch (Exception e) {
                                throw new Exception("Missmatched paranthesis in formula.");
                            }
                        } else {
                            // c binds no tighter than the top, so the top is popped. Popping
                            // continues while the next top binds at least as tight as c, and stops
                            // at '('. So "8-3-2" gives 8 3 - 2 -, and '^' groups the same way:
                            // 2^3^2 is (2^3)^2.
                            str = stack.pop();
                            output.add(str);
                            while (!stack.isEmpty() && !isLeftBracket(stack.peek()) && compareOperators(c, stack.peek()) >= 0) {
                                str = stack.pop();
                                output.add(str);
                            }

                            stack.push(c);
                        }
                    } else {
                        stack.push(c);
                    }
                }
            } else {
                // Tokens that are none of number, variable, constant, operator or function, such
                // as "y1", reject the formula.
                throw new Exception("Error in formula detected. Please, check the formula.");
            }
        }

        // Leftover operators leave last-pushed first, so "2+3*4" ends as 2 3 4 * +.
        while (!stack.isEmpty()) {
            output.add(stack.pop());
        }
    }

    private AbstractNode createTree() throws Exception {

        // Each pass scans left to right and replaces an operator plus its two preceding entries,
        // or a function plus its one preceding entry, with a node; ignored stays true when a pass
        // changes nothing, which ends the loop with an error.
        boolean again = true;
        boolean ignored = false;
        while (again && !ignored) {
            ignored = true;
            for (int i = 0; i < output.size(); i++) {
                if (output.get(i) instanceof String) {

                    try {
                        String str = (String) output.get(i);
                        AbstractNode funny;
                        if (isOperator(str)) {

                            // Postfix order puts the right operand at i-1 and the left at i-2; a
                            // clone of the prototype is wired to them and takes their place.
                            funny = (AbstractNode) nodeHash.get(str).clone();
                            setRightSide(i, funny, str);
                            setLeftSide(i, funny, str);
                            ignored = false;
                            output.remove(i);
                            output.remove(i - 1);
                            output.set(i - 2, funny);
                            // Stepping back by two makes the loop's i++ land on the entry that
                            // followed the operator; in 2 3 4 * + the '*' at 3 becomes a node at
                            // 1, and '+' is reached next at 2.
                            i -= 2;
                            if (i < 0)
                                i = 0;
                        } else if (isFunction(str)) {

                            // A function takes one argument, the entry just before it, set as the
                            // right child.
                            funny = (AbstractNode) nodeHash.get(str).clone();
                            setRightSide(i, funny, str);
                            ignored = false;
                            // remove the function
                            output.remove(i);
                            output.set(i - 1, funny);
                            if (--i < 0)
                                i = 0;
                        } else if ((isConstant(str) || isDouble(str) || isVariable(str)) && output.size() == 1) {
                            if (isDouble(str)) {
                                Number d = new Number(str);
                                output.set(i, d);
                                ignored = false;
                            } else if (isVariable(str)) {
                                AbstractNode arriable = getVariable(str);
                                output.set(i, arriable);
                                ignored = false;
                            } else {
                                funny = (AbstractNode) nodeHash.get(str).clone();
                                output.set(i, funny);
                                ignored = false;
                            }
                        }
                    } catch (Exception e) {
                        // A missing operand shows up as an IndexOutOfBoundsException from
                        // output.get(i - 2) and is reported here; "1+" fails this way.
                        throw new Exception("Error in formula detected. Please, check the formula.");
                    }
                }
            }
            if (output.size() == 1 && output.get(0) instanceof AbstractNode)
                again = false;
        }
        // Reached when a pass changed nothing: "2(3)" leaves 2 3 with no operator between them.
        if (ignored)
            throw new Exception("Error in formula encountered.");
        return (AbstractNode) output.get(0);
    }

    private AbstractNode getVariable(String str) {
        try {
            // The index is parsed from everything after the first character, so "x01" and "x1"
            // both map to key "x1" and share one Variable.
            Integer i = Integer.parseInt(str.substring(1));
            for (int j = 0; j < variables.size(); j++) {
                Variable tmp = variables.get("x" + i);
                if (tmp != null)
                    return tmp;
            }

            Variable var = new Variable(i.intValue());
            variables.put("x" + i, var);
            return var;
        } catch (Exception e) {
            // A non-numeric suffix makes parseInt throw; the three special names then get a shared
            // Variable with index -1 under keys without '$', the keys setVariable looks up.
            if (str.equals("$index$")) {
                Variable var = variables.containsKey("index") ? variables.get("index") : new Variable(-1);
                variables.put("index", var);
                return var;
            } else if (str.equals("$row$")) {
                Variable var = variables.containsKey("row") ? variables.get("row") : new Variable(-1);
                variables.put("row", var);
                return var;
            } else if (str.equals("$column$")) {
                Variable var = variables.containsKey("column") ? variables.get("column") : new Variable(-1);
                variables.put("column", var);
                return var;
            }
            // Any other name is rethrown wrapped in IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Uses the entry at i-2: an already built node is reused, otherwise the string becomes a
     * Number, a cloned constant or a shared Variable.
     */
    private void setLeftSide(int i, AbstractNode funny, String str) throws Exception {
        String h;
        if (output.get(i - 2) instanceof AbstractNode) {
            funny.setLeft((AbstractNode) output.get(i - 2));
        } else {
            h = (String) output.get(i - 2);
            if (isDouble(h)) {
                Number x = new Number(h);
                funny.setLeft(x);
            } else if (isConstant(h)) {
                funny.setLeft((AbstractNode) nodeHash.get(h).clone());
            } else if (isVariable(h)) {
                AbstractNode arriable = getVariable(h);
                funny.setLeft(arriable);
            } else {
                throw new Exception("Illegal symbol in formula -> " + h);
            }
        }
    }

    /**
     * Same conversion as setLeftSide, applied to the entry at i-1, the right operand or a
     * function's argument.
     */
    private void setRightSide(int i, AbstractNode funny, String str) throws Exception {
        String h;
        // add right element
        if (output.get(i - 1) instanceof AbstractNode) {
            funny.setRight((AbstractNode) output.get(i - 1));
        } else {
            h = (String) output.get(i - 1);
            if (isDouble(h)) {
                Number x = new Number(h);
                funny.setRight(x);
            } else if (isConstant(h)) {
                funny.setRight((AbstractNode) nodeHash.get(h).clone());
            } else if (isVariable(h)) {
                AbstractNode arriable = getVariable(h);
                funny.setRight(arriable);
            } else {
                throw new Exception("Illegal symbol in formula -> " + h);
            }
        }
    }

    /**
     * Keys are lower case because the tokenizer lower-cases the formula; FormulaUtil classes "rnd"
     * as a constant, so it is built as a leaf with no argument.
     */
    private void init() {

        nodeHash.put("+", new Plus());
        nodeHash.put("-", new Minus());
        nodeHash.put("*", new Multiply());
        nodeHash.put("/", new Divide());
        nodeHash.put("%", new Module());
        nodeHash.put("^", new Pow());

        nodeHash.put("sin", new Sin());
        nodeHash.put("cos", new Cos());
        nodeHash.put("tan", new Tan());
        nodeHash.put("asin", new ASin());
        nodeHash.put("acos", new ACos());
        nodeHash.put("atan", new ATan());

        nodeHash.put("abs", new Abs());
        nodeHash.put("exp", new Exp());
        nodeHash.put("log", new Log());
        nodeHash.put("lg", new Lg());
        nodeHash.put("rnd", new Rnd());
        nodeHash.put("sqrt", new Sqrt());
        nodeHash.put("rad", new Rad());
        nodeHash.put("deg", new Deg());
        nodeHash.put("round", new Round());
        nodeHash.put("floor", new Floor());
        nodeHash.put("ceil", new Ceil());

        nodeHash.put("mean", new Mean());
        nodeHash.put("stdev", new StDev());
        nodeHash.put("variance", new Variance());

        nodeHash.put("pi", new PI());
        nodeHash.put("e", new E());
    }

    /**
     * Evaluates the expression
     *
     * @return computed expression value
     */
    public double eval() {
        // Any NullPointerException while walking the tree, including a null rootNode after
        // dispose, is reported as IllegalArgumentException.
        try {
            return rootNode.eval();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("The variable values probably wasn't set.");
        }
    }

    public Double eval(double var) throws IllegalArgumentException {
        // Supplies x0 only.
        return eval(new Double[]{var});
    }

    /**
     * Evaluates the expression using variable values supplied
     *
     * @param dd variable values array
     * @return computed expression value
     */
    public Double eval(Double[] dd) throws IllegalArgumentException {
        this.setVariables(dd);
        try {
            return rootNode.eval();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("The variable values probably wasn't set.");
        }
    }

    /**
     * dd[i] goes to x<i> only if the formula uses it; with "x0+x2" and {1, 2, 3}, x0 = 1, x2 = 3
     * and 2 is dropped. Variables past dd.length keep their earlier values.
     */
    protected void setVariables(Double[] dd) {
        for (int i = 0; i < dd.length; i++) {
            Variable var;
            if ((var = variables.get("x" + i)) != null)
                var.setValue(dd[i]);
        }
    }

    /**
     * Takes the names without '$'; if the formula does not use that variable, the call does
     * nothing.
     */
    public void setVariable(String var, int value) {
        if (!var.equals("index") && !var.equals("row") && !var.equals("column"))
            throw new IllegalArgumentException("Variable name must be index, row or column.");

        Variable vvv = variables.get(var);
        if (vvv != null)
            vvv.setValue((double) value);
    }

    /**
     * Frees the resources
     */
    @Override
    @Deprecated
    public void dispose() {
        // After this, eval throws IllegalArgumentException because rootNode is null.
        rootNode = null;
        nodeHash.clear();
        output.clear();
        variables.clear();
    }
}
