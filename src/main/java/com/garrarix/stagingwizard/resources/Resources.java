package com.garrarix.stagingwizard.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Returns strings from 'SWResources.properties' that are used for displaying messages
 * to the installer.
 */
public class Resources
{
    private static final String cBundleName = "SWResources";
    private static final String cFullBundleName =
            Resources.class.getPackage().getName() + '.' + cBundleName;
    /**
     * Loaded once when the class is initialized. If the bundle cannot be found, getBundle throws,
     * class initialization fails, and every use of this class fails with it.
     */
    private static final ResourceBundle cResourceBundle =
            ResourceBundle.getBundle(cFullBundleName);

    /**
     * Returns a string use as a prefix for resource keys.
     *
     * @param pClass Takes base name from class name of this parameter.
     * @return Prefix ending with '.'.
     * @see #getString
     */
    public static String getPrefix(Class<?> pClass)
    {
        // Construct prefix in the following format:
        // e.g. If class name = com.garrarix.Foo the result = Foo.

        String name = pClass.getName();
        // lastIndexOf gives -1 for a class in the default package, so the whole name is kept. For
        // example, "a.b.Foo" gives "Foo" and a nested class keeps its '$'.
        name = name.substring(name.lastIndexOf('.') + 1); // Strip package

        return name + '.';
    }

    /**
     * Returns a string associated with the key.
     *
     * @param pKey Key for looking up the string.
     * @return String associated with the key.
     */
    public static String getString(String pKey)
    {
        String result;

        try
        {
            result = cResourceBundle.getString(pKey);
        }
        catch (MissingResourceException aException)
        {
            // A missing key yields "!key!" instead of an exception, so an absent entry shows up in
            // the text rather than aborting the caller.
            result = '!' + pKey + '!';
        } // try

        return result;
    } // getString
} // Resources
