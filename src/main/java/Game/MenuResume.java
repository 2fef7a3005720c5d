/*
 * Implements the resume screen. It offers to continue a saved game, restart via difficulty
 * selection, or go back to the main menu. Once the background has fully loaded, it paints a
 * six-row block of saved statistics onto it a single time. The title graphic is chosen from the
 * saved resume level.
 */
package Game;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTFont;
import wildtangent.webdriver.WTObject;

public final class MenuResume extends Menu {
    /**
     * Set on the first draw so the stats are painted onto the background only once.
     */
    private boolean statsDrawn = false;
    //-------------------------------------------------------------------------------------------
    public MenuResume() {
        init("generic_back2.wjp", "resume_buttons.wpg", 64);
        addBtn(311,300,67,20, 5,4,67,0, 2,0); // Start
        addBtn(391,300,67,20, 5,24,67,0, 2,0); // replay
        addBtn(471,300,67,20, 5,44,67,0, 2,0);  // back
        addBtnBmp(5, 5, "textures/shell/generic_buttons.wpg", true);  // back button.

        /* resume continue where you left off button... */
        addBtn(241, 193, 160, 20, 0, 107, 0, 0, 1, 0);

        /* level title */
        addBtn(265, 250, 322, 18, 0, GameObject.saveOpts.resumeLevel==3 ? 85 : 67, 0, 0, 1, 0);

        addBtn(31,162,146,24, 0,127,0,0, 1,0);
        parseAds("resume");
    }
    //-------------------------------------------------------------------------------------------
    private void drawStatLine(WTFont f, int lineNum, String left, String right) {
        // Labels start at x 352, and values are right-aligned so they end at x 502 by subtracting
        // their text width. Rows are 14 pixels apart starting at y 360, so row 5 lands at y 430.
        final int x = 352;
        final int rx = 502;
        final int y = 360;
        final int lineheight = 14;
        f.drawText(bmpBG, x, y+(lineNum * lineheight), left);
        f.drawText(bmpBG, rx - f.getTextStringWidth(right), y+(lineNum * lineheight), right);
    }
    //-------------------------------------------------------------------------------------------
    public void destroy() {
        super.destroy();
    }
    //-------------------------------------------------------------------------------------------
    public void idle( Button btn, int btnId, float elapsed ) {
        if (btnId >= 0) genericClick();

        // draw stats.
        if ((bmpBG != null) && (((WTObject)bmpBG).isLoadedWithChildren()) && (!statsDrawn)) {
            statsDrawn = true;
            WTFont f = wt.createFont();
            f.setTextFace("Arial,Helvitica,MS Sans Serif");
            f.setTextBkColor(52,50,52);
            f.setTextColor(192,192,192);
            f.setTextHeight(9);
            f.setTextProperties(400, 0,0,0,0,3);
            String diff = null;
            // resumeTime is divided by 1000 and clamped to the range 0 to 5999, so the display
            // tops out at 99:59. For example, 754321 gives 754 seconds, shown as 12:34.
            int secs = saveOpts.resumeTime / 1000;
            if (secs < 0) secs = 0;
            if (secs > 5999) secs = 5999;  // 99 minutes max.
            int lo = secs % 60;
            int hi = secs / 60;
            String time = ((hi < 10) ? "0" : "") + hi + ":" + ((lo < 10) ? "0" : "") + lo;

            // Difficulty 0 shows Easy, 1 shows Medium, and any other value shows Hard.
            if (saveOpts.resumeDiff == 0) diff = "Easy";
            else if (saveOpts.resumeDiff == 1) diff = "Medium";
            else diff = "Hard";

            drawStatLine(f, 0, "Difficulty:", diff);
            drawStatLine(f, 1, "Score:", FontGrid.formatComma(saveOpts.resumeScore));
            drawStatLine(f, 2, "Time:", time);
            drawStatLine(f, 3, "Level:", "" + saveOpts.resumeLevel);
            drawStatLine(f, 4, "Lives:", "" + saveOpts.resumeLives);
            // Health is divided by 1000 before display, so a stored value of 75000 shows as 75%.
            drawStatLine(f, 5, "Health:", "" + (saveOpts.resumeHealth/1000) + "%");
            f = null;
        }

        switch (btnId) {
            case 0: // start button.
                // The saved level is started first, and the resume flag is set immediately
                // afterwards.
                applet.startGame(saveOpts.resumeLevel);
                saveOpts.isResume = true;
                break;
            case 1: load("diff",0); break; /* restart from beginning */
            case 2: load("main",0); break;
            default:
                if (btn != null)
                    if (btn.str != null)
                        jumpURL(btn.str);
                break;
        }
    }
    //-------------------------------------------------------------------------------------------
}
