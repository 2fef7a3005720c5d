/*
 * Plays a scripted 2D cut-scene. setup() requests a .wdat script, and each update() first runs
 * handleLoadComplete(). Once the file is loaded, that method passes each non-comment line to the
 * evaluator and then waits for every queued texture and sound. When all are loaded it builds a
 * bitmap and managed drop per element slot and starts the timeline; the next call frees the source
 * textures. From then on update() advances the clock, fires sound triggers, lets clicks jump to
 * stop points, and interpolates each element's keyframes into drop position, size and opacity,
 * returning true after the timeout.
 */
package Game;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTFont;
import wildtangent.webdriver.WTObject;

public final class NI2d extends GameObject
{
    /**
     * Move styles chosen per keyframe and read by interpolate() for the segment that starts at
     * that keyframe.
     */
    final int MOVESTYLE_LINE    = 0;
    final int MOVESTYLE_FIRST   = 1;
    final int MOVESTYLE_ROUND   = 2;
    final int MOVESTYLE_CURVE   = 3;

    /**
     * Keyframe capacity of each element's time array.
     */
    final int MAX_TIMES  = 32;
    final int MAX_ELEMS  = 128;
    Elem  [] elem = new Elem [MAX_ELEMS];

    /**
     * Capacity of info, the shared list of stop points and sound triggers; infos counts the used
     * entries.
     */
    final int MAX_INFOS = 16;
    int infos = 0;
    Info  [] info = new Info [MAX_INFOS];
    WTDrop       dropBG    = null;
    WTBitmap     bmpBG     = null;
    WTDrop       dropStatus = null;
    WTBitmap     bmpStatus = null;
    WTFont       fontStatus = null;

    /**
     * Source textures indexed by Elem.srcBmp; destroyed and set to null after the element bitmaps
     * are built.
     */
    WTBitmap [] bmpPieces = new WTBitmap[32];
    /**
     * Clips indexed by Info.sfxSlot.
     */
    WTAudioClip [] snds = new WTAudioClip[32];
    WTFile       scriptFile = null;

    boolean timerStarted = false;
    boolean scriptParsed = false;
    boolean showTimer    = false;  // Set via external script.
    boolean isClickable  = true;   // Set via external script.
    /**
     * Total seconds passed to update(), counting loading time; drives the Loading message.
     */
    float   loadingTimer = 0;

    /**
     * Playback position in seconds, advanced by deltaTime times timeScaler.
     */
    float   timerVal     = 0;
    float   timeScaler   = 1;
    float   timeOutSecs  = 10;     // Set via external script.
    /**
     * Multiplier on each element's source x and y when positioning; with the default 0 only
     * keyframe offsets place elements.
     */
    int     srcFactor    = 0;
    /**
     * Timeline time of the last click input, used for the 0.4 s click gap.
     */
    float   lastClickTime = 0;

    /**
     * Deep-copies the keyframes of fromSlot into the current element, shifting each offset by
     * (offX, offY), and merges its 3D flags. A negative fromSlot counts back from the current
     * element, so -1 means the slot before it. Because new Time objects are made, a later
     * moveSlot() on either element does not move the other.
     */
    public void copyTimes (int fromSlot, int offX, int offY)
    {
        if (fromSlot < 0)
            fromSlot = currentElem + fromSlot;

        Elem e = elem[fromSlot];
        Elem d = elem[currentElem];
        // Replaces the destination's keyframe count; any extra entries from earlier addTime()
        // calls stay in the array but are no longer read.
        d.times = e.times;
        for (int t = 0; t < e.times; t++)
        {
            Time oldT = e.time[t];
            Time newT = new Time ();
            newT.time   = oldT.time;
            newT.alpha  = oldT.alpha;
            newT.offX   = oldT.offX + offX;
            newT.offY   = oldT.offY + offY;
            newT.scaleX = oldT.scaleX;
            newT.scaleY = oldT.scaleY;
            newT.moveStyle = oldT.moveStyle;
            d.time[t] = newT;
        }
        d.always3d |= e.always3d;
        d.ever3d   |= e.ever3d;
    }

    public void dfltMusic ()
    {
        media.playMusic("ni", 1.0f);
    }

    public void playMusic (String name)
    {
        media.playMusic(name, 1.0f);
    }

