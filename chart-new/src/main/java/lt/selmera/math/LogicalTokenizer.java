/*
 * Splits a logical formula into tokens for LogicalParser. tokenize first cuts the space-free,
 * lowercased text at operator characters, and the constructor then joins the pieces between
 * logical operators into one arithmetic expression token when FormulaUtil accepts them as one.
 * handleBrackets splits leading or trailing unmatched brackets off such a run, so grouping
 * brackets stay separate tokens. nextToken then hands tokens out in order while tracking each
 * one's start offset and the token before it.
 */
package lt.selmera.math;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class LogicalTokenizer extends AbstractTokenizer {
	
	/**
	 * Final token queue, consumed from the front by nextToken.
	 */
	ArrayList<String> tokens = new ArrayList<String>();
	private int position = 0;
	private int nextPosition = 0;
	private String previousToken = null;
	
	public LogicalTokenizer (String formula) throws Exception {
		// Removing spaces and lowercasing lets "TRUE" match the parser's "true" key.
		formula = formula.replace(" ", "").toLowerCase();
		ArrayList<String> list = new ArrayList<String>();
		tokenize(formula,  list);
		String previous = "";
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			String token = list.get(i);
			// A non-bracket logical operator ends the current run of pieces; the run collected in
			// previous is flushed before the operator is queued, and position moves to the next
			// list index.
			if (FormulaUtil.isLogOperator(token) 
					&& !FormulaUtil.isLeftBracket(token) && !FormulaUtil.isRightBracket(token)) {
				handleBrackets(i, previous, position, list);
				tokens.add(token);
				previous = "";
				position = i + 1;
			} else {
				// The last piece ends the final run too, so it is flushed here.
				if (i + 1 == list.size()) {
					previous = previous + token;
					handleBrackets(i + 1, previous, position, list);
				} else {
					previous = previous + token;
				}
			}
		}
	}
	
	/**
	 * Balanced brackets send the whole run to evaluateExpression. Extra left brackets that sit at
	 * the very start of the run become separate tokens and the rest is tested as an expression;
	 * extra trailing right brackets are handled the same way. Example: pieces "(" and "a+b" give
	 * previous "(a+b", count 1, so "(" is queued and "a+b" is tested.
	 */
	private void handleBrackets(int i, String previous, int position, ArrayList<String> list) {
		ArrayList<Integer> leftBrackets = new ArrayList<Integer>();
		ArrayList<Integer> rightBrackets = new ArrayList<Integer>();
		for (int j = 0; j < previous.length(); j++) {
			if (FormulaUtil.isLeftBracket(String.valueOf(previous.charAt(j)))) {
				leftBrackets.add(j);
			}
		}
		for (int j = previous.length() - 1; j >= 0; j--) {
			if (FormulaUtil.isRightBracket(String.valueOf(previous.charAt(j)))) {
				rightBrackets.add(j);
			}
		}
		if (leftBrackets.size() != rightBrackets.size()) {
			if (leftBrackets.size() > rightBrackets.size()) {
				int index = 0;
				int count = 0;
				for (int k = 0; k < leftBrackets.size(); k++) {
					if (leftBrackets.size() - count == rightBrackets.size() || leftBrackets.get(k) != k) {
						break;
					} else {
						index = k;
						count++;
					}
				}
				if (count > 0) {
					addToList(position, position + count, list);
					String formula = previous.substring(leftBrackets.get(index) + 1);
					evaluateExpression(position + count, i, formula, list);
				} else  {
					addToList(position, i, list);
				}
			} else {
				int index = 0;
				int count = 0;
				for (int k = 0; k < rightBrackets.size(); k++) {
					if (leftBrackets.size() == rightBrackets.size() - count 
							|| rightBrackets.get(k) != previous.length() - k - 1) {
						break;
					} else {
						index = k;
						count++;
					}
				}
				if (count > 0) {
					String formula = previous.substring(0, rightBrackets.get(index));
					evaluateExpression(position, i - count, formula, list);
					addToList(i - count, i, list);
				} else {
					addToList(position, i, list);
				}
			}
		}  else {
			evaluateExpression(position, i, previous, list);
		}
		leftBrackets.clear();
		rightBrackets.clear();
	}
	
	/**
	 * Accepted text becomes one token; otherwise the original pieces from list are queued one by
	 * one.
	 */
	private void evaluateExpression(int position, int i, String formula, ArrayList<String> list) {
		if (FormulaUtil.isExpression(formula)) {
			tokens.add(formula);
		} else {
			addToList(position, i, list);
			return;
		}
	}
	
	private void addToList(int position, int i, ArrayList<String> list) {
		for (int k = position; k < i; k++) {
			tokens.add(list.get(k));
		}
	}
	
	/**
	 * StringTokenizer returns the delimiter characters as tokens too. Two adjacent delimiters are
	 * joined when together they form a logical operator, such as "<" and "=" into "<="; otherwise
	 * the first is emitted and the second is examined again as txt.
	 */
	private void  tokenize(String formula, ArrayList<String> list) {
		StringTokenizer tokenizer = new StringTokenizer(formula, "&|!=<>()#", true);
		String old = "";
		String txt = null;
		while (tokenizer.hasMoreTokens() || txt != null) {
			if (txt == null) {
				txt = tokenizer.nextToken();
			}
			if ("&|!=<>()#".contains(txt)){
				if (tokenizer.hasMoreTokens()) {
					old = tokenizer.nextToken();
					if (FormulaUtil.isLogOperator(txt + old)) {
						list.add(txt + old);
						old = "";
						txt = null;
					} else {
						list.add(txt);
						txt = old;
						old = "";
					}
				} else {
					// A delimiter at the very end is emitted on its own and the loop ends.
					list.add(txt);
					break;
				}
			} else {
				list.add(txt);
				txt = null;
			}
		}
	}

	@Override
	public boolean hasMoreTokens() {
		return !tokens.isEmpty();
	}

	/**
	 * position becomes the offset where this token starts, counting the lengths of all earlier
	 * tokens; on an empty queue get(0) throws, so callers check hasMoreTokens first.
	 */
	@Override
	public String nextToken() {
		position = nextPosition;
		previousToken = token;
		token = tokens.get(0);
		tokens.remove(0);
		nextPosition = nextPosition + token.length();
		return token;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public String getPreviousToken() {
		return previousToken;
	}
	
	public boolean isExpression() {
		return FormulaUtil.isExpression(token);
	}
	
	public boolean isOperator() {
		return FormulaUtil.isLogOperator(token);
	}
	
	public boolean isNegation() {
		return token.equals("!");
	}

}
