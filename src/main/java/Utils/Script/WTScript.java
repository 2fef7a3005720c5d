package Utils.Script;

import Utils.Collections.LinkedList;
import Utils.Collections.ListIterator;

import java.util.Hashtable;
import java.util.Stack;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

/**
 * Utility for scripting in 3D scenes. One would attach a script handler to a
 * scene and then use that instance for all scripting/timers
 */
public final class WTScript implements WTOnLoadEvent {
	// timer support
	float time;
	LinkedList timers;
	ListIterator iter;

	LinkedList blocks = new LinkedList();
	ListIterator biter = blocks.listIterator();

	// multi-line scripting and handling
	class block // represents a conditional block of commands to execute
	{
		WTExpression condition;
		LinkedList actions;
		ListIterator aiter;
		// type = 0 for event block, 1 for on block, 2 for named block.
		// Type 0 blocks are removed from the block list once their actions
		// have run.
		int type;
		String name;

		public String toString() {
			String result = "Condition:\t" + condition + "\n";
			for (ListIterator i = actions.listIterator(); i.hasNext();)
				result += "\taction:\t" + i.next().toString() + "\n";
			return result;
		}

		block() {
		}

		void addAction(final Object obj) {
			if (actions == null) {
				actions = new LinkedList();
				aiter = actions.listIterator();
			}
			actions.add(obj);
		}

		/**
		 * The return value means "keep this block": update removes it on false. A false condition
		 * returns true so the block waits; a null condition, a null result or no actions drops it.
		 * Named blocks skip the condition.
		 */
		boolean eval() {
			if (type != 2)// not a named component, run this block.
			{
				if (condition == null)
					return false;

				// make sure a block's conditional is true
				final Object r = condition.eval();
				Boolean o = (r instanceof Boolean) ? (Boolean) r : null;
				if (o == null) {
					System.out
							.println("Error in conditional: " + condition);
					return false;
				} else if (!o.booleanValue())
					return true;
			}

			if (actions == null) {
				System.out.println("No actions for condition: " + condition);
				return false;
			}

			// if we've hit here, we need to execute the actions
			System.out.println("condition true: " + condition);
			for (aiter.setHead(); aiter.hasNext();) {
				final Object action = aiter.next(); // a command or a nested block
				if (action instanceof block)
					((block) action).eval();
				else
					((WTExpression) action).eval();
			}
			// Event blocks go after one run; on blocks stay and fire on every true check.
			if (type == 0)
				return false;
			return true;
		}
	}

	class timer {
		WTExpression exp;
		float next;

		public String toString() {
			return "Timer:\t" + exp.toString() + "\n";
		}

		timer(final WTExpression e, final float next) {
			exp = e;
			this.next = next;
		}

		timer(final String event, final float next, final Object obj) {
			exp = new WTExpression(event, obj, evaluator);
			this.next = next;
		}

		// update timer
		boolean update(final float time) {
			// if not ready, return true (expecting update)
			if (time < next)
				return true;
			// A timer fires once, at the first check whose time is at or past next; false tells
			// update to remove it.
			exp.eval();
			return false;
		}
	}

	Hashtable namedBlocks = new Hashtable();

	public void systemOut(final Object o) {
		System.out.print("" + o);
	}

	String scriptFile;

	public String getEvents() {
		String s = "";
		for (ListIterator i = blocks.listIterator(); i.hasNext();)
			s += "" + i.next();
		return s;
	}

	int readMode = 2;
	WTEvaluator evaluator;

	public void sleep(final float time) {
		sleepTime = time;
	}

