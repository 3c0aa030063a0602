/*
 * Offers .zip archives as installable units and holds helpers that the tar unit reuses: extension
 * tests and stripping, reading info lines, copying streams with progress, and naming temporary
 * files. createZipUnit accepts an archive only if it contains the cInstallableUnitInfo entry,
 * whose lines become the unit's info, and the unit passes isAllRight. Installation runs through
 * ZipFileTraversal. Its traverse method opens the zip, registers itself with the entry handler and
 * hands each checked entry to it. The handler then calls installFile and the getters for the
 * current entry, and each file is written to a temporary file before being moved into place.
 */
package com.garrarix.stagingwizard.directoryscan;

import com.garrarix.info.IInfo;
import com.garrarix.info.StringsInfo;
import com.garrarix.util.EnumerationIterable;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InstallableZipUnit extends InstallableUnit {

    private static final String cZipExtension = ".zip";
    /**
     * MessageFormat pattern. getTemporaryFileName fills {0} with the value of the "timestamp"
     * named directory.
     */
    private static final String cTemporaryFileName = "StagingWizard.{0}";
    /**
     * Joins the archive path and the entry name in getCurrentFullEntry.
     */
    private static final String cZipFileSeparator = ":";
    
    public InstallableZipUnit(FileService fileService, String directory, String subDirectory, String name, IInfo info) {
        super(fileService, directory, subDirectory, name, info);
    }
    
    /**
     * Case-sensitive suffix test, so "APP.ZIP" does not count as a zip archive.
     */
    protected final static boolean detectExtension(String name, String extension) {
        return name.endsWith(extension);
    }
    
    /**
     * Same rule as the tar unit. After backslashes become slashes, a leading "/", a drive prefix
     * such as "C:", or any ".." segment throws IOException. So "x/../y" fails and "x/y..z" passes.
     */
    private static void checkEntryName(String entryName)
    throws IOException {
        String name = entryName.replace('\\', '/');
        boolean invalid = name.startsWith("/") ||
                          (name.length() > 1 && name.charAt(1) == ':');
        for (String segment : name.split("/")) {
            if (segment.equals("..")) {
                invalid = true;
            }
        }
        if (invalid) {
            throw new IOException("Invalid entry name: " + entryName);
        }
    }
    
    /**
     * Tests the extensions from the last element down and stops at the first match. An empty array
     * gives false.
     */
    protected final static boolean detectExtension(String name, String[] extensions) {
        boolean result = false;
        for (int i = extensions.length; i != 0 && ! result; ) {
            --i;
            result = detectExtension(name, extensions[i]);
        }
        return result;
    }
    
    protected final static String removeExtension(String name, String extension) {
        if (name.endsWith(extension)) {
            name = name.substring(0, name.length() - extension.length());
        }
        return name;
    }
    
    /**
     * Tries the extensions from the last element down and stops after the first one that shortens
     * the name. A change is detected by reference, since removeExtension hands back the same
     * String when nothing matched. For example "a.tar.gz" becomes "a", and "a.txt" is returned as
     * is.
     */
    protected final static String removeExtension(String name, String[] extensions) {
        String temp = name;
        for (int i = extensions.length; i != 0 && name == temp ; ) {
            --i;
            name = removeExtension(name, extensions[i]);
        }
        return name; 
    }
    
    @Override
    public String getDestinationDirectory() {
        // Strips a trailing .zip from getDirectory(), so "/stage/app.zip" becomes "/stage/app".
        return removeExtension(getDirectory(), cZipExtension);
    }

    /**
     * Reads every line using the platform default charset. Closing the reader also closes
     * inputStream, so callers cannot read from it afterwards.
     */
    protected static Collection<String> getStrings(InputStream inputStream)
    throws IOException {
        InputStreamReader stream = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(stream);
        Collection<String> coll = new ArrayList<String>();
        String line = reader.readLine();
        while (line != null) {
            coll.add(line);
            line = reader.readLine();
        }
        reader.close();
        return coll;
    }
    
    /**
     * Copies in 10 KiB blocks until end of stream, reporting each block to progress with
     * cInstallWeight. The output is closed also when the copy fails, and inputStream is left open
     * for the caller.
     */
    protected final void installFromStream(InputStream inputStream, String destinationFile)
    throws IOException {
        final int BLOCK_SIZE = 10 * 1024;
        byte[] buffer = new byte[BLOCK_SIZE];
        OutputStream outputStream = new FileOutputStream(destinationFile);
        boolean doReadData = outputStream != null;
        try {
            while (doReadData) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    outputStream.close();
                    outputStream = null;
                    doReadData = false;
                } else {
                    outputStream.write(buffer, 0, read);
                    updateWeightedByteCount(read, cInstallWeight);
                }
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Returns null unless the name ends in .zip, the path resolves, the zip holds an entry named
     * exactly cInstallableUnitInfo, and the built unit passes isAllRight. Service and I/O errors
     * also give null.
     */
    public static InstallableZipUnit createZipUnit(FileService fileService, String directory, String subDirectory, String name) {
        boolean validZip = detectExtension(name, cZipExtension);
        String fullZipFileName = null;
        if (validZip) {
            try {
                fullZipFileName = getFullPath(fileService, directory, subDirectory, name);
            } catch (ServiceException s) {
                validZip = false;
            }
        }
        Collection<String> strings = null;
        if (validZip) {
            // try-with-resources closes the zip once the info lines are read, and also when
            // reading fails.
            try (ZipFile zipFile = new ZipFile(fullZipFileName)) {
                // ZipFile.getEntry matches the name exactly, unlike the tar unit's
                // case-insensitive search.
                ZipEntry zipEntry = zipFile.getEntry(cInstallableUnitInfo);
                validZip = zipEntry != null;
                if (validZip) {
                    strings = getStrings(zipFile.getInputStream(zipEntry));
                }
            } catch (IOException e) {
                validZip = false;
            }
        }
        InstallableZipUnit result = null;
        if (validZip) {
            IInfo info = new StringsInfo(strings);
            result = new InstallableZipUnit(fileService, directory, subDirectory, name, info);
            if (! result.isAllRight()) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Combines the temp directory with "StagingWizard." and the timestamp value, so distinct names
     * depend on that value differing between calls.
     */
    protected final String getTemporaryFileName()
    throws ServiceException {
        String tempDirectory = getNamedDirectory("temp");
        String uniqueName = getNamedDirectory("timestamp");
        return createFileName(tempDirectory, MessageFormat.format(cTemporaryFileName, uniqueName));
    }
    
    /**
     * Walks a ZipFile's entries in their stored order. The zip is open only inside traverse, so
     * installFile works only from handler callbacks during a pass.
     */
    protected class ZipFileTraversal
                         implements InstallableUnit.IEntryTraversal {
        
        private ZipFile mZipFile;
        private ZipEntry mCurrentZipEntry;
        private IEntryHandler mEntryHandler;
        private String mFullZipFilePath;

        /**
         * Always throws. supportsCalculateDirectorySize returns false, so callers can check before
         * calling.
         */
        public long calculateDirectorySize()
        throws ServiceException {
            throw new ServiceException(316,
                            "calculateDirectorySize not supported");
        }

        public String getCurrentEntryRelativePath() {
            return mCurrentZipEntry.getName();
        }

        /**
         * Joins the archive path, ":" and the entry name, for example "/stage/a.zip:lib/x.jar".
         */
        public String getCurrentFullEntry() {
            return mFullZipFilePath +
                   cZipFileSeparator +
                   mCurrentZipEntry.getName();
        }

        /**
         * ZipEntry.getSize gives -1 when the size is unknown.
         */
        public long getFileSize()
        throws Exception {
            return mCurrentZipEntry.getSize();
        }

        public boolean handleDirectory()
        throws Exception {
            return true;
        }

        /**
         * Directory entries go to the handler's handleDirectory and all others to handleFile. A
         * false result ends the pass.
         */
        public boolean handleEntry()
        throws Exception {
            boolean result;
            if (mCurrentZipEntry.isDirectory()) {
                result = mEntryHandler.handleDirectory();
            } else {
                result = mEntryHandler.handleFile();
            }
            return result;
        }

        /**
         * Creates the parent directory, then extracts the current entry to a temporary file and
         * sets its time. Only then is it moved to destinationFile, so the destination changes only
         * with the final move.
         */
        public void installFile(String destinationFile)
        throws Exception {
            String destinationDirectory = getParent(destinationFile);
            createDirectory(destinationDirectory);
            String temporaryFileName = getTemporaryFileName();
            unzipEntry(temporaryFileName);
            setModificationTime(temporaryFileName);
            moveFile(temporaryFileName, destinationFile);
        }

        public boolean isInstallableUnitInfoFile() {
            return mCurrentZipEntry.getName().equalsIgnoreCase(cInstallableUnitInfo);
        }

        public boolean supportsCalculateDirectorySize() {
            return false;
        }

        /**
         * Each name is checked before the handler sees it. The pass stops at the first handler
         * returning false, and that false is returned. The zip file is closed when the pass ends.
         */
        public boolean traverse(InstallableUnit.IEntryHandler entryHandler)
        throws Exception {
            mEntryHandler = entryHandler;
            mEntryHandler.setEntryTraversal(this);
            mFullZipFilePath = getFullPath();
            mZipFile = new ZipFile(mFullZipFilePath);
            boolean result = true;
            if (mZipFile != null) {
                try {
                    Iterable<? extends ZipEntry> iterableZipEntries =
                                           EnumerationIterable.newEnumerationIterable
                                               (mZipFile.entries());
                    Iterator<? extends ZipEntry> i = iterableZipEntries.iterator();
                    while (result && i.hasNext()) {
                        mCurrentZipEntry = i.next();
                        checkEntryName(mCurrentZipEntry.getName());
                        result = mEntryHandler.handleEntry();
                    }
                } finally {
                    mZipFile.close();
                }
            }
            return result;
        }

        private final void setModificationTime(String destinationFile)
        throws ServiceException {
            // ZipEntry.getTime returns -1 when no time is stored, and the temporary file then
            // keeps its own time.
            long time = mCurrentZipEntry.getTime();
            if (time != -1L) {
                setFileModified(destinationFile, time);
            }
        }
        
        private final void unzipEntry(String destinationFile)
        throws IOException {
            // Each entry gets a fresh stream, which is closed after the copy, also a failed one.
            InputStream inputStream = mZipFile.getInputStream(mCurrentZipEntry);
            try {
                installFromStream(inputStream, destinationFile);
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * Returns a new traversal on each call, each with its own open zip and current entry.
     */
    @Override
    protected InstallableUnit.IEntryTraversal getEntryTraversal() {
        return new ZipFileTraversal(); 
    }
    
    /**
     * Archive units cannot be removed, and any call throws Error.
     */
    @Override
    public void remove(MutableOperationState mutableOperationState,
    int estimatedVirtualTimeForOperation, long weightedByteCount) {
        throw new Error("remove not supported");
    }    
}
