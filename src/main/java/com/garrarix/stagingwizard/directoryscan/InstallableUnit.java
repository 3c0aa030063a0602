package com.garrarix.stagingwizard.directoryscan;

import com.garrarix.info.IInfo;
import com.garrarix.info.ISection;
import com.garrarix.info.MapSection;
import com.garrarix.info.StringsInfo;
import com.garrarix.stagingwizard.resources.Resources;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * A unit is the directory area/parent/directory holding an InstallableUnit.info file with at least
 * Key, Name and Version. Instances come from create or from createDestinationInstallableUnit.
 * Directory size and required bytes are computed lazily and cached.
 */
public class InstallableUnit
{
        private static final String cEmptyString = "";
        private static final String cDot = ".";
        public static final String cInstallableUnits = "InstallableUnits";
        public static final String cInstallableUnit = "InstallableUnit";
        public static final String cInstallableUnitInfo = "InstallableUnit.info";
        public static final String cKey = "Key";
        public static final String cName = "Name";
        public static final String cVersion = "Version";
        public static final String cBuild = "Build";
        public static final String cType = "Type";
        public static final String cPMCset = "PMCset";

        /** Escaped form of the registered sign as written in the info file. */
        public static final String cEscapedRegisteredSign = "(R)";
        public static final String cRegisteredSign = "\u00AE";

        private static final String cUnknownFullPath = "<unknown full path>";
        private static final String cUnspecifiedBuild = "UnspecifiedBuild";
        private static final String cToStringPattern = "{0}: {1}, \"{2}\", Version \"{3}\", Build \"{4}\"";
        private static final String cPrefix = Resources.getPrefix(InstallableUnit.class);
        static final String cNameWithVersion = Resources.getString(cPrefix + "NameWithVersion");
        /** Status message pattern for deleting */
        static final String cDeleting = Resources.getString(cPrefix + "Deleting");
        /** Status message pattern for copying */
        static final String cCopying = Resources.getString(cPrefix + "Copying");
        /** Weight for uninstall */
        public static final int cUninstallWeight = 1;
        /** Weight for install */
        public static final int cInstallWeight = 10;
        /** Normal weight */
        public static final int cNormWeight = 10;
        /** Special value to indicate scanning of the directory has not been performed. */
        protected static final long cUndefinedDirectorySize = Long.MIN_VALUE;
        /** Special value to indicate scanning of the directory has not been performed. */
        protected static final long cUndefinedRequiredBytes = Long.MIN_VALUE;
        private String mArea;
        private String mParent;
        private String mDirectory;
        private String mKey;
        private String mName;
        private String mVersion;
        private String mBuild;
        private boolean mIsPmcSet;
        private String mDisplayName;
        /** Directory Size */
        long mDirectorySize;
        /** Number of Bytes Required */
        long mRequiredBytes;
        private FileService mFileService;
        private MutableOperationStateWrapper mMutableOperationStateWrapper;

        /**
         * Identical to the other constructor except that it copies the required fields from instanceToCopy.
         * 
         * @param area
         * @param parent
         * @param directory
         * @param instanceToCopy
         */
        public InstallableUnit(String area, String parent, String directory,
                InstallableUnit instanceToCopy)
        {
                // Sizes start undefined, and neither the display name nor the operation state is
                // carried over. The new unit scans its own directory and computes its own display
                // name.
                mFileService = instanceToCopy.mFileService;
                // init
                mArea = area;
                mParent = parent;
                mDirectory = directory;
                mDirectorySize = cUndefinedDirectorySize;
                mRequiredBytes = cUndefinedRequiredBytes;
                // copy stuff over from instanceToCopy
                mKey = instanceToCopy.mKey;
                mName = instanceToCopy.mName;
                mVersion = instanceToCopy.mVersion;
                mBuild = instanceToCopy.mBuild;
                mIsPmcSet = instanceToCopy.mIsPmcSet;
        }

        /**
         * Constructor
         * 
         * @param fileService
         * @param area
         * @param parent
         * @param directory
         * @param info
         */
        public InstallableUnit(FileService fileService, String area, String parent,
                String directory, IInfo info)
        {
                // init
                mFileService = fileService;
                mArea = area;
                mParent = parent;
                mDirectory = directory;
                mDirectorySize = cUndefinedDirectorySize;
                mRequiredBytes = cUndefinedRequiredBytes;
                // Get the InstallableUnit values (if any).
                ISection installableUnitSection = info.getSection(cInstallableUnit);
                if (installableUnitSection == null)
                {
                        // A missing section leaves key, name and version null, so isAllRight fails
                        // and create returns null.
                        mKey = null;
                }
                else
                {
                        MapSection installableUnitMap = new MapSection(installableUnitSection);
                        mKey = installableUnitMap.getValue(cKey);
                        mName = installableUnitMap.getValue(cName);
                        if (mName != null)
                        {
                                mName = ApplyNameTransformations(mName);
                        }
                        mVersion = installableUnitMap.getValue(cVersion);
                        mBuild = installableUnitMap.getValue(cBuild);
                        if (mBuild == null)
                        {
                                mBuild = cUnspecifiedBuild;
                        }
                        // Exact, case-sensitive comparison. Any other or absent Type makes an
                        // ordinary unit.
                        mIsPmcSet = cPMCset.equals(installableUnitMap.getValue(cType));
                }
        }

        protected boolean isAllRight()
        {
                // Build is not checked because the constructor gives it a default.
                return mKey != null && mName != null && mVersion != null;
        }

        public String toString()
        {
                // Get full path.
                String fullPath;
                try
                {
                        fullPath = getFullPath();
                }
                catch (ServiceException e)
                {
                        // toString never throws, so a path failure is shown with a placeholder.
                        fullPath = cUnknownFullPath;
                }
                // Format string.
                return MessageFormat.format(cToStringPattern, new Object[] {
                        fullPath, mKey, mName, mVersion, mBuild
                });
        }

        public final String getArea()
        {
                return mArea;
        }

        /** Member mParent access method */
        public final String getParent()
        {
                return mParent;
        }

        /** Member mDirectory access method */
        public final String getDirectory()
        {
                return mDirectory;
        }

        /** Member mKey access method */
        public final String getKey()
        {
                return mKey;
        }

        /** Member mName access method */
        public final String getName()
        {
                return mName;
        }

        /** Member mVersion access method */
        public final String getVersion()
        {
                return mVersion;
        }

        /** Member mBuild access method */
        public final String getBuild()
        {
                return mBuild;
        }

        /** Member mIsPmcSet access method */
        public final boolean isPmcSet()
        {
                return mIsPmcSet;
        }