    /** Interpolates between two values according to the given move style. */
    private float interpolate (float v0, float v1, float fTime, int style)
    {
        float  v = v0;

        if (v1 != v0)
        {
            // MOVESTYLE_FIRST and any other style match no case, so v stays v0 and the segment
            // holds its starting value until the next keyframe.
            switch (style)
            {
                case MOVESTYLE_LINE:
                {
                    // A direct point-to-point line between motions.
                    v = v0 + (v1 - v0) * fTime;

                } break;

                case MOVESTYLE_ROUND:
                {
                    // A single step at the halfway point.
                    v   = fTime > 0.5f ? v1 : v0;
                } break;

                // 1.570795 is about pi/2, so fTime 1 reaches v1; at fTime 0.5 with v0 0 and v1 100
                // the result is about 70.7.
                case MOVESTYLE_CURVE:
                {
                    // Eases out along a quarter sine wave.
                    v = v0 + (v1 - v0) * (float)Math.sin (fTime * 1.570795f);
                } break;
            }
        }

        return  v;
    }

    /**
     * Resets the clock and requests textures/ni/<lower-cased baseName>.wdat under media_prefix.
     * Clearing timerStarted keeps update() from playing until handleLoadComplete() has parsed the
     * new script and its resources have loaded.
     */
    public void setup (String baseName)
    {
        timerStarted = false;
        timerVal = 0;
        rt.gc();
        String  scriptFilename = media_prefix + "textures/ni/" + baseName.toLowerCase () + ".wdat";
        scriptFile = wt.readFile(scriptFilename, 2);
    }

    /**
     * Builds the fixed scene parts: a 64x64 black bitmap stretched over the whole screen as
     * background, and a 128x128 status bitmap for text. Any exception goes to out() and leaves the
     * remaining fields null.
     */
    public NI2d ()
    {
        try
        {
            bmpBG     = wt.createBlankBitmap (64, 64);
            bmpBG.setColor (0, 0, 0);  // Black
            dropBG    = view.addDrop (bmpBG, true);  // Do manage.
            dropBG.setPosition (0, 0);
            dropBG.setSize (wt.getWidth(), wt.getHeight());
            dropBG.setVisible (true);
            dropBG.make3d     (true);
            // Recorded so update() can resize the background when the screen width changes.
            oldWidth = wt.getWidth();

            fontStatus = wt.createFont (0);
            fontStatus.setTextHeight (10);
            fontStatus.setTextColor (255, 255, 255);
            // The text background equals the status colour key, so only the glyphs show.
            fontStatus.setTextBkColor (255, 0, 255);

            bmpStatus = wt.createBlankBitmap (128, 128);
            bmpStatus.setColorKey (255, 0, 255);
            bmpStatus.setColor (255, 0, 255);
            dropStatus = view.addDrop (bmpStatus, true);
            dropStatus.make3d ();
        }
        catch (Exception e)
        {
            out (e);
        }
    }

