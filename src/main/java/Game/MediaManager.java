/*
 * Builds media file paths under a shared prefix, caches models, pools 3D sound clips, fades
 * background music in and out, and tracks which world groups are visible. The constructor loads
 * the sounds and grid config files and passes itself as the grid file's load listener.
 * notifyOfConfigLoad turns each child config into one row of the grid table. setVisibilityGrid
 * shows or hides world groups using one row and records that row as active, and isWorldGroupActive
 * and isWorldGroupVisible then read that row. playMusic only records a request, and periodic calls
 * to updateMusic fade out the current track before starting the requested one.
 */
package Game;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Utils.Collections.Iterator;
import Utils.Collections.cConfig;
import Utils.Geom.cVector;
import Utils.Interfaces.IConfig;
import Utils.Interfaces.IMedia;
import Utils.Media.SoundManager;
import Utils.Media.TextureManager;
import Utils.Media.ZipFileReader;
import Utils.Media.actorManager;

import java.util.Hashtable;
import java.util.Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTStage;

public final class MediaManager extends GameObject 
                                implements IMedia , 
                                           IRenderEvent , 
                                           ZipFileReader.iZipFileRead,
                                           cConfig.LoadListener
{
    /**
     * Used both as the number of grid rows and as the length of each row; getWorldGroup yields
     * indices 0 to 23 from a 6 by 4 layout, which matches this size.
     */
    private static final int GRID_SIZE = 24;    
    private Vector fxm = new Vector();
    /**
     * Model cache keyed by name, texture and colorDisable joined together; every caller with the
     * same key gets the same shared WTModel.
     */
    private Hashtable models  = new Hashtable();
    /** Free 3D clips by file name. */
    private Hashtable sounds3D = new Hashtable();
    private actorManager am = new actorManager();    
    private SoundManager sm = new SoundManager();  
    private TextureManager textureManager = new TextureManager(2);  
    private ZipFileReader zipReader = new ZipFileReader(this);
    private boolean update = true;
    
    
    /**
     * Stays -1 until setRenderEventIndex stores a slot.
     */
    private int    render_index = -1;
    
    /**
     * Indexed by the numeric name of each grid config child; a row stays null until
     * notifyOfConfigLoad fills it.
     */
    private gridDef grid[] = new gridDef[GRID_SIZE];
    /**
     * Set true the first time setVisibilityGrid makes a world group visible; nothing here ever
     * resets it.
     */
    private boolean loadedGrid[] = new boolean[GRID_SIZE];
    
    /**
     * Row of the grid read by the visibility checks; only setVisibilityGrid changes it.
     */
    int activeWG=0;
    
    public void loadZipFile(String file,int mode)
    {
        // Only one archive is held at a time, so any loaded archive is destroyed before the next
        // one is read.
        if(zipReader.isLoaded())
            zipReader.destroy();                  
        zipReader.readZipFileWT(file,wt,mode);

    }
   ////////////////////////////////////////////////////////////////////////////////
    //Name: isWorldGroupActive
    //Desc: Determines if worldGroup is active in the current grid
    //Ret:  returns true if the worldGroup is active
    ////////////////////////////////////////////////////////////////////////////////
    public boolean isWorldGroupActive(int value)
    {

        // Negative ids count as always active.
        if(value < 0) return true;
        
        // Any positive entry counts as active, while isWorldGroupVisible needs exactly 1, so an
        // entry of 2 is active but not visible.
        if(grid[activeWG].array[value] <= 0) return false;
        return true; 
            
    }   

    /**
     * Name of the track now playing, or null when none is.
     */
    private String musicCurrent = null;
    /**
     * Track to start once the current one has faded out; null means stop the music.
     */
    private String musicNext = null;
    /**
     * Last requested name, kept so a repeated request is ignored.
     */
    private String musicLastRequest = null;
    /**
     * True while a request is waiting to be carried out by updateMusic.
     */
    private boolean musicRequested = false;
    
    final int musicNormalVolume = 127;
    private float musicFadeRate = 0;
    private float musicFadeTimer = 0f;
    final boolean musicLocal = true;
    
    WTAudioClip musicClip = null;
    public void playMusic(String name,float fadeRate)
    {
        //allow the user to disable music
        if(!GameObject.music)
            name = null;

        //dont request the same song twice
        if(name == null && musicLastRequest == null)
            return;
        // The comparison ignores case; a null request after a named one gets through and acts as a
        // stop request.
        if(name != null && musicLastRequest != null && musicLastRequest.equalsIgnoreCase(name) )
            return;
        
        // The timer is reset so the fade-out of the current track starts from full volume.
        musicLastRequest = name;
        musicRequested = true;
        musicNext = name;
        musicFadeRate = fadeRate;
        musicFadeTimer = 0f;
        
        //if zero fade time then just change immediately
        if(fadeRate <= 0f)
        {
            //set the play time to a minimum
            musicFadeRate = .1f;
            //run the update twice to do the fade out and fade in
            updateMusic(1.0f);
            // With the rate forced to 0.1 and one second elapsed, the first call computes 127 -
            // 1270, which is below zero, and stops the current track; the second call starts the
            // next track. If nothing was playing, the first call starts the track and the second
            // raises it to full volume at once.
            updateMusic(1.0f);
        }        
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////
    //Name: updateMusic
    //Desc: Called periodically to check for music playing requests.
    //Parms: seconds since last update
    //Ret: nothing
    ////////////////////////////////////////////////////////////////////////////////    
    public void updateMusic(float elapsed)
    {        
        // One timer serves both the fade-out and the fade-in, and it is reset when a new track
        // starts.
        musicFadeTimer += elapsed;

        
        //if there's music playing
        if(musicCurrent != null)
        {
            //if there's a new request              
            if(musicRequested)
            {
                int volume = 0;
                // With a fade rate of 2 and 1 second elapsed, the volume is 127 - 63 = 64. A rate
                // of zero or less, such as the -1 left after a finished fade-in, leaves the volume
                // at 0, so the track stops at once.
                if(musicFadeRate > 0)
                    volume = musicNormalVolume - (int)((float)musicNormalVolume*musicFadeTimer/musicFadeRate);
    
                //if we faded out all the way then clean up
                if(volume <= 0) 
                {
                    if(musicClip != null)
                        musicClip.stop();
                    musicClip = null;
                    musicCurrent = null;
                    return;
                }
                
                if(musicClip != null)
                    musicClip.setVolume(volume);
            }
            else if(musicFadeRate > 0)//no new requests = try to fade in
            {
                // With a rate of 2 and 1 second elapsed, the volume is 63. Once it passes 127 it
                // is clamped, and setting the rate to -1 ends the fade-in so later calls leave the
                // volume alone.
                int volume = (int)((float)musicNormalVolume*musicFadeTimer/musicFadeRate);
                if(volume > musicNormalVolume)
                {
                    volume = musicNormalVolume;
                    musicFadeRate = -1;
                }
                
                if(musicClip != null)
                    musicClip.setVolume(volume);
            }
            
        }
        //else: no music playing..
        else
        {
            //check if theres a new request started
            if(musicRequested)
            {
                // The request is cleared before anything starts, so a null musicNext simply leaves
                // the music off.
                musicRequested = false;
                musicCurrent = musicNext;
                musicNext = null;
                musicFadeTimer = 0f;
                
                //if music specified...
                if(musicCurrent != null)
                {
                    musicClip = null;
                    // Resolves to media_prefix + "audio/music/" + name, with ".wwv" added when the
                    // name has no dot.
                    musicClip = wt.createAudioClip(getAudioString(new StringBuffer().append("music/")
                    .append(musicCurrent).toString()));
                    ((WTObject)musicClip).setOption(1 , true);
                    // A clip that is meant to fade starts silent; otherwise it starts at normal
                    // volume.
                    musicClip.setVolume(musicFadeRate > 0 ? 0 : musicNormalVolume);
                    musicClip.start(1);               
                }
            }
        }
    }      
    
    
    public void setZipReaderCallBack(ZipFileReader.iZipFileRead cb)
    {
        zipReader.setCallBack(cb);
    }
    public void handleRenderEvent(float seconds)
    {
        if(!update) return;

    }

    public boolean isZipLoaded()
    {
        return zipReader.isLoaded();
    }
    
    public IConfig getConfig(String path)
    {
        // Only the first dot splits the path: "materials.wood" looks up "materials" and then asks
        // that config for "wood".
        int index = path.indexOf('.');
        if(index < 0 )
            return config.getConfig(path);
                
        String subcfg = path.substring(index+1);
        
        IConfig cfg = config.getConfig(path.substring(0,index));
        if(cfg == null) return null;

        return cfg.getConfig(subcfg);
    }
    
    public IConfig getConfig(String type,String name)
    {
        // Names shorter than 2 characters, and "none", return null; the lookup key has the form
        // "type/name".
        if(name == null || name.equalsIgnoreCase("none") || name.length() < 2) return null;
        return (IConfig) config.getObject(new StringBuffer().append(type).append("/").append(name).toString());
    }

    
    public WTStage getWTStage(){return stage;}
    public void preload3DSound(String file)
    {
    }

    public void onZipFileLoaded(ZipFileReader zip)
    {
    }
    public void onZipFileError(Exception e, String filename)
    {
        out(new StringBuffer().append("Zip File Error: ").append(filename).toString());
    }

    public String getCfgString(String name)
    {
        // The extension is added only when the name has no dot anywhere; for example, "sounds"
        // becomes media_prefix + "cfg/sounds.wdat".
        String app =  name.lastIndexOf('.') < 0 ? getDatExt() : "";
        return new StringBuffer().append(media_prefix).append("cfg/").append(name).append(app).toString();
    }
    public String getScriptString(String name)
    {
        String app =  name.lastIndexOf('.') < 0 ? getDatExt() : "";
        return new StringBuffer().append(media_prefix).append("scripts/").append(name).append(app).toString();
    }
    public String getMapExt(){return ".mibdat";}
    public String getModelString(String name)
    {
        String app =  name.lastIndexOf('.') < 0 ? ".wt" : "";
        return new StringBuffer().append(media_prefix).append("models/").append(name).append(app).toString();
    }
    public String getMapString(String name)
    {
        String app =  name.lastIndexOf('.') < 0 ?  getMapExt() : "";
        return new StringBuffer().append(media_prefix).append("levels/").append(name).append(app).toString();
    }
    public String getAudioString(String name)
    {
        String app =  name.lastIndexOf('.') < 0 ? ".wwv" : "";
        return new StringBuffer().append(media_prefix).append("audio/").append(name).append(app).toString();
    }    
    
    public String getDatExt()
    {
        return ".wdat";
    }
    
    public String getAseExt()
    {
        return ".ASE";
    }
    
    public String getHudString(String name)
    {
        // This test is > 0 rather than < 0, so a name whose only dot is its first character still
        // gets ".wjp" added.
        String app =  name.lastIndexOf('.') > 0 ? "" : ".wjp";
        return new StringBuffer().append(media_prefix).append("textures/hud/").append(name).append(app).toString();
    }  
    public String getTextureString(String name)
    {
        String app =  name.lastIndexOf('.') > 0 ? "" : ".wjp";
        return new StringBuffer().append(media_prefix).append("textures/").append(name).append(app).toString();
    }      
    public String getActorString(String name)
    {
        String app =  name.lastIndexOf('.') < 0 ? ".wsad" : "";
        return new StringBuffer().append(media_prefix).append("actors/").append(name).append(app).toString();
    }      
    public String getCharacterString(String name)
    {
        String app =  name.lastIndexOf('.') < 0  ? ".wsad" : "";
        return new StringBuffer().append(media_prefix).append("actors/characters/").append(name).append(app).toString();
    }        
    public byte [] getFile(String path)
    {
        // Only the part after the last backslash is used as the zip key; with no backslash, the
        // index is -1 + 1 = 0 and the whole path is used.
        return zipReader.getFile(path.substring(path.lastIndexOf("\\")+1,path.length()));
    }
    public WT getWt(){return wt;}
    /** Takes a free clip of the file from its pool, or makes one; hand it back with release3DSound. */
    public WTAudioClip3D get3DSound(String file)
    {
        // Each file has its own pool, used as a stack: the most recently released clip is handed
        // out first.
        Vector pool = (Vector) sounds3D.get(file);
        if(pool != null && !pool.isEmpty())
            return (WTAudioClip3D) pool.remove(pool.size()-1);
        // A new clip is created only when the pool is empty or missing; it is reused later only if
        // the caller returns it through release3DSound.
        return wt.createAudioClip3D(getAudioString(file),2);
    }
    public void release3DSound(String file,WTAudioClip3D clip)
    {
        Vector pool = (Vector) sounds3D.get(file);
        // A pool is created the first time a clip for that file is released.
        if(pool == null)
            sounds3D.put(file,pool = new Vector());
        pool.addElement(clip);
    }

    public boolean playSound(String name)
    {
        // When the global sound-effects flag is off, nothing plays and false is returned.
        if(!soundFX) return false;    
        return sm.playSound(wt,name);
    }
    
    public String getSoundForMaterial(String material,String type,float weight)
    {
        cConfig cfg = (cConfig) getConfig("materials", material);
        if(cfg == null) return null;
        return null;
    }
    
    public WTAudioClip getSound(String name)
    {
        return wt.createAudioClip(getAudioString(name),2);
    }    
    
    /**
     * Pairs a grid key with its row of GRID_SIZE entries; an entry of 1 marks a world group as
     * visible from that row's group.
     */
    private class gridDef
    {
        gridDef(int id,int array[])
        {
            this.id = id;
            this.array = array;
        }
        
        public int id;
        
        public int array[] = null;
    }
    
    public void notifyOfConfigLoad(cConfig c)
    {

            
        // Each child config is one row, and its name must parse as an int from 0 to 23; other
        // names throw NumberFormatException or ArrayIndexOutOfBoundsException.
        Iterator iter = c.iterator();
        int inc = 0;
        while(iter.hasNext())
        {
            c = (cConfig)iter.next();
            int key = Integer.parseInt(c.getName());
        
            int array [] = new int[GRID_SIZE];
            
            for(int i =0;i < array.length;i++)
            {
                // Columns are read from the keys "0" through "23".
                array[i] = c.getInt(new StringBuffer().append("").append(i).toString());
             
            }
            grid[key] = new gridDef(key,array);
            inc++;
        }
    }    

    public boolean stopSound(String name)
    {
       if(!soundFX) return false;              
       return sm.stopSound(name);
        
    }    
    public WTModel getModel(WT wt,String name,String texture,String colorDisable)
    {
        // The names "none" and "0" mean no model.
        if(name == null || name.equalsIgnoreCase("none") || name.equalsIgnoreCase("0")) return null;
        WTModel mod = null;
        // A null texture or colorDisable is appended as "null", so the same model with different
        // textures gets separate cache entries.
        String id = new StringBuffer().append(name).append(texture).append(colorDisable).toString();
        
        mod = (WTModel) models.get(id); 
        if(mod != null)
            return mod;             
       
        mod = wt.createModel(getModelString(name),2);
        
        // The texture is applied only when the model is first created; cached models keep their
        // first texture.
        if(texture != null)
        {
            WTBitmap bmp = getTexture(wt,texture, colorDisable);
            if(bmp != null)
                mod.setTexture(bmp);
        }

        mod.setName(id);
        
        models.put(id,mod);
        
        return mod;        
    }
    
    public void releaseAll()
    {
        am.deleteActorLists();

        textureManager.fini();
    }
    public WTCamera getWTCamera()
    {
        return view;
    }
    public WTGroup getWTCameraGroup()
    {
        return vgroup;
    }
            
    public WTBitmap getTexture(WT wt,String name,String colorDisable)
    {
        if(name == null || name.equalsIgnoreCase("none") || name.equalsIgnoreCase("null") ||
           name.equalsIgnoreCase("0")  ||  name.length() < 1) return null;
        
        // ".wjp" is added unless the name contains a dot after its first character.
        String app =  name.lastIndexOf('.') > 0  ?  "" : ".wjp";
        
        // Names starting with "rgb=" are passed through unchanged, with no prefix or extension.
        String nameD = name.startsWith("rgb=") ? name : 
            new StringBuffer().append(media_prefix).append(name).append(app).toString();
        String disableD = null;
        // colorDisable becomes a prefixed file path unless it is a "colorkey=" value, which is
        // passed through as is, a "none", "null" or "0" value, or 2 characters or shorter.
        if(colorDisable != null && !colorDisable.startsWith("colorkey=") && !colorDisable.equalsIgnoreCase("none") &&
           !colorDisable.equalsIgnoreCase("null")  &&
           !colorDisable.equalsIgnoreCase("0") && colorDisable.length() > 2  )
            disableD = new StringBuffer().append(media_prefix).append(colorDisable).append(app).toString();
        if(colorDisable != null && colorDisable.startsWith("colorkey="))
            disableD = colorDisable;
        
        return textureManager.getTexture(wt, nameD, disableD, null);        
    }    
    
    public IConfig loadConfig(String name,boolean createFileIfNeeded, cConfig.LoadListener cb)
    {
        cConfig cfg = new cConfig();
        // The config object is returned right away; cb, when given, receives the loaded config
        // through notifyOfConfigLoad.
        cfg.readCSV(wt,name,cb,2,createFileIfNeeded);
        
        return cfg;
    }    
    
    
    public IConfig loadConfig(String name,boolean createFileIfNeeded)
    {
        return loadConfig(name,createFileIfNeeded,null);     
    }    
    public IConfig loadConfig(String name)
    {
        return loadConfig(name,true);
    }
    public void preloadActor(String file)
    {
        am.preloadActor(wt,file);
    }
    public WTActor getActor(String file)
    {
        return am.getActor(wt,file);
    }
    public void releaseActor(String file,WTActor actor)
    {
        am.releaseActor(wt,file,actor);
    }
    
    public MediaManager()
    {
        try{
            // The sound manager listens for the sounds file and this object for the grid file; an
            // exception is only logged, so construction still finishes.
            config.putObject("sounds",loadConfig(getCfgString("sounds"),true,sm));
            config.putObject("visibilityGrid",loadConfig(getCfgString("grid"),true,this));

        }catch(Exception ioe){out(ioe);}
    }
    public boolean isDoneLoading()
    {
        return am.isDoneLoading();
    }
    
    public void setUpdate(boolean update)
    {
        this.update = update;
    }  
    
    public int getRenderEventIndex()
    {
        return render_index;
    }

    public void setRenderEventIndex(int index)
    {
        render_index = index;
    } 
  
    public void onExit()
    {
        releaseAll();                 
    }
   
    public int [] getVisibilityGrid(int wgindex)
    {
        // Returns the stored row itself, so a caller's writes change later visibility checks.
        return grid[wgindex].array;        
    }
    
    public boolean isWorldGroupVisible(int id)
    { 
        if(id < 0) return true;
        // Only an entry of exactly 1 counts as visible.
        if(grid[activeWG].array[id] != 1) return false;
        return true; 
    }
    
    //changes the visibility of the world groups according to the grid of the given world group
    public int setVisibilityGrid(int wgindex, float time)
    {
        // Counts each object whose visibility was changed, across both passes.
        int number_of_changes =0;
        // Set before the passes so the visibility checks read the new row at once.
        activeWG = wgindex;
        // hide what the player wont be able to see
        for(int i=0;i< GRID_SIZE ;i++)
        {                               

            // Groups are hidden in this first pass and shown in the second; the visible flag check
            // skips groups already in the wanted state.
            if(grid[wgindex].array[i] != 1 && game.wg_array[i].visible)
            {
                game.wg_array[i].visible = false;
                for(int j= game.wg_array[i].obj_array.length ;--j >=0;)
                {
                    GameObject obj  = game.wg_array[i].obj_array[j];
                    obj.in_view = false;                    
                    // Hidden objects are updated with a fixed 1000f, while shown objects get the
                    // caller's time.
                    obj.updateVisibility(1000f);   
                    number_of_changes++;                    
                }                
            }                
        }
        // check to see what the player can see in the stage               
        for(int i=0;i< GRID_SIZE ;i++)
        {
            if(grid[wgindex].array[i] == 1 && !game.wg_array[i].visible)
            {
                game.wg_array[i].visible = true;
                for(int j= game.wg_array[i].obj_array.length ;--j >=0;)
                {
                    GameObject obj  = game.wg_array[i].obj_array[j];
                    obj.in_view = true;
                    obj.updateVisibility(time);
                    number_of_changes++;
                }  
                this.loadedGrid[i]  = true;                       
            }                 
        }
            
        return number_of_changes;
    }  
  
    public int getWorldGroup(cVector position)
    {
        // outside NYC everything is in world group 0
        if(!Game_2.inNYC) return 0;
        
        // Cells are 1200 units wide: x = 0 and z = 0 give column (3000 / 1200) = 2 and row (3200 /
        // 1200) = 2, so the group is 2 * 6 + 2 = 14.
        int wg_id_x = (int) ((position.x + 3000f) /1200f);
        int wg_id_y =  (int) ((3200f - position.z) /1200f);
        
        // Positions outside the grid are clamped to the nearest edge cell, which keeps the result
        // within 0 to 23.
        if(wg_id_x > 5) wg_id_x = 5;
        if(wg_id_x < 0) wg_id_x = 0;
        if(wg_id_y > 3) wg_id_y = 3;
        if(wg_id_y < 0) wg_id_y = 0;
        
        return (wg_id_y*6)+wg_id_x;
    }       
}
