package Utils.DlMgr;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

/**
 * Downloads queued files one at a time, lowest priority value first, through WT.readFile. Progress
 * is measured in the byte counts given to addFile, not in bytes actually read.
 */
public final class DLMgr implements WTOnLoadEvent
{
	WT						m_pWT;
	private Heap			m_oQ;
	
	int						m_iReadType;

	private boolean			m_fInitialized,
							m_fDownloading,
							m_fStopping,
							m_fStopped;

	private int				m_iTotalBytes		= 0,				// total number of bytes required to be loaded gives an upperbound to percent complete
							m_iBytesComplete	= 0;

	private String			m_strCurrentFile	= "";				// name/path of the currently downloading file

	private float			m_sPercentComplete	= 0;				// ranges from 0 to 1

	int filesOpened = 0;
	private int filesClosed = 0;

		public void stop()
	{
		// A stop takes effect only at the next load completion. The file already loading still
		// finishes. If nothing is downloading, stopping stays false.
		m_fStopping = m_fDownloading; //can't stop it from stopping
	}

	public void onLoadComplete( WTObject internal )
	{
		QItem pItem = null;

		// Close current file and get QItem
		if (internal != null)
		{
			// startLoad stores the QItem as the file's user data. A callback without one is
			// treated as carrying no item.
			pItem = (QItem)internal.getUserData();
		}
		if (pItem != null)
		{
			// Declared sizes drive progress: 300 of 1200 declared bytes gives 0.25. With a total
			// of 0, the float division yields NaN.
			m_iBytesComplete += pItem.getBytes();
			
			pItem.destroy();

			filesClosed++;
		}
		else
		{
			internal = null;
		}

		// Calculate percent complete
		m_sPercentComplete = (float)m_iBytesComplete / m_iTotalBytes;

		// Check if we're stopping
		if (m_fStopping)
		{
			// The chain ends here with the rest still queued. start() resumes from the queue.
			m_fStopping		= false;
			m_fDownloading	= false;
			m_fStopped		= true;
		}
		
		if (m_fDownloading)
		{
			if (!m_fInitialized)
			{
				return;
			}

			// no more files to download?
			if (m_oQ.empty() == true)
			{
				m_fDownloading = false;
				return;
			}

			// get and open next file
			QItem pItem2 = (QItem)m_oQ.popMin();
			// Each completion pops and opens the next item, so loads run strictly one after
			// another.
			m_strCurrentFile = pItem2.getPath();
			pItem2.startLoad(this);
		}
	}


	public float getPercentComplete()
	{
		return m_sPercentComplete;
	}

	public boolean isDone()
	{
		// This is also true when nothing was ever added (0 == 0) and after resetCounters.
		if( m_iBytesComplete != m_iTotalBytes)
		{
			return false;
		}
		return true;
	}

	public DLMgr(WT pWT, int iReadType)
	{
		m_pWT = pWT;
		m_oQ = new Heap();
		m_iReadType = iReadType;

		m_fInitialized = true;
		m_fDownloading = false;
		m_fStopping    = false;
		// The manager starts stopped, so addFile only queues until start() is called.
		m_fStopped     = true;
	}

	//===============
	// AddFile
	//===============
	public void addFile( String path, int priority, int numBytes )
	{
		if (!m_fInitialized)
		{
			return;
		}

		// Add QItem to downloading queue
		m_oQ.push( new QItem(path, priority, numBytes) );

		// Add Number of bytes to total number of bytes to be loaded by dlMgr
		m_iTotalBytes += numBytes;

		// Start downloading if we weren't downloading before
		if (!m_fDownloading && !m_fStopped) start();
	}

	public void destroy()
	{
		if (!m_fInitialized)
		{
			return;
		}

		// Destroy contents of queue
		while (m_oQ.empty() == false)
		{
			((QItem)m_oQ.popMin()).destroy();
		}

		// Destroy queue
		m_oQ = null;
		// The item in flight was already popped, so it is not destroyed here. Its completion then
		// sees stopping set and starts nothing more.
		stop();
		m_fInitialized = false;
	}

	/**
	 * This and the other progress getters report 0 or "" whenever no download is running.
	 */
	public int getTotalBytes()
	{
		if (m_fDownloading)
		{
			return m_iTotalBytes;
		}
		else
		{
			return 0;
		}
	}

	//===============
	// Start downloading
	//===============
	public void start()
	{
		if( !m_fInitialized )
		{
			return;
		}

		// we're no longer being stopped
		if( m_fStopping )
		{
			m_fStopping = false;
		}

		// if we're not currently downloading
		if( !m_fDownloading )
		{
			// don't start if there's nothing to download!
			if(  m_oQ.empty() == true )
			{
				return;
			}

			// clear our stopped state
			m_fStopped = false;
			m_fStopping = false;

			// we're now downloading
			m_fDownloading = true;

			// get first download item and start downloading it
			QItem pItem = (QItem)m_oQ.popMin();
			m_strCurrentFile = pItem.getPath();
			pItem.startLoad( this );
		}
	}

	//===============
	// Getter: get the name of the current file
	//===============
	public String getCurrentFile()
	{
		if( m_fDownloading )
		{
			return m_strCurrentFile;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Only meaningful while idle. A completion still in flight adds its bytes to the cleared
	 * counters.
	 */
	public void resetCounters()
	{
		m_sPercentComplete = 0;
		m_iBytesComplete = 0;
		m_iTotalBytes = 0;
	}

	public int getBytesComplete()
	{
		if (m_fDownloading)
		{
			return m_iBytesComplete;
		}
		else
		{
			return 0;
		}
	}

	// ==============================================================
	// nested class for holding file that needs to be downloaded
	// ==============================================================
	private final class QItem implements HeapItem
	{
		private WTFile m_pFile;

		private String m_strPath;

		private int m_iPriority;
		private int m_iBytes;

		//===============
		// comparator for checking greater-less relationship
		//===============
		public boolean isGreaterThan( HeapItem other )
		{
			QItem pQitem = (QItem)other;

			// Equal priorities are not greater, and the heap keeps no particular order among ties.
			if (m_iPriority <= pQitem.m_iPriority)
			{
				return false;
			}
			else
			{
				return true;
			}

		}

		//===============
		// constructor
		//===============
		public QItem(String path, int priority, int numBytes)
		{
			m_strPath = path;
			m_iPriority = priority;
			m_iBytes = numBytes;
		}

		//===============
		// Destructor
		//===============
		public void destroy()
		{
			m_strPath = null;

			if( m_pFile != null )
			{
				((WTObject)m_pFile).setUserData( null );
				m_pFile.close();
				m_pFile = null;
			}
		}

		//===============
		// read in the file
		//===============
		public void startLoad( DLMgr pDLMgr )
		{
			pDLMgr.filesOpened++;

			// User data and onLoad are set on the returned file so the callback can find this
			// item.
			m_pFile = m_pWT.readFile( m_strPath, m_iReadType );
			((WTObject)m_pFile).setUserData( this );
			((WTObject)m_pFile).setOnLoad( pDLMgr );
		}


		//===============
		// Getters
		//===============
		public String getPath()
		{
			return m_strPath;
		}

		public int getBytes()
		{
			return m_iBytes;
		}


		//===============
		// print out QItem
		//===============
		public void print()
		{
			System.out.println("QItem : " + m_strPath + " : " + m_iPriority);
		}

	}
}
