/*
 * Declares the event-wiring contract: an object names its events and methods, links an event to a
 * method on another ILinkable, sets fixed parameter strings, fires events, and saves and restores
 * its wiring. Most per-link calls mirror EventLink's methods with an event name added.
 */
package BaseClasses;

public interface ILinkable{
	public boolean verifyMethod(String event, ILinkable obj,String funcName);
    public String[] getEvents();
	public boolean addEventTarget(String event, ILinkable obj,String function);

    public boolean removeEventTarget(String event, ILinkable obj,String function);
    
    public boolean addEvent(String name);
    public boolean removeEvent(String name);
	public boolean verifyEvent(String event);
	public String[] getMethods();
	
	public boolean invokeEvent( String name, Object[] parameters);


    public void relink();
    public void postLink();
    public boolean canEventLink(String event, ILinkable obj,String funcName);
    public String[] getMethodParameters(String eventName, ILinkable obj,String funcName);
    public boolean setMethodParameters(String eventName, ILinkable obj,String funcName, String[] params );

    public Class[] getEventDataTypes(String name);
    public Object getEventState();
    public void setEventState(Object hash);
    
}
