/*
 * Shows one popup bitmap, centered plus an offset. It is either a message dismissed by keys, a
 * click or a timeout, or a dialog with up to three buttons, each of which runs a script callback
 * through the evaluator. open loads the background and optional button-piece art and adds the
 * background itself as the view drop. render draws the button pieces straight onto that background
 * each frame and handles input. close destroys the art, drops the buttons and asks the HUD to
 * refresh help.
 */
package Game;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTObject;

public final class HUDPopup extends GameObject
{
	boolean isInited = false;
	boolean isOpen = false;
	/**
	 * True when the texture name contains pausebg at an index above zero; only then are keystrokes
	 * collected into cheatEntry.
	 */
	boolean isPauseDialog = false;
	String textureName = null;

	//Alloy2 references
	WTDrop drop = null;

	WTBitmap bmpBG = null;
	WTBitmap bmpPieces = null;

	/**
	 * Number of filled slots in btn.
	 */
	int btns = 0;
	Button[] btn = new Button[3];

	int dropXoff = 0;
	int dropYoff = 0;

	String cheatEntry = null;
	/**
	 * Sum of timeSteps since open. It drives the auto-close and the 0.5 grace period before a key
	 * can close a message.
	 */
	float openTimer = 0;

	public class Button
	{
		int x;
		int y;
		int w;
		int h;
		/**
		 * srcx and srcy locate the normal art in bmpPieces. states above 1 means a hover image
		 * sits w pixels to the right of it.
		 */
		int srcx;
		int srcy;
		int key1;
		int key2;
		int states;
		String callback;
	};

	public HUDPopup()
	{
	}

	public void close()
	{
		// Does nothing before loadResources or when already closed, so repeated calls within one
		// render are harmless.
		if (!isOpen || !isInited)
			return;

		if (bmpBG != null)
		{
			bmpBG.destroy();
			bmpBG = null;
		}
		if (bmpPieces != null)
		{
			bmpPieces.destroy();
			bmpPieces = null;
		}
		for (int j = 0; j < btn.length; j++)
			btn[j] = null;
		btns = 0;
		view.removeDrop(drop);
		drop.setVisible(false);
		drop = null;
		cheatEntry = null;
		textureName = null;
		isPauseDialog = false;
		isOpen = false;

		hud.helpRefresh();

		rt.gc();
	}

	public void open(String texture, String pieces, boolean allowToggle, int xoff, int yoff)
	{
		if (isOpen)
		{
			// Reopening with the same texture and allowToggle set closes the popup instead, so one
			// command can both show and hide it; any other open popup is replaced.
			if (allowToggle && textureName != null && textureName.compareTo(texture) == 0)
			{
				close();
				return;
			}

			close();
		}
		isOpen = true;
		openTimer = 0;
		dropXoff = xoff;
		dropYoff = yoff;
		textureName = texture;
		isPauseDialog = (texture.indexOf("pausebg") > 0);
		bmpBG = wt.createBitmap(texture, 2);
		bmpBG.setColorKey(255, 0, 255);

		if (pieces != null)
		{
			bmpPieces = wt.createBitmap(pieces, 2);
			bmpPieces.setColorKey(255, 0, 255);
		} //and create a wtview drop for this bmp
		drop = view.addDrop(bmpBG, true); //and hide it since it only needs shown when updated
		drop.setVisible(false);

		rt.gc();
	}

	public void destroy()
	{
		close();
		isInited = false;
	}

