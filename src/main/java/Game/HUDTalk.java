/*
 * Queues dialogue entries and shows them one at a time in a talk box at the bottom centre of the
 * screen. The box holds an optional portrait, a speaker name and up to four wrapped text lines per
 * page. Callers enqueue with add or addCmd. The render method, called every frame, takes the next
 * entry when none is current, runs its command, loads the graphics on demand, wraps and draws the
 * text, and reacts to space or a click by finishing the entry, turning the page or dismissing it.
 * Once nothing is current, every bitmap and drop is released, and they are rebuilt for the next
 * entry.
 */
package Game;

import BaseClasses.GameObject;

import java.util.Vector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTFont;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public final class HUDTalk extends GameObject implements WTOnLoadEvent
	{
	boolean isInited = false ;
	/**
	 * The entry on screen, or null while the box is idle; most methods branch on this.
	 */
	Elem current = null ;
	Vector queue = new Vector() ;
	Vector lines = new Vector() ;
	/**
	 * Index into lines of the first line on the current page; it moves in steps of LINE_COUNT.
	 */
	int lineOffset = 0 ;
	/**
	 * Zero or more means the current page still has to be drawn; -1 means it has been drawn and is
	 * left alone until the page changes.
	 */
	int charOffset = 0 ;
	/**
	 * Seconds since the entry or page appeared; it drives timeOut and the blinking "more" marker.
	 */
	float displayTime = 0 ;

	/**
	 * Seconds of input lockout left; render subtracts dt and ignores skips until it reaches zero.
	 */
	public float hudAvoidCancel = 0 ;

	public class Elem
		{
		int x ;
		int y ;
		int style ;
		float timeOut = 0 ;
		String logo = null ;
		String name = null ;
		String audio = null ;
		String text = "" ;
		String cmd = null ;

		}

	//	styles
	public static final int STYLE_DEFAULT =		0 ;
	/**
	 * Bit flags that can be combined, so style 10 is STYLE_INFO plus STYLE_MODELESS.
	 */
	public static final int STYLE_LOGO_RIGHT =	1 ;
	public static final int STYLE_INFO =		2 ;
	public static final int STYLE_AVOIDCANCEL =	4 ;
	public static final int STYLE_MODELESS =	8 ;


	WTFont fontHead = null ;
	WTFont fontText = null ;
	WTDrop dropBG = null ;
	WTDrop dropLogo = null ;
	WTDrop dropName = null ;
	WTDrop dropText = null ;
	WTDrop dropMore = null ;
	WTBitmap bmpBG = null ;
	WTBitmap bmpName = null ;
	WTBitmap bmpText = null ;
	WTBitmap bmpMore = null ;
	WTBitmap bmpLogo = null ;
	/**
	 * Top-left corner of the box, recomputed from the window size while an entry is shown.
	 */
	int OFF_X = 0 ;
	int OFF_Y = 0 ;
	final static int LINE_COUNT = 4 ;
	final static int LINE_WIDTH = 390 ;
	final static int LINE_HEIGHT = 17 ;

	/**
	 * Magenta is the colour key for the name, text and "more" bitmaps and the background of both
	 * fonts, so those pixels are not drawn.
	 */
	final static int KEY_R = 255 ;
	final static int KEY_G = 0 ;
	final static int KEY_B = 255 ;


	public void flushAll()
		{
		flushCurrent() ;
		flushQueue() ;
		}

	//	WTOnLoadEvent
	public void onLoadComplete(WTObject theObject)
		{
		}

	/**
	 * Clears the name and text bitmaps back to the key colour so no old text stays visible, frees
	 * the portrait and hides the box; queued entries stay.
	 */
	public void flushCurrent()
		{
		lines.removeAllElements() ;
		if (null != bmpLogo)
			{
			bmpLogo.destroy() ;
			bmpLogo = null ;
			}

if (null != dropName)
	{
	dropName.getBitmap().setColor( KEY_R, KEY_G, KEY_B ) ;
	}
if (null != dropText)
	{
	dropText.getBitmap().setColor( KEY_R, KEY_G, KEY_B ) ;
	}
	
		
		if (dropBG != null) dropBG.setVisible(false) ;
		current = null ;
		}

	public void flushQueue()
		{
		queue.removeAllElements() ;
		}
	/**
	 * Counts only waiting entries, not the one on screen.
	 */
	public boolean isQueue()
		{
		if (queue.size() <= 0) return false ;
		return true ;
		}

	public Elem add(String logo, String name, int style, String text)
		{
		return add(logo, name, style, text, 0) ;
		}

	/**
	 * The input lockout is set only when the box is idle, so a message that starts a new talk
	 * cannot be skipped by a key already being pressed. A timeOut of zero or less means the entry
	 * never advances by itself.
	 */
	public Elem add(String logo, String name, int style, String text, float timeOut)
		{
		if (queue.isEmpty() && current==null)
			{
			hudAvoidCancel = (style&STYLE_AVOIDCANCEL) != 0 ? 1.2f : 0.5f ;		// ignore early input
			}
		Elem elem = new Elem() ;
		elem.logo = logo ;
		elem.name = name ;
		elem.style = style ;
		elem.text = text.replace('\t',' ') ;
		elem.timeOut = timeOut ;
		queue.addElement(elem) ;
		return elem ;
		}

	public boolean isActiveOrQueued()
		{
		if (!isActive() && !isQueue()) return false ;
		return true ;
		}

	/**
	 * The nulled queue is what render checks to stop running after destruction.
	 */
	public void destroy()
		{
		flushAll() ;
		releaseResources() ;
		if (queue != null)
			{
			queue.removeAllElements() ;
			queue = null ;
			}
		if (lines != null)
			{
			lines.removeAllElements() ;
			lines = null ;
			}
		}


	/**
	 * The entry keeps the default empty text, so render runs the command and drops the entry
	 * without showing the box.
	 */
	public Elem addCmd(String cmd)
		{
		Elem elem = new Elem() ;
		elem.cmd = cmd ;
		queue.addElement(elem) ;
		return elem ;
		}

	/**
	 * Splits text into lines no wider than width pixels, breaking after spaces, tabs, hyphens and
	 * forced newlines; null text gives null. Example, when "one two" is too wide but "one" fits:
	 * "one" is measured and fits, so the scan moves on to "two"; "one two" overflows, so "one " is
	 * emitted; "two" then reaches the end and is emitted.
	 */
	public static Vector wrapText(String text, WTFont font, int width)
		{
		if (text==null) return null ;

		Vector lines = new Vector() ;
		lines.removeAllElements() ;


		// Text with no newline that fits on one line is returned as it is.
		if (   text.indexOf("\n") == -1				// force wrap
			&& font.getTextStringWidth(text) <= width	// string fits
			)
			{
			lines.addElement(text) ;
			return lines ;
			}

		//	break on whitepace, existing, or punctuation
		int textLength = text.length() ;
		int lineBreakPosition = 0 ;
		int lineStartPosition = 0 ;
		// Caps the number of loop passes; the lines found so far are returned if it runs out.
		int countKill = 2048 ;
		int i = 0 ;
		char ch ;
		while (i<textLength)
			{
			if (--countKill<0) return lines ;				// stop infinite loops

			// e becomes the last index of the next word and n the start of the word after it; with
			// no break found, n passes textLength so the rest is taken as the final line.
			int e = textLength - 1;
			int n = e + 99;
			boolean forceOverflow = false;					// Default to line wrap based on font size

			for(int l = i; l < e; l++)						// Scan through line a single line of text
				{
				ch = text.charAt(l);
				if (ch == ' ' || ch == '\t' || ch == '\n')
					{
					forceOverflow = ch == '\n';
					e = l - 1;
					n = e + 2;
					break;
					}
				else
					{
					// A hyphen stays at the end of its word, and the next word starts right after
					// it.
					if(ch == '-') { n = (e = l) + 1; break; }
					}
				}

			// Measures everything from the line start through the current word.
			boolean overflow = font.getTextStringWidth(text.substring(lineStartPosition, e + 1)) > width;
			if (!overflow && forceOverflow) { overflow = true; lineBreakPosition = e + 2; }	// Force line wrap on \n
			// The text up to its end fits, so it is emitted as the last line.
			if (!overflow && n >= textLength) { overflow = true; lineBreakPosition = textLength; }
			if (overflow)									// Line overflowed
				{
				// A single word wider than the line is emitted on its own line rather than looping
				// forever.
				if (lineBreakPosition == lineStartPosition)
					{
					lineBreakPosition = e + 1;				// Made no progress from before..increment string
					}
				String wrapStr = text.substring(lineStartPosition, lineBreakPosition + 0);
				wrapStr = wrapStr.replace('\t', ' ' );		// hack for tabs
				lines.addElement(wrapStr);

				i = lineStartPosition = lineBreakPosition;
				continue;
				}
			else
				{
				// The word fits, so the candidate break moves past it and scanning continues.
				i = lineBreakPosition = n;
				continue;
				}
			}

		return lines;
		}


	/**
	 * While the page is still being drawn, a skip only pushes displayTime past any timeout. Once
	 * it is drawn, a skip turns to the next page of four lines or dismisses the entry.
	 */
	public void handleUserSkip()
		{
		if (current == null) return ;
		GameObject.media.playSound("hudclick") ;

		if (charOffset >= 0)
			{
			displayTime = 999 ;
			}
		else
			{
			if (lineOffset + LINE_COUNT < lines.size()) {lineOffset += LINE_COUNT; charOffset = 0; displayTime = 0; }
			else flushCurrent() ;
			}
		}

	public void render(float dt)
		{
		int i ;
		if (queue == null) return ;			//	we were destroyed

		// Input is handled only when the HUD is not paused, an entry is shown, Enter is not the
		// pending key and the lockout has run out.
		hudAvoidCancel -= dt ;

		if (   !hud.isPaused()
			&& current != null
			&& game.key_pressed != 13			// enter
			&& hudAvoidCancel <= 0
			)
			{
			if (game.key_pressed == 32)			// space
				{
				// The key is consumed so no other handler acts on this space press.
				game.key_pressed = 0 ;
				handleUserSkip() ;
				}
			else if ((game.button_state_justpressed & 1)!=0)
				{
				if (dropBG != null && !hud.hudNotebk.isActive())
					{
					int x = input.mouse_x - dropBG.getX() ;
					int y = input.mouse_y - dropBG.getY() ;
					// A left click counts only inside the talk box, and not while the notebook is
					// open.
					if (x>=0 && y>=0 && x<dropBG.getWidth() && y<dropBG.getHeight())
						{
						handleUserSkip() ;
						}
					}
				}
			}

		if (current != null)
			{
			displayTime += dt ;
			// An automatic advance happens only after the page is fully drawn and timeOut has
			// passed; it goes through handleUserSkip, so a timed entry also pages.
			if (charOffset < 0 && current.timeOut > 0 && displayTime >= current.timeOut) handleUserSkip() ;
			// Entries without STYLE_INFO keep the camera in a close-up, except on level file 3.
			if (current != null && camera != null && (current.style & STYLE_INFO)==0 && currentLevelFileID != 3 /* hack */) {camera.startCloseupCinematic(.5f, .2f, 190f); }
			}



		if (current == null && queue.size()>0)
			{
			current = (Elem)queue.elementAt(0) ;
			queue.removeElementAt(0) ;

			if (current.cmd != null)
				{
				evaluator.evalString( current.cmd, null ) ;
				// An entry with a command and no text is finished here, so no box is built for it.
				if (current.text == "" || current.text == null)
					{
					flushCurrent() ;
					if (dropBG != null) dropBG.setVisible(false) ;
					return ;
					}
				}

			loadResources() ;

			if (bmpLogo != null) bmpLogo.destroy() ;
			bmpLogo = null ;
			if (current.logo != null)
				{
				// The portrait comes from a HUD file named "talk" plus the lowercased logo; if it
				// cannot be created, the portrait drop is hidden.
				bmpLogo = wt.createBitmap( media.getHudString("talk" +current.logo.toLowerCase()+".wjp"), 2 ) ;
				if (bmpLogo != null)
					{
					bmpLogo.setName("HUDTalk") ;
					dropLogo.attach(bmpLogo) ;
					dropLogo.setVisible(true) ;
					}
				else
					{
					dropLogo.setVisible(false) ;
					}
				}

			dropBG.setVisible(true);

			// Default layout puts the portrait at the left; STYLE_LOGO_RIGHT mirrors portrait and
			// text and shifts the name.
			dropLogo.setPosition(12, 32) ;
			dropName.setPosition(120, 8) ;
			dropText.setPosition(88, 32) ;
			dropMore.setPosition(256, 108) ;
			if ((current.style & STYLE_LOGO_RIGHT) != 0)		// logo on right
				{
				dropLogo.setPosition(436, 32) ;
				dropName.setPosition(192, 8) ;
				dropText.setPosition(32, 32) ;
				dropMore.setPosition(256, 108) ;
				}

			dropName.getBitmap().setColor( KEY_R, KEY_G, KEY_B ) ;
			if (current.name != null)
				{
				
				int x = 2 ;
				if ((current.style & STYLE_LOGO_RIGHT) != 0)
					{
					// Right-aligns the name at x 200, so a name 50 pixels wide starts at x 150.
					x = 200 - fontHead.getTextStringWidth(current.name) ;
					}
				fontHead.drawText( dropName.getBitmap(), x, 2, current.name + ":" ) ;
				}

			// New entries always start at the first page with the counters reset.
			lines = wrapText(current.text, fontText, current.logo == null ? LINE_WIDTH : LINE_WIDTH);
			lineOffset = 0 ;
			charOffset = 0 ;
			displayTime = 0 ;
			}


		if (current != null && dropBG != null)
			{
			// Centres the 576-pixel box horizontally, 136 pixels above the bottom; an
			// 800-pixel-wide window gives OFF_X 112.
			OFF_X = (GameObject.wt.getWidth() - 576 ) / 2 ;
			OFF_Y = GameObject.wt.getHeight() - 136 ;
			dropBG.setPosition(OFF_X, OFF_Y) ;
			}

		if (   current != null
			&& charOffset >= 0
			&& (bmpLogo == null || bmpLogo.isLoaded())
			&& dropText != null
			)
			{
			// The text waits until the portrait has loaded. The limit of 9999 characters means the
			// whole page is drawn in a single pass.
			charOffset = 9999 ;
			dropText.getBitmap().setColor( KEY_R, KEY_G, KEY_B ) ;
			int xpos = 0 ;
			int ypos = 0 ;
			int drawnHars = 0 ;

			// When all the text fits on one page it is centred vertically; two lines start at 17 *
			// (4 - 2) / 2 = 17.
			if (LINE_COUNT >= lines.size())
				{
				ypos += LINE_HEIGHT * (LINE_COUNT - lines.size()) / 2 ;
				}
			for (i=lineOffset; i<lineOffset+LINE_COUNT && i < lines.size(); i++)
				{
				String line = (String)lines.elementAt(i) ;
				int len = line.length() ;
				// If the character limit falls inside this line, only its first part is drawn, and
				// setting i past the end stops the loop.
				if (drawnHars + len > charOffset)
					{
					int n = charOffset - drawnHars ;
					if (n<=0) break ;
					line = line.substring(0,n) ;
					i = lines.size() ;
					}
				fontText.drawText( dropText.getBitmap(), xpos, ypos, line ) ;
				ypos += LINE_HEIGHT ;
				drawnHars += len ;
				}

			// The whole page was drawn, so it is marked done and no longer redrawn every frame.
			if (charOffset > drawnHars) charOffset = -1 ;
			}

		if (current != null && dropMore != null)
			{
			// The "more" marker blinks on and off each half second, and only when further lines
			// follow; at displayTime 0.7, (int)1.4 = 1 is odd, so it is hidden.
			if (((int)(displayTime*2)) % 2 == 0 && lineOffset + LINE_COUNT < lines.size())
				{
				dropMore.setVisible(true) ;
				}
			else
				{
				dropMore.setVisible(false) ;
				}
			}

		// Graphics are freed whenever the box empties and rebuilt by loadResources for the next
		// entry.
		if (current == null && isInited)
			{
			releaseResources() ;				//	release resources at end
			}
		}


	/**
	 * Runs once per entry shown, guarded by isInited; fonts, bitmaps and the drop tree under
	 * dropBG are created together.
	 */
	public void loadResources()
		{
		if (isInited) return ;
		isInited = true ;

		fontHead = wt.createFont() ;
		fontHead.setTextFace("Arial,Helvitica,MS Sans Serif") ;
		fontHead.setTextBkColor( KEY_R, KEY_G, KEY_B ) ;
		fontHead.setTextColor( 255, 190, 10 ) ;
		fontHead.setTextHeight( 13 ) ;
		fontHead.setTextProperties( 900, 0, 0, 0, 0, 3) ;
		
		fontText = wt.createFont() ;
		fontText.setTextFace("Arial,Helvitica,MS Sans Serif") ;
		fontText.setTextBkColor( KEY_R, KEY_G, KEY_B ) ;
		fontText.setTextColor( 248, 237, 148 ) ;
		fontText.setTextHeight( 11 ) ;
		fontText.setTextProperties( 700, 0, 0, 0, 0, 3) ;
		

		bmpBG = wt.createBitmap(media.getHudString("talkbg.wjp"), 2) ;
		bmpName = wt.createBlankBitmap(256,32) ;
		bmpText = wt.createBlankBitmap(512,128) ;
		bmpMore = wt.createBitmap(media.getHudString("talkmore.wpg"), 2) ;
		bmpMore.setColorKey( KEY_R, KEY_G, KEY_B ) ;
		// A blank placeholder portrait; render destroys it and attaches the real portrait when an
		// entry has a logo.
		bmpLogo = wt.createBlankBitmap(64,64) ;
		bmpName.setColorKey( KEY_R, KEY_G, KEY_B ) ;
		bmpName.setColor( KEY_R, KEY_G, KEY_B ) ;
		bmpText.setColorKey( KEY_R, KEY_G, KEY_B ) ;
		bmpText.setColor( KEY_R, KEY_G, KEY_B ) ;

		dropBG = view.addDrop(bmpBG, true) ;
		dropBG.setPosition(0,0) ;
		dropBG.setVisible(false) ;

		dropLogo = dropBG.addDrop(bmpLogo) ;
		dropLogo.setVisible(false) ;
		dropName = dropBG.addDrop(bmpName) ;
		dropText = dropBG.addDrop(bmpText) ;
		dropMore = dropBG.addDrop(bmpMore) ;
		}

	/**
	 * Bitmaps are destroyed first; then each child drop is removed from dropBG and hidden before
	 * dropBG itself leaves the view.
	 */
	public void releaseResources()
		{
		isInited = false ;

		fontHead = null ;
		fontText = null ;
		if (bmpBG != null) bmpBG.destroy() ;
		bmpBG = null ;
		if (bmpName != null) bmpName.destroy() ;
		bmpName = null ;
		if (bmpText != null) bmpText.destroy() ;
		bmpText = null ;
		if (bmpMore != null) bmpMore.destroy() ;
		bmpMore = null ;
		if (bmpLogo != null) bmpLogo.destroy() ;
		bmpLogo = null ;

		if (dropBG != null)
			{
			while (dropBG.getDropCount() > 0)
				{
				WTDrop drop = dropBG.getDrop(0) ;
				dropBG.removeDrop(drop) ;
				drop.detach() ;
				drop.setVisible(false) ;
				drop = null ;
				}
			dropLogo = null ;
			dropName = null ;
			dropText = null ;
			dropMore = null ;
			if (view != null) view.removeDrop(dropBG) ;
			dropBG.detach() ;
			dropBG.setVisible(false) ;
			dropBG = null ;
			}
		}

	/**
	 * True only while an entry is shown without STYLE_MODELESS.
	 */
	public boolean isActiveAndModal()
		{
		if (current != null && (current.style & STYLE_MODELESS)==0) return true ;
		return false ;
		}
	public boolean isActive()
		{
		if (current != null) return true ;
		return false ;
		}
	}
