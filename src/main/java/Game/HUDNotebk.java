/*
 * Shows a centered, page-based help notebook drawn into one off-screen bitmap that is attached to
 * the view as a drop. open loads the shared background and button art. constructPage loads one
 * page's art and rebuilds the list of button rectangles. render redraws the composite only when
 * the hovered button changes or forceUpdate is set, and clicking a clickable button rebuilds the
 * list from its link. close destroys the bitmaps and the drop, and render does nothing until
 * loadResources has set isInited.
 */
package Game;

import BaseClasses.GameObject;

import Objects.Player;

import java.util.Vector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTObject;

public final class HUDNotebk extends GameObject
{
	boolean isInited = false;
	boolean isOpen = false;
	/**
	 * Set whenever the page changes, so the next render redraws even if the hovered button has not
	 * changed.
	 */
	boolean forceUpdate = false;

	Vector buttons = new Vector();
	int page = 0;
	/**
	 * Index into buttons of the hover state last drawn, or -1 for none; it is compared with the
	 * current hover so unchanged frames skip the redraw.
	 */
	int lastOver = -1;

	//Alloy2 references
	WTDrop drop = null;

	/**
	 * Composite target the size of the notebook; it is the image the drop shows.
	 */
	WTBitmap bmp = null;
	WTBitmap bmpBG = null;
	WTBitmap bmpGen = null;
	WTBitmap bmpPage = null;

	static final int NOTEBK_W = 269;
	static final int NOTEBK_H = 319;

	/**
	 * One rectangle of the notebook. x, y, w and h place it on the composite, and offx and offy
	 * shift where it is read from the source art. src picks the source: 0 for the page art, above
	 * 0 for the general art. link names the page to build when it is clicked.
	 */
	public class Button
	{
		int x;
		int y;
		int w;
		int h;
		int offx;
		int offy;
		int src;
		int state;
		String link;
	};

	public HUDNotebk()
	{
	}

	/**
	 * HIDDEN buttons are not drawn. NORMAL ones are clickable and use the next NOTEBK_W-wide
	 * column of art when hovered. STATIC ones are drawn from the first column and ignore the
	 * mouse. XOUT ones are drawn from the third column.
	 */
	static final int STATE_HIDDEN = 0;
	static final int STATE_NORMAL = 1;
	static final int STATE_STATIC = 2;
	static final int STATE_XOUT = 3;

	public void close()
	{
		if (!isOpen)
			return;
		isOpen = false;

		drop.setVisible(false);
		rt.gc();

		if (drop != null)
		{
			if (view != null)
				view.removeDrop(drop);
			drop.detach();
			drop.setVisible(false);
			drop = null;
		}
		if (bmp != null)
		{
			bmp.destroy();
			bmp = null;
		}
		if (bmpBG != null)
		{
			bmpBG.destroy();
			bmpBG = null;
		}
		if (bmpGen != null)
		{
			bmpGen.destroy();
			bmpGen = null;
		}
		if (bmpPage != null)
		{
			bmpPage.destroy();
			bmpPage = null;
		}

		// The button list refers to art destroyed above, so it is emptied with it.
		buttons.removeAllElements();
	}

	public void open()
	{
		if (isOpen)
			return;
		isOpen = true;
		// Makes the first render after opening draw the composite.
		forceUpdate = true;

		rt.gc();

		buttons.removeAllElements();
		page = 0;

		bmp = wt.createBlankBitmap(NOTEBK_W, NOTEBK_H); //create a bmp which is the same wxh as notepad with transparent key
		bmp.setColorKey(255, 0, 255); //create the bmpBG from the set filename
		bmpBG = wt.createBitmap(media.getHudString("notepad.wpg"), 2);
		bmpBG.setColorKey(255, 0, 255); //create the general purpose button bitmap
		bmpGen = wt.createBitmap(media.getHudString("padgen.wpg"), 2);
		bmpGen.setColorKey(255, 0, 255); //create a wtview drop for this bmp
		drop = view.addDrop(bmp, true); //and hide it since it only needs shown when updated
		drop.setVisible(false);
	}

