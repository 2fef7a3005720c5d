package Utils.Script;

import java.lang.reflect.Method;

/**
 * Runs script strings such as game.loadLevel("nyc","game.initLevel()") or player.hint. Names
 * come from the ObjectProvider, "this" is the object passed in, and each later dotted name is a
 * public field of the object before it. Literals: "text" is a String without its quotes, whole
 * numbers are Integers, other numbers Floats, and true, false and null stand for themselves.
 */
public final class WTEvaluator {
	/**
	 * Gives the object a script name such as "game" or "player" stands for.
	 */
	public interface ObjectProvider {
		Object getScriptObject(String name);
	}

	ObjectProvider provider;

	public WTEvaluator(final ObjectProvider provider) {
		this.provider = provider;
	}

	/**
	 * Evaluates a literal, a dotted name or a call (parsed as a WTExpression and run once). Never
	 * throws: a failure prints and yields null.
	 */
	public Object evalString(final String text, final Object thisObject) {
		try {
			final String s = text.trim();
			if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
				return s.substring(1, s.length() - 1);
			if (s.equals("true") || s.equals("false"))
				return Boolean.valueOf(s);
			if (s.equals("null"))
				return null;
			if (s.indexOf('(') > -1) {
				return getExpression(s, thisObject).eval();
			}
			final char c = (s.length() > 0) ? s.charAt(0) : ' ';
			if (Character.isDigit(c) || c == '-' || c == '.') {
				try {
					return Integer.valueOf(s);
				} catch (final NumberFormatException e) {
					return Float.valueOf(s);
				}
			}
			return getObject(s, thisObject);
		} catch (final Exception e) {
			System.out.println("Exception evaluating: " + text + ": " + e);
			return null;
		}
	}

	/**
	 * Resolves a dotted path such as game.hud.hudTimer: the first name through the provider (or
	 * "this"), the rest as public fields. Null when any step is missing.
	 */
	public Object getObject(final String path, final Object thisObject) {
		try {
			final String[] names = path.trim().split("\\.");
			Object obj = names[0].trim().equals("this") ? thisObject
					: provider.getScriptObject(names[0].trim());
			for (int i = 1; obj != null && i < names.length; i++)
				obj = obj.getClass().getField(names[i].trim()).get(obj);
			return obj;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * The first public method of target with the trimmed name and as many parameters as args
	 * has; null when there is none. The values in args are not looked at.
	 */
	public Method getMethod(final Object target, final String name,
			final Object[] args) {
		if (target == null)
			return null;
		final Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(name.trim())
					&& methods[i].getParameterTypes().length == args.length)
				return methods[i];
		return null;
	}

	/**
	 * Parses text once so it can be evaluated many times. Text that does not parse is printed once
	 * and gives an expression that evaluates to null, so a bad script line does nothing.
	 */
	public WTExpression getExpression(final String text, final Object thisObject) {
		final WTExpression exp = new WTExpression(text, thisObject, this);
		if (!exp.isValid()) {
			System.out.println("Invalid expression: " + text);
			exp.object = null;
			exp.method = null;
			exp.params = null;
		}
		return exp;
	}

	/**
	 * The evaluator keeps nothing between scripts, so there is nothing to clear.
	 */
	public void reset() {
	}
}
