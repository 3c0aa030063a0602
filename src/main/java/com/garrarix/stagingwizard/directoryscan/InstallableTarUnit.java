/*
 * Offers .tar and .tar.gz archives as installable units, reusing the zip unit's helpers for
 * extension handling, temporary files and stream copying. createTarUnit accepts an archive only if
 * it holds an entry named cInstallableUnitInfo, whose lines become the unit's info, and the
 * resulting unit passes isAllRight. Installation goes through TarFileTraversal. Its traverse
 * method streams the archive once and registers itself with the entry handler, and the handler
 * calls back into the getters and installFile for whichever entry is current.
 */
package com.garrarix.stagingwizard.directoryscan;

import com.garrarix.info.IInfo;
import com.garrarix.info.StringsInfo;
import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

public class InstallableTarUnit extends InstallableZipUnit {

    private static final String cTarExtension = ".tar";
    private static final String cTarGzExtension = ".tar.gz";
    /**
     * Scanned from the last element to the first by detectExtension and removeExtension, so
     * "x.tar.gz" matches the second element and "x.tar" matches the first.
     */
    private static final String[] cTarExtensions = 
    {cTarExtension, cTarGzExtension};
    private static final String cTarFileSeparator = ":";
    /**
     * True when the archive name ends in .tar.gz, in which case traverse wraps the file stream in
     * a GZIPInputStream on every pass.
     */
    protected final boolean mIsGZipped;
    
    public InstallableTarUnit(FileService fileService, String directory, String subDirectory, String name, boolean isGZipped, IInfo info) {
        super(fileService, directory, subDirectory, name, info);
        mIsGZipped = isGZipped;
    }

    /**
     * Rejects names that would land outside the destination. After backslashes become slashes, it
     * rejects a leading "/", a drive prefix such as "C:" in the first two characters, or any ".."
     * segment. For example a\..\b becomes a/../b and throws IOException, while a/..b passes.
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
     * Advances the stream until an entry's name equals fileName, ignoring case, and returns that
     * entry with the stream positioned at its data. It returns null once the archive runs out.
     * Skipped entries cannot be revisited on the same stream.
     */
    private static TarEntry getEntry(TarInputStream tarInputStream, String fileName)
    throws IOException {
        TarEntry tarEntry = null;
        boolean doLoop = true;
        while (doLoop) {
            tarEntry = tarInputStream.getNextEntry();
            if (tarEntry == null) {
                doLoop = false;
            } else {
                if (tarEntry.getName().equalsIgnoreCase(fileName)) {
                    doLoop = false;
                }
            }
        }
        return tarEntry;
    }
    
    @Override
    public String getDestinationDirectory() {
        // Strips .tar.gz or .tar from the end of getDirectory(), so "/stage/app.tar.gz" becomes
        // "/stage/app". Any other value comes back unchanged.
        return removeExtension(getDirectory(), cTarExtensions);
    }

    /**
     * Returns null unless the name has a tar extension, its full path resolves, the archive opens
     * and holds the info entry, and the built unit passes isAllRight. A ServiceException or
     * IOException along the way gives a null result instead of being thrown.
     */
    public static InstallableTarUnit createTarUnit(FileService fileService, String directory, String subDirectory, String name) {
        boolean validTar = detectExtension(name, cTarExtensions);
        String fullTarFileName = null;
        if (validTar) {
            try {
                fullTarFileName = getFullPath(fileService, directory, subDirectory, name);
            } catch (ServiceException s) {
                validTar = false;
            }
        }
        Collection<String> strings = null;
        boolean isGZipped = true;
        InputStream tarFileInputStream = null;
        try {
            TarInputStream tarInputStream = null;
            if (validTar) {
                tarFileInputStream = new FileInputStream(fullTarFileName);
                // Compression is decided by the .tar.gz suffix alone. The same flag goes into the
                // unit, so traverse later opens the file the same way.
                isGZipped = detectExtension(name, cTarGzExtension);
                if (isGZipped) {
                    tarFileInputStream = new GZIPInputStream(tarFileInputStream);
                }
                tarInputStream = new TarInputStream(tarFileInputStream);
                TarEntry tarEntry = getEntry(tarInputStream, cInstallableUnitInfo);
                validTar = tarEntry != null;
            }
            if (validTar) {
                // getStrings closes its reader when it finishes, which also closes the tar stream
                // and the file beneath it.
                strings = getStrings(tarInputStream);
            } else if (tarInputStream != null) {
                tarInputStream.close();
                tarInputStream = null;
            }
        } catch (IOException e) {
            validTar = false;
            try {
                if (tarFileInputStream != null) {
                    tarFileInputStream.close();
                }
            } catch (IOException c) {
                // suppress exception
            }
        }
        InstallableTarUnit result = null;
        if (validTar) {
            IInfo info = new StringsInfo(strings);
            result = new InstallableTarUnit(fileService, directory, subDirectory, name, isGZipped, info);
            if (! result.isAllRight()) {
                result = null;
            }
        }
        return result;
    }

