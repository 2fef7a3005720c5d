/*
 * Runs one score-server request: the constructor reads its mode flags from a packed argument,
 * releases any old score tables and opens either a score listing or a score post. idle() is then
 * called each frame; it animates a progress bar and, once the reply loads, parses three score
 * lists into the static globalLists table and switches to the high-score or main menu. A failed
 * reply or a three-minute wait reloads this menu in retry mode. The static globalGet* methods read
 * that shared table, and each returns "" or -1 for a missing slot or record.
 */
package Game;

import BaseClasses.GameObject;

import java.util.StringTokenizer;

import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;

public final class MenuXmit extends Menu
{
	// stuff for our method
	///////////////////////////////////////////////////////////////////////////////////////////////
	private WTFile xmitFile = null;
	private boolean xmitCanceled = false;
	private boolean xmitError = false;
	private boolean xmitIsPosting = false;
	private boolean xmitIsRetryWaiting = false;
	private int xmitHighScorePageRequest = -1;
	private float progressTimer = 0;
	/**
	 * Starting below zero makes the first idle() call draw the progress box, because any timer
	 * value of zero or more passes the 0.3-second check.
	 */
	private float progressLast = -1.0f;


	// public interface
	///////////////////////////////////////////////////////////////////////////////////////////////
	public MenuXmit(int arg) {
		super.init("generic_back2.wjp", "xmit_buttons.wpg", 64);
		super.addBtnBmp(5, 5, "textures/shell/generic_buttons.wpg", true);

		// The argument packs bit 0 as posting, bit 1 as retry-waiting and the page request in the
		// bits from 16 upward; for example 3 + 2*16 = 35 gives posting, retry-waiting and page 1.
		xmitIsPosting = ((arg & 1) != 0);
		xmitIsRetryWaiting = ((arg & 2) != 0);
		xmitHighScorePageRequest = (arg / 16) - 1;   // -1 means no request.

		// Old lists are dropped first so the globalGet* readers return "" or -1 until this
		// transfer's reply is parsed.
		MenuXmit.releaseGlobalLists();  // destroy any old lists.

		// Retry-waiting mode opens no file and adds one more button than the plain mode does.
		if (xmitIsRetryWaiting) {
			super.addBtn(310, 280, 73, 20, 0, 100, 73, 0, 2, 0);
			super.addBtn(310, 250, 73, 20, 0, 80, 73, 0, 2, 0);
		} else {
			super.addBtn(310, 250, 73, 20, 0, 100, 73, 0, 2, 0);
			String cmd = "http://scores.example/viewscores.php";

			if (xmitIsPosting) {
				String name = MenuEnd.resultName.toString();
				if((name == null) || (name.length() == 0)) name = "Anonymous";
				int score = MenuEnd.resultTotalScore;
				cmd = "http://scores.example/postscores.php?data=";
				cmd += globalEncode(name);
				cmd += "~";
				cmd += globalEncode(score + "");
			}

			// The file is only opened here; idle() polls it each frame until it reports loaded.
			xmitFile = wt.readFile(cmd, 1);
			((WTObject) xmitFile).setName("xmit");
		}
 	}


	// writes a random key followed by each character code offset by that key
	private static String globalEncode(String str)
 	{
		String out = "";
		// The key is a whole number from 100 to 599 and is written first as decimal digits. With
		// key 250, "A" (code 65) becomes "250315", and each later character adds its own number
		// with no separator.
		int key = (int) (100.0 + (Math.random() * 500.0));

		out += key;
		
		for(int i = 0; i < str.length(); i++)
		{
			// Adding a char to an int gives an int, so this appends the number's decimal digits,
			// not a character.
			out += str.charAt(i) + key;
		}
		
		return out;
	}


	public static boolean globalScoresLoaded() {
		return(MenuXmit.verifySlot(0));
	}

	public void destroy() {
		super.destroy();

		if (xmitFile != null)
			xmitFile.close();
		xmitFile = null;
	}

