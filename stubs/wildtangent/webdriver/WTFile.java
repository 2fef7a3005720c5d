package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTFile type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTFile extends WTObject
{
	String readLine();
	boolean eof();
	byte [] readAll();
	int readByte();
	void seek(int position);
	int status();
	void close();
}
