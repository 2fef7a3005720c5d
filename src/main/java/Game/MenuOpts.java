/*
 * Implements the options screen. It works on desired copies of the global settings, captured when
 * the menu is constructed. Toggle buttons change only those copies and set updateLabels, and idle
 * then redraws every checkbox pair from them. OK writes the copies back to the globals, applies
 * resolution and fullscreen changes, saves, and returns to the main menu. Cancel returns without
 * copying anything back.
 */
package Game;

import BaseClasses.GameObject;

public final class MenuOpts extends Menu {

    /**
     * When true, the next idle call redraws all checkbox images from the desired values.
     */
    boolean updateLabels = false;
    /**
     * These initializers run at construction, so each desired value starts as a snapshot of the
     * current global setting.
     */
    boolean desiredSfx = GameObject.soundFX;
    boolean desiredMusic = GameObject.music;
    boolean desiredFullscreen = GameObject.fullScreen;
    int desiredDetail = GameObject.detailLevel;
    int desiredResolution = GameObject.resolution;
    int desiredDifficulty = GameObject.difficulty;

    /**
     * Static, so the music download on OK is requested at most once per run, even if the options
     * menu is opened many times.
     */
    public static boolean onceOnlyMusicDownload = false;

    public MenuOpts() {
        init("generic_back2.wjp", "opts_buttons.wpg", 64);
        addBtn(242,195,156,220, 300,0,0,0, 1,0);
        addBtn(243,437,73,20, 0,230,73,0, 2,0); // ok
        addBtn(321,437,73,20, 0,250,73,0, 2,0); // cancel
        addBtn(277,241,40,20, 0,160,100,0, 2,0); // detail
        addBtn(337,241,40,20, 0,180,100,0, 2,0); // detail
        addBtn(277,282,40,20, 0,60,100,0, 2,0); // fullscreen
        addBtn(337,282,40,20, 0,80,100,0, 2,0); // windowed
        addBtn(277,323,85,20, 0,100,100,0, 2,0); // low res
        addBtn(377,323,85,20, 0,120,100,0, 2,0); // med res
        addBtn(477,323,85,20, 0,140,100,0, 2,0); // hi res
        addBtn(277,364,40,20, 0,60,100,0, 2,0); // fx on
        addBtn(337,364,40,20, 0,80,100,0, 2,0); // fx off
        addBtn(277,405,40,20, 0,60,100,0, 2,0); // mus on
        addBtn(337,405,40,20, 0,80,100,0, 2,0); // mus off
        addBtnBmp(5, 5, "textures/shell/generic_buttons.wpg", true);  // back button.

        addBtn(31,69,146,24, 0,271,0,0, 1,0);
        parseAds("opts");
        // Set so that the first idle call draws the checkboxes from the snapshot values.
        updateLabels = true;
        allowFullscreenToggle = false;
    }
    //-------------------------------------------------------------------------------------------
    public void destroy() {
        super.destroy();
    }
    //-------------------------------------------------------------------------------------------
    private void check(int checkboxID, boolean checked) {
        // A checked box uses source x 200 with one state, and an unchecked box uses source x 0
        // with two states. Marking the button dirty makes the change show on screen.
        if (checked) {
            buttons[checkboxID].srcX = 200;
            buttons[checkboxID].states = 1;
        } else {
            buttons[checkboxID].srcX = 0;
            buttons[checkboxID].states = 2;
        }
        buttons[checkboxID].dirty = true;
    }
    //-------------------------------------------------------------------------------------------
    public void idle( Button btn, int btnId, float elapsed ) {
        // If the game is fullscreen but init status 5 reads false, both the real and the desired
        // setting fall back to windowed, and the labels are refreshed to match.
        if (fullScreen && !wt.getInitStatus(5)) {
            fullScreen = desiredFullscreen = false;
            updateLabels = true;
        }

        // Top secret super-ultra-turbo cheats... >:)
        if (cheatEntered != null) {
            // Each cheat is a separate if, but the strings are distinct, so at most one matches.
            // BIT0 and BITDESK both reset forceBitDepth to -1.
            if (cheatEntered.equalsIgnoreCase("DX5"))
                wt.setRenderOption(8, 3);
            if (cheatEntered.equalsIgnoreCase("DX7"))
                wt.setRenderOption(8, 5);
            if (cheatEntered.equalsIgnoreCase("SOFT"))
                wt.setRenderOption(8, 2);
            if (cheatEntered.equalsIgnoreCase("BIT15"))
                forceBitDepth = 15;
            if (cheatEntered.equalsIgnoreCase("BIT16"))
                forceBitDepth = 16;
            if (cheatEntered.equalsIgnoreCase("BIT24"))
                forceBitDepth = 24;
            if (cheatEntered.equalsIgnoreCase("BIT32"))
                forceBitDepth = 32;
            if (cheatEntered.equalsIgnoreCase("BIT99"))
                forceBitDepth = 99;
            if ((cheatEntered.equalsIgnoreCase("BIT0")) || (cheatEntered.equalsIgnoreCase("BITDESK")))
                forceBitDepth = -1;
        }

        if (btnId >= 0) genericClick();
        switch (btnId) {
            case 1:
                // The download request is made only when music goes from off to on and the static
                // flag is still unset.
                if ((!music) && (desiredMusic) && (!onceOnlyMusicDownload)) {
                    onceOnlyMusicDownload = true;
                    parseDlmgrFile(128, false);
                }
                // The globals are assigned here before the resolution and fullscreen checks. Those
                // checks compare against the live values, so an unchanged setting is never
                // reapplied.
                difficulty = desiredDifficulty;
                detailLevel = desiredDetail;
                music = desiredMusic;
                soundFX = desiredSfx;
                if (desiredResolution != resolution)
                    setResolution(desiredResolution);
                if (desiredFullscreen != fullScreen) {
                    toggleFullScreen();
                }
                // The ADPCM sync and the save both come after all the assignments above. Only then
                // does the menu return to the main screen.
                syncAdpcmSetting();
                saveOpts.save();
                load("main",0);
                break;
            case 2: load("main",0); break;
            case 3:
            case 4:
                // Button 3 maps to detail 1 and button 4 to detail 0.
                desiredDetail = (btnId == 3) ? 1 : 0;
                updateLabels = true;
                break;
            case 5: // Full
            case 6: // Wind
                desiredFullscreen = (btnId == 5);
                updateLabels = true;
                break;
            case 7: // Low
            case 8: // Med
            case 9: // Hi
                // Buttons 7, 8 and 9 map to resolutions 0, 1 and 2 by subtracting the first
                // button's index.
                desiredResolution = (btnId-7);
                updateLabels = true;
                break;
            case 10: // Fx2 ON
            case 11: // Fx2 OFF
                desiredSfx = (btnId == 10);
                // When noAudioEver is set, the desired setting stays off no matter which button
                // was pressed. The same rule applies to music below.
                if (noAudioEver)
                    desiredSfx = false;
                updateLabels = true;
                break;

            case 12: // Mus2 ON
            case 13: // Mus2 OFF
                desiredMusic = (btnId == 12);
                if (noAudioEver)
                    desiredMusic = false;
                updateLabels = true;
                break;

            default:
                if (btn != null)
                    if (btn.str != null)
                        jumpURL(btn.str);
                break;
        }

        if (updateLabels) {
            updateLabels = false;
            // Every pair is recomputed from scratch, so exactly one button of each pair shows as
            // checked.
            check(3,desiredDetail == 1);
            check(4,desiredDetail == 0);
            check(5,desiredFullscreen);
            check(6,!desiredFullscreen);
            check(7,desiredResolution == 0);
            check(8,desiredResolution == 1);
            check(9,desiredResolution == 2);
            check(10,desiredSfx);
            check(11,!desiredSfx);
            check(12,desiredMusic);
            check(13,!desiredMusic);
        }

        if (keyPressed == 70)
            keyPressed = 0;
    }
    //-------------------------------------------------------------------------------------------
}
