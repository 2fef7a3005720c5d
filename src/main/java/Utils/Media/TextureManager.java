package Utils.Media;

import Utils.Collections.LinkedList;
import Utils.Collections.ListIterator;
import Utils.Geom.cVector;

import java.util.Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

/**
 * all purpose texture manager
 */
public final class TextureManager
{
	private Vector textures = new Vector();

	public TextureManager(int read_mode)
	{
		this.read_mode = read_mode;
	}

	public boolean removeTexture(String name)
	{
		int id = getTextureId(name);
		if (id < 0)
			return false;

		((textureEntry)textures.elementAt(id)).destroy();
		textures.removeElementAt(id);
		return true;
	}

	public boolean removeTexture(int id)
	{
		if (id < textures.size() && id > -1)
		{
			((textureEntry)textures.elementAt(id)).destroy();
			textures.removeElementAt(id);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns null for a null, "0"-prefixed or "none" filename, or when creation throws. Each
	 * bitmap requested adds to mtotal, which is the denominator of getPercentDone.
	 */
	public WTBitmap createTexture(WT creator, String filename, String alpha_filename, WTOnLoadEvent loadListener)
	{
		WTBitmap bitmap;

		if (filename == null || filename.startsWith("0") || filename.equalsIgnoreCase("none"))
			return null;

		try
		{
		bitmap = creator.createBitmap(filename, read_mode);
		bitmap.setName(filename);
		if (loadListener != null)
		{
			// A bitmap that is already loaded is reported right away instead of through setOnLoad.
			if (bitmap.isLoaded())
			{
				loadListener.onLoadComplete(bitmap);
			}
			else
				bitmap.setOnLoad(loadListener);
		}

		mtotal++;

		// Instead of a mask file, alpha_filename may carry "colorkey=" followed by a string parsed
		// by cVector; its x, y and z become int colour components.
		if (alpha_filename != null && alpha_filename.startsWith("colorkey="))
		{
			cVector color = new cVector(alpha_filename.substring(alpha_filename.indexOf('=') + 1, alpha_filename.length()));
			bitmap.setColorKey((int)color.x, (int)color.y, (int)color.z);
		}
		else if ((alpha_filename == null) || (alpha_filename.length() == 0) || (alpha_filename.equals("none")))
		{
		}
		else
		{
			// Any other non-empty value is loaded as a separate opacity mask and also counted in
			// mtotal.
			WTBitmap alphaBitmap;

			alphaBitmap = creator.createBitmap(alpha_filename, read_mode);
			alphaBitmap.setName(alpha_filename);

			bitmap.enableTextureTranslucency(true);
			bitmap.setTextureOpacityMask(alphaBitmap);

			if (loadListener != null)
			{
				if (alphaBitmap.isLoaded())
				{
					loadListener.onLoadComplete(alphaBitmap);
				}
				else
					alphaBitmap.setOnLoad(loadListener);
			}

			mtotal ++;
		}

		} catch (Exception e)
		{
			creator.outDebugString("Caught exception "+e.toString()+"when loading texture "+filename);
			return null;
		}

		return bitmap;
	}

	/**
	 * Only registers the name; no bitmap exists until getTexture calls load on the entry.
	 */
	public int addTexture(WT creator, String filename, String alpha_filename, String name)
	{
		if (filename == null || name == null)
			return -1;

		int temp;
		temp = (textures.size());
		textureEntry texture = new textureEntry(temp, name, filename, alpha_filename);
		textures.addElement(texture);

		return texture.id;
	}

	public int addTexture(String name, WTBitmap bmap)
	{
		if (name == null || bmap == null)
			return -1;

		textureEntry texture = new textureEntry(textures.size(), name, bmap);
		textures.addElement(texture);

		return texture.id;
	}

	//add a cropped bitmap as texture
	public int addTexture(WT creator, String name, String filename, String alpha_filename, int src_x, int src_y, int dst_x, int dst_y, int width, int height)
	{
		WTBitmap bmap, alphaBmap;

		// The source is looked up by entry name, case-insensitively, so it must already be
		// registered under that name; otherwise the result is -1.
		bmap = getTexture(creator, filename, null);
		if (bmap == null)
			return -1;

		// When the mask is the same file as the colour image, the colour bitmap is reused as the
		// mask.
		if (alpha_filename == null)
			alphaBmap = null;
		else if (!filename.equalsIgnoreCase(alpha_filename))
			alphaBmap = getTexture(creator, alpha_filename, null);
		else
			alphaBmap = bmap;

		if (alpha_filename != null && alphaBmap == null)
			return -1;


		return addTexture(creator, name, bmap, alphaBmap, src_x, src_y, dst_x, dst_y, width, height);
	}

	//add a cropped bitmap as texture
	public int addTexture(WT creator, String name, WTBitmap bmap, WTBitmap alpha_bitmap, int src_x, int src_y, int dst_x, int dst_y, int width, int height)
	{
		if (bmap == null)
			return -1;

		WTBitmap cropped = creator.createBlankBitmap(width, height);
		// The colour copy reads at src_x/src_y and the mask copy at dst_x/dst_y, each width by
		// height.
		cropped.copyRect(bmap, 0, src_x, src_y, width, height);

		if (alpha_bitmap != null)
		{
			WTBitmap croppedAlpha = creator.createBlankBitmap(width, height);
			croppedAlpha.copyRect(alpha_bitmap, 0, dst_x, dst_y, width, height);
			cropped.enableTextureTranslucency(true);
			cropped.setTextureOpacityMask(croppedAlpha);
		}

		return addTexture(name, cropped);
	}

	//add a handler to the filename
	public void addLoadHandler(String filename, String alpha_filename, textureLoadHandler handler)
	{
		if (handler == null)
			return;

		// This matches the names that the four-argument getTexture builds. A null alpha appends
		// the text "null", so "rock.bmp" gives "rock.bmpnull". If no entry matches, the handler is
		// dropped.
		String name = filename + alpha_filename;
		//now go through all the named textures to see if we already created it
		for( int i=0 ; i < textures.size(); i++)
		{
			if (((textureEntry)textures.elementAt(i)).name.equalsIgnoreCase(name))
			{
				((textureEntry)textures.elementAt(i)).addLoadHandler(handler);
				return;
			}
		}
	}

	public interface textureLoadHandler
	{
		void notifyTextureLoadComplete(WTBitmap bitmap);
	}//end: interface textureLoadHandler

	/**
	 * The first case-insensitive name match wins; -1 when none matches.
	 */
	public int getTextureId(String name)
	{
		//now go through all the named textures to see if we already created it
		for( int i=0 ; i < textures.size(); i++)
		{
			if (((textureEntry)textures.elementAt(i)).name.equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}

	public static void destroyTexture(WTBitmap bitmap)
	{
		if (bitmap == null)
			return;

		Object options;

		bitmap.destroy();
		options = null;
	}

	/**
	 * Destroys each entry's colour and mask bitmaps, then clears all entries.
	 */
	public void fini()
	{
		int i = 0;

		//now go through all the named textures and destroy them
		for( ; i < textures.size(); i++) 
		{
			((textureEntry)textures.elementAt(i)).destroy();//kill it
		}

		textures.removeAllElements();
	}

	/**
	 * id is used directly as a Vector index, so an out-of-range id throws.
	 */
	public WTBitmap getTexture(WT creator, int id, textureLoadHandler loadHandler)
	{
		return ((textureEntry)textures.elementAt(id)).getTexture(creator, loadHandler);
	}

	public WTBitmap getTexture(WT creator, String filename, textureLoadHandler loadHandler)
	{
		//now go through all the named textures to see if we already created it
		for( int i=0 ; i < textures.size(); i++) 
		{
			if (((textureEntry)textures.elementAt(i)).name.equalsIgnoreCase(filename))
			{
				return ((textureEntry)textures.elementAt(i)).getTexture(creator, loadHandler);
			}
		}

		return null;
	}

	/**
	 * The cache key is filename + alpha_filename. The first call registers the entry and starts
	 * loading; later calls reuse it.
	 */
	public WTBitmap getTexture(WT creator, String filename, String alpha_filename, textureLoadHandler loadHandler)
	{
		WTBitmap bitmap = null;

		bitmap = getTexture(creator, filename + alpha_filename, loadHandler);
		if (bitmap != null)
			return  bitmap;

		//create the texture if necessary

		//create false name for alpha bitmaps, load the filename + the alpha and call it a name
		//all bitmaps with different names will be created


		int id = addTexture(creator, filename, alpha_filename, filename + alpha_filename);
		if (id < 0)
			return null;

		bitmap = getTexture(creator, id, loadHandler);

		return bitmap;
	}

	/**
	 * Returns null for an index at or past the end.
	 */
	public String getTextureName(int index)
	{
		if (index < textures.size())
			return	 ((textureEntry)textures.elementAt(index)).name;
		else
			return null;
	}

	/**
	 * Fraction of counted bitmaps whose load callback has fired, or 0 when nothing has been
	 * counted. For example, 3 of 4 gives 0.75.
	 */
	public float getPercentDone()
	{
		if (mtotal == 0)
			return 0.0f;
		else
			return ((float)mloaded) / ((float)mtotal);
	}

	/**
	 * One registered texture plus an optional mask. It counts as loaded once the colour bitmap has
	 * arrived and either the mask has arrived or there is none.
	 */
	private class textureEntry implements WTOnLoadEvent
	{
		int id;
		String name;
		WTBitmap texture;
		private String texture_name;
		private boolean tloaded;
		private boolean aloaded;
		private boolean loading;
		private String alpha_name;
		private WTBitmap alpha;
		private LinkedList loadHandlers;

		public void onLoadComplete(WTObject object)
		{
			try
			{
				// Callbacks are matched by object name, which createTexture sets to the filename.
				// When one file is used for both, the first callback counts as the colour and the
				// next as the mask.
				if (!tloaded && object.getName().equalsIgnoreCase(texture_name))
				{
					if (texture == null)
						texture = (WTBitmap)object;
					tloaded = true;
					mloaded++;
				}
				else if (alpha_name != null && object.getName().equalsIgnoreCase(alpha_name))
				{
					alpha = (WTBitmap)object;
					aloaded = true;
					mloaded ++;
				}

				// With no mask, aloaded is forced true so that the tloaded && aloaded checks
				// elsewhere pass.
				if (tloaded && (aloaded || alpha_name == null))
					aloaded = true;
				else
					return;

				//both are loaded, call load handlers
				notifyLoadHandlers();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		textureEntry(int idd, String name, WTBitmap bitmap)
		{
			texture = null;
			alpha = null;
			loadHandlers = new LinkedList();
			this.id = idd;
			this.name = name;
			this.texture = bitmap;
		}

		textureEntry(int idd, String name, String filename, String alpha_filename)
		{
			texture = null;
			alpha = null;
			loadHandlers = new LinkedList();
			this.id = idd;
			this.name = name;
			this.texture_name = filename;
			this.alpha_name = alpha_filename;
			texture = null;
		}

		public void destroy()
		{
			if (texture != null)
				texture.destroy();
			if (alpha != null)
				alpha.destroy();
			alpha = null;
			texture = null;
		}

		//add load handler to notify when the texture and alpha is complete
		void addLoadHandler(textureLoadHandler handler)
		{
			if (handler == null)
				return;

			if (tloaded && aloaded)
				handler.notifyTextureLoadComplete(texture);
			else
				loadHandlers.add(handler);
		}

		/**
		 * Only the first call starts creation; loading stays true even if createTexture returned
		 * null.
		 */
		boolean load(WT creator)
		{
			if (!loading)
			{
				texture = createTexture(creator, texture_name, alpha_name, this);
				loading = true;
			}

			return true;
		}

		/**
		 * Handlers run once, then the list is dropped. Later handlers are called directly by
		 * addLoadHandler, because both flags are already set.
		 */
		private void notifyLoadHandlers()
		{
			try
			{
				if (loadHandlers == null)
					return;

				for(ListIterator i = loadHandlers.listIterator(); i.hasNext();)
				{
					textureLoadHandler handler;
					handler = (textureLoadHandler)i.next();
					if (handler != null)
						handler.notifyTextureLoadComplete(texture);
				}

				loadHandlers.clear();
				loadHandlers = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		//starts loading on first request; notifies the handler now if already loaded, otherwise once loading completes
		WTBitmap getTexture(WT creator, textureLoadHandler loadHandler)
		{
			load(creator);

			if (tloaded && aloaded)
			{
				if (loadHandler != null)
					loadHandler.notifyTextureLoadComplete(texture);
			}
			else if (loadHandler != null)
				addLoadHandler(loadHandler);

			return texture;
		}
	}//end: textureEntry

	private int mtotal;
	private int read_mode;
	int mloaded;
	
}//end: class TextureManager
