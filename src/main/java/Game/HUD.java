/*
 * Draws and drives the in-game heads-up panel. The panel is a background bitmap shown as a drop at
 * the top-right of the view. Timer, score, health bar, life icons, glow and the inventory button
 * are painted into it only when their cached "last" value changes. Each frame, handleRenderEvent
 * calls render, which also reads keys and the mouse to toggle inventory and map, open the quit and
 * pause popups, and then renders the seven sub-windows this class owns. loadResources must run
 * before anything is drawn, and open and reset clear the caches so the next frame repaints. Score
 * and health come in through addPoints and setHealth, and the display steps toward them frame by
 * frame.
 */
package Game;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Objects.Player;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;

// Heads-up Display: main controller
public final class HUD extends GameObject implements IRenderEvent
{

  /**
   * Does nothing unless both open and loaded, so it is a no-op before loadResources or when called
   * twice; it hides or empties the sub-windows but keeps their resources, unlike destroy.
   */
  public void close() // general closing function
  {
    if( !isOpen || !isInited )
      return;
    
    isOpen = false;
    hudNotebk.close(); // close all lower windows
    hudPopup.close();
    hudTalk.flushAll();
    hudInfo.flushAll();
    hudMap.setVisible(false);
    hudInv.close(false);
    hudInv.drop.setVisible(false);
    hudTimer.setVisible(false);
    drop.setVisible(false);
  }
  
  /**
   * Invoked by the script string on the quit dialog's confirm button; the level is unloaded before
   * the main menu is shown.
   */
  public void closeRequest()
  {
    // unload level, end all invokes
    game.unloadLevel();
      
    // display menu
    Menu.load( "main", 0 );
  }  
  
  /**
   * Set by loadResources; handleRenderEvent skips render while it is false.
   */
  boolean isInited = false;
  boolean isOpen = false;
  /**
   * Cached values last painted into bmpBG; -1 means nothing has been painted yet, so the next
   * render redraws that part.
   */
  int lastTime = -1;
  int lastScore = -1;
  int lastHealth = -1;
  int lastGlow = -1;
  int lastOverInv = -1;
  int lastLives = -1;
  
  /**
   * Created in the constructor and nulled by destroy; isPaused, isModal and render dereference
   * them without null checks.
   */
  public HUDInv hudInv = null;
  public HUDTalk hudTalk = null;
  public HUDInfo hudInfo = null;
  public HUDPopup hudPopup = null;
  public HUDNotebk hudNotebk = null;  
  public HUDMap hudMap = null;  
  public HUDTimer hudTimer = null;
     
  FontGrid font = null;
  WTDrop drop = null;
  /**
   * bmpBG is the panel image the drop shows; bmpPieces and bmpPulse are sprite sheets copied into
   * it, and bmpPulse is loaded only when detailLevel is above zero.
   */
  WTBitmap bmpBG = null;  
  WTBitmap bmpPieces = null;
  WTBitmap bmpPulse = null;  
  
  int render_event_index = -1;

  // shared scoring + health events
  float glowWaitTime;
  /**
   * glowWaitTime counts down to the next glow; glowWaitNext is the delay it restarts from.
   */
  float glowWaitNext;
  int glowFrame;
  /**
   * Health as a fraction, 0.0 to 1.0, set by setHealth; healthTimer accumulates time for the
   * blink.
   */
  float healthVal;
  int healthTicks;
  float healthTimer;
  /**
   * Target score; lastScore steps toward it in render.
   */
  int desiredScore;
  
  
  // constructor
  public HUD()
  {
    // Only the sub-window objects are made here; bitmaps, font and drop come later from
    // loadResources.
    hudInv = new HUDInv();
    hudTalk = new HUDTalk();
    hudInfo = new HUDInfo();
    hudPopup = new HUDPopup();
    hudNotebk = new HUDNotebk();
    hudMap = new HUDMap();
    hudTimer = new HUDTimer();
    
    // Registers for handleRenderEvent calls; destroy removes it again.
    addToRenderEventList( this );
  }  
  
  
  /**
   * Paused only while the popup showing is the pause dialog and is active; render ignores HUD
   * input then.
   */
  public boolean isPaused()
  {
    if( hudPopup.isPauseDialog && hudPopup.isActive() )
      return true;
      
    return false;
  }
  