	/**
	 * Appends a button with no source offset that reads from the page art, so by default it copies
	 * the same rectangle it covers.
	 */
	private Button add(int x, int y, int w, int h, String link, int state)
	{
		Button button = new Button();
		button.x = x;
		button.y = y;
		button.w = w;
		button.h = h;
		button.offy = 0;
		button.offx = 0;
		button.src = 0;
		button.state = state;
		button.link = link;
		buttons.addElement(button);
		return button;
	}

	private void add(String name, String target)
	{
		Button button;
		if (name.equalsIgnoreCase("back"))
		{ //back button is drawn from the general purpose bitmap
			button = add(20, 281, 50, 30, target, STATE_NORMAL);
			// Source y becomes 281 - 280 = 1, so the back art sits at the top of the general
			// bitmap while it is drawn at y 281 on the notebook.
			button.offy = -280;
			button.src = 1;
		}
		if (name.equalsIgnoreCase("all"))
		{ //whole page as one static piece
			add(0, 0, 269, 319, null, STATE_STATIC);
		}
	}

	public void destroy()
	{
		close();
		isInited = false;
		buttons.removeAllElements();
		buttons = null;
	}

	/**
	 * Rebuilds buttons for the named page and loads "pad" plus the lowercased name plus ".wpg", so
	 * "HOME" loads padhome.wpg. A null or empty name leaves no buttons and no page art, and render
	 * then returns before drawing. "exit" closes the notebook instead.
	 */
	private void constructPage(String pageName)
	{
		buttons.removeAllElements();
		forceUpdate = true;

		if (bmpPage != null)
		{
			bmpPage.destroy();
			bmpPage = null;
		}
		if (pageName == null || pageName.equals(""))
			return;
		if (pageName.equalsIgnoreCase("exit"))
		{
			close();
			return;
		}

		bmpPage = wt.createBitmap(media.getHudString(new StringBuffer().append("pad").append(pageName.toLowerCase()).append(".wpg").toString()), 2);
		bmpPage.setColorKey(255, 0, 255); //home page has 5 custom buttons
		if (pageName.equalsIgnoreCase("home"))
		{
			add(20, 55, 229, 30, "hlp1", STATE_NORMAL); //basics of play
			add(20, 88, 229, 30, "hlp2", STATE_NORMAL); //keyboard commands
			add(20, 120, 229, 30, "hlp3", STATE_NORMAL); //hidden goodies
			add(20, 152, 229, 30, "goal", STATE_NORMAL); //goals
			add(175, 282, 70, 30, "exit", STATE_NORMAL); //exit notepad
		}
		if (pageName.equalsIgnoreCase("goal"))
		{
			// Goal rows are crossed out as the level advances. At level 2 with currentLevelFileID
			// 1, the first row is crossed out, the second and third are static, and the fourth is
			// not added. At level 3, the first three are crossed out and the fourth is shown.
			add(20, 27, 229, 68, null, (currentLevel > 1 ? STATE_XOUT : STATE_STATIC));
			if (currentLevel >= 2)
			{
				add(20, 97, 229, 63, null, (currentLevel == 3 || currentLevelFileID != 1 ? STATE_XOUT
						: STATE_STATIC));
				add(20, 163, 229, 63, null, (currentLevel >= 3 ? STATE_XOUT : STATE_STATIC));
			}
			if (currentLevel >= 3)
				add(20, 228, 229, 56, null, (STATE_STATIC));
			add("back", "home");
		}
		if (pageName.equalsIgnoreCase("hlp1"))
		{
			add("all", null);
			add("back", "home");
		}
		if (pageName.equalsIgnoreCase("hlp2"))
		{
			add(0, 0, 269, 122, null, (STATE_STATIC));
			add("back", "home");

			// Each move row stays crossed out until the player has earned that move.
			add(0, 124, 269, 29, null, (Player.thePlayer.earnedMove_SwingPunch ? STATE_STATIC
					: STATE_XOUT));
			add(0, 153, 269, 29, null, (Player.thePlayer.earnedMove_KickHigh ? STATE_STATIC
					: STATE_XOUT));
			add(0, 182, 269, 28, null, (Player.thePlayer.earnedMove_Uppercut ? STATE_STATIC
					: STATE_XOUT));
			add(0, 211, 269, 27, null, (Player.thePlayer.earnedMove_TornadoKick ? STATE_STATIC
					: STATE_XOUT));
		}
		if (pageName.equalsIgnoreCase("hlp3"))
		{
			add("all", null);
			add("back", "home");
		}
	}

