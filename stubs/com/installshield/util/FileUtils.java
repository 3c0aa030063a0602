// Stand-in for the installer runtime: its file helpers.
package com.installshield.util;

import java.io.File;

public class FileUtils {

    /** Whether the two paths name the same file, once made absolute and normalized. */
    public static boolean comparePaths(String path1, String path2) {
        return path1 != null && path2 != null
                && new File(path1).getAbsoluteFile().toPath().normalize().equals(new File(path2).getAbsoluteFile().toPath().normalize());
    }
}
