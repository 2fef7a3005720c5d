/*
 * Static helpers for reflection and WildTangent scene cleanup. runMethod calls a public method
 * chosen by name and argument count, cleanGroup strips a group and all its descendants out of the
 * scene graph, and getInstanceByName builds an object from a class name. None of them throws: on
 * failure each prints what went wrong and returns null or returns early.
 */
package Utils.WT;

import java.lang.reflect.Method;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTConstants;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTObject;

public final class util_u implements WTConstants
{
        /**
         * Returns the invoked method's result, or null when no method matches or any exception
         * occurs; a void method also yields null, so callers cannot tell success from failure by
         * the return value alone.
         */
        public static Object runMethod(Object object, String method_name, Object[] args)
        {
                try
                {
                        Class aClass = object.getClass();
                        // A null args array counts as zero arguments, so no-argument methods can
                        // be called with null.
                        int n_args = (args == null ? 0 : args.length);
                        Method method = null;
                        Method[] methods = aClass.getMethods();
                        for (int i = 0; i < methods.length; i++)
                        {
                                // Only the name and parameter count are compared, not the
                                // parameter types, so with overloads of equal arity the first one
                                // getMethods returns wins and a mismatched argument type surfaces
                                // as an exception caught below.
                                if (methods[i].getName().compareTo(method_name) == 0)
                                {
                                        Class[] parms = methods[i].getParameterTypes();
                                        int n_parms = (parms == null ? 0 : parms.length);
                                        if (n_parms == n_args) { method = methods[i]; break; }
                                }
                        }
                        if (method != null) return method.invoke(object, args);
                        return null;
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        return null;
                }
        }

        /**
         * Clears user data, detaches the group, then empties it depth first, so nested groups are
         * emptied before they are removed from their parent.
         */
        public static void cleanGroup(WTGroup group)
        {
            if (group == null) return;
            group.setUserData(null);
            group.detach();
            // Always takes child 0, so the loop ends only because each branch removes that child
            // and shrinks the count.
            while (group.getChildCount() > 0)
            {
                WTObject obj = group.getChildByIndex(0);
            	obj.setUserData(null);
            	// The cast before each removeObject call picks the overload matching the object's
            	// kind.
            	switch (obj.getObjectType())
                {
                    case 262198: // actor
                        group.removeObject((WTActor)obj);
                        obj = null;
                        break;
                    case 86: // camera
                        group.removeObject((WTCamera)obj);
                        obj = null;
                        break;
                    case 54: // group
                        // Recursing before removal means a subgroup's whole subtree is cleared,
                        // not just unlinked.
                        cleanGroup((WTGroup)obj);
                        group.removeObject((WTGroup)obj);
                        break;
                    case 150: // light
                        group.removeObject((WTLight)obj);
                        obj = null;
                        break;
                    default:// remaining object types are removed as containers
                        group.removeObject((WTContainer)obj);
                        obj = null;
                        break;
                }
            }
        }

        public static Object getInstanceByName(String class_name)
        {
            // The text "none" in any letter case is a sentinel for no instance.
            if (class_name == null || class_name.equalsIgnoreCase("none")) return null;
            try
            {
                // get the class for this name
                Class c = Class.forName(class_name);
                if (c == null) { System.out.println("Failed to get a class for name: " + class_name); return null; }
                // Needs an accessible no-argument constructor; otherwise the exception is caught
                // below and null is returned.
                return c.newInstance();// construct an instance of the class
            }
            catch (Exception e)
            {
                System.out.println("Caught exception while trying to load an instance of " + class_name + ": " + e);
                return null;
            }
        }
}
