/*
 * Draws a ten-row high-score table, either the local list from saveOpts or one of three global
 * lists from MenuXmit, and buttons 1 to 4 switch between them. setListType records the choice and
 * updates the indicator buttons. If the global lists have not been fetched, it loads the xmit
 * screen to get them. The table is redrawn in idle only while the dirty flag is set. The row
 * matching MenuEnd.resultHighSlot, or the player's global position, is boxed and named in a
 * placing line under the table.
 */
package Game;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTFont;

public final class MenuHigh extends Menu 
{ 
	FontGrid font		= null;
	WTFont font2		= null;
	/**
	 * Set by setListType and by the clear cheat; idle redraws the table once and clears it.
	 */
	boolean dirty		= true;
	/**
	 * 0 is the local list; 1 to 3 pick global list listType-1.
	 */
	int listType		= 0; 

	public MenuHigh(int listType)	
	{ 
		// Init
		super.init("generic_back2.wjp", "high_buttons.wpg", 64);

		// Button bounds
		addBtn(230, 432, 73,  20,  0, 80, 73,  0, 2, 0);
		// Buttons 1 to 4 are the list selectors; setListType rewrites their srcX and states, so
		// they must exist before it is called below.
		addBtn(230, 407, 97,  20,  0,110, 97,  0, 2, 0);
		addBtn(330, 407, 97,  20,  0, 130, 97,  0, 2, 0);
		addBtn(430, 407, 97,  20,  0,150, 97,  0, 2, 0);
		addBtn(530, 407, 97,  20,  0,170, 97,  0, 2, 0);
		addBtnBmp(5,5,"textures/shell/generic_buttons.wpg",true);
		addBtn(250, 187, 101, 25,    0,  0,  0,  0, 1, 0);
		addBtn(250, 209, 305, 2,    0,  22,  0,  0, 1, 0);
		addBtn(31, 97, 146, 24,    0, 40,  0,  0, 1, 0);

		// Advertisements
		parseAds("high");

		// Set list type
		setListType(listType);

		// Load big font
		font = new FontGrid( GameObject.media.getTextureString("font/fonthigh2.wdat"), true );
		font.loadTextures( GameObject.media.getTextureString("font/fonthigh2.wpg"), null,255,0,255 );

		// Font 2
		font2=	GameObject.wt.createFont();
		font2.setTextFace("Arial,Helvitica,MS Sans Serif");
		font2.setTextBkColor(51,51,51);
		font2.setTextColor(255,255,255);
		font2.setTextHeight(10);
		font2.setTextProperties(400, 0,0,0,0, 4);
	}


	public void destroy() 		
	{ 
		// Schedule base-class for destruction
		super.destroy(); 
		// Global lists are released, so a later visit to a global list fetches them again;
		// resultHighSlot is cleared so no row is boxed on a later visit.
		MenuXmit.releaseGlobalLists();

		// Clear high score slot
		MenuEnd.resultHighSlot	= -1;

		// Destroy font
		if( font != null ) 	{ font.destroy(); font= null; }
		font2= null;
	}


	/**
	 * A global list with no scores loaded yet triggers a load of the xmit screen with
	 * (listType+1)*16, for example 32 for list 1 and 64 for list 3.
	 */
	public void setListType(int type)
	{
		listType= type;
		dirty	= true;

		// Update indicator boxes
		for(int i=1;i<=4;i++) 
		{ 
			// The selected button gets srcX 194 and one state; all others get srcX 0 and two
			// states.
			if(i == type+1)	{ super.buttons[i].srcX= 194;   super.buttons[i].states= 1; }
			else		{ super.buttons[i].srcX= 0;     super.buttons[i].states= 2; }
			super.buttons[i].dirty= true; 
		}

		// Global scores not loaded yet: fetch them
		if( listType > 0 && !MenuXmit.globalScoresLoaded() ) 
			super.load("xmit", (listType+1)*16);
	}

