package Utils.Interfaces;

/**
 * This interface holds a set of methods that interact with a data storage object.
 */

public interface IConfig
{
    /**
     * Puts an object into the IConfig at the specified key.
     * @param name The key to insert the object at.
     * @param object The object to insert.
     */
    public void putObject(String name, Object object);

    /**
     * Gets a boolean value out of the IConfig stored at the specified String key.
     * @param id The String key to find the boolean at.
     * @param def The default value to return if the value could not be found.
     * @return The boolean value if found otherwise the def value.
     */
    public boolean getBool(String id, boolean def);

    /**
     * Gets a boolean value out of the IConfig stored at the specified String key.
     * @param id The String key to find the boolean at.
     * @return The boolean value if found.
     */
    public boolean getBool(String id);

    /**
     * Gets a integer value out of the IConfig stored at the specified String key.
     * @param id The String key to find the integer at.
     * @param def The default value to return if the value could not be found.
     * @return The integer value if found otherwise the def value.
     */
    public int getInt(String id, int def);

    /**
     * Gets a integer value out of the IConfig stored at the specified String key.
     * @param id The String key to find the integer at.
     * @return The integer value if found.
     */
    public int getInt(String id);

    /**
     * Gets a String value out of the IConfig stored at the specified String key.
     * @param id The String key to find the String at.
     * @param def The default value to return if the value could not be found.
     * @return The String value if found otherwise the def value.
     */
    public String getString(String id, String def);

    /**
     * Gets a String value out of the IConfig stored at the specified String key.
     * @param id The String key to find the String at.
     * @return The String value if found.
     */
    public String getString(String id);

    /**
     * Gets a IConfig value out of the IConfig stored at the specified String key.
     * @param id The String key to find the IConfig at.
     * @return The IConfig value if found.
     */
    public IConfig getConfig(String id);

    /**
     * Gets a float value out of the IConfig stored at the specified String key.
     * @param id The String key to find the Float at.
     * @param def The default value to return if the value could not be found.
     * @return The Float value if found otherwise the def value.
     */
    public float getFloat(String id, float def);

    /**
     * Gets the float value out of the IConfig stored at the specified String key.
     * @param id The String key to find the Float at.
     * @return The Float value if found.
     */
    public float getFloat(String id);

    /**
     * Removes an object stored in the IConfig.
     * @param o The object to remove.
     * @return True if it was found and removed.
     */
    public boolean remove(Object o);

    /**
     * Retrieves an object stored in the IConfig with the specified String key.
     * @param key The String key to find the object at.
     * @return The Object if found.
     */
    public Object getObject(String key);
}
