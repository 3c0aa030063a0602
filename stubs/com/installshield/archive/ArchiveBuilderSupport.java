// Stand-in for the installer runtime: what the installer build hands to a bean's build; it lists
// what goes into the installer archive.
package com.installshield.archive;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ArchiveBuilderSupport {
    private final PrintStream mOut;
    private final List<String> mListing = new ArrayList<String>();

    public ArchiveBuilderSupport(PrintStream out) {
        mOut = out;
    }

    public void putClass(String className) throws IOException {
        put(className.replace('.', '/') + ".class");
    }

    /** This stand-in lists the package itself, whether or not its subpackages are asked for. */
    public void putPackage(String packageName, boolean recurseSubPackages) throws IOException {
        put(packageName.replace('.', '/') + "/");
    }

    private void put(String resource) throws IOException {
        if (ArchiveBuilderSupport.class.getClassLoader().getResource(resource) == null) {
            throw new IOException(resource + " is not on the class path");
        }
        mListing.add(resource);
    }

    /** The resources put into the archive, in order. */
    public List<String> getListing() {
        return mListing;
    }

    public void logEvent(Object source, String type, Object message) {
        mOut.println(type + ": " + message);
    }
}