	// IDLE
	public void idle(Button btn,int i , float frame_time) {

		// If not loaded, bail
		if( !font.isLoaded() ) return;

		// Check for cheats
		if( super.cheatEntered != null ) {
			// Either cheat word wipes and saves the local scores, then forces a redraw.
			if( super.cheatEntered.equalsIgnoreCase("CLEAR") ||
				super.cheatEntered.equalsIgnoreCase("RESET") )	{ GameObject.saveOpts.clearHighScores();
												  GameObject.saveOpts.save();
												  dirty= true;
		}}


		// Local? Global?
		int x= 267;
		int y= 224;

		// Update items
		if( dirty ) 
		{
			// Stays -1 unless a row is highlighted; it decides whether the placing line is drawn.
			int highIndex= -1;
			dirty		= false;

			// Clear BG
			super.bmpBG.setDrawColor(51,51,51); 
			super.bmpBG.drawFillRect( 237,220,380,182);

			// "List type" text
			super.bmpBG.copyRect( super.bmpPieces, 0,295,111+(listType*20),205, 20,362, 187,205, 20);

			// 10 entries each
			String entryName= null;
			int    entryScore= 0;
			int xName= x;
			int xScor= x + 300;
			// Rows sit 16 pixels apart with an extra 10 after the first: n 0 at y 224, n 1 at 250,
			// n 9 at 378.
			for(int n=0; n<10; n++) 
			{
				// Calculate y cursor
				y= 224 + (n*16) + ((n>0)?10:0);

				boolean highItem= false;

				// Get local scores
				if( listType == 0 )
				{
					// Bail if empty
					SaveOpts.HighScore hi= GameObject.saveOpts.highScore[n];
					// An empty local slot draws nothing, not even its row number.
					if( hi == null ) continue;
					entryName= hi.name;
					entryScore= hi.score;

					// Check for highlight
					if( n == MenuEnd.resultHighSlot ) { highIndex= n; highItem= true; }
				}

				// Retrieve server list
				else	{ 
						entryName= MenuXmit.globalGetName(listType-1, n); 
						entryScore=    MenuXmit.globalGetScore(listType-1,n); 

						// Check
						highIndex= MenuXmit.globalGetPos(listType-1) - 1;
						// The position is taken as counting from 1, so subtracting 1 matches row
						// n; the same highIndex is set on every row of a global list.
						highItem= ( n == highIndex );
					}

				// Text: Entry #
				font.render( super.bmpBG, xName, y, "" + (n+1) + ")", 2);

				// Text: Entry name
				if( entryScore >= 0 && entryName != null ) font.render( super.bmpBG, xName + 40,y, entryName, 0);

				// Text: Score
				if( entryScore >= 0 ) font.render( super.bmpBG, xScor, y, FontGrid.formatComma(entryScore), 2);

				// Highlight effect?
				if( highItem )
				{
					// The box is 340 pixels wide and 18 high, starting 20 pixels left of the name
					// column.
					int x1= xName - 20;
					int x2= x1 + 340;
					int y1= y;
					int y2= y + 18;
					super.bmpBG.setDrawColor(170,234,234);
					super.bmpBG.drawLine(x1,y1,x2,y1);
					super.bmpBG.drawLine(x2,y1,x2,y2);
					super.bmpBG.drawLine(x2,y2,x1,y2);
					super.bmpBG.drawLine(x1,y2,x1,y1);
				}
			}


			// Updated "You placed at #"
			super.bmpBG.setDrawColor(51,51,51); 
			// The placing line's area is cleared on every redraw, so it vanishes when no row is
			// highlighted.
			super.bmpBG.drawFillRect( 320,430,250, 20);
			if( highIndex >= 0 )
				font2.drawText( super.bmpBG, 345,433,  "(You placed # " + (highIndex+1) + " on this list)");
		}


		// Mouse clicks
		if( i >= 0 ) super.genericClick();

		switch( i ) 
		{
			// Main
			case 0: super.load("main",0); return;

			// switch buttons
			case 1:
			case 2:
			case 3:
			// Button 1 gives type 0, the local list; buttons 2 to 4 give global types 1 to 3.
			case 4: setListType( i-1 ); return;

			// Ad links
			default:if( btn != null && btn.str != null ) jumpURL( btn.str );
					break;
		}
	}
}
