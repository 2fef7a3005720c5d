package leveltool;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IEditorObject;
import BaseClasses.ILinkable;
import BaseClasses.WorldGroup;

import Game.Main;

import Utils.Script.WTEvaluator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import wildtangent.webdriver.Engine;

/**
 * Stand-in for the authoring tool that wrote the game's level files (the tool is absent; see
 * README, "Stand-ins"). It reads a plain text level description and writes the level through the
 * game's own editor interface: Main.beginEdit, WorldGroup.createObject/addObject/getBytes,
 * IEditorObject.getCurrentState/setCurrentState, addEvent/addEventTarget/setMethodParameters and
 * getEventState, in the stream Game_2.levLoadStart/levLoadGroup/levLoadEvents read. It also packs
 * the ASE meshes the building blocks name into the zip the load screen reads.
 *
 * Usage: LevelTool [media directory]  (default "media"): every levels/NAME.level becomes
 * levels/NAME.mibdat, every buildingblocks/ase/*.ase goes into buildingblocks/ase.zip.
 *
 * Description format, one statement per line, '#' starts a comment line:
 *   group GUID NAME...          a world group (GUID has no ':' or spaces; NAME defaults to GUID)
 *   object CLASS LABEL          an object of CLASS in the last group; LABEL names it in this file
 *     KEY = VALUE               a key of the state Hashtable the class's setCurrentState reads
 *     do METHOD ARG...          calls a public editor method of the object (e.g. Timeline tracks)
 *     on EVENT @LABEL METHOD ARG...   links the object's EVENT to METHOD of another object; ARGs
 *                               are the link's parameter expressions
 * A VALUE takes the type of the key in the object's own getCurrentState(); for keys that state
 * leaves out: true/false is a Boolean, a whole number an Integer, a number with a point a Float,
 * several numbers a float[], anything else a String. "quoted text" is a String, @LABEL is the
 * "guid:key" reference of another object, KEY.SUB sets a key of a nested state table.
 */
public final class LevelTool
{
	static final class Obj
	{
		String cls, label, guid;
		IEditorObject object;
		List<String[]> keys = new ArrayList<String[]>();
		List<List<String>> calls = new ArrayList<List<String>>();
		List<List<String>> links = new ArrayList<List<String>>();
	}

	final Map<String, String> groups = new LinkedHashMap<String, String>();
	final Map<String, Obj> objects = new LinkedHashMap<String, Obj>();

	public static void main(String[] args) throws Exception
	{
		File media = new File(args.length > 0 ? args[0] : "media");
		// The engine stand-in's trace of every file opened is left out of the build's output.
		System.setOut(new PrintStream(System.out, true)
		{
			public void println(String line)
			{
				if (!line.startsWith("[engine] "))
					super.println(line);
			}
		});
		Main main = new Main();
		main.beginEdit(new Engine(), null);
		// Levels are written at full detail: a saved low-detail option would make the state
		// methods drop meshes and lightmaps (BuildingBlock.setCurrentState at detail 0).
		GameObject.detailLevel = 1;
		File[] files = new File(media, "levels").listFiles();
		Arrays.sort(files);
		for (File f : files)
		{
			String n = f.getName();
			if (n.endsWith(".level"))
				new LevelTool().build(f, new File(f.getParentFile(), n.substring(0, n.length() - 6) + ".mibdat"));
		}
		zipMeshes(new File(media, "buildingblocks/ase"), new File(media, "buildingblocks/ase.zip"));
		System.exit(0);
	}