    public void handleLoadComplete()
    {
        // After more than 2 seconds without the timeline started, shows Loading with 0 to 5 dots.
        // The count is round(loadingTimer*2) mod 6, so it changes every half second; 3.7 s gives 7
        // mod 6 = 1 dot.
        if (!timerStarted && loadingTimer > 2)
        {
            String  st = "Loading";
            int     cycle = (Math.round (loadingTimer * 2)) % 6;
            for (int c = 0; c < cycle; c++)
            {
                st += '.';
            }
            setStatus (st);
        }

        try
        {
            // The whole script runs in one call once the file is loaded, and closing and nulling
            // scriptFile stops it being parsed again. Until then the method returns before any
            // texture or sound check.
            if (scriptFile != null)
            {
                if (!((WTObject)scriptFile).isLoaded())
                    return;

                int lineCount = 0;
                try
                {
                    while (!scriptFile.eof())
                    {
                        String  line = scriptFile.readLine().trim();
                        lineCount++;
                        if (line == null || line.length() < 1 || line.charAt(0) == '#' || line.startsWith ("//"))  // Comment.
                            continue;
                        evaluator.evalString (line, null);
                    }
                }
                catch (Exception e)
                {
                    // An exception stops reading the rest of the script, but the file is still
                    // closed below.
                    out (e);
                }
                scriptFile.close ();
                scriptFile = null;
            }

            // This is reached only on calls after the build step below has run, because that step
            // sets timerStarted without returning early. Nulling bmpPieces makes every later call
            // stop at the check above.
            if (timerStarted)
            {
                // The source bitmaps are no longer needed once the pieces are copied.
                if (bmpPieces == null)
                    return;

                for (int i = 0; i < bmpPieces.length; i++)
                {
                    if (bmpPieces[i] != null)
                        bmpPieces[i].destroy();
                    bmpPieces[i] = null;
                }

                bmpPieces = null;
                return;
            }

            // Returns and retries on the next update while any queued texture or sound is still
            // loading; empty slots are ignored.
            for (int i = 0; i < bmpPieces.length; i++)
                if (bmpPieces[i] != null && !((WTObject)bmpPieces[i]).isLoaded())
                    return;

            for (int i = 0; i < snds.length; i++)
                if (snds[i] != null && !((WTObject)snds[i]).isLoaded())
                    return;

            // Mark when we finished loading, so that we can play the animation
            // for the correct duration.
            timerStarted = true;
            timerVal = 0;
            // Clears the status bitmap, removing the Loading text.
            setStatus (null);

            // Each element gets its own bitmap and drop.
            for (int e = 0; e < elem.length; e++)
            {
                Elem  ce = elem[e];
                if (ce == null)  continue;

                // Create or copy the bitmap.
                if (ce.ever3d)
                {
                    // 3D drops get a square power-of-two bitmap.
                    int dim0 = nextPowerOf2 (ce.w);
                    int dim1 = nextPowerOf2 (ce.h);
                    // Example: a 50x20 element gives 64 and 32, so it gets a 64x64 bitmap.
                    int dim = (dim0 > dim1) ? dim0 : dim1;
                    ce.bmpw = dim;
                    ce.bmph = dim;
                    ce.bmp = wt.createBlankBitmap (ce.bmpw, ce.bmph);
                }
                else
                {
                    ce.bmpw = ce.w;
                    ce.bmph = ce.h;
                    ce.bmp = wt.createBlankBitmap (ce.w, ce.h);
                }

                // Horizontal padding share from the justify column: 1, 4 and 7 give 0 (left), 2, 5
                // and 8 give half, 3, 6 and 9 give all of it (right). For a 50-wide piece in 64
                // with justify 5, destX is 14*1/2 = 7.
                int  destX = (ce.bmpw - ce.w) * ((ce.justify - 1) % 3)    / 2;
                // Vertical share from the row: 1 to 3 give 2/2 (bottom), 4 to 6 half, 7 to 9 none
                // (top). For a 20-high piece in 64 with justify 5, destY is 44*1/2 = 22.
                int  destY = (ce.bmph - ce.h) * (2 - (ce.justify - 1) / 3) / 2;
                ce.bmp.setColor (255, 0, 255);
                ce.bmp.setColorKey (255, 0, 255);
                // Copies the w x h region at (x, y) of texture srcBmp into the bitmap; the magenta
                // fill around it stays transparent.
                ce.bmp.copyRect (bmpPieces[ce.srcBmp], 0, ce.x, ce.y, ce.w, ce.h, destX, destY, ce.w, ce.h);

                ce.drop = view.addDrop (ce.bmp, true);  // Do manage.
                // 3D, opacity and position will be done by update().
                ce.drop.setVisible (false);
                // Applies the cached states, both false from setupSlot(), so update() only calls
                // the drop again when a state changes.
                ce.drop.setFiltering (ce.lastFiltering);
                ce.drop.make3d (ce.last3d);
            }

            rt.gc ();
        }
        catch (Exception e)
        {
            out (e);
        }
    }

    public void setTimeOutSecs (float secs)
    {
        timeOutSecs = secs;
    }

