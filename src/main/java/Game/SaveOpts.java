/*
 * Keeps the resume-game values, options and a ten-entry high score table, and stores them as one
 * scrambled browser cookie through the JavaScript window calls getCookieString and
 * setCookieString. load decodes the cookie into lastCookie, checks the verify code, reads every
 * key with a default, then clears lastCookie again. save builds "key=value;" pairs, scrambles them
 * with cryptString and writes them, but only after load has run once. saveResumeValues and
 * loadResumeValues move game state into and out of the resume fields.
 */
package Game;

import BaseClasses.GameObject;

import Objects.Player;

import java.util.StringTokenizer;

public final class SaveOpts extends GameObject {
	/**
	 * Set only by load; save returns early while this is false, so the stored cookie is never
	 * overwritten with constructor defaults.
	 */
	boolean isLoaded = false;

	/**
	 * Written as the last pair by save and compared after decoding in load; a mismatch makes load
	 * use defaults for every key.
	 */
	final int cookieverifycode = 12345;

	// is this a resume game?
	public boolean isResume;
	
	/**
	 * Time and health are stored as ints scaled by 1000; saveResumeValues multiplies and
	 * loadResumeValues divides.
	 */
	public int resumeLevel = 0;
	public int resumeScore = 0;
	public int resumeTime = 0;
	public int resumeLives = 0;
	public int resumeDiff = 0;
	public int resumeHealth = 0;
	public int resumeCheat = 0;
	
	public boolean tryFullScreen = false;

	/**
	 * Kept in descending score order by addHigh; isHigh relies on that order.
	 */
	HighScore highScore[] = new HighScore[10];
	
	/**
	 * Decoded cookie text read by cookieGet; it holds real data only inside load and is reset to
	 * ";" afterwards.
	 */
	String lastCookie;
	
	// Scrambles (crypt == true) or unscrambles (crypt == false) the characters
	// '0'..'Z' of a cookie string using a running salt.
	static public final String cryptString (String s, boolean crypt) {
		final int A0 = (int) '0';
		final int Z = (int) 'Z';
		final int Magic1 = 43;
		final int Magic2 = 430000;
		final int SaltStart = 22;
		int nSalt;
		String sResult;
		// The input is upper-cased first, so a decoded cookie is all upper case: key lookups still
		// work because cookieGet ignores case, but a high score name comes back upper-cased.
		StringBuffer sb = new StringBuffer(s.toUpperCase ());
		char c;
		int v, rawValue;
	
		nSalt = SaltStart;
		
		for (int i = 0; i < s.length (); i++) {
			c = sb.charAt (i);
			// The range '0'..'Z' spans 43 codes, matching Magic1; ';' and '=' fall inside it and
			// are scrambled too, while '-' and spaces pass through unchanged.
			if (c >= A0 && c <= Z) {
				rawValue = c - A0;
				if (crypt) { 
					// Adding Magic2 keeps the dividend non-negative while the salt stays below it,
					// so v is 0..42. Example: '0' at i = 0 gives (0 - 22 + 430000) % 43 = 21,
					// written as 'E'.
					v = (rawValue - nSalt + Magic2) % Magic1;
					nSalt += v + (i * 2);
				}
				else {
					// Both branches advance the salt by the scrambled value plus 2i, so they stay
					// in step: 'E' at i = 0 gives (21 + 22) % 43 = 0, back to '0'.
					v = (rawValue + nSalt) % Magic1;
					nSalt += rawValue + (i * 2);
				}
				sb.setCharAt (i, (char) (v +  A0));
			}
		}
		sResult = sb.toString ();
		return sResult;		
	} /* cryptString () */


	/**
	 * Splits lastCookie on ';', then each pair on '='; the key is trimmed and matched ignoring
	 * case, and the value is returned untrimmed. A pair with no '=' value throws inside the try
	 * and yields the default.
	 */
	private String cookieGet (String key, String valueDefault) {
		try {
			StringTokenizer st = new StringTokenizer (lastCookie, ";");
			StringTokenizer st2;
			String s;
			while (st.hasMoreTokens()) {
				s = st.nextToken ();
				st2 = new StringTokenizer (s, "=");
				s = st2.nextToken ().trim ();
				if (s.equalsIgnoreCase (key)) {
					s = st2.nextToken ();
					return s;
				}
			}
		}
		catch (Exception e) {}
		return valueDefault;
	} /* cookieGet () */
	
