/*
 * Reads a zip archive through the WT file API and unpacks every entry into memory, keyed by its
 * lowercased name. readZipFileWT starts an asynchronous read with this object as listener.
 * onLoadComplete then decompresses each entry, builds the name array and marks the reader loaded,
 * sending any exception to the callback's onZipFileError. onZipFileLoaded is called after any
 * attempt that received a WTFile, failed or not, so receivers should check isLoaded.
 */
package Utils.Media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public final class ZipFileReader implements WTOnLoadEvent
{
	// Interface for accessing ZIP file
	public interface iZipFileRead
	{
		public void onZipFileLoaded(ZipFileReader objReader);
		public void onZipFileError(Exception exc, String strMsg);
	}//end: iZipFileRead

	/**
	 * Set only once every entry has been read, so it stays false when unpacking throws.
	 */
	private boolean		m_bLoaded		= false;
	private iZipFileRead  	m_objCallBack	= null;
	private Hashtable 	m_objFiles;
	private String		m_strFileNames[];
	private int 		m_iCount		= 0;
	private Object 		m_objUserData	= null;
	
	public void destroy()
	{
		if (m_objFiles != null)
		{
			Enumeration objList = m_objFiles.elements();
			while (objList.hasMoreElements())
			{
				try
				{
					byte bData[] = (byte[])objList.nextElement();
					bData = null;
				}
				catch (Exception e)
				{
					print(e, "Error Cleaning ZipFile");
				}
					
			}
			m_objFiles.clear();
		}
		m_objUserData	= null;
		m_objFiles		= null;
		m_objCallBack	= null;
	}
	
	public void setCallBack(iZipFileRead objCB)
	{
		m_objCallBack = objCB;
	}

	public ZipFileReader(iZipFileRead objCB)
	{
		m_objCallBack	= objCB;
	}

	public boolean isLoaded()
	{
		return m_bLoaded;
	}
	
	public void setUserData(Object data)
	{
		m_objUserData = data;
	}
	
	public Object getUserData()
	{
		return m_objUserData;
	}
	
	public String[] getFileNames()
	{
		return m_strFileNames;
	}
	
	/**
	 * Errors go only to the callback; with none set they are dropped.
	 */
	private void print(Exception exc, String strMsg)
	{
		if (m_objCallBack != null)
		{
			m_objCallBack.onZipFileError(exc, strMsg);
		}
	}

	public void readZipFileWT(String strFileName, WT objWT, int iFormat)
	{
		if (strFileName == null || objWT == null) return;
		WTObject data = objWT.readFile(strFileName, iFormat);
		data.setName(strFileName);
		data.setOnLoad(this);
	}

	public byte[] getFile(String strFileName)
	{
		try
		{
			// Keys are stored lowercased, so lookup is case-insensitive; before any load the table
			// is null, the lookup throws, the error is reported and null is returned.
			byte[] bData = (byte[]) m_objFiles.get(strFileName.toLowerCase());
			if (bData != null) return bData;
		}
		catch(Exception e)
		{
			print(e, "Error parsing Zip file");
		}
		return null;
	}

	public int getFileCount()
	{
		return m_iCount;
	}
	
	public void onLoadComplete(WTObject objData)
	{
		ZipInputStream objZip	= null;
		byte		bBuf[]		= null;
		// Objects other than WTFile return at once, without any callback.
		if (objData instanceof WTFile == false) return;
		try
		{
			// A fresh table each time, so loading again replaces the previous contents.
			m_objFiles = new Hashtable();
			m_iCount = 0;
			objZip = new ZipInputStream(new ByteArrayInputStream( ((WTFile) objData).readAll() ));
			ZipEntry objEntry = null;
			
			while ( (objEntry = objZip.getNextEntry()) != null)
			{
				ByteArrayOutputStream objStream	= new ByteArrayOutputStream();
				int iByte = -1;
				while ((iByte = objZip.read()) != -1)
				{
					objStream.write(iByte);
				}
				bBuf    = objStream.toByteArray();
				m_objFiles.put(objEntry.getName().toLowerCase(), bBuf);
				m_iCount++;
				objZip.closeEntry();
			}
	
			// Parse all the files and populate an array
			m_strFileNames		= new String[m_iCount];
			// Hashtable key order is unspecified, so the name array need not follow archive order.
			Enumeration objKeys	= m_objFiles.keys();
			int			i		= 0;
			
			while (objKeys.hasMoreElements())
			{
			    m_strFileNames[i++] = (String) objKeys.nextElement();
			}
			
			m_bLoaded = true;
			objZip.close();
		
		}
		catch (Exception e)
		{
			print(e, "Exception");
		}
		finally
		{
			// The WT file is closed whether or not unpacking succeeded.
			try
			{
				((WTFile)objData).close();
			}
			catch (Exception e)
			{
				print(e, "Exception");
			}
		}
		
		if (m_objCallBack != null)
			m_objCallBack.onZipFileLoaded(this);
	}
	
}//end: class ZipFileReader
