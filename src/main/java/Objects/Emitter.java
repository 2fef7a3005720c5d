/*
 * Runs a fixed-size pool of textured billboard particles and drives it from a per-frame render
 * event. init creates the container group, and postCreate sizes the per-particle parallel arrays
 * and derives the sprite-sheet animation constants from frameSize, bmpSize and animLength; init
 * must run before postCreate finds any particle groups to remove. updateVisibility registers the
 * emitter on the render event list, and handleRenderEvent then spawns new particles, ages and
 * moves the live ones, and takes the emitter off the list once it is idle. Configuration
 * round-trips through a Hashtable in getCurrentState and setCurrentState.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Utils.Geom.cVector;

import java.util.Hashtable;
import java.util.Random;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTSurfaceShader;

/**
 * Particle slot n is shared across ppx..pframe, active and groups[n]; a slot keeps its WTGroup
 * after death and is reused by the next spawn.
 */
public final class Emitter extends BaseEditorObject implements IRenderEvent
{
    public String[] getEvents()
    {
        return (new String[]{"onMove"});
    }

    /**
     * NO_TIMESTEP keeps the delta passed to handleRenderEvent; GAME_TIMESTEP replaces it with
     * game.gameTimeStep; ENEMY_TIMESTEP does the same but skips the whole frame while
     * game.enemyTimeStep is 0.
     */
    static final int NO_TIMESTEP=0;
    static final int GAME_TIMESTEP=1;
    static final int ENEMY_TIMESTEP=2;
    public static boolean allShutdown=false;
    public boolean enabled=true;
    public boolean showbox=true;
    public boolean attached=false;
    public int timeStep=GAME_TIMESTEP;
    public cVector particlePositionVar=new cVector(1,1,1); // size of volume the emitter is rendered in
    protected cVector particlePositionVar2=new cVector((float)0.5,(float).5,(float).5); // half of the above
    public cVector particleAcceleration=new cVector(0,-10,0); // particle everyday taylor series squared X
    public cVector particleVelocity=new cVector(0,10,0); // particle everyday taylor series X
    public cVector particleVelocityVar=new cVector(1,4,1); // particle taylor series variation +- x,y,z
    protected cVector particleVelocityVar2=new cVector(1,4,1); // half of the above
    public float particleInitialScale=1; // starting scale
    public float particleFinalScale=2; // scale at death
    public int particleInitialOpacity=255; // starting opacity
    public int particleFinalOpacity=0; // opacity at death
    /**
     * Values of zero or below mean off; a positive value counts down by delta only on emitting
     * frames, and at zero the emitter hides itself.
     */
    protected float particleVisibleTimer=-1;
    /**
     * Particles per second; fractional amounts carry over between frames in allocated.
     */
    public float particleEmitRate=10;
    public float particleLifeMin=.5f; // minimum life for a particle in seconds
    public float particleLifeMax=1.5f; // maximum life
    public int frameSize=32; // size of image to use from texture (eg. cropped square of n pixels)
    public int bmpSize=32; // size of texture
    public float animLength= 1.0f; // time for one "animation" to play
    public String baseTexture=""; // texture to use
    public String alphaTexture=""; // alpha texture to use
    /**
     * Passed unchanged to the shader as its frame buffer operation.
     */
    public int blendMode=1;
    public int maxParticles=100; // size limit for maximum particles
    public float particleWidth=1;
    public float particleHeight=1;
    /**
     * When true, each particle group gets a random bitmap orientation in [0,360) when it is
     * created or re-attached in updateTextureSize.
     */
    private boolean randomRotate=true;
    /**
     * When false, every random multiplier becomes 1, so spawn offset and velocity sit at the +half
     * edge of their variation rather than being spread around the centre.
     */
    private boolean positionVar=true;
    /**
     * Sprite-sheet grid derived in postCreate: frames per row and column, frame pixel size, and
     * total frame count.
     */
    protected int xframes;
    protected int yframes;
    protected int xdim;
    protected int ydim;
    protected int curr_frame;
    protected int frame_count;
    /**
     * Texture-coordinate width and height of one frame, e.g. 32/128 = 0.25.
     */
    protected float tx;
    protected float ty;
    protected float curr_rate;
    /**
     * Animation frames advanced per second of particle age.
     */
    protected float age_mult;
    protected WTGroup group;
    protected WTSurfaceShader shader;
    /**
     * Created on first use of each slot; non-null entries always form a prefix because a new group
     * is only made for the lowest inactive slot, so loops may stop at the first null.
     */
    protected WTGroup[] groups;
    protected float[] ppx;
    protected float[] ppy;
    protected float[] ppz;
    protected float[] pvx;
    protected float[] pvy;
    protected float[] pvz;
    /**
     * Current age and total lifetime in seconds for each slot; the particle dies when age reaches
     * lifetime.
     */
    protected float[] page;
    protected float[] pmage;
    /**
     * Last opacity, scale and frame pushed to the group, kept to skip redundant updates.
     */
    protected int[] popacity;
    protected float[] pscale;
    protected int[] pframe;
    protected boolean[] active;
    protected boolean animates;
    protected boolean fades;
    protected boolean scales;
    protected cVector last_position=new cVector();
    /**
     * Fractional spawn count carried between frames.
     */
    protected float allocated;
    protected float one_over_num;
    protected float num;
    /**
     * One generator shared by all emitters, seeded from the clock.
     */
    protected static Random rand=new Random(System.currentTimeMillis());
    /**
     * Set on the hidden-to-visible edge so the next spawn batch uses the current position instead
     * of interpolating from a stale last_position.
     */
    protected boolean first;
    /**
     * Scratch values for one spawn: path position, jittered position and initial velocity.
     */
    protected float sx1;
    protected float sy1;
    protected float sz1;
    protected float sx2;
    protected float sy2;
    protected float sz2;
    protected float sx3;
    protected float sy3;
    protected float sz3;
    protected WTModel box;
    protected WTGroup bgroup;
    /**
     * -1 means not on the render event list; updateVisibility only adds the emitter while this is
     * negative.
     */
    private int render_index=-1;
    public int reqDetail=0;
    private boolean b_det_ok=true;