	public void render(float timeStep)
	{ //if nothing is open, nothing should happen
		if (!isOpen)
			return; //first, where do we want to position this thing, and is the dialog texture loaded
		int xoff = (wt.getWidth() - bmpBG.getWidth()) / 2 + dropXoff;
		int yoff = (wt.getHeight() - bmpBG.getHeight()) / 2 + dropYoff;
		// Positions are computed first, but nothing is shown until the drop's bitmaps have loaded.
		if (!((WTObject) drop).isLoadedWithChildren())
			return;
		if (bmpPieces != null && !((WTObject) bmpPieces).isLoaded())
			return;
		drop.setPosition(xoff, yoff);
		drop.setVisible(true);

		openTimer += timeStep;

		int mx = input.mouse_x - xoff;
		int my = input.mouse_y - yoff;

		if (isPauseDialog && game.key_pressed > 0)
		{
			// Key codes 48 to 90 are appended as characters. Enter (13) or Space (32) passes the
			// text to cheats and closes the popup, and the key is consumed either way.
			if (game.key_pressed >= 48 && game.key_pressed <= 90)
			{
				if (cheatEntry == null)
					cheatEntry = new String("");
				cheatEntry = new StringBuffer().append(cheatEntry).append(String.valueOf((char) game.key_pressed)).toString();
			}
			if (game.key_pressed == 13 || game.key_pressed == 32)
			{
				if (cheatEntry != null)
					cheats.handleCheatEntry(cheatEntry);
				cheatEntry = null;
				close();
			}
			game.key_pressed = 0;
		}
		if (btns == 0)
		{
			// Messages without buttons close in four cases: after openTimer passes 6; on Space,
			// Escape or Enter; on any other key after 0.5 unless the talk HUD is active; or on a
			// left click inside the bitmap. The isOpen checks prevent a second close.
			if (openTimer > 6)
				close();
			if (game.key_pressed == 32 || game.key_pressed == 27 || game.key_pressed == 13)
			{
				game.key_pressed = 0;
				media.playSound("hudclick");
				close();
			}
			if (isOpen && game.key_pressed > 0 && openTimer > 0.5f
					&& !hud.hudTalk.isActive())
			{
				game.key_pressed = 0;
				media.playSound("hudclick");
				close();
			}
			if (isOpen && (game.button_state_justpressed & (1 << 0)) != 0)
			{
				if (mx >= 0 && my >= 0 && mx < bmpBG.getWidth()
						&& my < bmpBG.getHeight())
				{
					media.playSound("hudclick");
					close();
					return;
				}
			}
		}
		else
		{
			int b = 0;
			for (b = 0; b < btn.length; b++)
			{
				if (btn[b] == null)
					continue;
				Button bb = btn[b];
				boolean over = (mx >= bb.x && mx < (bb.x + bb.w) && my >= bb.y && my < (bb.y + bb.h));
				boolean pressed = (over && (game.button_state_justpressed & (1 << 0)) != 0);
				boolean state = (over == true && bb.states > 1);
				// Pieces are copied onto the background every frame. A hovered button with states
				// 2 reads from srcx + w; for example, srcx 0 and w 80 gives x 80.
				bmpBG.copyRect(bmpPieces, 0, bb.srcx + (state ? bb.w : 0), bb.srcy, bb.w, bb.h, bb.x, bb.y, bb.w, bb.h);

				// A match on key1 or key2 triggers the button like a click and consumes the key.
				if (game.key_pressed > 0 && (game.key_pressed == bb.key1 || game.key_pressed == bb.key2))
				{
					game.key_pressed = 0;
					pressed = true;
				}
				if (pressed)
				{
					media.playSound("hudclick");
					if (bb.callback != null)
						evaluator.evalString(bb.callback, null);
					close();
					// close has destroyed both bitmaps and cleared btn, so the loop must stop
					// here.
					break;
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

	public void addBtn(int x, int y, int w, int h, int srcx, int srcy,
			int key1, int key2, int states, String callback)
	{
		// A fourth or later button is ignored.
		if (btns >= btn.length)
			return;

		btn[btns] = new Button();
		Button b = btn[btns];
		btns++;
		b.x = x;
		b.y = y;
		b.w = w;
		b.h = h;
		b.srcx = srcx;
		b.srcy = srcy;
		b.key1 = key1;
		b.key2 = key2;
		b.callback = callback;
		b.states = states;
	}

	public boolean isActive()
	{
		return isOpen;
	}
}
