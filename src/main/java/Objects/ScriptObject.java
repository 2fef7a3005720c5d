/*
 * Runs a line-based script file against game objects. setFilename starts an asynchronous read, and
 * onLoadComplete stores each non-blank line that is not a comment as raw text. The first
 * execOnObject call compiles those lines into WTExpression objects bound to the given object and
 * evaluates them, then drops the text. Later calls rebind and re-evaluate the compiled list.
 * Objects added with addScriptTarget can be run in turn through execOnTargets.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IEditorObject;

import Utils.Collections.LinkedList;
import Utils.Collections.ListIterator;
import Utils.Script.WTExpression;

import java.util.Hashtable;

import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public final class ScriptObject extends BaseEditorObject implements WTOnLoadEvent
{
    /**
     * At most one of these is consulted per run: raw strings, when present, take priority and are
     * compiled; otherwise the compiled list is replayed.
     */
    LinkedList string_commands, compiled_commands;
    String filename;
    ListIterator iter, target_iter;
    LinkedList targets;

    public String[] getEvents()
    {
        return null;
    }

    public void execOnObject(Object o)
    {
        try
        {
            // Until the file finishes loading both lists are null, so calls made before then do
            // nothing.
            if (string_commands != null)
            {
                compiled_commands = new LinkedList();
                iter = compiled_commands.listIterator();
                ListIterator scriptIter = string_commands.listIterator();

                while (scriptIter.hasNext())
                {
                    String cmd = (String)scriptIter.next();
                    out("compiling cmd: " + cmd);
                    // Compiling happens only once; each line is evaluated right after compiling,
                    // so the first call both compiles the script and runs it against o.
                    WTExpression expr = new WTExpression(cmd, o, evaluator);
                    compiled_commands.add(expr);
                    expr.eval();
                }

                // Clearing the text makes later calls take the replay branch; a reload through
                // setFilename fills it again and forces a fresh compile.
                string_commands = null;
            }
            else
            if (compiled_commands != null)
            {
                // The shared iterator is rewound before each replay so every call runs the whole
                // script from the start.
                iter.setHead();
                while (iter.hasNext())
                {
                    WTExpression cmd = (WTExpression)iter.next();
                    out("Execing compiled cmd: " + cmd.toString());
                    cmd.setThisObject(o);
                    cmd.eval();
                }
            }

        }
        catch (Exception e) { out(e); }
    }

    public void onLoadComplete(WTObject obj)
    {
        try
        {
            WTFile f = (WTFile) obj;

            string_commands = new LinkedList();

            while (!f.eof())
            {
                String s = f.readLine().trim();

                // Lines whose first non-space character is '#' are treated as comments, and blank
                // lines are skipped.
                if ( s != null && s.length() >= 1 && s.charAt(0) != '#')
                    string_commands.add( s );
            }

            f.close();
        }
        catch (Exception e)
        {
            out(e);
        }
    }


    public void addScriptTarget(GameObject o)
    {
        if (targets == null)
        {
            // The target iterator is created together with the list and is rewound on each
            // execOnTargets run.
            targets = new LinkedList();
            target_iter = targets.listIterator();
        }

        targets.add(o);
    }

    public ScriptObject() { }

    public ScriptObject(Hashtable data)
    {
        initObject(data, "ScriptObject");
    }

    public void setFilename(String f)
    {
        filename = f;
        loadScriptFile(f);
    }

    public String getFilename() { return filename;}

    public String[] getMethods()
    {
        return new String[]
        {
            "execOnObject",
            "execOnTargets",
            "addScriptTarget"
        };
    }

    public Class[] getEventDataTypes(String event) { return null; }


    public void execOnTargets()
    {
        // With no targets added, nothing runs.
        if (targets == null) return;

        target_iter.setHead();
        while (target_iter.hasNext())
        {
            Object o = target_iter.next();
            // The first target triggers compilation; the rest replay the compiled expressions with
            // their own this-object.
            execOnObject( o );
        }
    }

    public int init()
    {
        super.init();
        return 0;
    }

    public void delete()
    {
        super.delete();
        string_commands = null;
        targets = null;
        compiled_commands = null;
    }

    public Object clone()
    {
        IEditorObject c = (IEditorObject)super.clone();
            c.setCurrentState(getCurrentState());
            c.postCreate();
        return c;
    }

    public Object getCurrentState()
    {
        Hashtable h = new Hashtable();
            h.put("objectName", objectName);
            // The filename is saved only when one was set; restoring the state reloads the file
            // through setFilename.
            if (filename != null)
                h.put("fn", filename);
        return h;
    }

    public void setCurrentState(Object o)
    {
        try
        {
            Hashtable h = (Hashtable)o;
            setName( (String)h.get("objectName") );
            setFilename( (String)h.get("fn") );
        }
        catch (Exception e) {e.printStackTrace();}
    }

    public void loadScriptFile(String fn)
    {
        // The read is asynchronous; this object is registered as the load listener, so the script
        // text arrives later in onLoadComplete.
        WTObject f = (WTObject)wt.readFile(fn, 2);
        f.setOnLoad(this);
    }
}
