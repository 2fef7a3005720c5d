/*
 * Shows short text messages one at a time in a banner that slides down, stays, then slides back
 * up. add appends a message to a FIFO queue. When nothing is showing, render takes the next one,
 * wraps it, draws the lines centered into a 256x64 bitmap held by a drop, and moves the drop
 * vertically from displayTime. loadResources must run first, since render does nothing until then,
 * and the flush methods drop the current and queued messages.
 */
package Game;

import BaseClasses.GameObject;

import java.util.Vector;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTFont;

// Heads-up info messages
public final class HUDInfo extends GameObject
{
  
  public void flushAll() { flushCurrent(); flushQueue(); }

  /**
   * Hiding the drop and clearing current lets the next render pop the following queued message.
   */
  public void flushCurrent()
  {
      lines.removeAllElements();
      if( drop != null ) {
        drop.getBitmap().setColor( 255, 0, 255 );
        drop.setVisible(false);
      }
      current = null;
  }
  
  public void flushQueue()
  {
      queue.removeAllElements();
  } 
  
  public void add( String text, float timeOut )
  {
    // A timeout of 1 s or less is replaced by one based on length. For example, 50 characters
    // gives 4 + 3 = 7 s.
    if( timeOut <= 1.0f )
      timeOut = 4.0f + (float)(text.length()) * 0.06f;
   
    Elem el = new Elem();
    el.text = text;
    el.timeOut = timeOut;
    queue.addElement( el );
  }
  
 
  public void destroy() 
  { 
    flushAll(); 
    isInited = false;
        
    if( queue != null ) {
      queue.removeAllElements();
      queue = null;
    }
    if( lines != null ) {
      lines.removeAllElements();
      lines = null;
    }

    font = null;
    if( bmp != null ) {
      bmp.destroy();
      bmp = null;
    }
    
    if( drop != null ) {
      if( view != null )
        view.removeDrop( drop );
      drop.detach();
      drop.setVisible(false);
      drop = null;
    }
  }

  
    
  boolean isInited = false;
  Elem current = null;
  /**
   * Holds Elem objects in arrival order; render takes from index 0.
   */
  Vector queue = new Vector();
  
  // lines for displaying current talk element
  Vector<String> lines = new Vector();

  /**
   * Seconds since the current message appeared.
   */
  float displayTime = 0.0f;
  
  WTFont font = null;
  WTDrop drop = null;
// ---------------------------- SUBLCASS ------------------------------

  public class Elem
  {
      float timeOut = 0.0f;
      String text = "";
  }
  
  WTBitmap bmp = null;
  
  int OFF_X = 0;
  int OFF_Y = 0;
  
  
  /**
   * Lines wrap at 150 px; four 16-pixel rows fill the 64-pixel-high bitmap.
   */
  static final int LINE_WIDTH = 150;
  static final int LINE_HEIGHT = 16;
   
  
  public void render( float f )
  { 
    if( !isInited )
      return;
      
    // ignore large updates (paused menu)
    final float MAX_FRAME = 0.3f; // one max frame
    // Capping the step stops a long pause from skipping most of a message.
    if( f > MAX_FRAME )
      f = MAX_FRAME; // not too large

    if( current != null )
    {
      displayTime += f;
      
      final int SIZE = 24*2;
      final float STOP = 0.5f;
      
      // fade-in
      float t1 = displayTime;
      float t2 = current.timeOut - displayTime;
      if( t1 < STOP ) 
      {
        // 1.570795 is about pi/2, so over 0.5 s the offset rises from -48 to 0. For example, at
        // 0.25 s sin is about 0.707, giving about -14. The slide-out mirrors this with the time
        // left.
        OFF_Y = (int)(Math.round(Math.sin(t1*2.0f*1.570795)*(double)SIZE-(double)SIZE));
        drop.setPosition(OFF_X,OFF_Y);
      }
      
      // fade-out
      if( t2 < STOP ) 
      {
          // When time runs out the slot is freed, and the pop below can start the next message in
          // the same call.
          if( t2 <= 0.0f )
              flushCurrent();            
          else
          {
            OFF_Y = (int)(Math.round(Math.sin(t2*2.0f*1.570795)*(double)SIZE-(double)SIZE));
            drop.setPosition(OFF_X,OFF_Y);
          }
      }
    }      
    
    // pop a new one
    if( current == null && queue.size() > 0 )
    {
        displayTime = 0; // reset timer
        
        // get first element
        current = (Elem)queue.elementAt( 0 );
        queue.removeElementAt( 0 );
        
        // handle line breaks for the window
        OFF_X = 146;
        // Parked above the view until the next frame's slide-in sets a real offset.
        OFF_Y = -100;
        drop.setPosition(OFF_X,OFF_Y);
        drop.setVisible(true);
        MenuTriv.wrapText( current.text, lines, font, LINE_WIDTH );
        
        // draw text
        bmp.setColor( 255, 0, 255 );
        int ty = 0;
        for( int i = 0; i < lines.size(); i++ )
        {
          String ss = lines.elementAt( i );        
          // Centers each line in the 150-pixel width.
          int tx = (LINE_WIDTH - font.getTextStringWidth( ss )) / 2;
          font.drawText( bmp, tx, ty, ss );
          
          ty += LINE_HEIGHT;
        }
        bmp.setColorKey( 255,0,255 );
    }
  }
  

  public void loadResources()
  { 
    if( isInited )
      return;
    isInited = true;
    
    font = wt.createFont();  // create font
    font.setTextFace( "Arial,Helvitica,MS Sans Serif" );
    // The background colour matches the magenta colour key, so the area around the text shows as
    // transparent.
    font.setTextBkColor( 255, 0, 255 );
    font.setTextColor( 255, 255, 255 );
    font.setTextHeight(10);
    font.setTextProperties(700,0,0,0,0,3);
    
    bmp = wt.createBlankBitmap( 256, 64 );
    bmp.setColorKey( 255, 0, 255 );
    
    drop = view.addDrop( bmp, true );
    drop.setPosition(0,0);
    drop.setVisible(false);
  }
  
}