        /**
         * Applies transformations to product name string
         * <ul>
         * <li>Searches for the literal text "(R)" and replaces it with the (R) glyph <html>&#174;</html>.</li>
         * </ul>
         * 
         * @param name Product name to transform
         * @return The transformed product name
         */
        private final String ApplyNameTransformations(String name)
        {
                String returnValue = name;
                int index = name.indexOf(cEscapedRegisteredSign);
                if (0 <= index)
                {
                        // Apply transformation to the rest of the string as well.
                        String afterRegisteredSign = name.substring(index + cEscapedRegisteredSign.length());
                        returnValue = name.substring(0, index) + cRegisteredSign
                                + ApplyNameTransformations(afterRegisteredSign);
                }
                return returnValue;
        }

        /**
         * Get the display name of the InstallableUnit - the product name string mangled with the version arg.
         * 
         * @return Display name
         */
        public final String getDisplayName()
        {
                // The name is used as a MessageFormat pattern with the version as {0}, so
                // apostrophes and braces in it follow MessageFormat quoting rules. The result is
                // cached. A non-null mVersion is required; create guarantees it through
                // isAllRight.
                if (mDisplayName == null)
                {
                        // Decorate.
                        mDisplayName = MessageFormat.format(mName, new Object[] {
                                mVersion
                        });
                        // If the pattern did not place the version, cNameWithVersion adds it. Name
                        // "Suite {0}" with version "6.1" gives "Suite 6.1" and stops here, while
                        // name "Suite" gives "Suite" and is decorated. A name that contains the
                        // version text literally is not decorated.
                        if (mDisplayName.indexOf(mVersion) == -1)
                        {
                                mDisplayName = MessageFormat.format(cNameWithVersion, new Object[] {
                                        mDisplayName, mVersion
                                });
                        }
                }
                return mDisplayName;
        }

        /**
         * Get the display name of the InstallableUnit. In <i>PMCset</i> mode the display name is the shared
         * display name of all members of the set iff they all have the same display name.
         * 
         * @param installableUnitList <i>null</i> for normal mode, or a non-<i>null</i> value for
         *          <i>PMCset</i> mode.
         * @return Display name.
         */
        public final String getDisplayName(InstallableUnitList installableUnitList)
        {
                if (installableUnitList != null)
                {
                        // Iterate over all 'sub' products of the set.
                        InstallableUnitHandlerForGetDisplayName installableUnitHandler =
                                new InstallableUnitHandlerForGetDisplayName();
                        installableUnitList.iterate(installableUnitHandler);
                        // Replaces any cached display name on every call. A null shared name
                        // clears the cache, so getDisplayName recomputes this unit's own name. A
                        // non-null shared name is returned as it is, without version decoration.
                        mDisplayName = installableUnitHandler.mPmcSetDisplayName;
                }
                return getDisplayName();
        }

        public String getFullParent() throws ServiceException
        {
                return getFullParent(mFileService, mArea, mParent);
        }

        /** Get the full path. */
        public String getFullPath() throws ServiceException
        {
                return getFullPath(mFileService, mArea, mParent, mDirectory);
        }

        public String getFullInfoFilePath() throws ServiceException
        {
                return getFullInfoFilePath(mFileService, getFullPath());
        }

        /**
         * Create method
         * 
         * @param fileService
         * @param area
         * @param parent
         * @param directory
         * @return <i>a newly created instance</i> or <i>null</i> if
         *         <ul>
         *         <li><b>area</b>, <b>parent</b> and/ or <b>directory</b> is/ are not a legal InstallableUnit</li>
         *         <li>the InstallableUnit.info file could not be read</li>
         *         <li>the InstallableUnit.info file does not contain the InstallableUnit data</li>
         *         <li>the field 'Key' in the above InstallableUnit data is not specified</li>
         *         <li>the field 'Name' in the above InstallableUnit data is not specified</li>
         *         <li>the field 'Version' in the above InstallableUnit data is not specified</li>
         *         </ul>
         */
        public static InstallableUnit create(FileService fileService, String area, String parent,
                String directory)
        {
                // Initialize.
                InstallableUnit installableUnit = null;
                // Read InstallableUnit.info data.
                boolean ok;
                String[] installableUnitInfoArray = null;
                try
                {
                        String installableUnitInfoFile =
                                getFullInfoFilePath(fileService, getFullPath(fileService, area, parent, directory));
                        ok = fileService.fileExists(installableUnitInfoFile);
                        if (ok)
                        {
                                installableUnitInfoArray = fileService.readAsciiFile(installableUnitInfoFile);
                        }
                }
                catch (ServiceException e)
                {
                        // A failure at any point, also after fileExists succeeded, makes create
                        // return null rather than throw.
                        ok = false;
                }
                if (ok)
                {
                        // Create IInfo from the file contents.
                        IInfo installableUnitInfo =
                                new StringsInfo(Arrays.asList(installableUnitInfoArray));
                        // And the InstallableUnit.
                        InstallableUnit tempInstallableUnit =
                                new InstallableUnit(fileService, area, parent, directory,
                                        installableUnitInfo);
                        // Units lacking key, name or version are dropped, so callers only receive
                        // complete units.
                        if (tempInstallableUnit.isAllRight())
                        {
                                installableUnit = tempInstallableUnit;
                        }
                }
                // All done.
                return installableUnit;
        }

        protected IEntryTraversal getEntryTraversal()
        {
                return new DirectoryTraversal();
        }

        protected boolean traverse(IEntryHandler entryHandler) throws Exception
        {
                return getEntryTraversal().traverse(entryHandler);
        }

        public long getDirectorySize() throws Exception
        {
                if (mDirectorySize == cUndefinedDirectorySize)
                {
                        // Leaving the undefined value before traversing means a traversal that
                        // throws keeps its partial sum, and later calls return that sum without
                        // rescanning.
                        mDirectorySize = 0;
                        // Create file handler.
                        EntryHandlerForGetDirectorySize entryHandler = new EntryHandlerForGetDirectorySize();
                        // Start traversing.
                        traverse(entryHandler);
                }
                return mDirectorySize;
        }

        protected MutableOperationStateWrapper setMutableOperationStateWrapper(
                MutableOperationStateWrapper newMutableOperationState)
        {
                MutableOperationStateWrapper oldMutableOperationState = mMutableOperationStateWrapper;
                mMutableOperationStateWrapper = newMutableOperationState;
                return oldMutableOperationState;
        }

        protected MutableOperationStateWrapper setMutableOperationStateWrapper(
                MutableOperationState mutableOperationState, int estimatedVirtualTimeForOperation,
                long weightedByteCount)
        {
                // Installs the new wrapper and returns the previous one, so the caller can put it
                // back after the traversal.
                return setMutableOperationStateWrapper(new MutableOperationStateWrapper(
                        mutableOperationState, estimatedVirtualTimeForOperation, weightedByteCount));
        }