  public void onLoadLevelComplete()
  {
    open();
    hudMap.setVisible(true);
  }  
  
  
  // ---------------------------- SUBLCASS ------------------------------

    
  public void destroy() 
  { 
    // close must run while isInited is still true, because close returns early once it is false.
    close();
    removeFromRenderEventList( this );
    isInited = false;
    
    if( hudInv != null ) {
      hudInv.destroy();
      hudInv = null;
    }
    if( hudTalk != null ) {
      hudTalk.destroy();
      hudTalk = null;
    }   
    if( hudInfo != null ) {
      hudInfo.destroy();
      hudInfo = null;
    }
    if( hudPopup != null ) {
      hudPopup.destroy();
      hudPopup = null;
    }
    if( hudNotebk != null ) {
      hudNotebk.destroy();
      hudNotebk = null;
    }    
    if( hudMap != null ) {
      hudMap.destroy();
      hudMap = null;
    }         
    if( hudTimer != null ) {
      hudTimer.destroy();
      hudTimer = null;
    }         
    
    if( font != null ) {   
      font.destroy();    
      font = null;
    }
    if( drop != null ) 
    {
      // The drop is taken out of the view before it is detached.
      if( view != null )
        view.removeDrop( drop );
      drop.detach();
      drop.setVisible(false);
      drop = null;
    }
    if( bmpBG != null ) {
      bmpBG.destroy();
      bmpBG = null;
    }
    if( bmpPieces != null ) {
      bmpPieces.destroy();
      bmpPieces = null;
    } 
    if( bmpPulse != null ) {
      bmpPulse.destroy();
      bmpPulse = null;
    } 
  }

  /**
   * The score never goes below zero. For a deduction, lastScore is set one under the target so
   * render shows it at once. For example, from 500, addPoints(-200) gives desiredScore 300 and
   * lastScore 299, and the next frame paints 300.
   */
  public void addPoints( int pnts )
  {
    desiredScore += pnts;
    if( desiredScore < 0 )
      desiredScore = 0;
      
    if( pnts < 0 )
      lastScore = desiredScore-1; // force immediate updating
  }
  
  
  /**
   * Each cache is made to differ from what is on screen. Health is pushed one pixel off and steps
   * back, or jumps if it reaches -1.
   */
  public void helpRefresh()
  {
    lastScore = desiredScore-1; // forces update in a frame
    lastHealth--; // forces health update
    lastOverInv = -1;
    lastLives = -1;
  }
  
  public void doPause()
  {
    // close shared windows
    if( hudNotebk != null )
      hudNotebk.close();
      
    // open pause popup
    if( hudPopup != null ) {
      // Any open popup is closed first so the pause dialog replaces it.
      hudPopup.close();
      
      // stop player
      if( Player.thePlayer != null )
        Player.thePlayer.onPause();
      
      // create dialog
      hudPopup.open( media.getHudString( "pausebg.wpg" ), media.getHudString( "pausepieces.wpg" ), false, 0, 0 );
      hudPopup.addBtn( 97, 40, 45, 20, 0, 0, 0, 0, 2, null );
    }    
  }


  // ---------------------------- INTERFACE ------------------------------    
  
  public int getRenderEventIndex() { return render_event_index; }
  public void setRenderEventIndex( int x ) { render_event_index = x; }
  
