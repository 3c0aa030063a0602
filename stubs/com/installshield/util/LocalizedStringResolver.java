// Stand-in for the installer runtime: reads texts from a resource bundle.
package com.installshield.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class LocalizedStringResolver {

    public static String resolve(String bundleName, String key) {
        return ResourceBundle.getBundle(bundleName).getString(key);
    }

    /** The text, formatted with the arguments where there are any. */
    public static String resolve(String bundleName, String key, String[] arguments) {
        String text = resolve(bundleName, key);
        return arguments == null ? text : MessageFormat.format(text, (Object[])arguments);
    }
}
