/*
 * Classifies formula tokens as operators, functions, constants, variables, numbers, logical
 * operators or boolean literals, and ranks operators for FormulaParser's postfix conversion. Every
 * member is static, and the private constructor blocks instances.
 */
package lt.selmera.math;

/**
 * This is the helper class for expressions. It contains methods for finding certain elements and
 * constructing this classes.
 */
public class FormulaUtil {
    /**
     * Also the tokenizer's delimiter set, so each of these characters becomes its own token;
     * brackets count as operators.
     */
    protected static final String operators = "+*-/%^()";
    private static final String[] functions = { "sin", "cos", "tan", "asin",
            "acos", "atan", "abs", "exp", "log", "lg", "sqrt", "rad", "deg",
            "round", "floor", "ceil", "mean", "stdev", "variance" };
    /**
     * Matched ignoring case, so the tokenizer's lower-case "pi" and "e" match.
     */
    private static final String[] constants = { "PI", "E", "rnd" };
    private static final String variables_prefix = "x";

    /**
     * Matched exactly by isLogOperator; getPriority ranks these below the arithmetic operators.
     */
    protected static final String[] logOperation = { "&&", "||", "!", "!=",
            "==", "<", "<=", ">", ">=", "(", ")", "##" };
    private static final String[] booleanVal = { ".f", ".t", "false", "true" };
    protected static final String logDelimiters = "&|!=<>()#";

    private FormulaUtil() {
    }

    public static boolean isVariable(String x) {
        // Accepts the three special names, or "x" followed by an integer; "x1.5" gives false,
        // while a bare "x" throws IllegalArgumentException.
        if (x.equals("$index$") || x.equals("$row$") || x.equals("$column$"))
            return true;
        if (!x.startsWith(variables_prefix))
            return false;
        try {
            if (x.length() > 1)
                return isInteger(x.substring(1));
            else
                throw new IllegalArgumentException(
                        "There is no index specified to x variable. e.g. x0, x1 and etc.");
        } catch (Exception ex) {
            throw new IllegalArgumentException(
                    "There is no index specified to x variable. e.g. x0, x1 and etc.");
        }
    }

    /**
     * The sign is inverted: -1 means x binds tighter than y, so ("*", "+") gives -1 and ("+", "-")
     * gives 0.
     */
    public static int compareOperators(String x, String y) throws Exception {
        int ox = getPriority(x);
        int oy = getPriority(y);
        if (ox > oy)
            return -1;
        if (ox < oy)
            return 1;
        return 0;
    }

    /**
     * Brackets rank 0, so any operator can be pushed above '('; an unknown string throws.
     */
    static int getPriority(String str) throws Exception {
        if (str.equals("+") || str.equals("-"))
            return 5;
        if (str.equals("*") || str.equals("/") || str.equals("%"))
            return 6;
        if (str.equals("^"))
            return 7;
        if (FormulaUtil.isFunction(str))
            return 8;
        if (str.equals("(") || str.equals(")"))
            return 0;
        // logicals
        if (str.equals("!"))
            return 1;
        if (str.equals("&&") || str.equals("##"))
            return 3;
        if (str.equals("||"))
            return 4;
        if (str.equals("!=") || str.equals("==") || str.equals(">=")
                || str.equals("<=") || str.equals("<") || str.equals(">"))
            return 2;
        throw new Exception(
                "Wrong delimeter supplied for comparison. Only +-*/%^() are allowed.");
    }

    /**
     * True when any single character of buf equals pat, so only a one-character pat can match.
     */
    static boolean contains(String buf, String pat) {
        for (int i = 0; i < buf.length(); i++)
            if (pat.equals(String.valueOf(buf.charAt(i))))
                return true;
        return false;
    }

    public static boolean isLeftBracket(String str) {
        if (str.equals("("))
            return true;
        return false;
    }

    public static boolean isRightBracket(String str) {
        if (str.equals(")"))
            return true;
        return false;
    }

    public static boolean isConstant(String str) {
        for (int i = 0; i < constants.length; i++)
            if (constants[i].equalsIgnoreCase(str))
                return true;
        return false;
    }

    public static boolean isFunction(String str) {
        for (int i = 0; i < functions.length; i++) {
            if (functions[i].equalsIgnoreCase(str))
                return true;
        }
        return false;
    }

    /**
     * Follows Double.parseDouble, so "1e5" and "2d" count as numbers, and null yields false.
     */
    public static boolean isDouble(String str) {
        try {
            Double.parseDouble(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * A substring test on the operator string: any single operator character matches, and so does
     * a run of adjacent ones like "*-".
     */
    public static boolean isOperator(String str) {
        return operators.contains(str);
    }

    public static boolean isLogOperator(String str) {
        for (String aLogOperation : logOperation) {
            if (aLogOperation.equals(str))
                return true;
        }
        return false;
    }

    /**
     * Builds a full FormulaParser and reports whether that threw, including an
     * IllegalArgumentException from isVariable; the parser is disposed right away.
     */
    public static boolean isExpression(String str) {
        try {
            FormulaParser fc = new FormulaParser(str);
            fc.dispose();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Case-insensitive, so "TRUE" and ".T" also match.
     */
    public static boolean isBoolean(String str) {
        for (String aBooleanVal : booleanVal) {
            if (aBooleanVal.equalsIgnoreCase(str))
                return true;
        }
        return false;
    }

}