  /**
   * The argument is ignored; the system time step is used instead.
   */
  public void handleRenderEvent( float f )
  {
    // render with the system time step
    float step = game.systemTimeStep;
    if( isInited )
      render( step );
  }
  
  
  public void render( float f )
  { 
    // Returns early while closed, during a load screen, or before both panel bitmaps finish
    // loading.
    if( !isOpen )
        return;
    
    if( game.loadScreen != null )
        return;
    
    // ensure loaded
    if( !bmpBG.isLoaded() || !bmpPieces.isLoaded() ) 
      return;
    
    // draw drop
    final int OFF_X = 0;
    final int OFF_Y = 0;
    
    final int SIZE_X = 340;    
    // The 340-pixel panel is anchored to the right edge. For example, an 800-wide view puts it at
    // x 460.
    int pos_x = wt.getWidth()-SIZE_X+OFF_X;
    int pos_y = OFF_Y;
    
    drop.setPosition( pos_x, pos_y );
    drop.setVisible(true);
    
    // main glow
    if( bmpPulse == null )
    {
      // old way
      glowWaitTime -= f;
      // The two-frame glow toggles after each wait, with the wait never under 0.5 s. Because open
      // sets a huge delay, it flips on once and stays until setGlowDelay shortens the wait.
      if( glowWaitTime < 0 )
      {
        glowFrame = ((glowFrame > 0) ? 0 : 1);
        glowWaitTime = glowWaitNext;
        if( glowWaitTime < 0.5f )
          glowWaitTime = 0.5f;      
      }
      if( glowFrame != lastGlow )
      {
        // Source x in bmpPieces for the two glow frames; both are copied to (68,3) at 73x37.
        int off_x = (glowFrame > 0) ? 459 : 386; // glow info
        bmpBG.copyRect( bmpPieces, 0, off_x,          0, 73, 37, 68, 3, 73, 37);
        lastGlow = glowFrame;
      }
    } else
    {
      // Frame 0 waits out glowWaitTime. Frames 1 to 19 then advance one per render call, not per
      // second, before returning to 0 and restarting the wait.
      if( glowFrame == 0 )
      {
        glowWaitTime -= f;
        if( glowWaitTime < 0 )
          glowFrame = 1;
      } else
      {
        glowFrame++;   
        if( glowFrame >= 20 )
        {
          glowFrame = 0; // stop
          glowWaitTime = glowWaitNext;
        }
      }
      if( glowFrame != lastGlow )
      {
        final int FRAME_SIZE_X = 73;
        final int FRAME_SIZE_Y = 37;
        final int FRAMES_X = 10;
        // Frames sit ten per row in 73x37 cells. For example, frame 13 reads from x 219, y 37.
        int off_x = (glowFrame % FRAMES_X) * FRAME_SIZE_X;
        int off_y = (glowFrame / FRAMES_X) * FRAME_SIZE_Y;
        bmpBG.copyRect( bmpPulse, 0, off_x, off_y, 73, 37, 68, 3, 73, 37);
        lastGlow = glowFrame;
      }      
    }
    
    // timer
    int i = (int)missionTimer;

    // min/max
    if( i < 0 )       i = 0;
    // 5999 s is the largest value the mm:ss display holds, 99:59.
    if( i > 5999 )    i = 5999;
    
    if( i != lastTime )
    {
      // Every 30 s, including at 0, all cached parts are forced to repaint.
      if( (i % 30) == 0 )
        helpRefresh(); // refresh display every 30 seconds
      
      final int MINUTE = 60;
      int m = i / MINUTE;
      int s = i % MINUTE;
        
      // For example, i = 125 gives m 2, s 5, so "02:05".
      String tmp = ((m < 10) ? "0" : "")+ m + ":" + ((s < 10) ? "0" : "")+ s;
      
      bmpBG.setDrawColor( 0,0,0 );
      // The old digits are blanked in black before the new text is drawn.
      bmpBG.drawFillRect( 15+OFF_X,2, 50, 21 );
      font.render( bmpBG, 64-OFF_X, 0, tmp, 2 );
      lastTime = i;
    }
    
    // score
    if( desiredScore != lastScore )
    {
      // gradually increment/decrement
      final int DIV = 7;

      // Gaps under 70 move one point per frame, and larger gaps move a seventh of the gap. For
      // example, a gap of 700 steps by 100, and a gap of 69 steps by 1.
      int diff = desiredScore - lastScore;
      int diff_a = Math.abs(diff);
      int ticks = diff_a / DIV;
      if( ticks < 10 )
        ticks = 1;
     
      int ad = ticks;
      lastScore += (diff > 0 ? +ad : -ad);
      // The first step after reset starts from -1, so it is clamped here.
      if( lastScore < 0 ) {
        lastScore = 0;
        desiredScore = 0;
      }      
    
      bmpBG.setDrawColor( 0,0,0 );
      bmpBG.drawFillRect( 187, 66, 150, 22 );
      font.render( bmpBG, 310-OFF_X, 65, FontGrid.formatComma( lastScore ), 2 );
    }
    
    // health
    {
       
      healthTimer += f;
      
      // get health
      final int LIFE_SIZE = 110;
      // Scales to 0..109 pixels. For example, 0.5 gives 55, and 1.0 is capped at 109.
      int health = (int)(healthVal * (float)LIFE_SIZE);
 
      // min/max
      if( health < 0 )       health = 0;
      if( health >= LIFE_SIZE )    health = (LIFE_SIZE-1);
      
      if( health != lastHealth )
      {
        // The bar moves one pixel per frame toward the target. The first update after a reset,
        // with lastHealth at -1, jumps straight there.
        int dif = health - lastHealth;
        int dif_a = 1; // increase health by one repeatedly
        int dx = (dif > 0) ? +dif_a : -dif_a;
        int newHealth = lastHealth + dx;
        
        // first update jumps straight to the target
        if( lastHealth < 0 )
          newHealth = health;
        lastHealth = newHealth;
      
        // blink green on health gain
        int blink = ((int)(healthTimer * 4.0f)%2 != 0) ? 0:1;              
        if( health > lastHealth && blink != 0 )
          bmpBG.setDrawColor( 0, 255, 0 );        
        else if( health < lastHealth && blink != 0 )
          bmpBG.setDrawColor( 255, 255, 0 );          
        else
          bmpBG.setDrawColor( 185,185,185 ); // light-gray
        
        bmpBG.drawFillRect( 222, 22, LIFE_SIZE+2, 10 ); // clear area to gray
        // The source x slides with lastHealth. For example, 109 reads from x 6 and 0 reads from x
        // 115.
        int off_x = LIFE_SIZE+5-lastHealth;
        bmpBG.copyRect( bmpPieces, 0, off_x, 22, 110, 8, 223, 23, LIFE_SIZE, 8 ); // in-game health-bar
      }
    }
    
    
    // lives
    { 
      // Player.thePlayer is used without a null check here.
      int lives = Player.thePlayer.getLives();
      if( lives != lastLives )
      {
        final int PIC_X = 13; // width of life icon
        final int PIC_Y = 15; // height of life icon
        final int START_X = 299;
        final int END_X = 313;
               
        // Three icon slots, 16 px apart from x 215. Slot n shows the full icon while lives > n and
        // the empty one otherwise, so extra lives beyond three are not shown.
        for( int n = 0; n < 3; n++ ) {
          int off_x = (lives > n) ? START_X : END_X;
          bmpBG.copyRect( bmpPieces, 0, off_x, 22,  PIC_X, PIC_Y, 215+n*16, 4, PIC_X, PIC_Y ); // life icons
        }
        
        lastLives = lives;
      }
    }

    
    // check interface buttons
    if( !isPaused() )
    {
      // Inventory button area in panel coordinates, x 240 to 335 and y 45 to 65.
      final int BTN_X = 240;
      final int BTN_Y = 45;
      final int BTN_SIZE_X = 96;
      final int BTN_SIZE_Y = 21;
      final int BTN_TO_X = BTN_X + BTN_SIZE_X - 1;
      final int BTN_TO_Y = BTN_Y + BTN_SIZE_Y - 1;
          
      // Mouse position converted to panel-local coordinates.
      int mx = input.mouse_x - pos_x;
      int my = input.mouse_y - pos_y;
      
      int in_rect = ( mx >= BTN_X && mx <= BTN_TO_X && my >= BTN_Y && my <= BTN_TO_Y ) ? 1 : 0;
      boolean in_any = (in_rect > 0);
      
      int state;
      // State 0 to 3 adds 2 when the inventory is open and 1 when hovered, and picks one of four
      // 96-wide images in row 0 of bmpPieces.
      int val = (hudInv.isOpen ? 2:0);
      state = val + in_rect;
      
      if( state != lastOverInv )
      {
        bmpBG.copyRect( bmpPieces, 0, BTN_SIZE_X*state, 0,    BTN_SIZE_X, 21, 240, 45, BTN_SIZE_X, 21 );
        lastOverInv = state;
      }
          
      // verify clicking
      if( (game.key_pressed == 'I') ||
        ( in_any && (game.button_state_justpressed & 1) != 0) )          
      {
        // The key is cleared so one press toggles once.
        game.key_pressed = 0;
        media.playSound( "hudclick" );        
        if( hudInv.isOpen )
          hudInv.close(true);
        else
          hudInv.open(true);              
      }
      
      // map
      if( game.key_pressed == 'M' && hudMap.isVisible && hudMap.isActive )
      {
        // Only handled while the map is both visible and active.
        game.key_pressed = 0;
        media.playSound( "hudclick" );        
        if( hudMap.isOpen )
          hudMap.close(true);
        else
          hudMap.open(true,false);
      }
      
      // quit
      if( game.key_pressed == 'Q' )
      {
        game.key_pressed = 0;

        // close shared windows
        hudNotebk.close();
        hudPopup.close();
      
        // execute
        media.playSound( "hudclick" );
        hudPopup.open( media.getHudString( "quitbg.wpg" ), media.getHudString( "quitpieces.wpg" ), false, 0, 0 );
        // The first button carries a script calling closeRequest; the second carries none.
        hudPopup.addBtn( 36, 40, 73, 20, 0, 0,  0,0, 2, "game.hud.closeRequest(); " );
        hudPopup.addBtn( 130, 40, 73, 20, 0, 20, 0,0, 2, null );        
      }
      
      // witchblade info
      if( game.key_pressed == 'H')
      {
        // The key is rewritten to 'P' so the pause block further down this same call opens the
        // pause dialog after the help.
        game.key_pressed = 'P'; // show witchblade-help, then pause
        openWitchbladeHelp();
      }
      
      // pause
      if( game.key_pressed == 'P' || game.key_pressed == 27 ) // escape
      {
        // 27 is the escape key code.
        game.key_pressed = 0;
        media.playSound( "hudclick" );
        doPause();
      }
    } 
    
    
    // update/render windows
    hudInv.render(f);
    // Sub-windows are rendered every frame the panel is drawn, paused or not.
    hudMap.render(f);
    hudTalk.render(f);
    hudInfo.render(f);
    hudPopup.render(f);    
    hudNotebk.render(f);    
    hudTimer.render(f);    
}
  
  
  // sets health bar (1.0 = full)
  public void setHealth( int amt, int maxamt )
  {    
    // A maxamt of zero or less gives empty health instead of dividing by zero. For example, 30 of
    // 120 gives 0.25, or 27 pixels.
    healthVal = 0;
    if( maxamt > 0 )
      healthVal = ((float)amt) / (float)maxamt;
  }

  
  // opens the HUD and resets display state
  public void open()
  {
    // Reopening closes first. Score, health and lives caches are kept, so they are not replayed.
    if( isOpen ) 
      close();
    
    isOpen = true;
    
    lastTime = -1;
    lastGlow = -1;
    lastOverInv = -1;
    
    // health/score glow
    glowWaitTime = 0.0f;
    glowFrame = 0;
    // The huge delay keeps the glow idle until setGlowDelay is called.
    setGlowDelay( 999999.0f );
  }

  
  /**
   * A negative delay becomes 0, and a pending wait longer than the new delay is cut to it so the
   * change takes effect at once.
   */
  public void setGlowDelay( float f )
  {
    if( f < 0 )
      f = 0;
    glowWaitNext = f;
    if( glowWaitTime > glowWaitNext )
      glowWaitTime = glowWaitNext; //make quicker
  }
  
  
  /**
   * Clears every cache and the score, so the next frame repaints all parts and the health bar
   * jumps straight to its value.
   */
  public void reset()
  {
    lastTime = -1;
    lastScore = -1;
    lastHealth = -1;
    lastGlow = -1;
    lastOverInv = -1;
    lastLives = -1;
    desiredScore = 0;
      
    // health/score glow
    glowWaitTime = 0.0f;
    glowFrame = 0;
    setGlowDelay( 999999.0f );

    hudInv.close(false);
    hudMap.setVisible(true);
    hudMap.resetFogVisible(false);
  }   
    