	// called when a new doc has been loaded into this script handler
	public void onLoadComplete(final WTObject obj) {
		WTFile doc = null;
		try {
			doc = (WTFile) obj;
			block curBlock = null;
			final Stack stack = new Stack();
			int numlines = 0;
			for (; !doc.eof();) {
				final String input = doc.readLine().trim();
				numlines++;
				if (input == null || input.length() < 1)
					continue;
				if (input.charAt(0) == '#')
					continue; // comment
				// if we have "event()" we're starting a new script block
				if (input.startsWith("event")) {
					curBlock = new block();
					curBlock.condition = evaluator.getExpression(input
							.substring(input.indexOf('(') + 1, input
									.lastIndexOf(')')), null);
					curBlock.type = 0;
				} else if (input.startsWith("on")) {
					curBlock = new block();
					curBlock.condition = evaluator.getExpression(input
							.substring(input.indexOf('(') + 1, input
									.lastIndexOf(')')), null);
					curBlock.type = 1;
				} else if (input.startsWith("block")) // named block
				{
					curBlock = new block();
					curBlock.name = input.substring(input.indexOf('"') + 1,
							input.lastIndexOf('"'));
					curBlock.type = 2;
				} else if (input.startsWith("ifb")) // conditional block
				{
					curBlock = new block();
					curBlock.condition = evaluator.getExpression(input
							.substring(input.indexOf('(') + 1, input
									.lastIndexOf(')')), null);
				} else if (input.startsWith("{")) { // start of the current block
					// A '{' must be on its own line; it pushes the most recent header, or nothing
					// if none has been read.
					if (curBlock != null)
						stack.push(curBlock);
				} else if (input.startsWith("}")) // end of a block
				{
					// The finished block is popped. If an enclosing block remains, it becomes that
					// block's action; otherwise named blocks go to namedBlocks by name and the
					// rest go to the event list.
					if (stack.size() > 0)
						curBlock = (block) stack.pop();
					// need to add curBlock to the last block in the stack
					// (unless we're at
					// the top, in which case we need to add the block to the
					// list of events/blocks)
					if (stack.size() > 0)
						((block) stack.peek()).addAction(curBlock);
					else {
						if (curBlock.type != 2)
							blocks.add(curBlock);
						else
							namedBlocks.put(curBlock.name, curBlock);
					}
				} else if (input.length() > 0) { // if we have a command, and
					// we're not in a block, we need to
					// execute it
					if (stack.size() > 0) // in a block
						((block) stack.peek()).addAction(evaluator.getExpression(input, null));
					else {
						// Lines outside any block run at once, in file order, while the file is
						// loading.
						evaluator.evalString(input, null); // not in a block,
						// execute immediately
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (doc != null)
				doc.close();
		}
	}

	public void removeEvent(final String condition) {
		for (ListIterator tE = blocks.listIterator(); tE.hasNext();) {
			final block tB = (block) tE.next();
			if (tB != null && tB.condition != null) {
				// Matching compares the condition's trimmed text, ignoring case, and removes only
				// the first match.
				if (tB.condition.toString().equalsIgnoreCase(condition)) {
					tE.remove();
					return;
				}
			}
		}
	}

	public void reset() {
		time = 0;
		if (timers != null)
			timers.clear();
		if (blocks != null) {
			blocks.clear();
			// namedBlocks and scriptFile are kept, so reload can read the same file again.
			biter.setHead();
		}
		evaluator.reset();
	}

	/**
	 * Add a timeout to this script's Timeout queue. The timeout will occur when
	 * the scripts time is equivalent or past the timeout queue.
	 * 
	 * @param obj
	 *            WTExpression: the expression to evaluate when the timeout
	 *            elapses
	 * @param timeout
	 *            float: the time to execute the timeout
	 */
	public void addTimeOut(final WTExpression obj, final float timeout) {
		if (timers == null) {
			timers = new LinkedList();
			iter = timers.listIterator();
		}
		// The timeout is relative; it is stored as absolute script time, so at time 2.5 a timeout
		// of 1 fires once time reaches 3.5.
		timers.add(new timer(obj, time + timeout));
	}

	public void addTimeOut(final String event, final float timeout) {
		addTimeOut(event, timeout, null);
	}

	public boolean addEvent(final String trigger, final String event,
			final boolean repeat) {
		final block block = new block();
		block.condition = evaluator.getExpression(trigger, null);
		if (block.condition == null)
			return false;
		block.addAction(evaluator.getExpression(event, null));
		// With repeat the block stays after firing; without it the block is removed after its
		// first run.
		block.type = (repeat ? 1 : 0);
		blocks.add(block);
		return true;
	}

	public void addTimeOut(final String event, final float timeout,
			final Object obj) {
		if (timers == null) {
			timers = new LinkedList();
			iter = timers.listIterator();
		}
		timers.add(new timer(event, time + timeout, obj));
	}

	public void resetTime() {
		time = 0;
	}

	float sleepTime = 0f;

	/**
	 * Update function. Advances the script time and checks one timer and one
	 * block per call.
	 * 
	 * @param elapsed
	 *            time
	 */
	public void update(final float elapsed) {
		time += elapsed;
		sleepTime -= elapsed;
		// Time still advances while sleeping, so timers that come due during a sleep fire after it
		// ends.
		if (sleepTime > 0)
			return;
		// Only one timer and one block are checked per call, so with 4 timers each one is checked
		// every 4th call.
		if (iter != null) {
			// cycle through timers
			if (!iter.hasNext())
				iter.setHead();
			timer tempT = null;
			if (iter.hasNext())
				tempT = (timer) iter.next();
			if (tempT != null) {
				if (!tempT.update(time)) {
					// Removal goes through the list, not iter, and iter then restarts at the head.
					timers.remove(tempT);
					iter.setHead();
				}
			}
		}
		if (biter != null) {
			// cycle through blocks
			if (!biter.hasNext())
				biter.setHead();
			block curBlock = null;
			if (biter.hasNext()) {
				curBlock = (block) biter.next();
			}
			if (curBlock != null) {
				if (!curBlock.eval()) {
					blocks.remove(curBlock);
					biter.setHead();
				}
			}
		}
	}

	public void reload(final WT wt) {
		reset();
		loadScriptFile(wt, scriptFile, readMode);
	}

	public void setEvaluator(final WTEvaluator eval) {
		evaluator = eval;
	}

	public void runScript(final WT wt, final String file, final int readMode,
			final Object parameters) {
		this.readMode = readMode;
		scriptFile = file;
		final WTObject doc = wt.readFile(file, readMode);
		doc.setOnLoad(this);
	}

	public void runCommandList(final LinkedList list, final Object obj) {
		final ListIterator iter = list.listIterator();
		for (; iter.hasNext();) {
			evaluator.evalString((String) iter.next(), obj);
		}
	}

	public void clearTimeouts() {
		if (timers != null)
			timers.clear();
	}

	public String getTimers() {
		String s = "";
		if (timers == null)
			return s;
		for (final ListIterator i = timers.listIterator(); i.hasNext();) {
			final timer tI = (timer) i.next();
			s += tI.toString();
		}
		return s;
	}

	public void loadScriptFile(final WT wt, final String file,
			final int readMode) {
		// wait for the file to finish loading before parsing it
		this.readMode = readMode;
		final WTObject doc = wt.readFile(file, readMode);
		// This blocks the caller, polling until the file is loaded and then parsing it on the same
		// thread; runScript instead parses from the onLoadComplete callback.
		while (!doc.isLoaded()) {
			wt.sleep(100);
		}
		scriptFile = file;
		onLoadComplete(doc);
	}
}