    /**
     * The stored rate is reduced by detail level, e.g. 30 becomes 10 at detail 0 and 19.5
     * otherwise; the getter returns the reduced value, so feeding it back in reduces it again.
     */
    public void setParticleEmitRate(float value)
    {
        particleEmitRate=value;
        if (GameObject.detailLevel==0)
            particleEmitRate/=3;
        else
            particleEmitRate= particleEmitRate*65/100;
    }

    public float getParticleEmitRate()
    {
        return (particleEmitRate);
    }

    /**
     * Minimum detail level this emitter needs; compared in detailLevelChangeCallback.
     */
    public void setReqDetail(int value)
    {
        reqDetail=value;
    }

    public int getReqDetail()
    {
        return (reqDetail);
    }

    /**
     * Re-attaches the shader to existing groups at the new height before postCreate refreshes
     * derived state.
     */
    public void setParticleHeight(float value)
    {
        particleHeight=value;
        updateTextureSize();
        postCreate();
    }

    public float getParticleHeight()
    {
        return (particleHeight);
    }

    /**
     * Keeps the half-variation vector in step, since spawning subtracts it to centre the random
     * range.
     */
    public void setParticleVelocityVar(cVector value)
    {
        particleVelocityVar.set(value);
        particleVelocityVar2.setScaled(particleVelocityVar,.5f);
    }

    public cVector getParticleVelocityVar()
    {
        return (particleVelocityVar);
    }

    public void setFrameSize(int value)
    {
        frameSize=value;
        postCreate();
    }

    public int getFrameSize()
    {
        return (frameSize);
    }

    public void setVisibleTimer(float value)
    {
        particleVisibleTimer=value;
    }

    /**
     * b_det_ok only gates registration in updateVisibility; handleRenderEvent does not test it.
     */
    public void detailLevelChangeCallback(int level)
    {
        if (level<reqDetail)
            b_det_ok=false;
        else
            b_det_ok=true;
        updateVisibility(0);
    }