	/**
	 * The default goes in as text so a missing key parses straight back to it; a value that is not
	 * an integer also falls back to the default.
	 */
	private int cookieGetInt (String key, int valueDefault) {
		try {
			String ss = cookieGet (key, valueDefault + ""); 
			int value = Integer.valueOf (ss).intValue ();
			return value;
		}
		catch (Exception e) {
		}
		return valueDefault;
	} /* cookieGetInt () */
	
	public void load () {
		isLoaded = true;
		String s, wbcookie;

		lastCookie = ";";
		int i;
		try {
			// Any failure of the browser call or of the string handling is caught below and leaves
			// the empty cookie ";", so every read then returns its default.
			wbcookie = (String) GameObject.jsWindow.call ("getCookieString", null);
			i = wbcookie.indexOf (cookieID);
			if (i >= 0) {
				// Skips the identifier plus one following separator character before decoding the
				// rest.
				i += cookieID.length () + 1;
				wbcookie = wbcookie.substring (i);
				lastCookie = cryptString (wbcookie, false);
				if (cookieGetInt ("verifycode", 0) != cookieverifycode) {
					lastCookie = ";";
				}
			}
		}
		catch (Exception e) {
			out (e);
			lastCookie = ";";
		}
		resumeLevel = cookieGetInt ("resLevel", 0);
		resumeScore = cookieGetInt ("resScore", 0);
		resumeHealth = cookieGetInt ("resHealth", 0);
		resumeTime = cookieGetInt ("resTime", 0);
		resumeLives = cookieGetInt ("resLives", 0);
		resumeDiff = cookieGetInt ("resDiff", 0);
		resumeCheat = cookieGetInt ("resCheat", 0);

		detailLevel = cookieGetInt ("optDetail", 0);
		soundFX = (cookieGetInt ("optSound", 1) == 1);
		music = (cookieGetInt ("optMusic", 1) == 1);
		tryFullScreen = (cookieGetInt ("optFull", 1) == 1);
		resolution = cookieGetInt ("optScrnRes", 1);
		
		for (i = 0; i < highScore.length; i++) {
			s = cookieGet ("name" + i, "---");
			highScore[i].name = s;
			highScore[i].score = cookieGetInt ("score" + i, 0);
		}
		// Clears the decoded text so later cookieGet calls see nothing.
		lastCookie = ";";
	} /* load () */
	
	
	public void save () {
		if (! isLoaded)
			return;
		String s = "";
		// Math.random() * 100 + 100 lies in [100, 200), so rnd is 100..200; because the salt
		// depends on every earlier scrambled character, this varying first value changes the
		// scrambled form of everything after it.
		int rnd = (int) Math.round ((Math.random () * 100) + 100);
		s += cookieAdd ("rnd", "" + rnd);
		s += cookieAdd ("resLevel", "" + resumeLevel);
		s += cookieAdd ("resScore", "" + resumeScore);
		s += cookieAdd ("resTime", "" + resumeTime);
		s += cookieAdd ("resLives", "" + resumeLives);
		s += cookieAdd ("resHealth", "" + resumeHealth);
		s += cookieAdd ("resDiff", "" + resumeDiff);
		s += cookieAdd ("resCheat", "" + resumeCheat);
		s += cookieAdd ("optDetail", "" + detailLevel);
		s += cookieAdd ("optSound", "" + (soundFX ? 1 : 0));
		s += cookieAdd ("optMusic", "" + (music ? 1 : 0));
		s += cookieAdd ("optFull", "" + (fullScreen ? 1 : 0));
		s += cookieAdd ("optScrnRes", "" + resolution);
		for (int i = 0; i < highScore.length; i++) {
			s += cookieAdd ("name" + i, highScore[i].name + "");
			s += cookieAdd ("score" + i, highScore[i].score + "");
		}
		// Written last so a cookie cut short before its end fails the check in load.
		s += cookieAdd ("verifycode",  "" + cookieverifycode);
		try {
			s = cryptString (s, true);
			GameObject.jsWindow.call ("setCookieString", new Object [] {cookieID, s});
		} catch (Exception e) {
			out(e);
		}
		lastCookie = ";";
	} /* save () */
	

