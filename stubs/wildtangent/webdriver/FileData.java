package wildtangent.webdriver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stands in for the engine plug-in's files (absent; see README, "Stand-ins"): the bytes read from
 * disk or HTTP, read by line or byte from one position. A missing file is empty with status 1.
 */
final class FileData extends Thing implements WTFile
{
	static final int TYPE = 0x20002;

	private final byte[] data;
	private final boolean missing;
	private int at;

	FileData(Engine engine, byte[] data)
	{
		super(engine, TYPE);
		this.missing = data == null;
		this.data = missing ? new byte[0] : data;
	}

	/** The next line without its CR/LF ("" for a blank line), or null past the end. */
	public String readLine()
	{
		if(eof())
			return null;
		int end = at;
		while(end < data.length && data[end] != '\n')
			end++;
		int next = end + 1;
		if(end > at && data[end - 1] == '\r')
			end--;
		String line = new String(data, at, end - at, StandardCharsets.ISO_8859_1);
		at = Math.min(next, data.length);
		return line;
	}

	public boolean eof() { return gone || at >= data.length; }
	public byte[] readAll() { return Arrays.copyOf(data, data.length); }
	public int readByte() { return eof() ? -1 : data[at++] & 0xff; }
	public void seek(int position) { at = Math.max(0, Math.min(position, data.length)); }
	public int status() { return missing ? 1 : 0; }
	public void close() { gone = true; }
}