        public final void waitWhileSuspended()
        {
                // Without an installed wrapper these forwarding methods do nothing and isCanceled
                // is false, so scans can run without progress reporting.
                if (mMutableOperationStateWrapper != null)
                {
                        mMutableOperationStateWrapper.waitWhileSuspended();
                }
        }

        public final boolean isCanceled()
        {
                boolean isCanceled = false;
                if (mMutableOperationStateWrapper != null)
                {
                        isCanceled = mMutableOperationStateWrapper.isCanceled();
                }
                return isCanceled;
        }

        public final void updateWeightedByteCount(long byteCount, int weight)
        {
                if (mMutableOperationStateWrapper != null)
                {
                        mMutableOperationStateWrapper.updateWeightedByteCount(byteCount, weight);
                }
        }

        public final void setStatusDeleting(String path)
        {
                if (mMutableOperationStateWrapper != null)
                {
                        mMutableOperationStateWrapper.setStatusDeleting(path);
                }
        }

        public final void setStatusCopying(String source, String destination, long byteCount)
        {
                if (mMutableOperationStateWrapper != null)
                {
                        mMutableOperationStateWrapper.setStatusCopying(source, destination, byteCount);
                }
        }

        public final void setStatusNeutral()
        {
                if (mMutableOperationStateWrapper != null)
                {
                        mMutableOperationStateWrapper.setStatusNeutral();
                }
        }

        /**
         * Traverses this InstallableUnit's source directory and processes all files found by the specified
         * handler.
         * 
         * @param entryHandler Entry handler
         * @param mutableOperationState IService.Status operation state
         * @param estimatedVirtualTimeForOperation Estimated virtual time to complete operation
         * @param weightedByteCount Virtual time to complete operation
         * @return <i>true</i> if all entries have been handled successfully, or <i>false</i> if interrupted
         * @throws Exception
         */
        public boolean traverse(EntryHandlerWithMutableOperationState entryHandler,
                MutableOperationState mutableOperationState,
                int estimatedVirtualTimeForOperation, long weightedByteCount)
                throws Exception
        {
                // Save the old MutableOperationState for InstallableUnit processing to be set on exit.
                MutableOperationStateWrapper oldMutableOperationState =
                        setMutableOperationStateWrapper(mutableOperationState,
                                estimatedVirtualTimeForOperation, weightedByteCount);
                // Start traversing.
                boolean stillOk = traverse(entryHandler);
                // Restore the old MutableOperationState.
                setMutableOperationStateWrapper(oldMutableOperationState);
                // All done.
                return stillOk;
        }

        /**
         * Remove all files for this InstallableUnit.
         * 
         * @param mutableOperationState IService.Status operation state
         * @param estimatedVirtualTimeForOperation Estimated virtual time to complete operation
         * @param weightedByteCount Virtual time to complete operation
         * @throws Exception
         */
        public void remove(MutableOperationState mutableOperationState,
                int estimatedVirtualTimeForOperation, long weightedByteCount)
                throws Exception
        {
                // Traverse the directory and delete all files.
                EntryHandlerForRemove entryHandler = new EntryHandlerForRemove();
                boolean stillOk =
                        traverse(entryHandler, mutableOperationState, estimatedVirtualTimeForOperation,
                                weightedByteCount);
                // If the traversal was canceled or stopped, no directory is removed, and files
                // already deleted stay deleted.
                if (stillOk)
                {
                        // Remove empty directories.
                        String removePath = getFullPath();
                        // The traversal never hands the root directory to the handler, so the
                        // unit's own directory, emptied by now, is deleted here.
                        deleteDirectory(removePath);
                        // We are an ordinary InstallableUnit, so we have a parent.
                        if (mParent.length() != 0)
                        {
                                // Remove the parent directory too if it is now empty.
                                String parentDirectory = getFullParent();
                                // Only reached for units with a non-empty parent. The parent is
                                // deleted only when the listing with type 2 is an empty, non-null
                                // array; a null listing leaves it in place.
                                String[] directoryList = getDirectoryList(parentDirectory, 2);
                                if (null != directoryList && directoryList.length == 0)
                                {
                                        deleteDirectory(parentDirectory);
                                }
                        }
                }
        }

        /**
         * Calculates the number of bytes required to install this InstallableUnit. The destination directory is
         * required; it is possible that only part of the InstallableUnit will be installed, for instance, if
         * some files already exist at the destination.
         * 
         * @param destination Directory to install to.
         * @param overwriteInfoFile Whether the InstallableUnit.info file is counted as well.
         * @return The number of bytes required.
         * @throws Exception
         */
        public long getRequiredBytes(String destination, boolean overwriteInfoFile)
                throws Exception
        {
                // Computed once per instance, so later calls return the cached total whatever
                // destination or overwriteInfoFile they pass. mDirectorySize is reset and refilled
                // by the same scan, so a later getDirectorySize returns that value without
                // rescanning.
                if (mRequiredBytes == cUndefinedRequiredBytes)
                {
                        // Initialize.
                        mRequiredBytes = 0;
                        mDirectorySize = 0;
                        // Create file handler.
                        EntryHandlerForGetRequiredBytes entryHandler =
                                new EntryHandlerForGetRequiredBytes(destination, overwriteInfoFile);
                        // Start traversing.
                        traverse(entryHandler);
                }
                return mRequiredBytes;
        }

        /**
         * Gets the destination directory name: the directory, or the key if the directory is ".".
         * 
         * @return Destination directory name
         */
        public String getDestinationDirectory()
        {
                String destinationDirectory = getDirectory();
                // "." means the unit's files sit directly in its parent directory, so the key
                // names the destination directory instead.
                if (destinationDirectory.equals(cDot))
                {
                        destinationDirectory = getKey();
                }
                return destinationDirectory;
        }

        /**
         * Creates a new InstallableUnit based on this InstallableUnit and area.<br>
         * <br>
         * Tip: getDestinationDirectory is also a useful method.
         * 
         * @param area New area
         * @return A new InstallableUnit with the desired properties.
         */
        public InstallableUnit createDestinationInstallableUnit(String area)
        {
                String directory;
                // PMCset units always install under their key, even when their source directory is
                // not ".".
                if (isPmcSet())
                {
                        directory = getKey();
                }
                else
                {
                        directory = getDestinationDirectory();
                }
                // Every destination unit sits under cInstallableUnits in the new area, e.g. area,
                // "InstallableUnits", key. It takes key, name, version, build and the PMCset flag
                // from this unit.
                return new InstallableUnit(area, cInstallableUnits, directory, this);
        }