	// loadResumeValues ()
	//   result: true if resuming saved game, false if not resuming
	public boolean loadResumeValues () {
		// isResume is consumed here, so the saved values are applied at most once per resume
		// request.
		if (! isResume) return false;
		isResume = false;
		currentLevel = resumeLevel;
		// Stored in milliseconds: a resumeTime of 12346 gives 12.346 seconds.
		missionTimer = resumeTime / 1000f;
		hud.desiredScore = resumeScore;
		hud.lastScore = -1;
		hud.lastHealth = -1;
		difficulty = resumeDiff;
		Player.thePlayer.handleResume (resumeLives, resumeHealth / 1000f);
		levelScript.handleEarningMoves (true);
		if (resumeCheat > 0) {
			cheats.didCheat = true;
		}
		return true; // loaded resume values
	} /* loadResumeValues () */
	

	public void test () {}


	public void clearHighScores () {
		for (int i = 0; i < highScore.length; i++) {
			highScore[i].name = "---";
			highScore[i].score = 0;
		}
	} /* clearHighScores () */

	public void saveResumeValues () {
		// While isResume is still set, the resume fields hold values loaded from the cookie that
		// loadResumeValues has not yet applied, and overwriting them would lose the saved game.
		if (isResume) return; // don't save resume values if game was loaded from resume values
		resumeScore = hud.desiredScore;
		resumeLevel = currentLevel;
		// Example: a timer of 12.3456 seconds becomes 12346, and health 0.75 becomes 750.
		resumeTime = Math.round (missionTimer * 1000f);
		resumeDiff = difficulty;
		resumeLives = Player.thePlayer.getLives ();
		resumeHealth = Math.round (Player.thePlayer.getHP () * 1000f);
		resumeCheat = (cheats.didCheat ? 1 : 0);

		save ();
	} /* saveResumeValues () */

	/**
	 * Returns the first slot whose score is less than or equal to newScore, so a tie ranks above
	 * the existing entry; with scores 500, 400, ... a new 400 gets slot 1. Returns -1 when the
	 * score is below all ten.
	 */
	public int isHigh (int newScore) {
		for (int i = 0; i < highScore.length; i++) {
			if (highScore[i].score <= newScore) {
				return i;
			}
		}
		return -1;
	} /* isHigh () */

	public boolean addHigh (String newName, int newScore) {
		int n = isHigh (newScore);
		if (n < 0) return false;

		// move scores
		for (int i = highScore.length - 1; i > n; i--) {
			highScore[i].name = highScore[i - 1].name;
			highScore[i].score = highScore[i-1].score;
		}
		
		// add new score
		highScore[n].name = newName;
		highScore[n].score = newScore;
		
		return true;
	} /* addHigh () */
	
	private String cookieAdd (String key, String value) {
		return key + "=" + value + ";";
	}
	
	/**
	 * Fills all ten slots so load, save and addHigh can dereference every entry without null
	 * checks.
	 */
	public SaveOpts () {
		for (int i = 0; i < highScore.length; i++) {
			highScore[i] = new HighScore ();
			highScore[i].name = "";
		}
		lastCookie = "";
		isResume = false;
	} /* SaveOpts () */
	
	
	/**
	 * Non-static inner class; instances are created only by the SaveOpts constructor.
	 */
	class HighScore {
		String name;
		int score;
		HighScore () {
			name = "";
			score = 0;
		}
	} /* class HighScore */

	/**
	 * Located in the browser cookie string by load and passed as the cookie name to
	 * setCookieString by save.
	 */
	static final String cookieID = "[wb_cookie_v6]";
	
} /* class SaveOpts */
