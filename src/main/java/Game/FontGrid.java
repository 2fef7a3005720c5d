/*
 * Draws text from a bitmap font using a 256-entry table of FontCell records indexed by character
 * code. Each cell gives a source rectangle in the font bitmap, a draw offset and an advance width.
 * The table is built either as a uniform grid or by parsing a numeric font file, read at once or
 * in onLoadComplete when asynchronous. loadTextures loads the color bitmap and an optional alpha
 * bitmap; once both have loaded, the alpha bitmap becomes the color bitmap's opacity mask and is
 * freed. render draws only after finishConstruct has run and the color bitmap has loaded.
 */
package Game;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public final class FontGrid
  extends GameObject
  implements WTOnLoadEvent
{
  /**
   * Codes 256 and above have no cell; getCharWidth gives them width 0, so renderChar returns
   * before indexing.
   */
  public FontCell[] cell = new FontCell[256];
  public boolean isMono = false;
  public boolean isSetup = false;
  public WTBitmap fontColor = null;
  public WTBitmap fontAlpha = null;
  /**
   * Set by finishConstruct from srcW and srcH, not from the advance incX.
   */
  public int minW;
  public int maxW;
  public int minH;
  public int maxH;
  
  
  public void onLoadComplete(WTObject loaded)
  {
    // A loaded object with this type bit set is parsed as the font data file; anything else is
    // treated as one of the two bitmaps.
    if ((loaded.getObjectType() & 0x20000) != 0)
    {
      readFontData((WTFile)loaded);
      return;
    }
    // Whichever bitmap finishes second applies the mask, since both must report loaded.
    if ((fontColor != null) && (fontColor.isLoaded()) && (fontAlpha != null) && (fontAlpha.isLoaded()))
    {
      fontColor.setTextureOpacityMask(fontAlpha);
      fontAlpha.destroy();
      fontAlpha = null;
    }
  }
  
  public int getStringWidth(String text)
  {
    int width = 0;
    for (int i = 0; i < text.length(); i++) {
      width += getCharWidth(text.charAt(i));
    }
    return width;
  }
  
  /**
   * Cells fill row by row from the origin. With firstChar 32, 16 columns, 8x10 cells and origin
   * 0,0, 'A' (65) has index 33, so srcX = 33 % 16 * 8 = 8 and srcY = 33 / 16 * 10 = 20. Codes
   * outside firstChar..lastChar stay null, and lastChar must be below 256.
   */
  public FontGrid(int firstChar, int lastChar, int cellW, int cellH, int columns, int rows, int originX, int originY)
  {
    for (int c = firstChar; c <= lastChar; c++)
    {
      cell[c] = new FontCell();
      int index = c - firstChar;
      cell[c].srcX = (index % columns * cellW + originX);
      cell[c].srcY = (index / columns * cellH + originY);
      cell[c].srcW = cellW;
      cell[c].srcH = cellH;
      cell[c].incX = cellW;
      cell[c].offX = 0;
      cell[c].offY = 0;
    }
    finishConstruct();
  }
  
  public FontGrid(String fileName, boolean async)
  {
    WTFile file = wt.readFile(fileName, 2);
    // Asynchronous loading parses in onLoadComplete; otherwise this blocks, polling isLoaded every
    // 100 until the file is ready.
    if (async)
    {
      file.setOnLoad(this);
    }
    else
    {
      while (!file.isLoaded()) {
        wt.sleep(100);
      }
      readFontData(file);
    }
  }
  
  public final void destroy()
  {
    if (cell != null)
    {
      for (int i = 0; i < cell.length; i++) {
        cell[i] = null;
      }
      cell = null;
    }
    // Null file names free both bitmaps and load nothing.
    loadTextures(null, null, 0, 0, 0);
  }
  
  public void loadTextures(String colorFile, String alphaFile, int keyR, int keyG, int keyB)
  {
    if (fontColor != null)
    {
      fontColor.destroy();
      fontColor = null;
    }
    if (fontAlpha != null)
    {
      fontAlpha.destroy();
      fontAlpha = null;
    }
    if (colorFile != null)
    {
      fontColor = wt.createBitmap(colorFile, 2);
      fontColor.setOnLoad(this);
      // The color key is used only without an alpha file and when keyR is 0..255, so a negative
      // keyR turns keying off; keyG and keyB are not range-checked.
      if ((alphaFile == null) && (keyR >= 0) && (keyR <= 255)) {
        fontColor.setColorKey(keyR, keyG, keyB);
      }
    }
    if (alphaFile != null)
    {
      fontAlpha = wt.createBitmap(alphaFile, 2);
      fontAlpha.setOnLoad(this);
    }
  }
  
  // Each glyph is eight numeric lines: char code, srcX, srcY, srcW, srcH, offX, offY, incX.
  private void readFontData(WTFile file)
  {
    String line = new String();
    int field = 0;
    int charCode = -1;
    while (!file.eof())
    {
      line = file.readLine();
      if (line != null)
      {
        line = line.trim();
        if ((line.length() >= 1) && (!line.startsWith("//")))
        {
          Object parsed = Integer.valueOf(line);
          int value = ((Integer)parsed).intValue();
          switch (field)
          {
          case 0: 
            charCode = value;
            cell[charCode] = new FontCell();
            field++;
            break;
          case 1: 
            cell[charCode].srcX = value;
            field++;
            break;
          case 2: 
            cell[charCode].srcY = value;
            field++;
            break;
          case 3: 
            cell[charCode].srcW = value;
            field++;
            break;
          case 4: 
            cell[charCode].srcH = value;
            field++;
            break;
          case 5: 
            cell[charCode].offX = value;
            field++;
            break;
          case 6: 
            cell[charCode].offY = value;
            field++;
            break;
          case 7: 
            cell[charCode].incX = value;
            field = 0;
            charCode = -1;
          }
        }
      }
    }
    file.close();
    Object unused = null;
    finishConstruct();
  }
  
  public boolean isLoaded()
  {
    // Only the color bitmap must be loaded; the alpha bitmap is optional.
    if ((isSetup) && (fontColor != null) && (fontColor.isLoaded()))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Splits off three digits at a time and zero-pads every group except the leading one. 1234567
   * gives "567", then "234,567", then "1,234,567"; 1005 gives group 5 padded to "005" and then
   * "1,005".
   */
  public static String formatComma(int value)
  {
    String tail = "";
    int negative = 0;
    if (value < 0)
    {
      value = -value;
      negative = 1;
    }
    String result;
    while (true)
    {
      int group = value % 1000;
      if (value >= 1000) {
        result = "" + (group < 100 ? "0" : "") + (group < 10 ? "0" : "") + group + tail;
      } else {
        result = "" + group + tail;
      }
      value /= 1000;
      if (value <= 0) {
        break;
      }
      tail = new StringBuffer().append(",").append(result).toString();
    }
    if (negative != 0) {
      result = new StringBuffer().append("-").append(result).toString();
    }
    return result;
  }
  
  public int renderChar(WTBitmap target, int x, int y, char c)
  {
    int width = getCharWidth(c);
    // Null cells and zero advances draw nothing and return 0.
    if (width <= 0) {
      return 0;
    }
    FontCell fontCell = cell[c];
    // Copies srcW x srcH from the color bitmap at the cell's offset; the return value is the
    // advance incX, not srcW.
    target.copyRect(fontColor, 0, fontCell.srcX, fontCell.srcY, fontCell.srcW, fontCell.srcH, x + fontCell.offX, y + fontCell.offY, fontCell.srcW, fontCell.srcH);
    return width;
  }
  
  // align scales half the string width: 0 = left, 1 = centered, 2 = right-aligned.
  public int render(WTBitmap target, int x, int y, String text, int align)
  {
    if (!isLoaded()) {
      return 0;
    }
    // For a string 60 wide, align 1 starts at x - 30 and align 2 at x - 60.
    int startX = x - getStringWidth(text) * align / 2;
    int advance = 0;
    for (int i = 0; i < text.length(); i++) {
      advance += renderChar(target, startX + advance, y, text.charAt(i));
    }
    return advance;
  }
  
  public void finishConstruct()
  {
    // Lowercase 'a'..'z' without their own cell share the uppercase cell object 32 codes lower; if
    // that is null too, they stay null.
    int i = 97;
    do
    {
      if (cell[i] == null) {
        cell[i] = cell[(i - 32)];
      }
      i++;
    } while (i <= 122);
    maxH = 0;
    maxW = 0;
    minH = 9999;
    minW = 9999;
    isMono = false;
    isSetup = true;
    for (int j = 0; j < cell.length; j++) {
      if (cell[j] != null)
      {
        int w = cell[j].srcW;
        int h = cell[j].srcH;
        if (w < minW) {
          minW = w;
        }
        if (h < minH) {
          minH = h;
        }
        if (w > maxW) {
          maxW = w;
        }
        if (h > maxH) {
          maxH = h;
        }
      }
    }
    // Monospaced only if every cell has the same srcW and srcH; with no cells minW stays 9999 and
    // maxW 0, so isMono stays false.
    if ((maxW == minW) && (maxH == minH)) {
      isMono = true;
    }
  }
  
  public int getCharWidth(int c)
  {
    // Gives 0 after destroy, for codes outside 0..255, and for missing cells.
    if ((cell != null) && (c >= 0) && (c < cell.length) && (cell[c] != null)) {
      return cell[c].incX;
    }
    return 0;
  }
  
  /**
   * One glyph: source rectangle srcX, srcY, srcW, srcH; draw offset offX, offY; and horizontal
   * advance incX.
   */
  public class FontCell
  {
    int srcX;
    int srcY;
    int srcW;
    int srcH;
    int offX;
    int offY;
    int incX;
    
    public FontCell() {}
  }
}