        /**
         * Installs this InstallableUnit.
         * 
         * @param mutableOperationState Mutable operation state
         * @param area
         * @param estimatedVirtualTimeForOperation
         * @param weightedByteCount
         * @return The InstallableUnit that was installed.
         * @throws Exception
         */
        public InstallableUnit install(MutableOperationState mutableOperationState,
                String area, int estimatedVirtualTimeForOperation, long weightedByteCount)
                throws Exception
        {
                // The returned unit describes the destination even when the traversal was canceled
                // part-way; the traversal result is not passed on.
                InstallableUnit installableUnit = createDestinationInstallableUnit(area);
                // Create a file handler.
                EntryHandlerForInstall entryHandler = new EntryHandlerForInstall(installableUnit.getFullPath());
                // Traverse and copy.
                traverse(entryHandler, mutableOperationState, estimatedVirtualTimeForOperation,
                        weightedByteCount);
                return installableUnit;
        }

        /**
         * Installs all files in a PMCset InstallableUnit.<br>
         * <br>
         * Only installs files if:
         * <ul>
         * <li>the file is the InstallableUnit.info file, or</li>
         * <li>the destination file does not exist, or</li>
         * <li>the {@link IUserInteraction} instance says to install the file</li>
         * </ul>
         * 
         * @param mutableOperationState Mutable operation state.
         * @param userInteraction User interaction instance to determine whether a file should be overwritten.
         * @param area
         * @param estimatedVirtualTimeForOperation
         * @param weightedByteCount
         * @throws Exception
         */
        public void installPmcSet(MutableOperationState mutableOperationState,
                IUserInteraction userInteraction, String area, int estimatedVirtualTimeForOperation,
                long weightedByteCount, boolean overwriteInfoFile)
                throws Exception
        {
                // Create a file handler.
                EntryHandlerForInstallPmcSet entryHandler =
                        new EntryHandlerForInstallPmcSet(area, userInteraction);
                // Traverse and copy.
                traverse(entryHandler, mutableOperationState, estimatedVirtualTimeForOperation,
                        weightedByteCount);
        }

        /**
         * Interface that can be implemented to decide whether an existing destination file is overwritten.
         */
        public interface IUserInteraction
        {
                /**
                 * Queries if the current file may be installed over an existing destination file.
                 * 
                 * @param filePath Full path to the existing destination file.
                 * @return <i>true</i> if the current file may be installed or <i>false</i> otherwise.
                 * @throws ServiceException
                 */
                boolean askUser(String filePath) throws ServiceException;
        }

        /**
         * Gets the full parent directory name for the given InstallableUnit
         * 
         * @param fileService
         * @param area
         * @param parent
         * @return
         * @throws ServiceException
         */
        public static String getFullParent(FileService fileService, String area, String parent)
                throws ServiceException
        {
                return fileService.createFileName(area, parent);
        }

        /**
         * Gets the full path for the given InstallableUnit
         * 
         * @param fileService
         * @param area
         * @param parent
         * @param directory
         * @return
         * @throws ServiceException
         */
        public static String getFullPath(FileService fileService, String area, String parent,
                String directory) throws ServiceException
        {
                return fileService.createFileName(getFullParent(fileService, area, parent), directory);
        }

        /**
         * Gets the full path to the InstallableUnit.info file for the given InstallableUnit
         * 
         * @param fileService
         * @param fullPath
         * @return
         * @throws ServiceException
         */
        public static String getFullInfoFilePath(FileService fileService, String fullPath)
                throws ServiceException
        {
                return fileService.createFileName(fullPath, cInstallableUnitInfo);
        }

        public long calculateDirectorySize(String path) throws ServiceException
        {
                return mFileService.calculateDirectorySize(path);
        }

        public void createDirectory(String path) throws ServiceException
        {
                mFileService.createDirectory(path);
        }

        /**
         * Combines a directory and a name; a <i>null</i> directory yields the name itself.
         */
        public String createFileName(String directory, String name) throws ServiceException
        {
                String fileName;
                if (directory == null)
                {
                        // A null directory is how the traversal marks the root level, so top-level
                        // relative paths are the bare entry names.
                        fileName = name;
                }
                else
                {
                        fileName = mFileService.createFileName(directory, name);
                }
                return fileName;
        }

        public void copyFile(String source, String destination) throws ServiceException
        {
                mFileService.copyFile(source, destination, true);
        }

        public void deleteDirectory(String path) throws ServiceException
        {
                mFileService.deleteDirectory(path, true, false);
        }

        public void deleteFile(String path) throws ServiceException
        {
                mFileService.deleteFile(path);
        }

        public boolean fileExists(String path) throws ServiceException
        {
                return mFileService.fileExists(path);
        }

        public String[] getDirectoryList(String path, int type) throws ServiceException
        {
                return mFileService.getDirectoryList(path, type);
        }

        public long getFileSize(String path) throws ServiceException
        {
                return mFileService.getFileSize(path);
        }

        public String getNamedDirectory(String name) throws ServiceException
        {
                return mFileService.getNamedDirectory(name);
        }

        public String getParent(String path) throws ServiceException
        {
                return mFileService.getParent(path);
        }

        public void moveFile(String source, String destination) throws ServiceException
        {
                mFileService.moveFile(source, destination, true);
        }

        public void setFileModified(String path, long modified) throws ServiceException
        {
                mFileService.setFileModified(path, modified);
        }

        /**
         * Handles traversal to a specific entry (directory or file) in the source tree. The public methods on
         * the type of this interface can be used for obtaining InstallableUnit specific entry information.
         */
        protected interface IEntryTraversal
        {
                /**
                 * Traverses the entry at the specified path with the specified handler.<br>
                 * <br>
                 * Implementation note: It is crucial this is the first method that is called on an
                 * IEntryTraversal instance.
                 * 
                 * @param entryHandler
                 * @return <i>true</i> whether all entries were handled successfully, or <i>false</i> if
                 *         interrupted.
                 * @throws Exception
                 */
                boolean traverse(IEntryHandler entryHandler) throws Exception;

                /**
                 * Gets the relative path of the current directory entry.<br>
                 * <br>
                 * The concepts are best explained using an example:
                 * <ul>
                 * <li>Assume that the traversal was set up with path "C:\A\B".</li>
                 * <li>The handler provided will have entries "C:\A\B\C\D.zip" and "C:\A\B\E\F\G.7z" handled to
                 * it.</li>
                 * <li>Relative paths will be returned as "C\D.zip" and "E\F\G.7z" (for the respective
                 * files).</li>
                 * </ul>
                 * 
                 * @return The relative path to the directory entry.
                 */
                String getCurrentEntryRelativePath();

