package scoreserver;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's score server (http://scores.example/viewscores.php and
 * postscores.php?data=...), which cannot be had here. A plain HTTP server on the loopback address;
 * the game reaches it through the JDK's proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT). It keeps the posted scores (in memory, and appended to a file when one
 * is given) and answers the 24-hour, 7-day and all-time lists in the form Game.MenuXmit reads.
 *
 * Run alone: java -cp target/classes scoreserver.ScoreServer [port [file]]
 */
public final class ScoreServer extends Thread
{
	/** Rows sent per list: the high-score menu shows ten. */
	static final int LIST_ROWS = 10;

	/** How far back the 24-hour, 7-day and all-time lists reach, in seconds (0: no limit). */
	static final long[] LIST_SPANS = { 24 * 3600, 7 * 24 * 3600, 0 };

	/** One posted score. */
	static final class Entry
	{
		final String name;
		final int score;
		final long time;

		Entry(String name, int score, long time)
		{
			this.name = name;
			this.score = score;
			this.time = time;
		}
	}

	private final ServerSocket socket;
	private final Path file;
	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * Listens on the loopback address; port 0 takes a free one. Reads the scores kept in file (one
	 * "seconds~name~score" line each) when file is not null.
	 */
	public ScoreServer(int port, String file) throws IOException
	{
		super("score server");
		setDaemon(true);
		this.file = (file == null) ? null : Path.of(file);
		if (this.file != null && Files.exists(this.file))
			for (String line : Files.readAllLines(this.file, StandardCharsets.UTF_8))
			{
				String[] f = line.split("~");
				if (f.length == 3)
					entries.add(new Entry(f[1], Integer.parseInt(f[2]), Long.parseLong(f[0])));
			}
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return socket.getLocalPort();
	}

	/** Stops listening; the game's next request then fails. */
	public void close() throws IOException
	{
		socket.close();
	}

	public void run()
	{
		System.out.println("[scores] listening on 127.0.0.1:" + getPort());
		while (!socket.isClosed())
		{
			try (Socket client = socket.accept())
			{
				answer(client);
			}
			catch (IOException e)
			{
				if (!socket.isClosed())
					System.out.println("[scores] " + e);
			}
		}
	}

	/** Reads one GET request (a proxy request names the whole URL) and writes the reply. */
	private void answer(Socket client) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
			;
		String[] parts = (request == null) ? new String[0] : request.split(" ");
		String target = (parts.length > 1) ? parts[1] : "";
		int query = target.indexOf('?');
		String path = (query < 0) ? target : target.substring(0, query);
		String status = "200 OK";
		String body;
		try
		{
			if (path.endsWith("/viewscores.php"))
				body = lists(null);
			else if (path.endsWith("/postscores.php") && target.startsWith("?data=", query))
			{
				String[] data = URLDecoder.decode(target.substring(query + 6), StandardCharsets.ISO_8859_1).split("~");
				long now = System.currentTimeMillis() / 1000;
				body = post(new Entry(decode(data[0]), Integer.parseInt(decode(data[1])), now));
			}
			else
			{
				status = "404 Not Found";
				body = "not found\n";
			}
		}
		catch (RuntimeException e)
		{
			System.out.println("[scores] bad request " + target + ": " + e);
			status = "400 Bad Request";
			body = "bad request\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length
			+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	/**
	 * Undoes the game's encoding: three digits of key, then each character code plus the key as
	 * three digits.
	 */
	static String decode(String text)
	{
		int key = Integer.parseInt(text.substring(0, 3));
		StringBuilder sb = new StringBuilder();
		for (int i = 3; i + 3 <= text.length(); i += 3)
			sb.append((char) (Integer.parseInt(text.substring(i, i + 3)) - key));
		return sb.toString();
	}

	/** Keeps the score (and appends it to the file) and answers the lists placing it. */
	private synchronized String post(Entry posted) throws IOException
	{
		entries.add(posted);
		if (file != null)
			try (PrintWriter w = new PrintWriter(new FileWriter(file.toFile(), StandardCharsets.UTF_8, true)))
			{
				w.println(posted.time + "~" + posted.name + "~" + posted.score);
			}
		return lists(posted);
	}

	/**
	 * A first line (the game skips it), then for each list: the poster's place (1..10, -1 when off
	 * the list or only viewing), the row count, the list's span in seconds (0: no limit), and the
	 * rows as name~score~seconds since posted; best first, earlier first among equal scores.
	 */
	synchronized String lists(Entry posted)
	{
		long now = System.currentTimeMillis() / 1000;
		List<Entry> sorted = new ArrayList<Entry>(entries);
		sorted.sort((a, b) -> (a.score != b.score) ? Integer.compare(b.score, a.score) : Long.compare(a.time, b.time));
		StringBuilder sb = new StringBuilder("scores\n");
		StringBuilder log = new StringBuilder();
		for (long span : LIST_SPANS)
		{
			List<Entry> rows = new ArrayList<Entry>();
			for (Entry e : sorted)
				if (rows.size() < LIST_ROWS && (span == 0 || now - e.time < span))
					rows.add(e);
			int pos = rows.indexOf(posted) + 1;
			sb.append(pos > 0 ? pos : -1).append('\n').append(rows.size()).append('\n');
			sb.append(span).append('\n');
			for (Entry e : rows)
				sb.append(e.name).append('~').append(e.score).append('~').append(now - e.time).append('\n');
			log.append(' ').append(rows.size()).append(pos > 0 ? "#" + pos : "");
		}
		System.out.println("[scores] " + (posted == null ? "view" : "post " + posted.name + " " + posted.score)
			+ ", rows (24h 7d all):" + log);
		return sb.toString();
	}

	public static void main(String[] args) throws IOException
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8089;
		ScoreServer server = new ScoreServer(port, (args.length > 1) ? args[1] : null);
		server.setDaemon(false);
		server.start();
	}
}