    /**
     * Copies configuration onto the clone, then gives it its own shader through updateTexture and
     * sizes its arrays in postCreate; fields not listed keep what super.clone produced. Logs any
     * exception and returns null.
     */
    public Object clone()
    {
        try
        {
            Emitter newp;
            newp=(Emitter)super.clone();
            newp.setPosition(position);
            newp.particlePositionVar.set(particlePositionVar);
            newp.particleAcceleration.set(particleAcceleration);
            newp.particleVelocity.set(particleVelocity);
            newp.particleVelocityVar.set(particleVelocityVar);
            newp.particleInitialScale=particleInitialScale;
            newp.particleFinalScale=particleFinalScale;
            newp.particleInitialOpacity=particleInitialOpacity;
            newp.particleFinalOpacity=particleFinalOpacity;
            newp.particleEmitRate=particleEmitRate;
            newp.particleLifeMin=particleLifeMin;
            newp.particleLifeMax=particleLifeMax;
            newp.frameSize=frameSize;
            newp.bmpSize=bmpSize;
            newp.animLength=animLength;
            newp.baseTexture=baseTexture;
            newp.alphaTexture=alphaTexture;
            newp.blendMode=blendMode;
            newp.maxParticles=maxParticles;
            newp.particleWidth=particleWidth;
            newp.particleHeight=particleHeight;
            newp.attached=attached;
            newp.randomRotate=randomRotate;
            newp.in_view=in_view;
            newp.timeStep=timeStep;
            newp.enabled=enabled;
            newp.updateTexture();
            newp.postCreate();
            return (newp);
        }
        catch (Exception e)
        {
            GameObject.out(e);
        }
        return (null);
    }

    public void setParticleFinalOpacity(int value)
    {
        particleFinalOpacity=value;
    }

    public int getParticleFinalOpacity()
    {
        return (particleFinalOpacity);
    }

    /**
     * Rebuilds derived state and may be called repeatedly; every setter that changes geometry,
     * texture, blend or pool size ends here.
     */
    public int postCreate()
    {
        // Hiding the box drops both box references, so turning showbox back on does not recreate
        // them here.
        if (!showbox && bgroup!=null)
        {
            ((WTContainer)bgroup).detach();
            GameObject.nocollision_group.removeObject(bgroup);
            bgroup=null;
            box=null;
        }
        // A pool size change discards all live particles: old groups are detached and removed up
        // to the first null, and the fresh arrays start all inactive.
        if (ppx==null || ppx.length!=maxParticles)
        {
            if (groups!=null)
            {
                for (int i=0;i<groups.length;i++)
                {
                    if (groups[i]==null)
                        break;
                    ((WTContainer)groups[i]).detach();
                    group.removeObject(groups[i]);
                    groups[i]=null;
                }
            }
            ppx=new float[maxParticles];
            ppy=new float[maxParticles];
            ppz=new float[maxParticles];
            pvx=new float[maxParticles];
            pvy=new float[maxParticles];
            pvz=new float[maxParticles];
            page=new float[maxParticles];
            pmage=new float[maxParticles];
            active=new boolean[maxParticles];
            groups=new WTGroup[maxParticles];
            pframe=new int[maxParticles];
            pscale=new float[maxParticles];
            popacity=new int[maxParticles];
        }
        particlePositionVar2.setScaled(particlePositionVar,.5f);
        particleVelocityVar2.setScaled(particleVelocityVar,.5f);
        // updateTexture may leave shader null when the texture is missing; handleRenderEvent then
        // returns at once.
        if (shader==null)
            updateTexture();
        if (shader!=null && shader.getFrameBufferOperation()!=blendMode)
            shader.setFrameBufferOperation(blendMode);
        // frameSize must be between 1 and bmpSize: zero throws ArithmeticException in the integer
        // division, and a larger frame yields xframes 0. Example: bmpSize 128, frameSize 32 gives
        // tx 0.25, 4 frames per row, 16 frames in all, and with animLength 1 an age_mult of 16
        // frames per second.
        xdim= frameSize;
        ydim= frameSize;
        tx=(float)xdim/bmpSize;
        ty=(float)ydim/bmpSize;
        frame_count=(bmpSize/xdim)*(bmpSize/ydim);
        xframes=bmpSize/frameSize;
        yframes=bmpSize/frameSize;
        age_mult=1.0f/animLength*frame_count;
        // A frame equal to the whole bitmap means a single frame, so animation work is skipped;
        // scale and fade work is likewise skipped when start and end values match.
        animates=frameSize!=bmpSize;
        scales=particleFinalScale!=particleInitialScale;
        fades=particleFinalOpacity!=particleInitialOpacity;
        updateVisibility(100);
        return (0);
    }

    public void setParticleInitialScale(float value)
    {
        particleInitialScale=value;
    }

    public float getParticleInitialScale()
    {
        return (particleInitialScale);
    }

    public void setParticleLifeMin(float value)
    {
        particleLifeMin=value;
    }

    public float getParticleLifeMin()
    {
        return (particleLifeMin);
    }

    public void setParticleWidth(float value)
    {
        particleWidth=value;
        updateTextureSize();
        postCreate();
    }