                /**
                 * The absolute path of the current directory entry.
                 * 
                 * @return Absolute path
                 */
                String getCurrentFullEntry();

                /**
                 * Gets the size of the current file
                 * 
                 * @return Size of file in bytes.
                 */
                long getFileSize() throws Exception;

                /**
                 * Queries whether the current entry is the InstallableUnit.info file of the root directory.
                 * 
                 * @return <i>true</i> if the InstallableUnit.info file is being traversed, or <i>false</i>
                 *         otherwise.
                 */
                boolean isInstallableUnitInfoFile();

                /**
                 * Calculates the size of the current directory entry.
                 * 
                 * @return The size of the directory in bytes.
                 * @throws ServiceException Thrown when the directory size cannot be calculated.
                 */
                long calculateDirectorySize() throws ServiceException;

                /**
                 * Installs the current file, supposed to be used when handling a file.
                 * 
                 * @param fullDestinationEntry Full path to where the entry should be installed.
                 */
                void installFile(String fullDestinationEntry) throws Exception;

                /**
                 * Queries if directory size calculation is supported (for performance reasons.)
                 * 
                 * @return <i>true</i> if directory size calculation is allowed.
                 */
                boolean supportsCalculateDirectorySize();

                /**
                 * Executes the current directory entry action on the current entry.
                 * 
                 * @return <i>true</i> if traversal should continue; otherwise <i>false</i>.
                 * @throws Exception
                 */
                boolean handleEntry() throws Exception;

                /**
                 * Traverses the files and then the subdirectories of the current directory.
                 * 
                 * @return <i>true</i> if traversal should continue; otherwise <i>false</i>.
                 * @throws Exception
                 */
                boolean handleDirectory() throws Exception;
        }

        /**
         * Handles entries (files) using IEntryTraversal
         */
        protected interface IEntryHandler
        {
                /**
                 * Handles a file encountered during traversal.
                 * 
                 * @return <i>true</i> if the file was handled successfully, or <i>false</i> if interrupted.
                 * @throws Exception
                 */
                boolean handleFile() throws Exception;

                /**
                 * Handles a directory encountered during traversal. Will often delegate to super.
                 * handleDirectory().
                 * 
                 * @return <i>true</i> if the directory was handled successfully, or <i>false</i> if
                 *         interrupted.
                 * @throws Exception
                 */
                boolean handleDirectory() throws Exception;

                /**
                 * Handles a directory entry (file or directory).
                 * 
                 * @return <i>true</i> if the entry was handled successfully, or <i>false</i> if interrupted.
                 * @throws Exception
                 */
                boolean handleEntry() throws Exception;

                /**
                 * Connects this IEntryHandler to an IEntryTraversal.<br>
                 * <br>
                 * <b>Implementation note</b>: Do not use the IEntryTraversal instance before setEntryTraversal
                 * has been called.
                 * 
                 * @param entryTraversal
                 */
                void setEntryTraversal(IEntryTraversal entryTraversal);
        }

        /**
         * Default IEntryHandler implementation for handling files and directories, delegating to
         * IEntryTraversal implementation. For more information, see IEntryHandler.
         */
        protected class EntryHandler implements IEntryHandler
        {
                /**
                 * The default handler accepts every file and hands directories and entries back to
                 * the traversal. A subclass that does not call super.handleDirectory skips that
                 * whole subtree.
                 */
                protected IEntryTraversal mEntryTraversal;
                protected boolean mSupportsCalculateDirectorySize;

                /**
                 * {@inheritDoc}
                 */
                public boolean handleFile() throws Exception
                {
                        return true;
                }

                public boolean handleDirectory() throws Exception
                {
                        return mEntryTraversal.handleDirectory();
                }

                public boolean handleEntry() throws Exception
                {
                        return mEntryTraversal.handleEntry();
                }

                public void setEntryTraversal(IEntryTraversal entryTraversal)
                {
                        mEntryTraversal = entryTraversal;
                        // Read once when connected. DirectoryTraversal always answers true, so the
                        // size handlers measure each subdirectory at once unless that call throws.
                        mSupportsCalculateDirectorySize = mEntryTraversal.supportsCalculateDirectorySize();
                }
        }

        /**
         * Entry handler which supports updating IService.Status information
         */
        class EntryHandlerWithMutableOperationState extends EntryHandler
        {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public boolean handleEntry() throws Exception
                {
                        // Blocks while the operation is suspended, then checks for cancellation
                        // before every file and directory entry. A cancel returns false, which
                        // ends the traversal at all levels. With no wrapper installed, as in the
                        // size and required-bytes scans, neither check has an effect.
                        waitWhileSuspended();
                        boolean stillOk = !isCanceled();
                        if (stillOk)
                        {
                                stillOk = super.handleEntry();
                        }
                        return stillOk;
                }
        }

        /**
         * Handler for installing (copying) a source tree entry.
         */
        private class EntryHandlerForInstall extends EntryHandlerWithDestination
        {
                public EntryHandlerForInstall(String fullDestinationEntry) throws Exception
                {
                        // The destination root is created here because the traversal never hands
                        // the root directory to handleDirectory. Subdirectories are created there.
                        super(fullDestinationEntry);
                        // Always create the destination root.
                        createDirectory(fullDestinationEntry);
                }

                /**
                 * Creates a directory at the current destination entry
                 */
                public boolean handleDirectory() throws Exception
                {
                        // Created before recursing so that the files inside have a target. This
                        // happens even for a directory that holds no files.
                        createDirectory(mCurrentFullDestinationEntry);
                        return super.handleDirectory();
                }

                /**
                 * Copies the current file to the current destination entry.
                 */
                public boolean handleFile() throws Exception
                {
                        // Get source and destination.
                        String source = mEntryTraversal.getCurrentFullEntry();
                        String destination = mCurrentFullDestinationEntry;
                        // The size is read for the status message only. Progress is advanced by
                        // installFile after the copy.
                        long byteCount = mEntryTraversal.getFileSize();
                        // Let IService.Status know what is happening and copy the file.
                        setStatusCopying(source, destination, byteCount);
                        mEntryTraversal.installFile(destination);
                        setStatusNeutral();
                        // All done.
                        return super.handleFile();
                }
        }

        /**
         * Handler for installing (copying) a PMCset source tree entry.
         */
        private class EntryHandlerForInstallPmcSet extends EntryHandlerForInstall
        {
                private final IUserInteraction mUserInteraction;

                public EntryHandlerForInstallPmcSet(String fullDestinationEntry,
                        IUserInteraction userInteraction) throws Exception
                {
                        // The destination root passed on is the area itself. Files land at the
                        // area plus their path relative to the source root, and the base
                        // constructor creates the area directory.
                        super(fullDestinationEntry);
                        mUserInteraction = userInteraction;
                }