	/** Reads a description and writes its level file. */
	public void build(File description, File out) throws Exception
	{
		read(description);
		GameObject.game.world_groups.clear();
		Hashtable<String, WorldGroup> wgs = new Hashtable<String, WorldGroup>();
		Vector<String> classes = new Vector<String>();
		for (Obj o : objects.values())
			if (!classes.contains(o.cls))
				classes.addElement(o.cls);
		for (Map.Entry<String, String> g : groups.entrySet())
		{
			WorldGroup wg = new WorldGroup(g.getKey(), g.getValue(), classes);
			wgs.put(g.getKey(), wg);
			GameObject.game.world_groups.put(g.getKey(), wg);
		}
		for (Obj o : objects.values())
		{
			WorldGroup wg = wgs.get(o.guid);
			o.object = (IEditorObject) wg.createObject(o.cls);
			if (o.object == null)
				throw new IllegalArgumentException(o.label + ": no editor class " + o.cls);
			wg.addObject(o.object);
			o.object.init();
		}
		for (Obj o : objects.values())
		{
			Hashtable state = state(o.object);
			for (String[] kv : o.keys)
				put(state, kv[0], kv[1]);
			o.object.setCurrentState(state);
		}
		for (Obj o : objects.values())
			for (List<String> call : o.calls)
				call(o.object, call.get(0), call.subList(1, call.size()));
		for (Obj o : objects.values())
			for (List<String> l : o.links)
			{
				ILinkable src = (ILinkable) o.object, target = (ILinkable) ref(l.get(1)).object;
				src.addEvent(l.get(0));
				if (!src.addEventTarget(l.get(0), target, l.get(2)))
					throw new IllegalArgumentException(o.label + ": cannot link " + l);
				if (l.size() > 3)
					src.setMethodParameters(l.get(0), target, l.get(2), l.subList(3, l.size()).toArray(new String[0]));
			}
		write(out, wgs);
	}

	/** The object's own state table, or an empty one while it cannot give one yet. */
	static Hashtable state(IEditorObject object)
	{
		try
		{
			return (Hashtable) object.getCurrentState();
		}
		catch (RuntimeException e)
		{
			return new Hashtable();
		}
	}

	void write(File out, Hashtable<String, WorldGroup> wgs) throws Exception
	{
		ObjectOutputStream s = new ObjectOutputStream(new FileOutputStream(out));
		s.writeObject("STATS");
		s.writeInt(objects.size());
		for (String guid : groups.keySet())
		{
			s.writeObject(groups.get(guid));
			s.writeObject(guid);
			s.writeObject(wgs.get(guid).getBytes());
		}
		s.writeObject("EVENTS");
		for (Obj o : objects.values())
		{
			Object events = ((ILinkable) o.object).getEventState();
			if (events == null)
				continue;
			s.writeObject(o.guid + ":" + o.object.getKey());
			s.writeObject(events);
			for (String link : ((BaseEditorObject) o.object).getEventLinkStrings())
				System.out.println("  link " + link);
		}
		s.close();
		System.out.println(out + ": " + groups.size() + " groups, " + objects.size() + " objects");
	}

	void read(File description) throws Exception
	{
		BufferedReader in = new BufferedReader(new FileReader(description));
		String guid = null;
		Obj obj = null;
		for (String line; (line = in.readLine()) != null;)
		{
			List<String> t = tokens(line);
			if (t.isEmpty() || t.get(0).startsWith("#"))
				continue;
			String word = t.get(0);
			if (word.equals("group"))
			{
				guid = t.get(1);
				String name = line.trim().substring(5).trim().substring(guid.length()).trim();
				groups.put(guid, name.length() > 0 ? name : guid);
			}
			else if (word.equals("object"))
			{
				obj = new Obj();
				obj.cls = t.get(1);
				obj.label = t.get(2);
				obj.guid = guid;
				if (guid == null || objects.put(obj.label, obj) != null)
					throw new IllegalArgumentException(description + ": " + line);
			}
			else if (word.equals("do"))
				obj.calls.add(t.subList(1, t.size()));
			else if (word.equals("on"))
				obj.links.add(t.subList(1, t.size()));
			else if (t.size() > 1 && t.get(1).equals("="))
				obj.keys.add(new String[] { word, line.substring(line.indexOf('=') + 1).trim() });
			else
				throw new IllegalArgumentException(description + ": " + line);
		}
		in.close();
	}