    /**
     * Removes and detaches each element drop before destroying its bitmap, then releases the
     * background, status drop and remaining source textures. After this elem is null, so update()
     * returns false at once. Elements that never got a drop are skipped in the loop but go with
     * the array.
     */
    public void destroy ()
    {
        try
        {
            if (elem != null)
            {
                for (int i = 0; i < elem.length; i++)
                {
                    Elem ce = elem [i];
                    if (ce == null)  continue;
                    if (ce.drop == null)  continue;
                    view.removeDrop (ce.drop);
                    ce.drop.detach();
                    ce.drop = null;
                    ce.bmp .destroy();
                    ce.bmp  = null;
                    ce.time = null;  // Just a table.
                    ce = null;
                    elem[i] = null;
                }
                elem = null;
            }
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                    info[i] = null;
                info = null;
            }

            if (scriptFile != null)
            {
                scriptFile.close ();
                scriptFile = null;
            }
            if (dropBG != null)
            {
                view.removeDrop (dropBG);
                dropBG.detach();
                dropBG = null;
            }
            if (bmpBG != null)
            {
                bmpBG.destroy();
                bmpBG = null;
            }
            if (dropStatus != null)
            {
                view.removeDrop (dropStatus);
                dropStatus.detach();
                dropStatus = null;
            }
            if (bmpStatus != null)
            {
                bmpStatus.destroy();
                bmpStatus = null;
            }
            fontStatus = null;

            if (bmpPieces != null)
            {
                for (int i = 0; i < bmpPieces.length; i++)
                {
                    if (bmpPieces[i] != null)
                        bmpPieces[i].destroy ();
                    bmpPieces[i] = null;
                }
                bmpPieces = null;
            }
            if (snds != null)
            {
                for (int i = 0; i < snds.length; i++)
                    snds[i] = null;
                snds = null;
            }
            rt.gc();
        }
        catch (Exception e)
        {
            out (e);
        }
    }

    /**
     * Rounds up to a power of two from 16 to 1024: 16 or less gives 16, 100 gives 128, 300 gives
     * 512, and anything above 512 gives 1024.
     */
    private static int nextPowerOf2 (int in)
    {
        if (in > 512)  return 1024;
        if (in > 256)  return 512;
        if (in > 128)  return 256;
        if (in >  64)  return 128;
        if (in >  32)  return 64;
        if (in >  16)  return 32;
        return 16;
    }

    /**
     * Defines elemSlot as the sub-rectangle (x0,y0)-(x1,y1) of another slot's source region,
     * reusing its texture, justify and always3d, then copies its keyframes shifted by (x0,y0). A
     * negative srcElemSlot counts back from elemSlot, and y1 of 0 means full height. Example:
     * copySlot(5, -1, 10, 0, 30, 0) with slot 4 at (100,40), height 60, makes a 20x60 piece at
     * (110,40).
     */
    public void copySlot (int elemSlot, int srcElemSlot, int x0, int y0, int x1, int y1)
    {
        if (srcElemSlot < 0)
            srcElemSlot = elemSlot + srcElemSlot;

        Elem s = elem[srcElemSlot];
        if (y1 == 0)
            y1 = s.h;
        // setupSlot() must come first: it makes elemSlot current, and copyTimes() writes into the
        // current element.
        setupSlot (elemSlot, s.x + x0, s.y + y0, x1 - x0, y1 - y0, s.srcBmp, s.justify, s.always3d ? 1 : 0);
        copyTimes (srcElemSlot, x0, y0);
    }

    /**
     * Returns false while loading and during playback, and true once timerVal has passed
     * timeOutSecs; a nonzero inStates or playClick counts as a click.
     */
    public boolean update (float deltaTime, int inStates, boolean playClick)
    {
        if (elem == null)
            return  false;

        loadingTimer += deltaTime;

        handleLoadComplete ();
        if (!timerStarted)
            return  false;
        // The check runs before advancing, so the frame that first crosses timeOutSecs is still
        // drawn and true comes on the following call.
        if (timerVal > timeOutSecs)
            return  true;

        float   oldTimerVal = timerVal;
        // A negative timeScaler runs the timeline backwards, stopping at 0.
        timerVal += deltaTime * timeScaler;
        if (timerVal < 0)
            timerVal = 0;

        try
            {
            int    screenWidth  = wt.getWidth();
            int    screenHeight = wt.getHeight();

            // Screen geometry may have changed since the last update.
            if (screenWidth != oldWidth)
            {
                dropBG.setSize (screenWidth, screenHeight);
                oldWidth = screenWidth;
            }

            // The scene is laid out for 640x480, centred on the screen.
            int    x0 = (screenWidth  - 640) / 2;
            int    y0 = (screenHeight - 480) / 2;

            // emitTime becomes the earliest stop point more than 1 second ahead, or timeOutSecs if
            // none. At 2.0 s with stops at 2.5, 5 and 8, 2.5 is too close and 5 is chosen.
            float  emitTime = timeOutSecs;
            for (int n = 0; n < infos; n++)
            {
                float  infoTime = info[n].time;
                // Fires only when the clock crosses the trigger time going forward between frames,
                // so nothing fires while running backwards. Triggers skipped over by a click jump
                // never fire, because the next frame starts from the jumped time.
                if (timerVal >= infoTime && oldTimerVal < infoTime)
                {
                    if (info[n].sfxSlot >= 0)
                    {
                        WTAudioClip  snd = snds[info[n].sfxSlot];
                        // Plays only with sound effects on and the clip fully loaded; otherwise
                        // that crossing passes silently.
                        if (snd != null && soundFX && ((WTObject)snd).isLoadedWithChildren())
                        {
                            snd.start ();
                        }
                    }
                }
                if (info[n].isStopPoint && infoTime > timerVal + 1.0f && infoTime < emitTime)
                    emitTime = infoTime;
            }
            // A click more than 0.4 timeline seconds after the last one jumps to emitTime, unless
            // makeUnclickable() was called.
            if ((inStates != 0 || playClick) &&
                timerVal > lastClickTime + 0.4 && isClickable)
            {
                // Skip ahead to the next stop point, or to the end.
                timerVal = emitTime;
            }
            // A click while playing backwards also restores normal forward speed.
            if (playClick && timeScaler < 0)
            {
                timeScaler = 1.0f;
            }
            // Every click resets lastClickTime, even an ignored one, so input held across frames
            // is ignored until 0.4 s passes without any.
            if (inStates != 0 || playClick)
            {
                lastClickTime = timerVal;
            }

            if (showTimer)
            {
                setStatus ("Time: " + timerVal);
            }

            for (int e = 0; e < elem.length; e++)
            {
                Elem ce = elem[e];
                if (ce == null || ce.drop == null)  continue;
                // Positions are relative to the top-left of the centred 640x480 area, which is
                // negative when the screen is smaller.
                int  posX = x0 + ce.x * srcFactor;
                int  posY = y0 + ce.y * srcFactor;

                // Visits each keyframe pair (t, t+1) and runs at least once with t 0, so a single
                // keyframe is still shown.
                for (int t = 0; t < ce.times - 1 || t == 0; t++)
                {
                Time base = ce.time[t];
                Time next = ce.times > 1 ? ce.time[t + 1] : base;
                // A segment applies when the clock is inside it, before the first keyframe (held
                // at the start), after the last keyframe (held at the end), or when there is only
                // one keyframe.
                if ((timerVal >= base.time && timerVal < next.time) ||
                    (t == 0 && timerVal < base.time) ||
                    ((t == ce.times - 2) && (timerVal > next.time)) ||
                    ce.times == 1)
                {
                    // Positions:
                    float  baseT = timerVal - base.time;
                    float  full = next.time - base.time;
                    // A zero-length segment gives 0 instead of dividing by zero.
                    float  fTime = full != 0 ? baseT / full : 0;

                    // Clamp to the current segment.
                    if (fTime < 0)  fTime = 0;
                    if (fTime > 1)  fTime = 1;

                    // All five channels use the move style of the segment's starting keyframe.
                    float  deltaX   = interpolate (base.offX  , next.offX  , fTime, base.moveStyle);
                    float  deltaY   = interpolate (base.offY  , next.offY  , fTime, base.moveStyle);
                    float  alpha    = interpolate (base.alpha , next.alpha , fTime, base.moveStyle);
                    float  sizeX    = interpolate (base.scaleX, next.scaleX, fTime, base.moveStyle);
                    float  sizeY    = interpolate (base.scaleY, next.scaleY, fTime, base.moveStyle);

                    int  x  = Math.round (posX + deltaX);
                    int  y  = Math.round (posY + deltaY);

                    // Scaled size of the element's bitmap:
                    int  w  =         Math.round (ce.bmpw * sizeX );
                    // Scales the padded bitmap size, so scale 1 keeps bmpw x bmph exactly.
                    int  h  =         Math.round (ce.bmph * sizeY );

                    // alpha 1.0 gives 256, clamped to 255; 0.5 gives 128.
                    int op  =         Math.round (alpha * 256);
                    if (op <   0)  op =   0;  // Clamp to the valid opacity range.
                    if (op > 255)  op = 255;

                    boolean    filter = (w != ce.bmpw || h != ce.bmph);
                    // Partial opacity or any scaling needs a 3D drop, which is why addTime() marks
                    // such elements ever3d. Filtering and 3D are only sent to the drop when they
                    // differ from the cached state.
                    boolean    use3d = ce.always3d || (op > 0 && op < 255) || filter;

                    // For the given slot, apply the transformation to the drop:
                    if (filter != ce.lastFiltering)
                        ce.drop.setFiltering (filter);
                    ce.lastFiltering = filter;

                    if (use3d != ce.last3d)
                        ce.drop.make3d (use3d);
                    ce.last3d = use3d;

                    ce.drop.setPosition (x, y);
                    ce.drop.setOpacity  (op);
                    // A fully transparent element is hidden rather than drawn at opacity 0.
                    ce.drop.setVisible  (op > 0);
                    ce.drop.setSize (w, h);
                }
                }
            }

            return  false;
        }
        catch (Exception e)
        {
            out (e);
        }

        return false;
    }

    public boolean canEnd ()
    {
        return true;
    }

    /**
     * Queues a clip in snds[slot], 0 to 31, for addSfxTrigger() to reference; loading waits for
     * it.
     */
    public void loadSound (int slot, String soundName, int volume)
    {
        snds[slot] = wt.createAudioClip (media.getAudioString (soundName), 2);
        snds[slot].setVolume (volume);
    }

    /**
     * A click jump stops here instead of running to the end; see emitTime in update().
     */
    public void addStopPoint (double time)
    {
        addInfo (time, true, -1);
    }

    /**
     * Clicks then never jump, though a click still restores forward playback.
     */
    public void makeUnclickable ()
    {
        isClickable = false;
    }

    /**
     * Plays snds[sfxSlot] when the clock passes time going forward.
     */
    public void addSfxTrigger (double time, int sfxSlot)
    {
        addInfo (time, false, sfxSlot);
    }

    /**
     * Refills the bitmap with its transparent magenta before drawing, so each call replaces the
     * previous text and null clears it.
     */
    public void setStatus (String status)
    {
        bmpStatus.setColor (255, 0, 255);
        if (status != null)
            fontStatus.drawText (bmpStatus, 2, 2, status);
        bmpStatus.setColorKey (255, 0, 255);
    }

    /**
     * Shifts every keyframe offset of elemSlot, which need not be the current element.
     */
    public void moveSlot (int elemSlot, int xAdd, int yAdd)
    {
        Elem e = elem[elemSlot];
        for (int t = 0; t < e.times; t++)
        {
            Time cT = e.time[t];
            cT.offX += xAdd;
            cT.offY += yAdd;
        }
    }

    /**
     * Appends a keyframe to the element from the last setupSlot(); up to 32 fit, and a 33rd throws
     * ArrayIndexOutOfBoundsException. update() matches segments in array order and assumes
     * ascending times.
     */
    public void addTime (double time, double fadeVal, double offX, double offY, double sizeX, double sizeY, int moveStyle)
    {
        Time newT = new Time();
        // With no earlier keyframe prevT is the new one, so -1 yields the defaults: alpha 0,
        // offsets 0, scale 1, style 0 (MOVESTYLE_LINE).
        Time prevT = elem[currentElem].times > 0 ? elem[currentElem].time[elem[currentElem].times - 1] : newT;

        // -1 keeps the previous value.
        if (fadeVal == -1) fadeVal = prevT.alpha;
        if (offX    == -1) offX    = prevT.offX;
        if (offY    == -1) offY    = prevT.offY;
        if (sizeX   == -1) sizeX   = prevT.scaleX;
        if (sizeY   == -1) sizeY   = prevT.scaleY;
        if (moveStyle == -1) moveStyle = prevT.moveStyle;

        newT.time     = (float)time;
        newT.alpha    = (float)fadeVal;
        newT.offX     = (float)offX;
        newT.offY     = (float)offY;
        newT.scaleX   = (float)sizeX;
        newT.scaleY   = (float)sizeY;
        newT.moveStyle = moveStyle;
        // Any fade below 1 or any scaling marks the element ever3d, so loading gives it a square
        // power-of-two bitmap.
        if (fadeVal >=  0 && fadeVal < 1)
            elem[currentElem].ever3d = true;
        if (sizeX != 1 || sizeY != 1)
            elem[currentElem].ever3d = true;
        elem[currentElem].time[elem[currentElem].times++] = newT;
    }

    /** Change the speed of playback of the animation.  Negative values
        play backwards from the current position. */
    public void setTimeScaler (float newTS)
    {
        timeScaler = newTS;
    }

    /**
     * This form passes scale 1, so it resets earlier scaling instead of keeping it.
     */
    public void addTime (double time, double fadeVal, double offX, double offY, int moveStyle)
    {
        addTime (time, fadeVal, offX, offY, 1, 1, moveStyle);
    }

    /**
     * Queues source texture textureSlot, 0 to 31, which setupSlot() refers to as srcBmp; loading
     * waits for every queued one.
     */
    public void loadResources (int textureSlot, String textureName)
    {
        bmpPieces[textureSlot] = wt.createBitmap (media.getTextureString(textureName), 2);
        bmpPieces[textureSlot].setColorKey (255, 0, 255);  // Magenta is transparent.
    }

    /**
     * Keeps offsets, scale and style from the previous keyframe and sets only the fade.
     */
    public void addTime (double time, double fadeVal)
    {
        addTime (time, fadeVal, -1, -1, -1, -1, -1);  // The last element is the motion alg. type.
    }

    /**
     * Repeats the previous keyframe's values, so nothing changes between the two times.
     */
    public void addTime (double time)
    {
        addTime (time, -1, -1, -1, -1, -1, -1);
    }

    public void setSrcFactor (int valIn)
    {
        srcFactor = valIn;
    }

    /**
     * Appends in call order, up to 16 entries; a 17th throws ArrayIndexOutOfBoundsException.
     * update() scans all entries, so order does not matter.
     */
    public void addInfo (double time, boolean isStopPoint, int sfxSlot)
    {
        Info i = new Info();
        i.time = (float)time;
        i.isStopPoint = isStopPoint;
        i.sfxSlot = sfxSlot;
        info[infos++] = i;
    }

    /**
     * Replaces whatever was in slot with a new element and makes it the target of later addTime()
     * and copyTimes() calls. x, y, w and h select a region of bmpPieces[srcBmp]; a nonzero
     * isAntialiased forces 3D on every frame.
     */
    public void setupSlot (int slot, int x, int y, int w, int h, int srcBmp, int justify, int isAntialiased)
    {
        Elem e = new Elem();
        e.x = x;
        e.y = y;
        e.w = w;
        e.h = h;
        e.srcBmp = srcBmp;
        e.always3d = isAntialiased != 0;

        // 1 to 9, laid out like a numeric keypad: 1-3 bottom row, 7-9 top row,
        // left to right within a row.
        e.justify = justify;

        // ever3d starts equal to always3d, and later keyframes can only set it.
        e.ever3d = e.always3d;
        e.last3d = false;
        e.lastFiltering = false;

        elem[slot] = e;

        currentElem = slot;
    }

    /**
     * Target slot of addTime() and copyTimes(), set by setupSlot().
     */
    private int   currentElem;
    /**
     * Screen width when the background was last sized.
     */
    private int   oldWidth;

    /**
     * One animated piece: a source region, its own bitmap and drop, and up to MAX_TIMES keyframes.
     */
    class Elem
    {
        int       x, y, w, h;
        /**
         * Bitmap size, padded to a square power of two when ever3d.
         */
        int       bmpw, bmph;
        int       srcBmp;
        int       justify;  // See setupSlot().
        /**
         * always3d forces a 3D drop each frame; ever3d means some frame may need one.
         */
        boolean   always3d, ever3d;
        boolean   lastFiltering, last3d;  // Last state set on the drop.
        WTDrop      drop;
        WTBitmap    bmp;
        /**
         * Number of used entries in time.
         */
        int       times;
        Time      time[] = new Time [MAX_TIMES];
    }

    /**
     * One keyframe; scale defaults to 1 while other fields default to 0.
     */
    class Time
    {
        float  time;
        float  alpha;
        float  offX, offY;
        float  scaleX = 1, scaleY = 1;
        int    moveStyle;
    }

    /**
     * One timeline event: a stop point for click jumps, a sound trigger, or both.
     */
    class Info
    {
        float  time;
        boolean  isStopPoint;
        int      sfxSlot;      // -1 if none.
    }

}