	private void addNote(int noteIndex)
	{
	}

	public void toggle()
	{
		if (isOpen)
		{
			close();
		}
		else
		{
			// Any open popup is closed first so the two overlays are not shown together.
			hud.hudPopup.close();
			open();
			constructPage("HOME");
		}
	}

	public void render(float timeStep)
	{
		if (!isInited)
			return;
		if (!hud.isPaused())
		{
			// The key is cleared after toggling so the same press is not acted on again this
			// frame.
			if (game.key_pressed == 'N')
			{
				toggle();
				game.key_pressed = 0;
			}
		}
		if (!isOpen)
			return;
		// Drawing waits until all three bitmaps have loaded, since copyRect reads from them.
		if (bmpBG == null || !((WTObject) bmpBG).isLoaded())
			return;
		if (bmpGen == null || !((WTObject) bmpGen).isLoaded())
			return;
		if (bmpPage == null || !((WTObject) bmpPage).isLoaded())
			return; //setup the rendering
 
		
		// Centering example: on an 800x600 screen the notebook sits at (265, 140), from
		// (800-269)/2 and (600-319)/2.
		int xoff = (wt.getWidth() - NOTEBK_W) / 2;
		int yoff = (wt.getHeight() - NOTEBK_H) / 2;
		drop.setPosition(xoff, yoff);
		drop.setVisible(true); //calculate wtview coordinates of mouse from screen
		int mx = input.mouse_x - xoff;
		int my = input.mouse_y - yoff;

		// Only linked NORMAL buttons are hit-tested. If rectangles overlap, the later one in the
		// list wins because over is overwritten.
		int over = -1; //check all buttons and game buttons to see what button is pressed
		for (int i = 0; i < buttons.size(); i++)
		{
			Button b = (Button) buttons.elementAt(i);
			if (b.link != null && b.state == STATE_NORMAL)
			{ //point in rect test
				if (mx >= b.x && my >= b.y && mx < (b.x + b.w) && my < (b.y + b.h))
					over = i;
			}
		}

		if (over != lastOver || forceUpdate)
		{
			// Fills with the magenta colour key so areas the background leaves untouched stay
			// transparent.
			bmp.setColor(255, 0, 255); //bmpBG notebook background then any buttons
			bmp.copyRect(bmpBG, 0, 0, 0, NOTEBK_W, NOTEBK_H, 0, 0, NOTEBK_W, NOTEBK_H);
			for (int i = 0; i < buttons.size(); i++)
			{
				Button b = (Button) buttons.elementAt(i);
				if (b.state == STATE_HIDDEN)
					continue;
				int x = b.x + b.offx;
				int y = b.y + b.offy;
				// Example: the hovered home-page row at x 20 is read from x 289 in the page art,
				// and a crossed-out row at x 20 is read from x 558.
				if (i == over && b.state == STATE_NORMAL)
					x += NOTEBK_W;
				if (b.state == STATE_XOUT)
					x += (NOTEBK_W * 2);
				bmp.copyRect((b.src > 0 ? bmpGen : bmpPage), 0, x, y, b.w, b.h, b.x, b.y, b.w, b.h);
			}
			lastOver = over;
			forceUpdate = false;
		}

		// Space (32), Escape (27) and Enter (13) close the notebook.
		if (!hud.isPaused())
		{
			if (game.key_pressed == 32 || game.key_pressed == 27 || game.key_pressed == 13)
			{
				game.key_pressed = 0;
				media.playSound("hudclick");
				close();
				return;
			}
			//check for button push process
			if (over >= 0 && (game.button_state_justpressed & (1 << 0)) != 0)
			{
				// The link is only followed on a left-button press (bit 0) this frame over a
				// hovered button; a link of "exit" closes the notebook.
				Button b = (Button) buttons.elementAt(over);
				if (b.state == STATE_NORMAL)
				{
					media.playSound("hudpadturn");
					constructPage(b.link);
				}
			}
		}
	}

	public void loadResources()
	{
		if (isInited)
			return;
		isInited = true;
	}

	public boolean isActive()
	{
		return isOpen;
	}
}