	/** Splits a line at blanks; "quoted" or 'quoted' text stays one token, without its quotes. */
	static List<String> tokens(String line)
	{
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < line.length();)
		{
			char c = line.charAt(i);
			if (c <= ' ')
				i++;
			else if (c == '"' || c == '\'')
			{
				int end = line.indexOf(c, i + 1);
				t.add(line.substring(i + 1, end));
				i = end + 1;
			}
			else
			{
				int end = i;
				while (end < line.length() && line.charAt(end) > ' ')
					end++;
				t.add(line.substring(i, end));
				i = end;
			}
		}
		return t;
	}

	Obj ref(String token)
	{
		Obj o = objects.get(token.substring(1));
		if (!token.startsWith("@") || o == null)
			throw new IllegalArgumentException("no object " + token);
		return o;
	}

	void put(Hashtable state, String key, String raw)
	{
		int dot = key.indexOf('.');
		if (dot > 0)
		{
			put((Hashtable) state.get(key.substring(0, dot)), key.substring(dot + 1), raw);
			return;
		}
		state.put(key, value(state.get(key), raw));
	}

	/** Converts a description value to the type of the key's current value. */
	Object value(Object current, String raw)
	{
		List<String> t = tokens(raw);
		String s = t.isEmpty() ? "" : t.get(0);
		String text = raw.startsWith("\"") ? s : raw;
		if (raw.startsWith("@"))
		{
			Obj o = ref(raw);
			return o.guid + ":" + o.object.getKey();
		}
		if (current instanceof String || raw.startsWith("\"") || t.isEmpty())
			return text;
		if (current instanceof float[] || (t.size() > 1 && raw.matches("[-0-9. ]+")))
		{
			float[] v = new float[t.size()];
			for (int i = 0; i < v.length; i++)
				v[i] = Float.parseFloat(t.get(i));
			return v;
		}
		if (current instanceof Float || (current == null && s.matches("-?[0-9]*\\.[0-9]+")))
			return Float.valueOf(s);
		if (current instanceof Integer || (current == null && s.matches("-?[0-9]+|0x[0-9a-fA-F]+")))
			return Integer.decode(s);
		if (current instanceof Boolean || s.equals("true") || s.equals("false"))
			return Boolean.valueOf(s);
		return text;
	}

	/**
	 * Calls the object's public method with this name and argument count, as the game's scripts
	 * find it (WTEvaluator.getMethod), converting each argument.
	 */
	void call(IEditorObject target, String name, List<String> args) throws Exception
	{
		Method m = new WTEvaluator(null).getMethod(target, name, args.toArray());
		if (m == null)
			throw new IllegalArgumentException("no method " + name + " for " + args);
		Class[] p = m.getParameterTypes();
		Object[] v = new Object[p.length];
		for (int i = 0; i < p.length; i++)
		{
			String a = args.get(i);
			if (a.startsWith("@"))
				v[i] = ref(a).object;
			else if (p[i] == int.class || p[i] == Integer.class)
				v[i] = Integer.valueOf(a);
			else if (p[i] == float.class || p[i] == Float.class)
				v[i] = Float.valueOf(a);
			else if (p[i] == boolean.class || p[i] == Boolean.class)
				v[i] = Boolean.valueOf(a);
			else
				v[i] = a;
		}
		m.invoke(target, v);
	}

	static void zipMeshes(File dir, File zip) throws Exception
	{
		File[] meshes = dir.listFiles();
		if (meshes == null)
			return;
		Arrays.sort(meshes);
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		for (File f : meshes)
		{
			z.putNextEntry(new ZipEntry(f.getName()));
			z.write(Files.readAllBytes(f.toPath()));
			z.closeEntry();
		}
		z.close();
		System.out.println(zip + ": " + meshes.length + " meshes");
	}
}