                public boolean handleFile() throws Exception
                {
                        boolean copyFile;
                        // The root info file is always copied, even over an existing one, without
                        // asking. Other files are copied when absent at the destination, and the
                        // user is asked only about files that already exist there.
                        if (mEntryTraversal.isInstallableUnitInfoFile())
                        {
                                // InstallableUnit.info files...
                                copyFile = true;
                        }
                        else if (!InstallableUnit.this.fileExists(mCurrentFullDestinationEntry))
                        {
                                // ...and files that does not exist at destination...
                                copyFile = true;
                        }
                        else
                        {
                                // ...and otherwise if the user wants a file at dest, replace dest file.
                                copyFile = mUserInteraction.askUser(mCurrentFullDestinationEntry);
                        }
                        boolean result;
                        if (copyFile)
                        {
                                // Install the file.
                                result = super.handleFile();
                        }
                        else
                        {
                                // Pretend we did a copy (still must adjust percent complete).
                                long byteCount = mEntryTraversal.getFileSize();
                                // A skipped file still advances progress by the same weighted
                                // amount a copy would, so percent complete reaches the same total
                                // either way.
                                updateWeightedByteCount(byteCount, InstallableUnit.cInstallWeight);
                                // All done.
                                result = true;
                        }
                        return result;
                }
        }

        /**
         * Entry handler which supports source and destination directories.
         */
        private class EntryHandlerWithDestination extends EntryHandlerWithMutableOperationState
        {
                private String mFullDestinationEntry;
                protected String mCurrentFullDestinationEntry;

                public EntryHandlerWithDestination(String fullDestinationEntry)
                {
                        mFullDestinationEntry = fullDestinationEntry;
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public boolean handleEntry() throws Exception
                {
                        // Build full path to the destination.
                        String previousFullDestinationEntry = mCurrentFullDestinationEntry;
                        // The destination mirrors the source relative path under the destination
                        // root, e.g. root "D:\X" and relative path "E\F\G.7z" give
                        // "D:\X\E\F\G.7z". The previous value is saved and restored around the
                        // nested handling, because a directory entry recurses into its children
                        // and they overwrite this field.
                        mCurrentFullDestinationEntry =
                                createFileName(mFullDestinationEntry, mEntryTraversal.getCurrentEntryRelativePath());
                        // Traverse.
                        boolean stillOk = super.handleEntry();
                        // Restore.
                        mCurrentFullDestinationEntry = previousFullDestinationEntry;
                        // All done.
                        return stillOk;
                }
        }

        /**
         * Handler for getting required bytes for <b>a</b> source tree. Note that the full path to the
         * destination directory must be provided.
         */
        private class EntryHandlerForGetRequiredBytes extends EntryHandlerWithDestination
        {
                private boolean mOverwriteInfoFile;

                public EntryHandlerForGetRequiredBytes(String destinationDirectory,
                        boolean overwriteInfoFile)
                {
                        super(destinationDirectory);
                        mOverwriteInfoFile = overwriteInfoFile;
                }

                public boolean handleDirectory() throws Exception
                {
                        // Measuring the whole subdirectory at once is used only when the
                        // destination subdirectory does not exist yet, since then every byte must
                        // be copied. If it exists, the files are visited one by one so that
                        // existing destination files can be subtracted. A failed size calculation
                        // also falls back to visiting.
                        boolean alsoCheckSubdirectories = !mSupportsCalculateDirectorySize || fileExists(mCurrentFullDestinationEntry);
                        if (!alsoCheckSubdirectories)
                        {
                                try
                                {
                                        // Assume complete copy (no subdirectory check).
                                        long directorySize = mEntryTraversal.calculateDirectorySize();
                                        // Both totals grow by the same amount. No info-file
                                        // exclusion is needed here because that file only counts
                                        // in the root, and the root never reaches this method.
                                        mRequiredBytes += directorySize;
                                        mDirectorySize += directorySize;
                                }
                                catch (ServiceException e)
                                {
                                        alsoCheckSubdirectories = true;
                                }
                        }
                        if (alsoCheckSubdirectories)
                        {
                                // Iterate over the sub entries.
                                return super.handleDirectory();
                        }
                        return true;
                }

                public boolean handleFile() throws Exception
                {
                        // Get file size.
                        long byteCount = mEntryTraversal.getFileSize();
                        // The directory size counts every file, the info file included.
                        mDirectorySize += byteCount;
                        // Adjusts byte count if the file exists at the destination.
                        if (!mEntryTraversal.isInstallableUnitInfoFile() || mOverwriteInfoFile)
                        {
                                // The contribution is a size difference, not the source size. A
                                // 100-byte file over an existing 40-byte one adds 60; over an
                                // existing 150-byte one it subtracts 50, so the total can shrink.
                                // The root info file is left out unless overwriteInfoFile is set.
                                mRequiredBytes += byteCount;
                                if (fileExists(mCurrentFullDestinationEntry))
                                {
                                        mRequiredBytes -= getFileSize(mCurrentFullDestinationEntry);
                                }
                        }
                        return super.handleFile();
                }
        }

        /**
         * Handler for removing a source tree.
         */
        class EntryHandlerForRemove extends EntryHandlerWithMutableOperationState
        {
                public boolean handleDirectory() throws Exception
                {
                        // Children are handled first, so the directory is already empty when
                        // deleted. If the traversal was stopped inside it, the directory is kept.
                        boolean result = super.handleDirectory();
                        if (result)
                        {
                                // Actually remove the directory.
                                String path = mEntryTraversal.getCurrentFullEntry();
                                setStatusDeleting(path);
                                deleteDirectory(path);
                                setStatusNeutral();
                        }
                        return result;
                }

                public boolean handleFile() throws Exception
                {
                        boolean result = super.handleFile();
                        if (result)
                        {
                                // Actually remove the file.
                                String path = mEntryTraversal.getCurrentFullEntry();
                                // The size is read before deleting, since it cannot be read
                                // afterwards. Progress uses cUninstallWeight, a tenth of the
                                // install weight.
                                long byteCount = mEntryTraversal.getFileSize();
                                setStatusDeleting(path);
                                deleteFile(path);
                                updateWeightedByteCount(byteCount, InstallableUnit.cUninstallWeight);
                                setStatusNeutral();
                        }
                        return result;
                }
        }

        /**
         * Wraps a MutableOperationState for progress and status reporting.
         */
        protected class MutableOperationStateWrapper
        {
                private MutableOperationState mMutableOperationState;
                private int mEstimatedTime;
                private long mWeightedByteCount;