    public float getParticleWidth()
    {
        return (particleWidth);
    }

    /**
     * Moves the box marker with the emitter and refreshes its quad tree entry.
     */
    public void setPosition(float x,float y,float z)
    {
        super.setPosition(x,y,z);
        if (bgroup!=null)
            ((WTContainer)bgroup).setPosition(x,y,z);
        GameObject.reAddToQuadTree(this);
    }

    public void setPosition(cVector ov)
    {
        setPosition(ov.x,ov.y,ov.z);
    }

    /**
     * The container group has collision mask 0 and hangs under nocollision_group; every particle
     * group is added to it.
     */
    public int init()
    {
        super.init();
        group=GameObject.wt.createGroup();
        ((WTContainer)group).setCollisionMask(0);
        GameObject.nocollision_group.addObject(group);
        GameObject.addToQuadTree(this);
        return (0);
    }

    public String getAlphaTexture()
    {
        return (alphaTexture);
    }

    /**
     * updateTexture builds a new shader and rebinds existing particle groups; if the texture
     * cannot be loaded the old shader stays.
     */
    public void setAlphaTexture(String value)
    {
        alphaTexture=value;
        updateTexture();
        postCreate();
    }

    public String getBaseTexture()
    {
        return (baseTexture);
    }

    public void setBaseTexture(String value)
    {
        baseTexture=value;
        updateTexture();
        postCreate();
    }

    /**
     * postCreate reallocates the pool only if the new size differs from the current array length.
     */
    public void setMaxParticles(int value)
    {
        maxParticles=value;
        postCreate();
    }

    public int getMaxParticles()
    {
        return (maxParticles);
    }


    /**
     * Only ever adds the emitter to the render list; removal happens at the end of
     * handleRenderEvent once nothing is left to draw.
     */
    public void updateVisibility(float delay)
    {
        boolean will_be_visible=in_view && b_det_ok && visible && worldgroup.visible;
        if (will_be_visible && render_index<0)
            GameObject.addToRenderEventList(this);
    }

    public void setParticleVelocity(cVector value)
    {
        particleVelocity.set(value);
    }

    public cVector getParticleVelocity()
    {
        return (particleVelocity);
    }

