package lt.selmera.math;

import java.util.StringTokenizer;

/**
 * This class is used to find tokens(operators, functions, variables,
 * constants) The instance of it should atleast be saved to a variable and
 * nextToken() used in iteration style, while until hasMoreTokens().
 */
public class FormulaTokenizer extends AbstractTokenizer {

    private int position;
    private int nextPosition;
    private String previousToken = null;
    private StringTokenizer st;

    /**
     * Input is lowercased and stripped of spaces, so "SIN( X1 )" and "sin(x1)" give the same
     * tokens. Each character of "+*-/%^()" becomes its own token.
     */
    public FormulaTokenizer(String str) {
        str = str.toLowerCase();
        str = str.replace(" ", "");
        position = 0;
        nextPosition = 0;
        st = new StringTokenizer(str, FormulaUtil.operators, true);
    }

    @Override
    public boolean hasMoreTokens() {
        return st.hasMoreTokens();
    }

    @Override
    public String nextToken() {
        // position is the offset of the current token in the cleaned string, so 0 marks the first
        // token.
        position = nextPosition;
        previousToken = token;
        token = st.nextToken();
        nextPosition += token.length();
        return token;
    }

    public boolean isOperator() {
        return FormulaUtil.isOperator(token);
    }

    public boolean isNumber() {
        return FormulaUtil.isDouble(token);
    }

    public boolean isFunction() {
        return FormulaUtil.isFunction(token);
    }

    public boolean isConstant() {
        return FormulaUtil.isConstant(token);
    }

    public boolean isVariable() {
        return FormulaUtil.isVariable(token);
    }

    @Override
    public String getPreviousToken() {
        return previousToken;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
