/*
 * Splits a lowercased formula into tokens, each either one of the single characters +*-/%^() or a
 * run of other characters between them, and classifies them for an expression parser. Callers loop
 * on hasMoreTokens and nextToken, which share the cursor, then ask the instance predicates about
 * the token just read; the static predicates and compareOperators classify arbitrary strings and
 * rank operators by precedence.
 */
package lt.selmera.math;

public class FormulaTokenizer {

	private static final String operators = "+*-/%^()";

	/* the string to be tokenized */
	private String input;

	/* the current position in the string */
	private int position;

	private String lastToken = null;

	private String token = null;
	private String previousToken = null;
	/**
	 * Index of the next unread character; nextToken advances it and hasMoreTokens compares it with
	 * the input length.
	 */
	private int cursor;

	private static final String digits = "0123456789";
	private static final String[] functions = { "sin", "cos", "tan", "asin", "acos", "atan","abs", "exp", "log", "lg", "sqrt","rad","deg","round","floor","ceil"};
	private static final String[] constants = { "PI", "E", "rnd"};
	private static final String variables = "xy";

	public FormulaTokenizer(String str) {
		/* initialize the variables */
		this.input = str.toLowerCase();
		this.position = 0;
		this.cursor = 0;
	}

	/**
	 * True while any character remains at or after cursor, whether it is an operator or not.
	 */
	public boolean hasMoreTokens() {
		/* returns true if there are more tokens */
		boolean isOperator=false;
		for(int i=cursor;i<input.length();i++) {
			isOperator = isOperatorAt(input,i);
			if(isOperator) {
				return true;
			}
		}
		int strLeng = input.length() - cursor;
		if (strLeng > 0)
			return true;

		return false;
	}

	public String nextToken() {
		/* Starting position is the end of the previous token */
		position = cursor;
		/* The last token is the current one */
		previousToken = token;
		token = null;
		for(int i=cursor;i<input.length();i++) {
			// A run of ordinary characters ends at the next operator, which stays unread for the
			// following call; with input 2*x the calls return 2, then *, then x.
			if(isOperatorAt(input,i)) {
				/* Only return operator code if there are no chars behind it. */
				if (i - position > 0)
					return (token.toLowerCase());
				else {
					token = String.valueOf(input.charAt(i))+"";
					cursor = i+1;
					return (token.toLowerCase());
				}
			} else {
				// Spaces and any other non-operator characters, letters and digits alike, join the
				// current token.
				if(token==null) token="";
				token =token+ String.valueOf(input.charAt(i));
				lastToken=null;
				cursor=i+1;
			}
		}
		// Callers must check hasMoreTokens first: at end of input token stays null and this call
		// throws a NullPointerException.
		return (token.toLowerCase());
	}

	private boolean isOperatorAt(String str,int index) {
		if (contains(operators, String.valueOf(str.charAt(index)))) {
			return true;
		} else {
			return false;
		}	
	}
	
	public static boolean isOperator(String str) {
		if (contains(operators, String.valueOf(str))) {
			return true;
		} else {
			return false;
		}	
	}
	
	public static boolean isNumber(String str) {
		try {
			Double.parseDouble(str);return true;
		} catch (Exception e) { return false; }
	}

	public static boolean isFunction(String str) {
		for(int i=0;i<functions.length;i++) {
			if(functions[i].equalsIgnoreCase(str)) return true;
		}
		return false;
	}
	
	public static boolean isConstant(String str) {
		for(int i=0;i<constants.length;i++) {
			if(constants[i].equalsIgnoreCase(str)) return true;
		}
		return false;
	}

	public boolean isOperator() {
		if (contains(operators, String.valueOf(token))) {
			return true;
		} else {
			return false;
		}	
	}
	
	public boolean isNumber() {
		try {
			Double.parseDouble(token);return true;
		} catch (Exception e) { return false; }
	}

	public boolean isFunction() {
		for(int i=0;i<functions.length;i++) {
			if(functions[i].equalsIgnoreCase(token)) return true;
		}
		return false;
	}
	
	public boolean isConstant() {
		for(int i=0;i<constants.length;i++) {
			if(constants[i].equalsIgnoreCase(token)) return true;
		}
		return false;
	}
	
	public boolean isLeftBracket() {
		if(token.equals("(")) return true;
		else return false;
	}
	
	public boolean isRigthBracket() {
		if(token.equals(")")) return true;
		else return false;
	}
	
	public static boolean isLeftBracket(String s) {
		if(s.equals("(")) return true;
		else return false;
	}
	
	public static boolean isRigthBracket(String s) {
		if(s.equals(")")) return true;
		else return false;
	}
	
	public boolean isVariable() {
		if(contains(variables,token)) return true;
		else return false;
	}

	public static boolean isVariable(String s) {
		if(contains(variables,s)) return true;
		else return false;
	}
	
	
	/**
	 * Comparison is strict, so operators of equal rank give false: * against + is true, + against
	 * - is false.
	 */
	public static boolean compareOperators(String a,String b) throws Exception {
		/* returns true if a>b */
		if(precedence(a)>precedence(b)) return true;
		else return false;
	}
	
	/**
	 * Functions rank highest at 4, then ^ at 3, * / % at 2, + - at 1 and brackets at 0; any other
	 * string throws.
	 */
	private static int precedence(String a) throws Exception {
		/* returns precedence of operator */
		if(a.equalsIgnoreCase("^")) return 3;
		else if(a.equalsIgnoreCase("+")||a.equalsIgnoreCase("-")) return 1;
		else if(a.equalsIgnoreCase("*")||a.equalsIgnoreCase("/")||a.equalsIgnoreCase("%")) return 2;
		else if(isFunction(a)) return 4;
		else if(a.equalsIgnoreCase("(")||a.equalsIgnoreCase(")")) return 0;
		else throw new Exception("Wrong delimeter supplied for comparison. Only +-*/%^() are allowed.");
	}
	
	public String getPrevious_token() {
		return this.previousToken;
	}
	
	public int getPosition() {
		return position;
	}

	/**
	 * Matches only when token is exactly one character of str, so multi-character tokens such as
	 * xy never count as variables or operators.
	 */
	private static boolean contains(String str, String token) {
		/* returns true if str contains the token */
		for (int i = 0; i < str.length(); i++) {
			if (token.equals(str.charAt(i) + "")) {
				return true;
			}
		}
		return false;
	}
}