    /**
     * Called once per frame while registered: spawns particles when enabled and visible, then
     * always advances the live ones so they finish even after the emitter stops.
     */
    public void handleRenderEvent(float delta)
    {
        if (shader==null)
            return;
        if (timeStep==GAME_TIMESTEP)
            delta=GameObject.game.gameTimeStep;
        else if (timeStep==ENEMY_TIMESTEP)
        {
            if (GameObject.game.enemyTimeStep==0)
                return;
            delta=GameObject.game.gameTimeStep;
        }
        boolean is_vis=in_view && visible && worldgroup.visible;
        if (enabled && is_vis)
        {
            // Example: rate 10 and delta 0.016 add 0.16 a frame; after seven frames allocated is
            // 1.12, so one particle spawns and 0.12 carries over. When num is 0, one_over_num is
            // infinite but the loop body never runs.
            float r = particleEmitRate * delta;
            allocated = (allocated + r);
            num = (float) Math.floor(allocated);
            allocated -= (num);
            one_over_num = 1.0f / num;
            for (float i = num; --i >= 0;)
            {
                // spread the new particles along the path moved since the last frame
                float pos = i;
                if (!first)
                {
                    // Fraction i/num runs from (num-1)/num down to 0, so a batch of 4 lands at
                    // 0.75, 0.5, 0.25 and 0 of the path from last_position toward position.
                    sx1 = ((position.x - last_position.x) * pos * one_over_num + last_position.x);
                    sy1 = ((position.y - last_position.y) * pos * one_over_num + last_position.y);
                    sz1 = ((position.z - last_position.z) * pos * one_over_num + last_position.z);
                }
                else
                {
                    sx1 = position.x;
                    sy1 = position.y;
                    sz1 = position.z;
                }
                float mx, my, mz;
                // Each nextFloat is in [0,1), so the offset falls in [-var/2, var/2) on each axis.
                if (positionVar)
                {
                    mx = rand.nextFloat();
                    my = rand.nextFloat();
                    mz = rand.nextFloat();
                }
                else
                    mx = my = mz = 1;

                sx2 = sx1 - particlePositionVar2.x + particlePositionVar.x * mx;
                sy2 = sy1 - particlePositionVar2.y + particlePositionVar.y * my;
                sz2 = sz1 - particlePositionVar2.z + particlePositionVar.z * mz;
                // A second, independent draw for velocity; its mz is reused for lifetime below.
                if (positionVar)
                {
                    mx = rand.nextFloat();
                    my = rand.nextFloat();
                    mz = rand.nextFloat();
                }
                else
                    mx = my = mz = 1;
                sx3 = particleVelocity.x - particleVelocityVar2.x + particleVelocityVar.x * mx;
                sy3 = particleVelocity.y - particleVelocityVar2.y + particleVelocityVar.y * my;
                sz3 = particleVelocity.z - particleVelocityVar2.z + particleVelocityVar.z * mz;

                // Linear scan for the lowest free slot; if the pool is full the remaining spawns
                // of this frame are dropped, since allocated was already reduced.
                int index = -1;
                for (int n = 0; n < maxParticles; n++)
                {
                    if (!active[n])
                    {
                        index = n;
                        break;
                    }
                }
                if (index < 0)
                    break;
                else
                {
                    ppx[index] = sx2;
                    ppy[index] = sy2;
                    ppz[index] = sz2;
                    pvx[index] = sx3;
                    pvy[index] = sy3;
                    pvz[index] = sz3;
                    page[index] = 0;
                    // Lifetime is interpolated with the velocity draw's mz, e.g. life 0.5 to 1.5
                    // with mz 0.3 gives 0.8 s; with positionVar false every particle lives
                    // particleLifeMax.
                    pmage[index] = (particleLifeMax - particleLifeMin) * mz + particleLifeMin;
                    // First use of this slot: create its billboard group, bind the shared shader
                    // and add it under the emitter group.
                    if (groups[index] == null)
                    {
                        groups[index] = GameObject.wt.createGroup();
                        ((WTContainer) groups[index]).setCollisionMask(0);
                        ((WTContainer) groups[index]).attachSurfaceShader(shader, particleWidth, particleHeight, bmpSize / 2, bmpSize / 2);
                        active[index] = false;
                        if (randomRotate)
                            ((WTContainer) groups[index]).setBitmapOrientation(((float) Math.random()) * 360);
                        group.addObject(groups[index]);
                    }
                    // A new particle restarts at frame 0, whose texture rectangle is (0,0) to
                    // (tx,ty).
                    if (animates)
                    {
                        int animframe = 0;
                        int xo = animframe % xframes;
                        int yo = animframe / xframes;
                        float x1 = (float) (xo * xdim) / (float) bmpSize;
                        float y1 = (float) (yo * ydim) / (float) bmpSize;
                        ((WTContainer) groups[index]).setBitmapTextureRect(
                                x1, y1, x1 + tx, y1 + ty);
                        pframe[index] = animframe;
                    }
                    if (scales)
                    {
                        pscale[index] = particleInitialScale;
                        ((WTContainer) groups[index]).setBitmapSize(particleInitialScale * particleWidth, particleInitialScale * particleHeight);
                    }
                    if (fades)
                    {
                        popacity[index] = particleInitialOpacity;
                        ((WTContainer) groups[index]).setBitmapOpacity(particleInitialOpacity);
                    }
                    // Attached emitters draw every particle at the emitter position in the
                    // container's frame; the simulated ppx/ppy/ppz still advance but are not
                    // shown.
                    if (attached)
                        ((WTContainer) groups[index]).setPosition(position.x, position.y, position.z);
                    else
                        ((WTContainer) groups[index]).setPosition(sx2, sy2, sz2);
                    ((WTContainer) groups[index]).setVisible(true);
                    active[index] = true;
                }
            }
            // The visible timer ticks only on frames that emit.
            if (particleVisibleTimer>0)
            {
                particleVisibleTimer -= delta;
                if (particleVisibleTimer <= 0)
                {
                    particleVisibleTimer = -1;
                    visible = false;
                }
            }

            first = false;
        }
        // Walks the created prefix of slots; the count of live particles decides deregistration
        // below.
        int activeCount=0;
        for (int n = 0; n < maxParticles; n++)
        {
            if (groups[n] == null)
                break;
            if (active[n])
            {
                activeCount++;
                float prog;
                page[n] += delta;
                // Expired particles are hidden and freed before integration, so the slot can be
                // reused on the next spawn.
                if (page[n] >= pmage[n])
                {
                    ((WTContainer) groups[n]).setVisible(false);
                    active[n] = false;
                    continue;
                }
                prog = page[n] / pmage[n];
                // Velocity is updated before position, e.g. pvy 10, acceleration -10 and delta 0.1
                // give pvy 9, then ppy grows by 0.9.
                pvx[n] += particleAcceleration.x * delta;
                pvy[n] += particleAcceleration.y * delta;
                pvz[n] += particleAcceleration.z * delta;
                ppx[n] += pvx[n] * delta;
                ppy[n] += pvy[n] * delta;
                ppz[n] += pvz[n] * delta;
                if (attached)
                    ((WTContainer) groups[n]).setPosition(position.x, position.y, position.z);
                else
                    ((WTContainer) groups[n]).setPosition(ppx[n], ppy[n], ppz[n]);
                if (fades)
                {
                    // Linear fade, e.g. 255 to 0 at progress 0.5 gives 127.5, stored as 127;
                    // changes of 4 or less are skipped to save calls.
                    float o = particleInitialOpacity - ((particleInitialOpacity - particleFinalOpacity) * prog);
                    //do we hardly move at all? if so, do not change opacity
                    if (Math.abs(popacity[n] - o) > 4)
                    {
                        int o2 = (int) o;
                        ((WTContainer) groups[n]).setBitmapOpacity(o2);
                        popacity[n] = o2;
                    }
                }
                if (scales)
                {
                    // Linear scale from initial to final; changes of 0.02 or less are skipped.
                    float s = particleInitialScale + ((particleFinalScale - particleInitialScale) * prog);
                    if (Math.abs(s - pscale[n]) > .02f)
                    {
                        ((WTContainer) groups[n]).setBitmapSize(s * particleWidth, s * particleHeight);
                        pscale[n] = s;
                    }
                }
                if (animates)
                {
                    // Frame index from age, e.g. age 0.3 with age_mult 16 gives frame 4, which is
                    // column 0, row 1 on a 4-wide sheet, so y1 is 0.25. Indices past frame_count
                    // keep the last frame shown.
                    int f = (int) ((page[n] * age_mult));
                    if (f != pframe[n] && f < frame_count)
                    {
                        int xo = f % xframes;
                        int yo = f / xframes;
                        float x1 = (float) (xo * xdim) / (float) bmpSize;
                        float y1 = (float) (yo * ydim) / (float) bmpSize;
                        ((WTContainer) groups[n]).setBitmapTextureRect(x1, y1, x1 + tx, y1 + ty);
                        pframe[n] = f;
                    }
                }
            }
        }
        // Updated every frame, emitting or not, so the next batch interpolates only across the
        // last frame's motion.
        last_position.set(position);
        // Leaves the render list only when no new particles are due and every live particle has
        // died.
        if ((!enabled || !is_vis) && activeCount<1)
            GameObject.removeFromRenderEventList(this);
    }

