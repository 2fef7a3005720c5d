/*
 * Every method has an empty body, so all calls here do nothing.
 */
package Game;

public final class DebugText
{
  public void drawText(int line, String text, boolean flag) {}
  
  public void setVisible(boolean isVisible) {}
  
  public void destroy() {}
  
  public void clearBackground() {}
  
  public void drawText(int x, int y, String text) {}
  
  public void drawText(int line, String text) {}
}
