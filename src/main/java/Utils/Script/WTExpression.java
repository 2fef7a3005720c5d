package Utils.Script;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents a function expression in the form: A.B(C); The purpose
 * of it is to be able to construct commands which can be evaluated many times.
 * The command string is parsed once, when the expression is constructed, and
 * evaluation at run time only invokes the resolved method on the resolved
 * object.
 */
public final class WTExpression {
	String exp;
	Object object;
	Method method;
	Object params[];
	WTExpression paramExpressions[];
	boolean valid = true;
	// true when the target object is the "this" object passed at parse time,
	// so setThisObject may replace it later
	boolean objIsThis = false;

	/**
	 * Replaces the target only where it was the parse-time "this", then recurses into parameters
	 * and statements, so one parsed expression can be rebound to another object.
	 */
	public void setThisObject(final Object thisObject) {
		if (objIsThis)
			object = thisObject;
		if (paramExpressions == null)
			return;
		for (int i = 0; i < paramExpressions.length; i++)
			paramExpressions[i].setThisObject(thisObject);
	}

	public boolean isValid() {
		return valid;
	}

	@Override
	public String toString() {
		return exp;
	}

	private static int indexOfStatementEnd(final String s, final int from) {
		boolean inQuote1 = false;
		boolean inQuote2 = false;
		for (int i = from; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (c == '\"' && !inQuote2)
				inQuote1 = !inQuote1;
			else if (c == '\'' && !inQuote1)
				inQuote2 = !inQuote2;
			else if (c == ';' && !inQuote1 && !inQuote2)
				return i;
		}
		return -1;
	}

	public WTExpression(final String text, final Object thisObject,
			final WTEvaluator evaluator) {
		// The expression passed in is in the form:
		// Class.method(param1,param2,param3); Classes can be nested, for
		// example:
		// Class.SubClass.method(param1);
		// Each parameter is parsed into its own expression, so nested method
		// calls such as
		// Class.SomeClass.method(Class.SubClass.otherMethod(param1,param2));
		// are handled by evaluating each parameter separately when the method
		// is evaluated.
		try {
			this.exp = text.trim(); // remove any excess white space in expression
			// A ';' outside quotes that is not the last character separates several
			// statements; each becomes a sub-expression evaluated in order.
			int ix = indexOfStatementEnd(exp, 0);
			// A lone trailing ';' does not split, so "a.b();" is one call, and lastIndexOf(')')
			// below leaves the ';' out.
			if (ix > -1 && ix < exp.length() - 1) {
				final Vector statements = new Vector();
				for (int start = 0; start < exp.length(); ix = indexOfStatementEnd(exp, start)) {
					final int end = ix < 0 ? exp.length() : ix;
					if (end > start)
						statements.addElement(exp.substring(start, end));
					start = end + 1;
				}
				paramExpressions = new WTExpression[statements.size()];
				params = new Object[paramExpressions.length];
				for (int j = 0; j < paramExpressions.length; j++)
					paramExpressions[j] = new WTExpression((String) statements
							.elementAt(j), thisObject, evaluator);
			} else {
				// the expression is object.method(param1,param2...), where the
				// object may be nested within other objects, for example:
				// class1.class2.class3.class4.method(param1,..)
				// the last item is the method, all items prior to that
				// identify the object to find the method in.
				int ix1 = exp.startsWith("\"") ? -1 : exp.indexOf('(');
				if (ix1 < 0) { // no parentheses; a value such as
					// "this.happy.inflated.frame" or a literal
					object = evaluator.evalString(exp, thisObject);
					// An unresolved value falls back to the untrimmed original text, so a literal
					// evaluates to its own string.
					if (object == null)
						object = text;
					objIsThis = (object == thisObject);
					valid = (object != null);
				} else { // appears to be a well formed expression
					String method_tok = exp.substring(0, ix1);
					int ix2 = method_tok.lastIndexOf('.');
					if (ix2 < 0)
						object = evaluator;
					else {
						object = evaluator.getObject(method_tok.substring(0, ix2),
								thisObject);
						objIsThis = (object == thisObject);
					}
					method_tok = method_tok.substring(ix2 + 1);
					ix2 = exp.lastIndexOf(')');
					final String param_tok = exp.substring(ix1+1, ix2).trim();
					if (param_tok.length() < 1) { // empty parameter token
						params = new Object[0]; // no parameters to the method
						method = evaluator.getMethod(object, method_tok, params);
						valid = (method != null);
					} else {
						// split the parameter list at commas that are not
						// inside quotes or nested parentheses, for example:
						// method(10f, 100f, 324.44,WT.getObject(...));
						boolean inQuote1 = false;
						boolean inQuote2 = false;
						// Delimiters come back as tokens so quotes, commas and parentheses can be
						// tracked; text split at '.' is rejoined unchanged into tok.
						final StringTokenizer stok = new StringTokenizer(param_tok,
								"\"',().", true);
						int num_params = 1;
						int num_lparen = 0;
						String tok = "";
						final Vector temp = new Vector();
						while (stok.hasMoreTokens()) {
							final String next_tok = stok.nextToken();
							boolean addTok = true;
							switch (next_tok.charAt(0)) {
							case '\"':
								inQuote1 = !inQuote1;
								break;
							case '\'':
								inQuote2 = !inQuote2;
								break;
							case ',':
								// Only a comma at depth zero and outside both quote kinds ends a
								// parameter; "f(a,b), 'x,y'" gives two parameters, "f(a,b)" and
								// "'x,y'".
								if (num_lparen == 0 && !inQuote1 && !inQuote2) {
									num_params++;
									addTok = false;
									temp.addElement(tok);
									tok = "";
								}
								break;
							case '(':
								num_lparen++;
								break;
							case ')':
								num_lparen--;
								break;
							}
							if (addTok)
								tok += next_tok;
						}
						// match parenthesis
						valid = (num_lparen == 0);
						temp.addElement(tok); // add final element .
						paramExpressions = new WTExpression[num_params];
						params = new Object[num_params];
						// The method is resolved while params still holds only nulls, because
						// parameter values are produced only in eval.
						method = evaluator.getMethod(object, method_tok, params);
						for (int i = 0; i < num_params; i++) {
							paramExpressions[i] = new WTExpression((String) temp
									.elementAt(i), thisObject, evaluator);
							paramExpressions[i].objIsThis = (paramExpressions[i].object == thisObject);
						}
					}
				}
			}
		} catch (final Exception e) {
			// Any parse failure, such as a ')' before the '(', marks the expression invalid
			// instead of throwing.
			this.valid = false;
		}
	}

	/**
	 * A null or non-Boolean result counts as false.
	 */
	public boolean getBooleanValue() {
		final Object o = eval();
		if (o != null && (o instanceof Boolean))
			return (((Boolean) o).booleanValue());
		return (false);
	}

	public Object eval() {
		try {
			// Parameters are evaluated again on every call, in order, into the shared params
			// array; with no method the result is object, which is null for a statement list.
			for (int i = 0; params != null && i < params.length; i++)
				params[i] = paramExpressions[i].eval();
			if (method == null)
				return object;
			else {
				return (method.invoke(object, params));
			}
		} catch (final Exception e) {
			// eval never throws; a failed call prints and yields null, which getBooleanValue reads
			// as false.
			System.out.println("Exception in expression: " + exp);
			e.printStackTrace();
			return null;
		}
	}
}