	public static String globalGetName(int slot, int record) {
		if (!MenuXmit.verifySlotPos(slot, record)) return "";
		ScoreList scorelist = globalLists[slot];
		// Arrays stay null if reading stopped early in the ScoreList constructor, while
		// num_records may already be set, so the array is checked as well.
		if ((scorelist.names == null) || (record >= scorelist.names.length)) return "";
		return scorelist.names[record];
	}

	private static boolean verifySlotPos(int slot, int record) {
		if (!MenuXmit.verifySlot(slot))
			return(false);

		if ((record < 0) || (record >= globalLists[slot].num_records))
			return(false);

		return(true);
	}

	public static int globalGetPos(int slot) {
		if (!MenuXmit.verifySlot(slot))
			return(-1);

		return(globalLists[slot].my_pos);
	}

	public static int globalGetScore(int slot, int record) {
		if (!MenuXmit.verifySlotPos(slot, record)) return -1;
		ScoreList scorelist = globalLists[slot];
		if ((scorelist.scores == null) || (record >= scorelist.scores.length)) return -1;
		return scorelist.scores[record];
	}

	public static void releaseGlobalLists() {
		if (globalLists == null) return;
		for (int i = 0; i < MenuXmit.GLOBALLIST_NUMLISTS; i++) {
			if (globalLists[i] != null) {
				globalLists[i].names = null;
				globalLists[i].scores = null;
				globalLists[i].seconds = null;
				globalLists[i] = null;
			}
		}
		globalLists = null;
	}


	// function that gets called once per frame, and does pretty much
	//  all the work of this menu...
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void idle(Button eventBtn, int event, float et) {
		// for simplicity, we're not allocating and referencing a new Bitmap to
		//  draw the progress indicator. We're just drawing directly to the background.
		progressTimer += et;
		// The box is redrawn at most about once every 0.3 seconds of elapsed time, not on every
		// frame.
		if (progressTimer > progressLast + 0.3f) {
		 progressLast = progressTimer;
			int x1 = 300, y1 = 200;
			super.bmpBG.setDrawColor(51, 51, 51);
			super.bmpBG.drawFillRect(x1, y1, 210, 32);
			if (xmitIsRetryWaiting) {
				super.bmpBG.copyRect(super.bmpPieces, 0, 0, 32, 210, 32, x1, y1, 210, 32);
			} else {
				final int anim_frames = 6;
				// The frame changes every 0.5 seconds and loops through six widths from 119 to
				// 149; at a timer of 1.2 seconds the frame is 2, so the width is 119 + 12 = 131.
				int progX = ((int) (progressTimer / 0.5f)) % anim_frames;
				progX = 119 + (progX * 6);
				final int progH = 32;
				super.bmpBG.copyRect(super.bmpPieces, 0, 0, 0, progX, progH, x1, y1, progX, progH);
			}
		}

		if (xmitFile != null) {
			if (((WTObject) xmitFile).isLoaded()) {
			 if (xmitFile.status() == 0) {
					try {
						xmitFile.readLine();  // skip the first line of the reply
						// The reply holds three lists in a row, each read by one ScoreList
						// constructor from the same open file.
						globalLists = new ScoreList[3];
						for (int i = 0; i < 3; i++) {
							globalLists[i] = new ScoreList(xmitFile);
							// A plain listing has no player entry, so the rank is forced to -1
							// whatever the reply says.
							if (!xmitIsPosting) globalLists[i].my_pos = -1;
						}
					} catch (Exception e) {
						out(e);
					}  // catch

					xmitFile.close();
					xmitFile = null;

					// The last list with a rank of zero or more wins, as list index plus one; a
					// rank only in list 1 gives page 2. A page request from the argument overrides
					// this.
					int gotoSlot = (MenuEnd.resultHighSlot >= 0) ? 0 : -1;
					int whichSlot;
					for (whichSlot = 0; whichSlot < 3; whichSlot++) {
						if (globalGetPos(whichSlot) >= 0)
							gotoSlot = whichSlot + 1;
					}

					if (xmitHighScorePageRequest >= 0)
						gotoSlot = xmitHighScorePageRequest;

					if (gotoSlot < 0)
						Menu.load("main", 0);
					else
						Menu.load("high", gotoSlot);

					return;
			 } else {
					// This pushes the timer past the 180-second limit below, so a failed reply
					// reloads this menu in retry mode in the same call.
					progressTimer = 5940.0f;  // 99 minutes * 60 seconds.
			 }
			}

			// take a merciful timeout...3 minutes.
			if (progressTimer > 60 * 3) {
				// Adding 2 sets the retry-waiting bit, so the reloaded menu shows the retry
				// buttons instead of sending a new request.
				Menu.load("xmit", ((xmitIsPosting) ? 3 : 2) + (xmitHighScorePageRequest + 1) * 16);
				return;
			}
		} // if

		if(event >= 0)
			genericClick();

		switch(event) {
			case(1): {
				// canceled. Go to main menu.
				xmitCanceled = true;  // yeah, this is a silly variable.
				Menu.load("main", 0);
				return;
			}

			case(2): {
				// retry the same transfer (posting or listing).
				Menu.load("xmit", ((xmitIsPosting) ? 1 : 0) + (xmitHighScorePageRequest + 1) * 16);
				return;
			}

			default: {
				// no item click event. Do fallback behaviour:
				// just jump to url.
				if (eventBtn == null) break;

				String url = eventBtn.str;
				if (url == null) break;

				Menu.jumpURL(url);

				break;
			}
		}
	}