  /**
   * Sub-window loads and the optional pulse sheet run on every call, ahead of the isInited guard;
   * the font, panel bitmaps and drop are created only once.
   */
  public void loadResources()
  {    
    // load sub-windows
    hudInv.loadResources();
    hudInfo.loadResources();
    hudPopup.loadResources();    
    hudNotebk.loadResources();
    hudMap.loadResources();
    
    // load glow map
    if( bmpPulse == null && detailLevel > 0 ) {
      bmpPulse = wt.createBitmap( media.getHudString( "hudpulse.wpg" ), 2);
      bmpPulse.setColorKey( 255, 0, 255 );
    }
    
    // already loaded?
    if( isInited )
      return;
      
    // load main resources
    isInited = true;
    
    // load grids
    String fontname = media.getTextureString( "font/fonthud.wdat" );
    font = new FontGrid( fontname, true );  // create font/hud font (smaller) here
    
    font.loadTextures( media.getTextureString( "font/fonthud.wpg" ), null, 255, 0, 255 );
    bmpBG = wt.createBitmap( media.getHudString( "hud.wpg" ), 2 );
    bmpBG.setColorKey( 255, 0, 255 );
    bmpPieces = wt.createBitmap( media.getHudString( "hudextra.wpg" ), 2 ); 
    bmpPieces.setColorKey( 255, 0, 255 );
    // The drop starts hidden; render shows and positions it.
    drop = view.addDrop( bmpBG, true );
    drop.setVisible(false);         
  }
    
  public void onLoadLevelStart() 
  { 
    loadResources(); 
    hudMap.resetFogVisible(false);
  }
  
  public void onUnloadLevel() { close(); }
  /**
   * The HUD counts as modal while a popup has buttons, the notebook is open, or a talk is showing
   * modally or queued.
   */
  public boolean isModal() 
  {  
    if( hudPopup.isOpen && hudPopup.btns > 0 )
      return true;
    if( hudNotebk.isOpen )
      return true;
    
    // check if drawing or waiting a talk
    if( hudTalk.isActiveAndModal() )
      return true;
    
    if( hudTalk.isQueue() )
      return true;
      
    return false;
  }
  
  public int getCurrentScore() { return desiredScore; }    
}