    /**
     * Method names that can be invoked on this object by name.
     */
    public String[] getMethods()
    {
        return (new String[]{"enable","disable","setEnabled"});
    }

    public void set_randomRotate(boolean value)
    {
        randomRotate=value;
    }

    public boolean get_randomRotate()
    {
        return (randomRotate);
    }

    /**
     * Removes only the container group from cont; particles keep their current simulated state.
     */
    public void detachFrom(WTGroup cont) // detach entire emitter from this container
    {
        cont.removeObject(group);
        attached=false;
    }

    public void setParticleFinalScale(float value)
    {
        particleFinalScale=value;
    }

    public float getParticleFinalScale()
    {
        return (particleFinalScale);
    }

    public void setParticleAcceleration(cVector value)
    {
        particleAcceleration.set(value);
    }

    public cVector getParticleAcceleration()
    {
        return (particleAcceleration);
    }

    public Emitter(){}

    /**
     * Builds the emitter from stored values through initObject under type name "Emitter".
     */
    public Emitter(Hashtable initv)
    {
        initObject(initv,"Emitter");
    }


    /**
     * On the hidden-to-visible edge, first makes the next batch spawn at the current position.
     */
    public void setVisible(boolean visible)
    {
        if (visible && !this.visible)
            first=true;
        super.setVisible(visible);
        if (group!=null)
            ((WTContainer)group).setVisible(visible);
        updateVisibility(100);
    }

    /**
     * Each successful call makes a new single-layer shader; existing particle groups are rebound
     * to it by updateTextureSize.
     */
    public void updateTexture()
    {
        WTBitmap texture=GameObject.media.getTexture(GameObject.wt,baseTexture,alphaTexture);
        if (texture==null)
            return;
        shader=GameObject.wt.createSurfaceShader();
        shader.setNumLayers(1);
        shader.setTexture(0, texture);
        shader.setLayerSource(0, 2);
        shader.setFrameBufferOperation(blendMode);
        updateTextureSize();
    }