	private static boolean verifySlot(int slot) {
		// Only indices 0 to 2 are valid, matching the three lists built in idle().
		if ((globalLists != null) && (slot >= 0) && (slot < 3))
			if (globalLists[slot] != null)
				return(true);

		return(false);
	}

	/**
	 * Slot indices into globalLists; GLOBALLIST_NUMLISTS is the count walked by
	 * releaseGlobalLists().
	 */
	public static final int GLOBALLIST_24H     = 0;
		public static final int GLOBALLIST_7D      = 1;
			public static final int GLOBALLIST_ALL     = 2;
				public static final int GLOBALLIST_NUMLISTS = 3;

	// stuff for our method
	///////////////////////////////////////////////////////////////////////////////////////////////
	private static MenuXmit.ScoreList[] globalLists;

	private class ScoreList {
		public String[] names;
		public int[] scores;
		public int[] seconds;
		public int my_pos;
		public int num_records;
		public int list_seconds;

		ScoreList(WTFile xmitFile) {
			try {
				// At end of file the list keeps null arrays and zero counts, so readers treat
				// every record as missing.
				if (xmitFile.eof()) return;
				// Each list starts with three number lines, the rank, the record count and a
				// list-wide seconds value, followed by one "name~score~seconds" line per record.
				this.my_pos = Integer.parseInt(xmitFile.readLine());
				this.num_records = Integer.parseInt(xmitFile.readLine());
				this.list_seconds = Integer.parseInt(xmitFile.readLine());
				this.names = new String[this.num_records];
				this.scores = new int[this.num_records];
				this.seconds = new int[this.num_records];
				for (int i = 0; i < this.num_records; i++) {
					String line = xmitFile.readLine();
					StringTokenizer tok = new StringTokenizer(line, "~", false);
					// A record line without exactly three parts is skipped, which leaves a null
					// name and zero numbers at that index.
					if (tok.countTokens() != 3) continue;
					this.names[i] = tok.nextToken();
					this.scores[i] = Integer.parseInt(tok.nextToken());
					this.seconds[i] = Integer.parseInt(tok.nextToken());
				}
			} catch (Exception e) {
				out(e);
			}
		}
	};

}  // end of MenuXmit class...