                MutableOperationStateWrapper(MutableOperationState mutableOperationState, int estimatedTime,
                        long weightedByteCount)
                {
                        mMutableOperationState = mutableOperationState;
                        mEstimatedTime = estimatedTime;
                        mWeightedByteCount = weightedByteCount;
                }

                public final void waitWhileSuspended()
                {
                        // Poll until the operation is resumed.
                        while (mMutableOperationState.isSuspended())
                        {
                                // Polls every 100 ms while the operation is suspended; wait needs
                                // the monitor, hence the synchronized block. Interrupts are
                                // swallowed and polling resumes, so only the suspension ending
                                // leaves the loop.
                                try
                                {
                                        synchronized (this)
                                        {
                                                wait(100);
                                        }
                                }
                                catch (InterruptedException e)
                                {
                                }
                        }
                }

                public final boolean isCanceled()
                {
                        return mMutableOperationState.isCanceled();
                }

                public final void updateWeightedByteCount(long byteCount, int weight)
                {
                        // The increment is bytes times weight, e.g. 4096 bytes at cInstallWeight
                        // adds 40960. mWeightedByteCount is passed alongside as the overall
                        // weighted total.
                        mMutableOperationState.updatePercentComplete(mEstimatedTime, byteCount * weight,
                                mWeightedByteCount);
                }

                private final void setStatusDetail(String detail)
                {
                        mMutableOperationState.setStatusDetail(detail);
                }

                public final void setStatusDeleting(String path)
                {
                        setStatusDetail(MessageFormat.format(InstallableUnit.cDeleting, new Object[] {
                                path
                        }));
                }

                public final void setStatusCopying(String source, String destination, long byteCount)
                {
                        setStatusDetail(MessageFormat.format(InstallableUnit.cCopying, new Object[] {
                                source, destination, Long.valueOf(byteCount)
                        }));
                }

                public final void setStatusNeutral()
                {
                        // Clears the detail after each delete or copy so that no finished path
                        // stays on display.
                        setStatusDetail(cEmptyString);
                }
        }

        /**
         * Handler for obtaining source tree information.
         */
        class EntryHandlerForGetDirectorySize extends EntryHandler
        {
                public boolean handleDirectory() throws Exception
                {
                        // Each subdirectory is measured at once by the file service when
                        // supported. On ServiceException it is visited file by file instead.
                        boolean alsoIterateSubdirectories = !mSupportsCalculateDirectorySize;
                        if (!alsoIterateSubdirectories)
                        {
                                try
                                {
                                        // Size of the whole directory at once.
                                        long directorySize = mEntryTraversal.calculateDirectorySize();
                                        mDirectorySize += directorySize;
                                }
                                catch (ServiceException e)
                                {
                                        alsoIterateSubdirectories = true;
                                }
                        }
                        if (alsoIterateSubdirectories)
                        {
                                // Iterate over the sub entries.
                                return super.handleDirectory();
                        }
                        return true;
                }

                public boolean handleFile() throws Exception
                {
                        // Get file size.
                        long byteCount = mEntryTraversal.getFileSize();
                        mDirectorySize += byteCount;
                        return super.handleFile();
                }
        }

        /**
         * Interface to directory entry actions. Implemented using the "functor pattern".
         */
        private interface IDirectoryEntryAction
        {
                /**
                 * Executes an action on a directory entry.
                 * 
                 * @return <i>true</i> if the directory entry handler postulates that traversal should continue,
                 *         or <i>false</i> if traversal should be interrupted.
                 * @throws Exception
                 */
                boolean executeDirectoryEntryAction() throws Exception;

                /**
                 * Gets the directory entry type when enumerating the current directory.
                 * 
                 * @return The entry type passed to FileService.getDirectoryList.
                 */
                int getDirectoryEntryType();
        }

        /**
         * Traversal of directories, not InfoFiles
         */
        class DirectoryTraversal implements IEntryTraversal
        {
                protected IEntryHandler mEntryHandler;
                private String mFullDirectoryPath;
                /**
                 * The current directory entry (file or directory name). The value <i>null</i> means that the
                 * current object has been reset (and that traversal has not begun or has finished).
                 */
                private String mCurrentEntry;
                private String mCurrentEntryRelativePath;
                private String mCurrentFullEntry;
                private boolean mInRootDirectory;
                private IDirectoryEntryAction mDirectoryEntryAction;
                /**
                 * Instance fields rather than static ones, because they call the mEntryHandler of
                 * this traversal.
                 */
                private final IDirectoryEntryAction cFileAction =
                        new IDirectoryEntryAction()
                        {
                                public boolean executeDirectoryEntryAction() throws Exception
                                {
                                        return mEntryHandler.handleFile();
                                }

                                public int getDirectoryEntryType()
                                {
                                        // files
                                        return 0;
                                }
                        };
                private final IDirectoryEntryAction cDirectoryAction =
                        new IDirectoryEntryAction()
                        {
                                public boolean executeDirectoryEntryAction() throws Exception
                                {
                                        return mEntryHandler.handleDirectory();
                                }

                                public int getDirectoryEntryType()
                                {
                                        // directories
                                        return 1;
                                }
                        };

                private boolean handleEntries(IDirectoryEntryAction directoryEntryAction)
                        throws Exception
                {
                        // Setup.
                        IDirectoryEntryAction oldDirectoryEntryAction = mDirectoryEntryAction;
                        // Saved and restored because handling a directory entry recurses into
                        // handleFiles and handleDirectories of that subdirectory, which replace
                        // the action. Without the restore, the remaining entries of the outer loop
                        // would be dispatched with the inner action.
                        mDirectoryEntryAction = directoryEntryAction;
                        // Enumerate.
                        boolean stillOk = enumerateDirectoryEntries();
                        // Reset.
                        mDirectoryEntryAction = oldDirectoryEntryAction;
                        // Done!
                        return stillOk;
                }

                private boolean handleFiles() throws Exception
                {
                        return handleEntries(cFileAction);
                }

                private boolean handleDirectories() throws Exception
                {
                        return handleEntries(cDirectoryAction);
                }

                private String[] getDirectoryEntries() throws Exception
                {
                        int directoryEntryType = mDirectoryEntryAction.getDirectoryEntryType();
                        String[] entries = getDirectoryList(mCurrentFullEntry, directoryEntryType);
                        // A directory whose listing comes back null is handled as an empty
                        // directory rather than an error.
                        if (entries == null)
                        {
                                // Vanished
                                entries = new String[] {};
                        }
                        return entries;
                }

