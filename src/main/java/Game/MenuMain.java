/*
 * Builds the main menu from a background image and a strip of six button images, then handles one
 * frame of input each time idle is called. The first idle call across the whole run optionally
 * switches to fullscreen and paints stacked warning boxes onto the background for display
 * conditions reported by the engine. Typed cheat strings can jump straight into a level, change
 * difficulty or start a named NI sequence. Clicks are routed by button index, which follows the
 * order of the addBtn calls, to other menus loaded by name, to a link, or to a quit request.
 */
package Game;

import wildtangent.webdriver.WTFont;

public final class MenuMain extends Menu {

    public static boolean firstTimeOnly = true;
    /**
     * Bottom edge for the next warning box; each box moves it up, so boxes stack upward from y
     * 480.
     */
    int warningY = 480;

    public MenuMain() {
        // The six buttons below get indices 0 to 5 in this order, and those indices are the cases
        // handled in idle.
        init("main_back.wjp", "main_buttons.wpg", 64);
        // help, opt, hi, home page, play, quit:
        addBtn(31,41,146,24, 0,0,146,0, 2,0); // help
        addBtn(31,69,146,24, 0,24,146,0, 2,0); // opt
        addBtn(31,97,146,24, 0,48,146,0, 2,0); // hi
        addBtn(31,125,146,24, 0,72,146,0, 2,0); // home page
        addBtn(31,162,146,24, 0,96,146,0, 2,0); // play
        addBtn(31,189,146,24, 0,120,146,0, 2,0); // quit
        trySimShutDown = true;
        parseAds("main");
    }