    /**
     * Keeps the half vector in step, since spawning subtracts it to centre the offset.
     */
    public void setParticlePositionVar(cVector position)
    {
        particlePositionVar.set(position);
        particlePositionVar2.setScaled(particlePositionVar,.5f);
    }

    public cVector getParticlePositionVar()
    {
        return (particlePositionVar);
    }

    public void set_positionVar(boolean value)
    {
        positionVar=value;
    }

    public boolean get_positionVar()
    {
        return (positionVar);
    }

    public void setParticleInitialOpacity(int value)
    {
        particleInitialOpacity=value;
    }

    public int getParticleInitialOpacity()
    {
        return (particleInitialOpacity);
    }

    /**
     * The group is zeroed so particles placed at the emitter position are in the container's
     * frame.
     */
    public void attachTo(WTGroup cont) // attach entire emitter to this container
    {
        attached=true;
        cont.addObject(group);
        ((WTContainer)this.group).setPosition(0,0,0);
    }

    public void setBlendMode(int value)
    {
        blendMode=value;
        postCreate();
    }

    public int getBlendMode()
    {
        return (blendMode);
    }

    public int getRenderEventIndex()
    {
        return(render_index);
    }

    public void setRenderEventIndex(int value)
    {
        render_index=value;
    }

    public void setAnimLength(float value)
    {
        animLength=value;
        postCreate();
    }

    public float getAnimLength()
    {
        return (animLength);
    }

    public void setBmpSize(int value)
    {
        bmpSize=value;
        updateTextureSize();
        postCreate();
    }

    public int getBmpSize()
    {
        return (bmpSize);
    }

    /**
     * Re-binds the current shader at the current particle size to every created group and
     * re-randomizes its rotation when randomRotate is set.
     */
    public void updateTextureSize()
    {
        for (int i=0;groups!=null && i<groups.length;i++)
        {
            if (groups[i]!=null)
            {
                ((WTContainer)groups[i]).detach();
                ((WTContainer)groups[i]).attachSurfaceShader(shader, particleWidth, particleHeight, bmpSize/2, bmpSize/2);
                if (randomRotate)
                    ((WTContainer)groups[i]).setBitmapOrientation(((float)Math.random())*360);
            }
        }
    }

    static cVector tmp = new cVector();

    /**
     * Order matters: particle groups are removed from group before group itself is dropped from
     * nocollision_group, and the emitter leaves the render list last.
     */
    public void delete()
    {
        GameObject.removeFromQuadTree(this);
        super.delete();
        if (groups!=null)
        {
            for (int i = 0; i < groups.length; i++)
            {
                if (groups[i]==null)
                    break;
                ((WTContainer)groups[i]).detach();
                group.removeObject(groups[i]);
                groups[i] = null;
            }
        }
        shader=null;
        if (group!=null)
        {
            GameObject.nocollision_group.removeObject(group);
            group=null;
        }
        GameObject.removeFromRenderEventList(this);
    }

    /**
     * randomRotate and positionVar are written only when false, their default, and setCurrentState
     * reads them only when present. Logs any exception and returns null.
     */
    public Object getCurrentState()
    {
        try
        {
            Hashtable retvals = new Hashtable();
            retvals.put("enabled", new Boolean(enabled));
            retvals.put("showbox", new Boolean(showbox));
            retvals.put("name", objectName);
            retvals.put("baseTexture", baseTexture);
            retvals.put("alphaTexture", alphaTexture);
            retvals.put("position", position.getArray());
            retvals.put("particlePositionVar", particlePositionVar.getArray());
            retvals.put("particleAcceleration", particleAcceleration.getArray());
            retvals.put("particleVelocity", particleVelocity.getArray());
            retvals.put("particleVelocityVar", particleVelocityVar.getArray());
            retvals.put("particleInitialScale", new Float(particleInitialScale));
            retvals.put("particleFinalScale", new Float(particleFinalScale));
            retvals.put("particleEmitRate", new Float(particleEmitRate));
            retvals.put("particleLifeMin", new Float(particleLifeMin));
            retvals.put("particleLifeMax", new Float(particleLifeMax));
            retvals.put("animLength", new Float(animLength));
            retvals.put("particleWidth", new Float(particleWidth));
            retvals.put("particleHeight", new Float(particleHeight));
            retvals.put("frameSize", new Integer(frameSize));
            retvals.put("bmpSize", new Integer(bmpSize));
            retvals.put("blendMode", new Integer(blendMode));
            retvals.put("maxParticles", new Integer(maxParticles));
            retvals.put("particleInitialOpacity", new Integer(particleInitialOpacity));
            retvals.put("particleFinalOpacity", new Integer(particleFinalOpacity));
            if (!randomRotate)
                retvals.put("randomRotate", new Boolean(randomRotate));
            if (!positionVar)
                retvals.put("positionVar", new Boolean(positionVar));
            return (retvals);
        }
        catch (Exception e)
        {
            GameObject.out(e);
        }
        return (null);
    }

