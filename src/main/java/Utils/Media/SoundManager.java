/*
 * Maps sound titles to audio clips described in a config. notifyOfConfigLoad must run first: it
 * walks each child of the root config and registers a soundDef under the child's name with its
 * filename and volume. playSound and stopSound look a title up and return false when it is
 * unknown. Each soundDef creates its clip on the first play and reuses it afterwards.
 */
package Utils.Media;

import Utils.Collections.Iterator;
import Utils.Collections.cConfig;

import java.util.Hashtable;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTObject;

public final class SoundManager implements cConfig.LoadListener
{
	/**
	 * Static, so it is shared by every manager; it is read only when a clip is first created, so
	 * changing it later leaves existing clips as they are.
	 */
	public static int read_mode = 2;
	
	Hashtable soundDefs = new Hashtable();

	public void stopAllSounds()
	{
		return;
	}
	
	public boolean playSound(WT creator, String title)
	{
		soundDef def = (soundDef)soundDefs.get(title);
		if (def == null)
			return false;
		
		return def.play(creator);
	}
	
	public void notifyOfConfigLoad(cConfig root_config)
	{
		//read all the soundDefs from the config
		for(Iterator i = root_config.iterator(); i.hasNext();)
		{
			cConfig current = (cConfig)i.next();
			
			// Hashtable.put replaces any earlier entry, so a repeated name keeps only the last
			// definition.
			soundDefs.put(current.getName(), new soundDef(current.getName(),
																									 current.getString("filename"),
																									 current.getInt("volume"),
																									 current.getInt("maxAllowed")));
		}
	}

	public boolean stopSound(String title)
	{
		soundDef def = (soundDef)soundDefs.get(title);
		if (def == null)
			return false;

		return def.stop();
	}
	
		//the instance of a sound effect
	class soundDef
	{
		String id;
		String filename;
		int default_volume;
		/**
		 * Stays null until the first play, so stop before then does nothing and still returns
		 * true.
		 */
		WTAudioClip clip;
		boolean stop()
		{
			if (clip != null)
				clip.stop();
			return true;
		}
		soundDef(String id,
						 String filename,
						 int default_volume,
						 int maxAllowed)
		{
			this.id = id;
			this.filename = filename;
			this.default_volume = default_volume;
			clip = null;
		}		
		
		boolean play(WT creator)
		{
			if (clip == null)
			{
				clip = creator.createAudioClip(filename, SoundManager.read_mode);
				clip.setOption(1, true);
			}
			
			if (true)
			{
				// A play request while the clip is still sounding is ignored rather than
				// restarting or overlapping it; each fresh start resets the volume to the default.
				if (!clip.isPlaying())
				{
					clip.setVolume(this.default_volume);
					clip.start(0);
				}
			}
			
			return true;
		}
	}//end: class soundDef


}//end: class SoundManager