                private boolean enumerateDirectoryEntries() throws Exception
                {
                        // Setup.
                        String oldCurrentEntryRelativePath = mCurrentEntryRelativePath;
                        String oldCurrentFullEntry = mCurrentFullEntry;
                        // Enumerate.
                        String[] entries = getDirectoryEntries();
                        int entryCount = entries.length;
                        boolean stillOk = true;
                        // Ends at the first entry whose handler returns false. Because that false
                        // is returned upward, the remaining entries at this level and at every
                        // enclosing level are skipped too.
                        for (int entryIndex = 0; stillOk && entryIndex < entryCount; entryIndex++)
                        {
                                // Update current entry.
                                mCurrentEntry = entries[entryIndex];
                                // The relative path grows by one level per recursion, e.g. "E",
                                // then "E\F", then "E\F\G.7z". The full path is always rebuilt
                                // from the root path plus this relative path, not from the
                                // parent's full path.
                                mCurrentEntryRelativePath = createFileName(oldCurrentEntryRelativePath, mCurrentEntry);
                                mCurrentFullEntry =
                                        createFileName(mFullDirectoryPath, mCurrentEntryRelativePath);
                                // Handle.
                                stillOk = mEntryHandler.handleEntry();
                        }
                        // Reset.
                        mCurrentEntryRelativePath = oldCurrentEntryRelativePath;
                        mCurrentFullEntry = oldCurrentFullEntry;
                        mCurrentEntry = null;
                        // Done!
                        return stillOk;
                }

                /**
                 * Calculates the size of the current directory entry.
                 */
                public long calculateDirectorySize() throws ServiceException
                {
                        return InstallableUnit.this.calculateDirectorySize(mCurrentFullEntry);
                }

                public String getCurrentEntryRelativePath()
                {
                        return mCurrentEntryRelativePath;
                }

                public String getCurrentFullEntry()
                {
                        return mCurrentFullEntry;
                }

                public long getFileSize() throws Exception
                {
                        return InstallableUnit.this.getFileSize(mCurrentFullEntry);
                }

                /**
                 * Files of a directory are handled before its subdirectories. If any file stops
                 * the traversal, the subdirectories are not visited.
                 */
                public boolean handleDirectory() throws Exception
                {
                        // Enumerate the files in the current directory.
                        boolean stillOk = handleFiles();
                        // Cleared only after the files of the current directory are handled. On
                        // the first call it is still true for the root's own files and false for
                        // everything below, so isInstallableUnitInfoFile matches only the
                        // root-level info file.
                        mInRootDirectory = false;
                        // Enumerate the child directories.
                        if (stillOk)
                        {
                                stillOk = handleDirectories();
                        }
                        // All done.
                        return stillOk;
                }

                public boolean handleEntry() throws Exception
                {
                        // Runs the handler's handleFile or handleDirectory, depending on which
                        // enumeration is active. Per entry the chain is: enumeration, then the
                        // handler's handleEntry (suspend and cancel checks, destination path),
                        // then this method, then the handler's file or directory method.
                        return mDirectoryEntryAction.executeDirectoryEntryAction();
                }

                /**
                 * Progress is advanced only after the copy returns, by the source file size times
                 * cInstallWeight.
                 */
                public void installFile(String destinationPath) throws Exception
                {
                        // Installation by copying.
                        copyFile(mCurrentFullEntry, destinationPath);
                        // Update virtual copy time.
                        updateWeightedByteCount(getFileSize(), InstallableUnit.cInstallWeight);
                }

                public boolean isInstallableUnitInfoFile()
                {
                        // Case-insensitive name match, and only while still in the root directory,
                        // so an info file in a subdirectory is handled as an ordinary file.
                        return mInRootDirectory && mCurrentEntry.equalsIgnoreCase(cInstallableUnitInfo);
                }

                public boolean supportsCalculateDirectorySize()
                {
                        return true;
                }

                public boolean traverse(IEntryHandler entryHandler) throws Exception
                {
                        // Initialize.
                        mEntryHandler = entryHandler;
                        // Must come before any other use. setEntryTraversal caches
                        // supportsCalculateDirectorySize from this instance, and the handler's
                        // methods read mEntryTraversal.
                        mEntryHandler.setEntryTraversal(this);
                        // Make a note of the full directory path.
                        mFullDirectoryPath = InstallableUnit.this.getFullPath();
                        // Initialize directory entry info (uses the full path).
                        mCurrentEntry = cEmptyString;
                        mCurrentEntryRelativePath = null;
                        // The root starts as the current entry with a null relative path, so
                        // top-level entries get their bare name as relative path. The root itself
                        // goes to this class's handleDirectory and never to the handler's
                        // handleEntry or handleDirectory, so callers that must create or delete
                        // the root directory do so themselves.
                        mCurrentFullEntry = mFullDirectoryPath;
                        mInRootDirectory = true;
                        // Handle the full source tree.
                        return handleDirectory();
                }
        }

        /**
         * Handles InstallableUnit name sharing
         */
        class InstallableUnitHandlerForGetDisplayName
                implements InstallableUnitList.InstallableUnitHandlerWithoutExceptions
        {
                String mPmcSetDisplayName;

                /**
                 * Implements {@link InstallableUnitList.InstallableUnitHandlerWithoutExceptions}.<br>
                 * <br>
                 * On the first call, set mPmcSetDisplayName to the specified display name and continue. On
                 * subsequent iterations, if the same display name was found again, continue, else return
                 * <i>false</i> and break the loop.
                 */
                public boolean handle(InstallableUnit installableUnit)
                {
                        // Get the display name.
                        String displayName = installableUnit.getDisplayName();
                        // On the first iteration, save the display name.
                        boolean sameDisplayName;
                        // The first unit sets the reference name. Any later unit with a different
                        // display name returns false, which stops the iteration. Each unit caches
                        // its own display name as a side effect.
                        if (mPmcSetDisplayName == null)
                        {
                                mPmcSetDisplayName = displayName;
                                sameDisplayName = true;
                        }
                        else
                        {
                                // On all further iterations, is the name the same?
                                sameDisplayName = mPmcSetDisplayName.equals(displayName);
                        }
                        // Return whether we can continue to the next product (same name) or should exit the
                        // loop (different name).
                        return sameDisplayName;
                }

                public boolean postProcessing(boolean success)
                {
                        // When the names differ, the set's own name pattern is formatted with {0}
                        // replaced by nothing, e.g. "Suite {0}" becomes "Suite ". Since
                        // mDisplayName is then non-null, getDisplayName appends no version
                        // afterwards.
                        if (!success)
                        {
                                // Names differ: fall back to the set's own name without a version.
                                mPmcSetDisplayName = MessageFormat.format(InstallableUnit.this.getName(), new Object[] {
                                        cEmptyString
                                });
                        }
                        return success;
                }
        }

}
