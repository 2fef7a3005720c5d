/*
 * Keeps a group of editor objects in one keyed table and a table of class entries that build new
 * objects by reflection. group_objects maps Integer keys to IEditorObject instances. The same
 * table is handed to each new object's constructor and to setNameSpace, so the group and its
 * objects share it. getBytes packs every object's class, key and state, plus the group's
 * visibility and color, into gzipped records inside a header stream, and loadData unpacks them,
 * reusing objects that already hold a key and creating the rest from the class name. delete tears
 * down objects and class entries and sets both tables to null, so the group must not be used
 * afterwards.
 */
package BaseClasses;

import Adapters.BaseEditorObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class WorldGroup
  extends BaseEditorObject
{
  /**
   * Class name to cClassEntry; filled from the constructor's list and extended in loadData when
   * saved data names a class not yet registered.
   */
  private Hashtable classes;
  private String guid;
  private String name;
  private String file_name = "";
  public boolean visible = true;
  /**
   * Keyed by Integer(getKey()); a second object with the same key replaces the first under that
   * key.
   */
  public Hashtable group_objects;
  public GameObject[] obj_array;
  /**
   * Saved as the last int of the type-6 record in getBytes and restored from it in loadData.
   */
  public int display_color = -65536;
  
  
  
  /**
   * Matches the exact runtime class, so subclass instances are not counted. Returns null when the
   * table is empty, nothing matches, or Class.forName throws, in which case the exception goes to
   * GameObject.out. With three objects, two of the named class, the result holds those two keys in
   * Hashtable enumeration order, which is not the order they were added.
   */
  public int[] getClassObjects(String className)
  {
    if (group_objects.size() == 0) {
      return null;
    }
    try
    {
      Vector keys = new Vector();
      Class wantedClass = Class.forName(className);
      Enumeration objects = group_objects.elements();
      while (objects.hasMoreElements())
      {
        IEditorObject editorObject = (IEditorObject)objects.nextElement();
        if (editorObject.getClass() == wantedClass) {
          keys.addElement(new Integer(editorObject.getKey()));
        }
      }
      if (keys.size() == 0) {
        return null;
      }
      int[] result = new int[keys.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = ((Integer)keys.elementAt(i)).intValue();
      }
      return result;
    }
    catch (Exception e)
    {
      GameObject.out(e);
    }
    return null;
  }
  
  /**
   * Only classes already registered in classes can be built; an unknown name gives null and is not
   * registered here. The new object takes the group's visibility but is not put into group_objects
   * by this method.
   */
  public Object createObject(String className)
  {
    if (classes.size() == 0) {
      return null;
    }
    cClassEntry entry = (cClassEntry)classes.get(className);
    if (entry == null) {
      return null;
    }
    Object created = entry.create_object();
    if ((created instanceof IEditorObject)) {
      ((IEditorObject)created).setVisible(visible);
    }
    return created;
  }
  
  /**
   * group_objects must be created before the loop, because each cClassEntry constructor copies
   * parent.group_objects into its constructor arguments. A name whose class cannot be found still
   * gets an entry, but that entry has no constructor and creates nothing.
   */
  public WorldGroup(String guid, String name, Vector classNames)
  {
    this.guid = guid;
    this.name = name;
    classes = new Hashtable();
    group_objects = new Hashtable();
    for (int i = 0; i < classNames.size(); i++)
    {
      cClassEntry entry = new cClassEntry((String)classNames.elementAt(i), this);
      classes.put(entry.name, entry);
    }
  }
  
  public void hide()
  {
    setVisible(false);
  }
  
  public void setColor(int color)
  {
    display_color = color;
  }
  
  public void setVisible(boolean isVisible)
  {
    // The flag is stored first, then updateVisibility(1000.0F) is called on every object in the
    // table with that fixed argument.
    visible = isVisible;
    Enumeration objects = group_objects.elements();
    while (objects.hasMoreElements()) {
      ((IEditorObject)objects.nextElement()).updateVisibility(1000.0F);
    }
  }
  
  public boolean getVisible()
  {
    return visible;
  }
  
  public String getFilename()
  {
    return file_name;
  }
  
  public void setFilename(String fileName)
  {
    file_name = fileName;
  }
  
  /**
   * Always returns true; an existing object under the same key is replaced rather than rejected.
   */
  public boolean addObject(IEditorObject editorObject)
  {
    editorObject.setNameSpace(group_objects);
    group_objects.put(new Integer(editorObject.getKey()), editorObject);
    editorObject.setVisible(visible);
    return true;
  }
  
  
  // Data layout: header byte, uncompressed length, gzipped record stream.
  // Records: type 6 = visibility/color, anything else = class name, key, state.
  public void loadData(byte[] data)
  {
    try
    {
      ByteArrayInputStream outerBytes = new ByteArrayInputStream(data);
      ObjectInputStream outerStream = new ObjectInputStream(outerBytes);
      // Header byte is read and discarded; getBytes writes 13 here.
      outerStream.readByte();
      // Uncompressed size, used both as the gzip buffer size and to size the output array.
      int length = outerStream.readInt();
      byte [] compressed = (byte [])outerStream.readObject();
      // A group named "Level N" loads only when the character at index 6 equals '0' plus
      // GameObject.currentLevel, e.g. "Level 3" with currentLevel 3 matches (char)(48 + 3) = '3';
      // other level groups return after reading only the header. A name exactly "Level " makes
      // charAt(6) throw, and the catch below hands that to GameObject.out.
      if ((name.startsWith("Level ")) && (name.charAt(6) != (char)(48 + GameObject.currentLevel))) {
        return;
      }
      ByteArrayInputStream compressedBytes = new ByteArrayInputStream(compressed);
      GZIPInputStream gzipStream = new GZIPInputStream(compressedBytes, length);
      byte[] uncompressed = new byte[length];
      try
      {
        int offset = 0;
        int count;
        // A single gzip read can return fewer bytes than asked, so reading continues until length
        // bytes are filled or read returns 0 or less; a short stream leaves the tail of the array
        // as zeros.
        while ((offset < length) && ((count = gzipStream.read(uncompressed, offset, length - offset)) > 0)) {
          offset += count;
        }
      }
      finally
      {
        gzipStream.close();
      }
      ByteArrayInputStream innerBytes = new ByteArrayInputStream(uncompressed);
      ObjectInputStream innerStream = new ObjectInputStream(innerBytes);
      while (innerStream.available() > 0) {
        // Type 6 carries visibility and an optional color, read only if bytes remain, so a record
        // holding just the boolean is accepted; any other type byte (getBytes writes 5) is an
        // object record.
        if (innerStream.readByte() == 6)
        {
          visible = innerStream.readBoolean();
          if (innerStream.available() > 0) {
            display_color = innerStream.readInt();
          }
        }
        else
        {
          String className = (String)innerStream.readObject();
          int key = innerStream.readInt();
          Object state = innerStream.readObject();
          // An object already holding this key is reused and only its state is replaced.
          Object target = group_objects.get(new Integer(key));
          if (target == null)
          {
            cClassEntry entry = (cClassEntry)classes.get(className);
            if (entry == null)
            {
              entry = new cClassEntry(className, this);
              classes.put(className, entry);
            }
            // A failed creation gives null and the record is skipped; its fields were already read
            // above, so the next record still starts in the right place.
            IEditorObject editorObject = (IEditorObject)entry.create_object();
            if (editorObject != null)
            {
              // Any entry under the new object's initial key is removed before it is rekeyed and
              // stored under the saved key, so the table holds it once under the key from the
              // data.
              group_objects.remove(new Integer(editorObject.getKey()));
              editorObject.setKey(key);
              group_objects.put(new Integer(key), editorObject);
              // Order here is key, table entry, init, then setCurrentState below, so state is
              // applied to an initialised object.
              editorObject.init();
              target = editorObject;
            }
          }
          if (target != null) {
            ((IEditorObject)target).setCurrentState(state);
          }
        }
      }
      return;
    }
    catch (Exception e)
    {
      GameObject.out(e);
    }
  }
  
  /**
   * Names the public methods show, hide and SetVisible; the capitalised SetVisible is the overload
   * that takes a Boolean object rather than a primitive.
   */
  public String[] getMethods()
  {
    return new String[] { "show", "hide", "SetVisible" };
  }
  
  /**
   * Same exact-class matching as getClassObjects, but gives 0 for an empty table, no match or an
   * unknown class, and does not report the exception.
   */
  public int getClassObjectCount(String className)
  {
    if (group_objects.size() == 0) {
      return 0;
    }
    try
    {
      int count = 0;
      Class wantedClass = Class.forName(className);
      Enumeration objects = group_objects.elements();
      while (objects.hasMoreElements()) {
        if (objects.nextElement().getClass() == wantedClass) {
          count++;
        }
      }
      return count;
    }
    catch (Exception e)
    {
      return 0;
    }
  }
  
  public void SetVisible(Boolean isVisible)
  {
    setVisible(isVisible.booleanValue());
  }
  
  public void show()
  {
    setVisible(true);
  }
  
  public String getName()
  {
    return name;
  }
  
  public int getKey()
  {
    // The group itself always reports key 0.
    return 0;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public WorldGroup getWorldGroup()
  {
    return this;
  }
  
  /**
   * Delegates to the object's own delete; this method does not remove the entry from
   * group_objects.
   */
  public void deleteObject(int key)
  {
    if (group_objects.size() == 0) {
      return;
    }
    Object target = group_objects.get(new Integer(key));
    if (target == null) {
      return;
    }
    ((IEditorObject)target).delete();
  }
  
  
  /**
   * An empty group returns null, so no visibility record is saved for it. Each IEditorObject
   * becomes a type-5 record of class name, key and state; values of other types are skipped. The
   * type-6 visibility and color record is written last.
   */
  public byte[] getBytes()
  {
    if (group_objects.size() == 0) {
      return null;
    }
    try
    {
      Enumeration objects = group_objects.elements();
      ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
      ObjectOutputStream recordStream = new ObjectOutputStream(recordBytes);
      while (objects.hasMoreElements())
      {
        Object element = objects.nextElement();
        if ((element instanceof IEditorObject))
        {
          IEditorObject editorObject = (IEditorObject)element;
          recordStream.writeByte(5);
          recordStream.writeObject(editorObject.getClass().getName());
          recordStream.writeInt(editorObject.getKey());
          recordStream.writeObject(editorObject.getCurrentState());
        }
      }
      recordStream.writeByte(6);
      recordStream.writeBoolean(visible);
      recordStream.writeInt(display_color);
      // Closing the record stream before toByteArray flushes the block data ObjectOutputStream
      // buffers; without it the tail of the records would be missing.
      recordStream.close();
      recordBytes.close();
      ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
      GZIPOutputStream gzipStream = new GZIPOutputStream(compressedBytes);
      byte[] uncompressed = recordBytes.toByteArray();
      gzipStream.write(uncompressed, 0, uncompressed.length);
      // The gzip stream must be closed before reading compressedBytes so the deflate data and
      // trailer are written.
      gzipStream.close();
      compressedBytes.close();
      byte[] compressed = compressedBytes.toByteArray();
      ByteArrayOutputStream outerBytes = new ByteArrayOutputStream();
      ObjectOutputStream outerStream = new ObjectOutputStream(outerBytes);
      outerStream.writeByte(13);
      // loadData needs this length to size its buffer before decompressing.
      outerStream.writeInt(uncompressed.length);
      outerStream.writeObject(compressed);
      outerStream.close();
      outerBytes.close();
      return outerBytes.toByteArray();
    }
    catch (Exception e)
    {
      GameObject.out(e);
    }
    return null;
  }
  
  public void delete()
  {
    
    // Objects are copied into toDelete before their delete calls, so the enumeration is not walked
    // while those calls change group_objects. Any objects still in the table afterwards are named
    // through GameObject.wt when it is set, and then cleared.
    if (group_objects.size() > 0)
    {
      Vector toDelete = new Vector();
      Enumeration objects = group_objects.elements();
      while (objects.hasMoreElements()) {
        toDelete.addElement(objects.nextElement());
      }
      for (int i = 0; i < toDelete.size(); i++) {
        ((IEditorObject)toDelete.elementAt(i)).delete();
      }
      toDelete.removeAllElements();
      System.gc();
      if (group_objects.size() != 0)
      {
        objects = group_objects.elements();
        while (objects.hasMoreElements())
        {
          IEditorObject editorObject = (IEditorObject)objects.nextElement();
          if (GameObject.wt != null) {
            GameObject.wt.outDebugString("OBJECT " + editorObject.getName() + " did not delete properly.");
          }
        }
        group_objects.clear();
      }
      
    }
    group_objects = null;
    if (classes.size() > 0)
    {
      Enumeration entries = classes.elements();
      while (entries.hasMoreElements()) {
        ((cClassEntry)entries.nextElement()).delete();
      }
    }
    classes.clear();
    classes = null;
  }
  
  public String getGuid()
  {
    return guid;
  }
  
  /**
   * Returns null for an empty table or a key with no object.
   */
  public Object getObject(int key)
  {
    if (group_objects.size() == 0) {
      return null;
    }
    Object target = group_objects.get(new Integer(key));
    if (target == null) {
      return null;
    }
    return target;
  }
  
  /**
   * Resolves one class once and keeps the first public constructor whose first parameter is a
   * Hashtable. That constructor is called with a single argument, the group's object table, so a
   * matching constructor with more parameters makes newInstance throw and create_object return
   * null.
   */
  private class cClassEntry
  {
    WorldGroup parent;
    Object[] nspace;
    String name;
    Class classdef;
    Constructor class_constructor;
    
    cClassEntry(String className, WorldGroup parentGroup)
    {
      parent = parentGroup;
      name = className;
      try
      {
        classdef = Class.forName(name);
        Constructor[] constructors = classdef.getConstructors();
        for (int i = 0; i < constructors.length; i++)
        {
          Class[] parameterTypes = constructors[i].getParameterTypes();
          if ((parameterTypes.length != 0) && 
            (parameterTypes[0].getName().equals("java.util.Hashtable")))
          {
            class_constructor = constructors[i];
            break;
          }
        }
      }
      catch (ClassNotFoundException e)
      {
        GameObject.out(e);
      }
      nspace = new Object[1];
      // Captures the table reference at creation; this is why the WorldGroup constructor builds
      // group_objects before any entry.
      nspace[0] = parent.group_objects;
    }
    
    /**
     * Returns null when no matching constructor was found or instantiation throws; a class that is
     * not an IEditorObject fails the cast, which the catch turns into null.
     */
    Object create_object()
    {
      if (class_constructor == null) {
        return null;
      }
      try
      {
        Object created = class_constructor.newInstance(nspace);
        ((IEditorObject)created).setWorldGroup(parent);
        return created;
      }
      catch (Exception e)
      {
        GameObject.out(e);
      }
      return null;
    }
    
    /**
     * Only drops references; objects already created are not touched.
     */
    void delete()
    {
      parent = null;
      nspace = null;
      classdef = null;
      class_constructor = null;
    }
  }
}