    //-------------------------------------------------------------------------------------------
    private void loadEveryActor() {}
    //-------------------------------------------------------------------------------------------
    public void destroy() {
        super.destroy();
        game.startNI(null,null);
    }
    //-------------------------------------------------------------------------------------------
    private void renderWtWarning(int lines, String l1, String l2, String l3) {
        // Box height grows 13 pixels per text line plus 9 of padding: 2 lines give h 35 and 3
        // lines give h 48.
        final int x=10, w=320, h=9+(lines*13);
        // The box is placed above the previous one with a 6 pixel gap. Starting from 480, a 3-line
        // box sits at y 426, and a following 2-line box sits at 426 - 41 = 385.
        warningY -= (h+6);
        int y = warningY;
        // Three fills give a black drop shadow offset by 3 pixels, a red frame, and a white
        // interior inset by 2 pixels.
        bmpBG.setDrawColor(0,0,0);
        bmpBG.drawFillRect(x+3, y+3, w,h);
        bmpBG.setDrawColor(192,64,64);
        bmpBG.drawFillRect(x,y, w,h);
        bmpBG.setDrawColor(255,255,255);
        bmpBG.drawFillRect(x+2,y+2, w-4,h-4);

        WTFont f = wt.createFont();
        f.setTextFace("Arial,Helvitica,MS Sans Serif");
        f.setTextBkColor(255,255,255);
        f.setTextColor(80,80,80);
        f.setTextHeight(9);
        f.setTextProperties(400, 0,0,0,0,3);
        // Text rows are 13 pixels apart, matching the height formula. l1 is always drawn, while l2
        // and l3 are skipped when null. The lines argument only sizes the box and does not choose
        // which rows are drawn.
        if (l3 != null)
            f.drawText(bmpBG, x+10, y+4+26, l3);
        if (l2 != null)
            f.drawText(bmpBG, x+10, y+4+13, l2);
        f.drawText(bmpBG, x+10, y+4, l1);
        f = null;
    }
    //-------------------------------------------------------------------------------------------
    private void handleWtWarnings() {
        wt.getInitStatus(5);
        // The status read here is kept and checked only after the colour-depth and acceleration
        // warnings. Because each box is drawn above the one before it, the sound warning ends up
        // topmost.
        boolean noAdpcm = wt.getInitStatus(3);
        wt.getInitStatus(9);

        if (wt.getInitStatus(7))
            renderWtWarning(2,
                "Warning - You are in 24-bit color.  If you experience",
                "       poor performance, switch to 16-bit color.",
                null);

        if (wt.getInitStatus(8))
            renderWtWarning(2,
                "Warning - You are in 32-bit color.  If you experience",
                "       poor performance, switch to 16-bit color.",
                null);

        if (wt.getInitStatus(2))
            renderWtWarning(3,
                "Warning - No 3D hardware acceleration found.  Your",
                "       graphics card may not support 3D acceleration,",
                "       or your Direct-X version may be too old.");

        if (noAdpcm)
            renderWtWarning(3,
                "Warning - Your machine does not have a sound",
                "       card that supports the ADPCM file format.",
                "       ADPCM sounds will not be used.");
    }
    //-------------------------------------------------------------------------------------------
    public void idle( Button btn, int btnId, float elapsed ) {
        // Top secret super-ultra-turbo cheats... >:)
        if (cheatEntered != null) {
            // Clearing keyPressed keeps the cheat's keystroke from being handled elsewhere.
            keyPressed = 0;
            if ((cheatEntered.equalsIgnoreCase("NYC")) || (cheatEntered.equalsIgnoreCase("LEV1"))) {
                // The level cheats set currentLevel and call playLevel, then return at once. That
                // skips first-time setup, music and button handling for this frame.
                currentLevel = 1; applet.playLevel(0);  return;
            } else if ((cheatEntered.equalsIgnoreCase("WARE")) || (cheatEntered.equalsIgnoreCase("WAREHOUSE"))) {
                currentLevel = 2; applet.playLevel(1);  return;
            } else if (cheatEntered.equalsIgnoreCase("LAB")) {
                currentLevel = 3; applet.playLevel(2);  return;
            } else if (cheatEntered.equalsIgnoreCase("LEV2")) {
                currentLevel = 2; applet.playLevel(0);  return;
            } else if (cheatEntered.equalsIgnoreCase("LEV3")) {
                currentLevel = 3; applet.playLevel(0);  return;
            } else if (cheatEntered.equalsIgnoreCase("EASY"))
                difficulty = 0;
            else if (cheatEntered.equalsIgnoreCase("MED"))
                difficulty = 1;
            else if (cheatEntered.equalsIgnoreCase("HARD"))
                difficulty = 2;
            else if (cheatEntered.equalsIgnoreCase("NI1A"))
                game.startNI("lev1start",null);
            else if (cheatEntered.equalsIgnoreCase("NI1B"))
                game.startNI("lev1end",null);
            else if (cheatEntered.equalsIgnoreCase("NI2A"))
                game.startNI("lev2mid",null);
            else if (cheatEntered.equalsIgnoreCase("NI2B"))
                game.startNI("lev2end",null);
            else if (cheatEntered.equalsIgnoreCase("NI3A"))
                game.startNI("lev3start",null);
            else if (cheatEntered.equalsIgnoreCase("NI3B"))
                game.startNI("lev3mid",null);
            else if (cheatEntered.equalsIgnoreCase("NI3C"))
                game.startNI("lev3end",null);
            else if (cheatEntered.equalsIgnoreCase("NIDEAD"))
                game.startNI("death",null);
            else if (cheatEntered.equalsIgnoreCase("NIBOMB"))
                game.startNI("bomb",null);
            else if (cheatEntered.equalsIgnoreCase("linuxtest"))
                loadEveryActor();
        }

        // firstTimeOnly is static, so this block runs once per program run, not once per time the
        // main menu is created.
        if (MenuMain.firstTimeOnly) {
            if (saveOpts.tryFullScreen) {
                // The flag is cleared before toggling, so fullscreen is attempted only once, and
                // the toggle happens only if the game is not already fullscreen.
                saveOpts.tryFullScreen = false;
                if (!fullScreen)
                    toggleFullScreen();
            }
            handleWtWarnings();
            MenuMain.firstTimeOnly = false;
        }

        // Shell music starts only while no NI sequence is active. The second argument is 2 when
        // music is on and 1 otherwise.
        if (ni == null)
            media.playMusic("shell", music?2:1);

        // A negative btnId means no button was clicked this frame. In that case the switch falls
        // to default, where a null btn does nothing.
        if (btnId >= 0) genericClick();
        switch (btnId) {
            case 0: openWitchbladeHelp(); break;
            case 1: load("opts",0);   break;
            case 2: load("high",0);   break;
            case 3:
                // The game is forced back to windowed mode before the page script runs.
                forceWindowed();
                runJavaScriptCommand("launchURLHome();");
                break;
            case 4:
                // A saved resume level above 1 opens the resume menu; otherwise the player goes
                // straight to difficulty selection.
                if (saveOpts.resumeLevel > 1)
                    load("resume",0);  // do the "continue where you left off" menu.
                else
                    load("diff",0);
                break;
            case 5: quitRequested = true;     break;
            default:
                // Any other button that carries a str, such as one added by parseAds, jumps to
                // that string as a URL.
                if (btn != null)
                    if (btn.str != null)
                        jumpURL(btn.str);
                break;
        }
    }
    //-------------------------------------------------------------------------------------------
}
