/*
 * Base for the game's menu screens: the static loader replaces the single active menu and
 * registers it for keyboard, mouse and render callbacks. Each subclass fills a fixed array of
 * buttons in its constructor through init and the addBtn helpers. Buttons are drawn into a
 * background bitmap, either by copying frames from a pieces bitmap or by stamping loaded images,
 * and that background is shown as a drop centred on a 640x480 area. The input handlers only record
 * keys, cheat text and click edges. onRenderEvent waits until every needed bitmap and ad file has
 * loaded, then redraws changed buttons, resolves the pressed button, passes it to the idle hook
 * and clears the per-frame input.
 */
package Game;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public class Menu extends GameObject implements WTOnLoadEvent, WTEventCallback
{
  /**
   * One clickable area. A sprite button copies one of its states frames from bmpPieces, offset by
   * state times stride. A link button has str and an outline colour. An image button owns bmp and
   * stamps it into the background once it has loaded.
   */
  protected class Button
  {
    int w, h, dstX, dstY, srcX, srcY, r, g, b, strideX, strideY, state, states, idCode, keyShortcut;
    boolean wasOver, dirty;
    String str;
    WTBitmap bmp;
    /**
     * bmpDrawn records that bmp is already copied into bmpBG; waitToLoad makes rendering wait
     * until bmp has loaded.
     */
    boolean bmpDrawn;
    boolean waitToLoad;

    public Button()
    {
      wasOver = false;
      dirty = true;
      str = null;
      bmp = null;
      waitToLoad = true;
    }

    void destroy()
    {
      str = null;
      if(bmp != null)
      {
        bmp.destroy();
        bmp = null;
      }
    }
  }

  protected WTDrop drop = null;
  protected WTBitmap bmpBG = null, bmpPieces = null;
  protected Button buttons[] = null;
  protected boolean mouseClicked = false;
  protected int mouseX = -1, mouseY = -1, keyPressed = 0;
  protected float menuTime = 0;
  /**
   * Top-left corner of the 640x480 menu area inside the window; button coordinates and mouse hit
   * tests are relative to it.
   */
  protected int offsetX = 0, offsetY = 0;
  /**
   * cheatEntry collects typed characters until Enter moves them to cheatEntered, which stays set
   * for one rendered frame only.
   */
  protected String cheatEntry = null, cheatEntered = null;
  /**
   * While true, rendering is held back until the ad file requested by parseAds has been turned
   * into buttons.
   */
  protected boolean adsLoading = false;
  protected boolean allowFullscreenToggle = true;
  protected boolean trySimShutDown = false;

  /**
   * Destroys the current menu before building the new one from a case-insensitive type name, so
   * one menu holds the bitmaps and callbacks at a time; extra reaches only the high-score and xmit
   * screens. The new menu then receives keyboard, mouse and render events at up to 40 frames per
   * second, and show is the first hook it gets.
   */
  public static void load(String type, int extra)
  {
    wt.setMouseCursorState(1);
    if(menu != null)
      menu.destroy();
    else
    {
      if(music)
      {
      }
    }
    if(type.equalsIgnoreCase("main"))
      menu = new MenuMain();
    else if(type.equalsIgnoreCase("high"))
      menu = new MenuHigh(extra);
    else if(type.equalsIgnoreCase("opts"))
      menu = new MenuOpts();
    else if(type.equalsIgnoreCase("end"))
      menu = new MenuEnd();
    else if(type.equalsIgnoreCase("resume"))
      menu = new MenuResume();
    else if(type.equalsIgnoreCase("xmit"))
      menu = new MenuXmit(extra);
    else if(type.equalsIgnoreCase("load"))
      menu = new MenuTriv();
    else if(type.equalsIgnoreCase("diff"))
      menu = new MenuDiff();
    if(menu != null)
    {
      menu.menuTime = 0;
      wt.setOnKeyboardEvent(menu);
      wt.setNotifyKeyboardEvent(true);
      wt.setOnMouseEvent(menu);
      wt.setNotifyMouseEvent(1);
      wt.setOnRenderEvent(menu);
      wt.setNotifyRenderEvent(true);
      wt.setMaxFramesPerSecond(40);
      menu.show();
    }
    rt.gc();
  }
  public static void close()
  {
    if(menu != null)
    {
      menu.destroy();
      menu = null;
    }
  }

  public static void destroyStatics()
  {
  }

  /**
   * Must run before any addBtn call, because it creates the buttons array of buttonCount slots.
   * The offsets centre the 640x480 area, e.g. an 800x600 window gives (80, 60). Both bitmaps load
   * asynchronously, use magenta as the transparent colour and report to onLoadComplete by name.
   */
  public void init(String bmpPath, String piecesPath, int buttonCount)
  {
    offsetX = (wt.getWidth() - 640) / 2;
    offsetY = (wt.getHeight() - 480) / 2;
    bmpBG = wt.createBitmap(media.getTextureString("shell/" + bmpPath), 2);
    bmpBG.setName("menuBG");
    bmpBG.setOnLoad(this);
    bmpBG.setColorKey(255, 0, 255);
    bmpPieces = wt.createBitmap(media.getTextureString("shell/" + piecesPath), 2);
    bmpPieces.setName("menuPieces");
    bmpPieces.setOnLoad(this);
    bmpPieces.setColorKey(255, 0, 255);
    buttons = new Button[buttonCount];
  }

  /**
   * Routes finished loads by the name given when they were created. The background gets a hidden
   * drop behind everything, which is made visible only on a fully loaded frame. Ad files are
   * parsed into buttons, and every load then reaches the processLoadComplete hook.
   */
  public void onLoadComplete(WTObject object)
  {
    if(object.getName().equals("menuBG"))
    {
      drop = view.addDrop(bmpBG, false);
      drop.setVisible(false);
      drop.sendToBack();
      drop.setSize(bmpBG.getWidth(), bmpBG.getHeight());
      drop.setPosition(offsetX, offsetY);
      drop.setName("menuDrop");
    }
    if(object.getName().startsWith("ads:"))
      processAdData((WTFile)object);
    processLoadComplete(object);
  }
  public void processLoadComplete(WTObject object)
  {
  }

  public void onExceptionEvent(WTEvent event)
  {
  }

  public void destroy()
  {
    menuTime = 0;
    if(buttons != null)
    {
      for(int iLoop = 0; iLoop < buttons.length; iLoop++)
      {
        if(buttons[iLoop] != null)
        {
          buttons[iLoop].destroy();
          buttons[iLoop] = null;
        }
      }
      buttons = null;
    }
    if(drop != null)
    {
      drop.detach();
      view.removeDrop(drop);
    }
    drop = null;
    if(bmpBG != null)
      bmpBG.destroy();
    bmpBG = null;
    if(bmpPieces != null)
      bmpPieces.destroy();
    bmpPieces = null;
    cheatEntry = null;
    cheatEntered = null;
    rt.gc();
  }

  public void onKeyboardEvent(WTEvent event)
  {
    int key = event.getKey();
    // Enter (0x0d) is accepted whatever key state is reported; every other key counts only when
    // its state is above zero.
    if(event.getKeyState() > 0 || key == 0x0d)
    {
      keyPressed = key;
      char ch = (char)keyPressed;
      // F and H act only while no cheat text is being typed; H also starts the cheat text, so
      // that HARD can be typed, and any key but A after a lone H starts the text afresh.
      if("H".equals(cheatEntry) && keyPressed != 'A')
        cheatEntry = null;
      if(cheatEntry == null && keyPressed == 'F' && allowFullscreenToggle)
      {
        toggleFullScreen();
        keyPressed = 0;
        return;
      }
      if(cheatEntry == null && keyPressed == 'H')
      {
        openWitchbladeHelp();
        cheatEntry = "H";
        keyPressed = 0;
        return;
      }
      // Enter commits the typed text for the next rendered frame and starts a new entry.
      if(ch == 0x0d)
      {
        cheatEntered = cheatEntry;
        cheatEntry = null;
      }
      else if(ch >= '0' && ch <= 'Z')
      {
        // Only characters from '0' to 'Z' are collected: digits, upper-case letters and the few
        // ASCII symbols that lie between them.
        if(cheatEntry == null)
          cheatEntry = new String("");
        cheatEntry = cheatEntry + String.valueOf(ch);
      }
    }
  }

  /**
   * Records the pointer and turns button bit 0 into a click only on the frame where it goes from
   * up to down. lastMouseDown starts true, so a button already held when the menu opens counts
   * only after it is released and pressed again.
   */
  public void onMouseEvent(WTEvent event)
  {
    mouseX = event.getX();
    mouseY = event.getY();
    boolean isDown = (event.getButtonState() & 1) != 0;
    if(!lastMouseDown && isDown)
      mouseClicked = true;
    lastMouseDown = isDown;
  }
  private boolean lastMouseDown = true;

  /**
   * Puts the button in the first empty slot and returns it, or returns null when every slot is
   * used. The slot index becomes idCode and is the number later passed to idle. With states 0, or
   * with a zero width or height, no sprite frame is ever copied.
   */
  public Button addBtn(int dstX, int dstY, int w, int h, int srcX, int srcY, int strideX, int strideY, int states, int keyShortcut)
  {
    for(int iLoop = 0; iLoop < buttons.length; iLoop++)
    {
      if(buttons[iLoop] == null)
      {
        Button btn = new Button();
        btn.dstX = dstX;
        btn.dstY = dstY;
        btn.w = w;
        btn.h = h;
        btn.srcX = srcX;
        btn.srcY = srcY;
        btn.strideX = strideX;
        btn.strideY = strideY;
        btn.states = states;
        btn.keyShortcut = keyShortcut;
        btn.state = 0;
        btn.idCode = iLoop;
        btn.dirty = true;
        btn.bmp = null;
        btn.bmpDrawn = false;
        btn.str = null;
        btn.r = btn.g = btn.b = -1;
        buttons[iLoop] = btn;
        return btn;
      }
    }
    return null;
  }

  public void addBtnLink(int dstX, int dstY, int w, int h, int r, int g, int b, String str)
  {
    // The zero source fields and states make this a link with no sprite; its outline is drawn only
    // while r is not negative.
    Button btn = addBtn(dstX, dstY, w, h, 0, 0, 0, 0, 0, 0);
    if(btn == null)
      return;
    btn.str = str;
    btn.r = r;
    btn.g = g;
    btn.b = b;
  }

  /**
   * Width and height stay zero, so the image never counts as hovered or clicked and is only
   * stamped into the background. With waitToLoad false, the menu renders without waiting for it.
   */
  public void addBtnBmp(int dstX, int dstY, String str, boolean waitToLoad)
  {
    // ad images are loaded with type 0, everything else with type 2
    int bmpType = str.indexOf("ads/") >= 0 ? 0 : 2;
    Button btn = addBtn(dstX, dstY, 0, 0, 0, 0, 0, 0, 0, 0);
    if(btn == null)
      return;
    btn.bmp = wt.createBitmap(media_prefix + str, bmpType);
    btn.bmp.setColorKey(255, 0, 255);
    btn.bmp.setName("menuOverlay");
    btn.bmp.setUserData(btn);
    btn.bmp.setOnLoad(this);
    btn.waitToLoad = waitToLoad;
  }

  public static void jumpURL(String url)
  {
    // Leaves fullscreen before handing the page a URL; the literal "(home)" calls launchURLHome
    // instead.
    forceWindowed();
    if(url.equalsIgnoreCase("(home)"))
    {
      runJavaScriptCommand("launchURLHome();");
      return;
    }
    runJavaScriptCommand("launchURL(" + "\"" + escapeJavaScriptString(url) + "\");");
  }

  private static String escapeJavaScriptString(String s)
  {
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if(c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c < 0x20 || c > 0x7e)
      {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for(int j = hex.length(); j < 4; j++)
          sb.append('0');
        sb.append(hex);
      }
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Blocks while polling the file every 200 ms. The loop test passes for loadDelay values 50 down
   * to 0, so the body runs at most 52 times, about 10.4 s, before the method gives up. Only the
   * first line is used, and only when it is longer than three characters after trimming.
   */
  public static void jumpURLFile(String adPath)
  {
    WTFile file = wt.readFile(adPath, 2);
    int loadDelay = 50;
    do
    {
      if(file.isLoaded())
      {
        String url = file.readLine();
        file.close();
        file = null;
        if(url != null)
        {
          url = url.trim();
          if(url.length() > 3)
            jumpURL(url);
        }
        url = null;
        return;
      }
      wt.sleep(200);
    }
    while(loadDelay-- >= 0);
    file.close();
    file = null;
  }

  /**
   * Sets adsLoading first so rendering waits. The load name prefix "ads:" is what sends the
   * finished file to processAdData.
   */
  public void parseAds(String adPath)
  {
    adsLoading = true;
    readFile(media_prefix + "ads/" + adPath + ".txt", "ads:" + adPath);
  }

  public void readFile(String path, String loadName)
  {
    int bmpType = path.indexOf("/ads/") > 0 ? 0 : 2;
    WTObject object = wt.readFile(path, bmpType);
    object.setOnLoad(this);
    object.setName(loadName);
  }

  /**
   * Reads key=value lines and skips blank lines, lines starting with //, lines without = and
   * unknown keys. image.x, image.y and image.wait set up the next image line, and url.x through
   * url.b set up the next url line. Positions and sizes carry over to later entries. Clearing
   * adsLoading lets rendering go ahead once the lines have become buttons.
   */
  private void processAdData(WTFile file)
  {
    String str = new String("");
    adsLoading = false;
    int imgX = 0;
    int imgY = 0;
    int imgWait = 1;
    int urlX = 0;
    int urlY = 0;
    int urlW = 0;
    int urlH = 0;
    int urlR = -1;
    int urlG = -1;
    int urlB = -1;
    while(!file.eof())
    {
      str = file.readLine();
      if(str != null)
      {
        str = str.trim();
        if(str.length() < 1)
          continue;
        else
        {
          if(str.startsWith("//"))
            continue;
          // The line is split at the first '=', so a URL value may itself contain '='.
          int equal = str.indexOf('=');
          if(equal >= 0)
          {
            String strLeft = str.substring(0, equal);
            String strRight = str.substring(equal + 1);
            int rightVal = 0;
            // A value that is not an integer leaves rightVal at 0; the image and url keys use the
            // text in strRight instead.
            try
            {
              rightVal = Integer.valueOf(strRight).intValue();
            }
            catch(Exception e)
            {
            }
            if(strLeft.equalsIgnoreCase("image.x"))
            {
              imgX = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("image.y"))
            {
              imgY = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("image.wait"))
            {
              imgWait = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("image"))
            {
              addBtnBmp(imgX, imgY, "ads/" + strRight, imgWait != 0);
              continue;
            }
            if(strLeft.equalsIgnoreCase("url.x"))
            {
              urlX = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("url.y"))
            {
              urlY = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("url.w"))
            {
              urlW = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("url.h"))
            {
              urlH = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("url.r"))
            {
              urlR = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("url.g"))
            {
              urlG = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("url.b"))
            {
              urlB = rightVal;
              continue;
            }
            if(strLeft.equalsIgnoreCase("url"))
            {
              addBtnLink(urlX, urlY, urlW, urlH, urlR, urlG, urlB, strRight);
              // The next link gets no outline unless its colour is given again, e.g. url.r=255,
              // url.g=0 and url.b=0 before it.
              urlG = urlB = urlR = -1;
              continue;
            }
          }
        }
      }
    }
    file.close();
    file = null;
    str = null;
  }

  /**
   * Runs once per frame and serves pending quit and simulation shutdown requests first. Nothing is
   * drawn and no input is consumed until the background, the pieces bitmap, the ad file and every
   * waitToLoad image have loaded, so clicks and keys made earlier stay pending.
   */
  public void onRenderEvent(WTEvent event)
  {
    try
    {
    if(quitRequested)
    {
      quitRequested = false;
      runJavaScriptCommand("Quit()");
      return;
    }
    if(trySimShutDown)
    {
      trySimShutDown = false;
      GameObject.shutdownSim();
    }
    view.resume();
    int buttonPressed = -1;
    int hoverButton = -1;
    int offsetX_ = (wt.getWidth() - 640) / 2;
    int offsetY_ = (wt.getHeight() - 480) / 2;
    boolean isLoaded = true;
    if(bmpBG == null || !bmpBG.isLoaded())
      isLoaded = false;
    if(bmpPieces == null || !bmpPieces.isLoaded())
      isLoaded = false;
    if(adsLoading)
      isLoaded = false;
    for(int iLoop = 0; iLoop < buttons.length; iLoop++)
      if(buttons[iLoop] != null && buttons[iLoop].bmp != null && !buttons[iLoop].bmp.isLoaded() && buttons[iLoop].waitToLoad)
        isLoaded = false;
    if(!isLoaded)
      return;
    // Frame time in seconds, capped at 0.1: e.g. a 250 ms stall advances menuTime and the music by
    // only 0.1 s.
    float interval = Math.min(event.getInterval() / 1000.0f, 0.1f);
    menuTime += interval;
    media.updateMusic(interval);
    for(int iLoop = 0; iLoop < buttons.length; iLoop++)
    {
      if(buttons[iLoop] == null)
        continue;
      Button btn = buttons[iLoop];
      // A loaded image is copied into the background once; resetting bmpDrawn makes it copy again.
      if(btn.bmp != null && btn.bmp.isLoaded() && !btn.bmpDrawn)
      {
        int adW = btn.bmp.getWidth(), adH = btn.bmp.getHeight();
        bmpBG.copyRect(btn.bmp, 0, 0, 0, adW, adH, btn.dstX, btn.dstY, adW, adH);
        btn.bmpDrawn = true;
      }
      if(btn.keyShortcut != 0 && btn.keyShortcut == keyPressed)
        buttonPressed = iLoop;
      // Hit tests use the offsets stored before this frame's resize check and a half-open
      // rectangle, so x = dstX + w lies outside.
      int mx = mouseX - offsetX, my = mouseY - offsetY;
      boolean lastWasOver = btn.wasOver;
      boolean isOver = mx >= btn.dstX && mx < btn.dstX + btn.w && my >= btn.dstY && my < btn.dstY + btn.h;
      btn.wasOver = isOver;
      if(btn.r >= 0 && btn.str != null)
      {
        // A line drawn into the background cannot be erased. Leaving a link therefore marks every
        // button dirty and every image undrawn, so they are stamped again and cover the outline
        // only where they lie under it.
        if(lastWasOver && !isOver)
        {
          for(int jLoop = 0; jLoop < buttons.length; jLoop++)
          {
            if(buttons[jLoop] != null)
            {
              buttons[jLoop].bmpDrawn = false;
              buttons[jLoop].dirty = true;
            }
          }
        }
        else if(isOver && !lastWasOver)
        {
          int x1 = btn.dstX, x2 = btn.dstX + btn.w - 1;
          int y1 = btn.dstY, y2 = btn.dstY + btn.h - 1;
          bmpBG.setDrawColor(btn.r, btn.g, btn.b);
          bmpBG.drawLine(x1, y1, x2, y1);
          bmpBG.drawLine(x2, y1, x2, y2);
          bmpBG.drawLine(x2, y2, x1, y2);
          bmpBG.drawLine(x1, y2, x1, y1);
        }
      }
      // Frame 1 is the hover frame and is used only by buttons with more than one state; where
      // buttons overlap, the last one in the array sets hoverButton.
      int state = 0;
      if(isOver)
      {
        if(btn.states > 1)
          state = 1;
        hoverButton = iLoop;
      }
      if(btn.state != state || btn.dirty)
      {
        btn.state = state;
        btn.dirty = false;
        // Source frame offset: e.g. a button with srcX 0, srcY 24 and strideX 86 copies from (86,
        // 24) in state 1.
        int srcX = btn.srcX + btn.state * btn.strideX, srcY = btn.srcY + btn.state * btn.strideY;
        if(btn.w > 0 && btn.h > 0 && btn.states > 0)
          bmpBG.copyRect(bmpPieces, 0, srcX, srcY, btn.w, btn.h, btn.dstX, btn.dstY, btn.w, btn.h);
      }
    }
    if(drop != null)
      drop.setVisible(true);
    if(offsetX_ != offsetX || offsetY_ != offsetY)
    {
      offsetX = offsetX_;
      offsetY = offsetY_;
      drop.setPosition(offsetX, offsetY);
      windowResize();
    }
    // A click on a hovered button overrides a keyboard shortcut pressed in the same frame.
    if(mouseClicked && hoverButton != -1)
    {
      buttonPressed = hoverButton;
      media.playSound("click");
    }
    // idle runs on every loaded frame and gets a null button and -1 when nothing was pressed.
    idle(buttonPressed >= 0 ? buttons[buttonPressed] : null, buttonPressed, interval);
    if(ni != null)
    {
      if(ni.update(interval, keyPressed, mouseClicked))
      {
        ni.destroy();
        ni = null;
        ((WTContainer)vgroup).setVisible(true);
      }
    }
    // Input lasts one frame and is cleared here, so each press is handled only once.
    mouseClicked = false;
    keyPressed = 0;
    cheatEntered = null;
    }
    catch(Exception e)
    {
      out(e);
    }
  }

  public void idle(Button btn, int btnNumber, float interval)
  {
  }
  public void windowResize()
  {
  }
  public void genericClick()
  {
    media.playSound("hudclick");
  }
  public void show()
  {
  }
  public void hide()
  {
  }
  public static boolean isOpen()
  {
    if(menu == null)
      return false;
    return true;
  }
}