    /**
     * A single sequential pass over the archive. installFile reads from the shared stream, so it
     * must be called while its entry is current, before traverse moves on.
     */
    protected class TarFileTraversal
                         implements InstallableUnit.IEntryTraversal {
        
        private TarInputStream mTarInputStream;
        private TarEntry mCurrentTarEntry;
        private IEntryHandler mEntryHandler;
        private String mFullTarFilePath;

        public long calculateDirectorySize()
        throws ServiceException {
            throw new ServiceException(316,
                            "calculateDirectorySize not supported");
        }

        public String getCurrentEntryRelativePath() {
            return mCurrentTarEntry.getName();
        }

        /**
         * Joins the archive path, cTarFileSeparator and the entry name, for example
         * "/stage/a.tar:bin/run.sh". This is only meaningful while an entry is current.
         */
        public String getCurrentFullEntry() {
            return mFullTarFilePath +
                   cTarFileSeparator +
                   mCurrentTarEntry.getName();
        }

        public long getFileSize()
        throws Exception {
            return mCurrentTarEntry.getSize();
        }

        public boolean handleDirectory()
        throws Exception {
            return true;
        }

        /**
         * Sends the current entry to the handler's handleDirectory or handleFile. The handler's
         * boolean goes back to traverse, where false ends the pass.
         */
        public boolean handleEntry()
        throws Exception {
            boolean result;
            if (mCurrentTarEntry.isDirectory()) {
                result = mEntryHandler.handleDirectory();
            } else {
                result = mEntryHandler.handleFile();
            }
            return result;
        }

        /**
         * Creates the parent directory, then writes the current entry's bytes to a temporary file
         * and stamps its time. Only then is the file moved to destinationFile, so the destination
         * changes only with the final move.
         */
        public void installFile(String destinationFile)
        throws Exception {
            String destinationDirectory = getParent(destinationFile);
            createDirectory(destinationDirectory);
            String temporaryFileName = getTemporaryFileName();
            installFromStream(mTarInputStream, temporaryFileName);
            setModificationTime(temporaryFileName);
            moveFile(temporaryFileName, destinationFile);
        }

        public boolean isInstallableUnitInfoFile() {
            return mCurrentTarEntry.getName().equalsIgnoreCase(cInstallableUnitInfo);
        }

        public boolean supportsCalculateDirectorySize() {
            return false;
        }

        /**
         * Registers this traversal with the handler before any entry is read, so the handler's
         * callbacks can use the getters. The archive path is resolved afresh on each call.
         */
        public boolean traverse(InstallableUnit.IEntryHandler entryHandler)
        throws Exception {
            mEntryHandler = entryHandler;
            mEntryHandler.setEntryTraversal(this);
            mFullTarFilePath = getFullPath();
            InputStream tarFileInputStream = new FileInputStream(mFullTarFilePath);
            if (mIsGZipped) {
                tarFileInputStream = new GZIPInputStream(tarFileInputStream);
            }
            mTarInputStream = new TarInputStream(tarFileInputStream);
            boolean result = true;
            if (mTarInputStream != null) {
                // Every name is checked before the handler sees the entry, and a bad name aborts
                // the pass with IOException. A handler returning false stops the loop, and that
                // false is returned. The archive is closed however the pass ends.
                try {
                    mCurrentTarEntry = mTarInputStream.getNextEntry();
                    while (mCurrentTarEntry != null) {
                        checkEntryName(mCurrentTarEntry.getName());
                        result = mEntryHandler.handleEntry();
                        if (result) {
                            mCurrentTarEntry = mTarInputStream.getNextEntry();
                        } else {
                            mCurrentTarEntry = null;
                        }
                    }
                } finally {
                    mTarInputStream.close();
                    mTarInputStream = null;
                }
            }
            return result;
        }

        private final void setModificationTime(String destinationFile)
        throws ServiceException {
            // Tar header time in milliseconds. A value of -1 leaves the temporary file with the
            // time the copy gave it.
            long time = mCurrentTarEntry.getModTime().getTime();
            if (time != -1L) {
                setFileModified(destinationFile, time);
            }
        }
    }

    /**
     * Returns a new traversal on each call, so each pass keeps its own stream and current entry.
     */
    protected InstallableUnit.IEntryTraversal getEntryTraversal() {
        return new TarFileTraversal(); 
    }
}
