/*
 * Adapts a WTFile to java.io.Reader, turning each byte read into one character. The constructor
 * blocks, polling isLoaded every 100 ms through creator.sleep, so the file is loaded before
 * construction returns. close releases the file only when loaded, then clears both fields, so
 * ready reports false afterwards.
 */
package Utils.Media;

import java.io.Reader;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public final class WTFileReader extends Reader implements WTOnLoadEvent
{
	WTFile file;
	boolean loaded;

	public void close()
	{
		if ((loaded) && (file != null))
			file.close();

		file = null;
		loaded = false;
	}

	public void onLoadComplete(WTObject loadedObject)
	{
		loaded = true;
	}

	public void reset()
	{
		file.seek(0);
	}			

	public WTFileReader(WT creator, String filepath, int read_mode)
	{
		file = creator.readFile(filepath, read_mode);
		while (!((WTObject)file).isLoaded()) creator.sleep(100);
		loaded = true;
	}

	public int read(char[] buf, int off, int len)
	{
		((WTObject)file).getCreator().outDebugString("read 3 not supported in WTFileReader!!!");
		return 0;
	}

	public int read(char[] cbuf)
	{
		// Fills only the first slot, whatever the array length.
		cbuf[0] = (char)file.readByte();
		return 1;
	}

	public int read()
	{
		return file.readByte();
	}	

	public long skip(long n)
	{	
		file.seek((int)n);
		return n;
	}

	public boolean ready()
	{
		return loaded;
	}
}//end: class WTFileReader