    /**
     * A missing or mistyped key throws and is logged, leaving that field and all later ones
     * unchanged. postCreate is not called here, so new sizes, textures and blend mode take effect
     * once it runs.
     */
    public void setCurrentState(Object values)
    {
        try
        {
            Hashtable retvals = (Hashtable) values;
            enabled = ((Boolean) retvals.get("enabled")).booleanValue();
            showbox = ((Boolean) retvals.get("showbox")).booleanValue();
            objectName = ((String) retvals.get("name"));
            baseTexture = ((String)retvals.get("baseTexture"));
            alphaTexture = ((String)retvals.get("alphaTexture"));
            setPosition((float[]) retvals.get("position"));
            particlePositionVar.set((float[]) retvals.get("particlePositionVar"));
            particleAcceleration.set((float[]) retvals.get("particleAcceleration"));
            particleVelocity.set((float[]) retvals.get("particleVelocity"));
            particleVelocityVar.set((float[]) retvals.get("particleVelocityVar"));
            particleInitialScale = ((Float) retvals.get("particleInitialScale")).floatValue();
            particleFinalScale = ((Float) retvals.get("particleFinalScale")).floatValue();
            particleEmitRate = ((Float) retvals.get("particleEmitRate")).floatValue();
            particleLifeMin = ((Float) retvals.get("particleLifeMin")).floatValue();
            particleLifeMax = ((Float) retvals.get("particleLifeMax")).floatValue();
            animLength = ((Float) retvals.get("animLength")).floatValue();
            particleWidth = ((Float) retvals.get("particleWidth")).floatValue();
            particleHeight = ((Float) retvals.get("particleHeight")).floatValue();
            frameSize = ((Integer) retvals.get("frameSize")).intValue();
            bmpSize = ((Integer) retvals.get("bmpSize")).intValue();
            blendMode = ((Integer) retvals.get("blendMode")).intValue();
            maxParticles = ((Integer) retvals.get("maxParticles")).intValue();
            particleInitialOpacity = ((Integer) retvals.get("particleInitialOpacity")).intValue();
            particleFinalOpacity = ((Integer) retvals.get("particleFinalOpacity")).intValue();
            if (retvals.containsKey("randomRotate"))
                randomRotate = ((Boolean) retvals.get("randomRotate")).booleanValue();
            if (retvals.containsKey("positionVar"))
                positionVar = ((Boolean) retvals.get("positionVar")).booleanValue();
        }
        catch (Exception e)
        {
            GameObject.out(e);
        }
        // The pool is cut by detail level after loading, e.g. 100 becomes 33 at detail 0 and 65
        // otherwise; the emit rate is cut the same way.
        if (GameObject.detailLevel==0)
            maxParticles/=3;
        else
            maxParticles= maxParticles*65/100;
        setParticleEmitRate(particleEmitRate);
    }

    /**
     * Quad tree membership changes only when the state actually flips, so repeated calls do not
     * add or remove twice.
     */
    public void setEnabled(boolean state)
    {
        if (enabled && !state)
            GameObject.removeFromQuadTree(this);
        else
        if (!enabled && state)
            GameObject.addToQuadTree(this);
        enabled=state;
        postCreate();
    }

    public boolean getEnabled()
    {
        return(enabled);
    }

    /**
     * postCreate drops the box when state is false.
     */
    public void setBoxEnabled(boolean state)
    {
        showbox=state;
        postCreate();
    }

    public boolean getBoxEnabled()
    {
        return(showbox);
    }



    public void setParticleLifeMax(float value)
    {
        particleLifeMax=value;
    }

    public float getParticleLifeMax()
    {
        return (particleLifeMax);
    }
}
