/*
 * Walks a directory tree through the wizard's file service and collects the installable units it
 * finds into an InstallableUnitMap, while reporting status text and progress and honouring suspend
 * and cancel. scan is the entry point: it stores one run's state in fields. The private scan,
 * handleDirectories, handleFiles, handleDirectory and handleFile then recurse over the tree; each
 * saves and restores the path fields it changes, so a parent sees its own values again once a
 * child returns. A progress budget is split over the subdirectories and files at each level so the
 * increments add up to the full denominator. getDirectoryScanner shares one instance per directory
 * name.
 */
package com.garrarix.stagingwizard.directoryscan;

import com.garrarix.stagingwizard.resources.Resources;
import com.installshield.wizard.RunnableWizardBeanState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public
class DirectoryScanner
{
   private static final
   String cEmptyString = "";
   private static final
   String cDot = ".";
   private static final
   String cInstallableUnits = "InstallableUnits";
   private static final
   String cPrefix = Resources.getPrefix(DirectoryScanner.class);
   private static final
   String cStatusDescription = Resources.getString(cPrefix + "StatusDescription");
   /**
    * This is the total progress budget. Each run hands out parts of it that sum to the whole,
    * except for shares never reported after a cancel.
    */
   private static final
   long cProgressDenominator = Long.MAX_VALUE / 100L;
   /**
    * When a level's budget is split, each subdirectory weighs ten times as much as a file.
    */
   private static final
   long cDirectoryProgressWeight = 10L;
   private static final
   long cFileProgressWeight      =  1L;
   
   /**
    * Run state set by scan and cleared when it returns, so these fields hold values only during a
    * run.
    */
   private RunnableWizardBeanState mRunnableWizardBeanState;
   private long mProgressNumerator;

   private boolean mIsSourceDirectory;
   /**
    * mScanDirectory is the base that unit names are resolved against, mScanSubDirectory is the
    * full path of the directory being listed, and mRelativeScanDirectory is the path shown as
    * status detail.
    */
   private String mScanDirectory;
   private String mScanSubDirectory;
   private String mRelativeScanDirectory;
   /**
    * The map outlives the run so getInstallableUnitMap can return it; each call to scan replaces
    * it.
    */
   private InstallableUnitMap mInstallableUnitMap;
   private FileService mFileService;

   private static final
   Map<String, DirectoryScanner> 
               cDirectoryScannerMap =
                  new HashMap<String, DirectoryScanner>();

   /**
    * Creates the scanner on the first request for a name. Later calls with the same name get the
    * same instance and the units found by its last scan.
    */
   public static
   DirectoryScanner getDirectoryScanner(String aDirectoryName)
   {
      DirectoryScanner lDirectoryScanner = cDirectoryScannerMap.get(aDirectoryName);
      if (lDirectoryScanner == null)
         cDirectoryScannerMap.put(aDirectoryName, lDirectoryScanner = new DirectoryScanner());
      return lDirectoryScanner;
   }

   /**
    * A listing that fails comes back as null, which getListLength counts as zero. An unreadable
    * directory is therefore treated as empty rather than ending the scan.
    */
   private final
   String[] tryGetDirectoryList(String aName, int aListType)
   {
         String[] lResult;
      try
      {
         lResult = mFileService.getDirectoryList(aName, aListType);
      }
      catch (ServiceException aServiceException)
      {
         lResult = null;
      }
      return lResult;
   }

   private final
   void incrementProgressCount(long aIncrement)
   {
      // A zero increment skips the wizard update, since progress would not change.
      if (aIncrement != 0)
      {
         mProgressNumerator += aIncrement;
         
         mRunnableWizardBeanState.setPercentComplete(
                           mProgressNumerator, 
                           cProgressDenominator
                        );
      }
   }

   private static
   long getListLength(String[] aList)
   {
         long lResult;
      if (aList == null)
         lResult = 0;
      else
         lResult = aList.length;
      return lResult;
   }

   private final
   void waitWhileSuspended()
   {
      // Polls every 100 ms until the wizard resumes. An interrupt is ignored and polling
      // continues, so this returns only once the wizard is no longer suspended.
      while (mRunnableWizardBeanState.isSuspended())
      {
         try
         {
            synchronized (this)
            {
               wait(100);
            }
         }
         catch (InterruptedException aInterruptedException)
         {}
      }
   }

   private final
   boolean isCanceled()
   {
      // Waiting first means a cancel issued while the wizard is suspended is seen as soon as it
      // resumes.
      waitWhileSuspended();
      return mRunnableWizardBeanState.isCanceled();
   }

   public final
   boolean scan(
              RunnableWizardBeanState aRunnableWizardBeanState, 
              FileService             aFileService, 
              String                  aDirectory, 
              boolean                 aIsSourceDirectory
           )
      throws ServiceException
   {
        boolean lResult;
      mInstallableUnitMap = new InstallableUnitMap(aDirectory);

      mRunnableWizardBeanState = aRunnableWizardBeanState;
      mProgressNumerator = 0;
      mFileService = aFileService;

      mIsSourceDirectory = aIsSourceDirectory;
      String lStatusMessage = MessageFormat.format(cStatusDescription, aDirectory);
      mRunnableWizardBeanState.setStatusDescription(lStatusMessage);
      mRunnableWizardBeanState.setStatusDetail(cEmptyString);
      mRunnableWizardBeanState.setPercentComplete(0);

      // Source mode starts one level up: the chosen directory is handled as a child of its parent,
      // so the directory itself can be recognised as a unit. Its files are listed too. With no
      // parent, the directory is its own base and is named ".".
      if (mIsSourceDirectory)
      {
         String lName;
            mScanDirectory = mFileService.getParent(aDirectory);
         if (mScanDirectory == null)
         {
            mScanDirectory = aDirectory;
            lName = cDot;
         }
         else
            lName = mFileService.getName(aDirectory);
         mScanSubDirectory = mScanDirectory;
         mRelativeScanDirectory = cDot;
         lResult = handleDirectory(cProgressDenominator, cEmptyString, lName);
      }
      else
      {
         // Otherwise only the InstallableUnits subdirectory is listed, for directories only.
         // Unrecognised directories are not descended into.
         mScanDirectory = aDirectory;
         mScanSubDirectory = null;
         mRelativeScanDirectory = cInstallableUnits;
         lResult = scan(cProgressDenominator, cInstallableUnits);
      }

      // The wizard and file-service references are dropped after the run, while
      // mInstallableUnitMap is kept.
      mRunnableWizardBeanState = null;
      mFileService = null;

      mScanDirectory = null;
      mScanSubDirectory = null;
      mRelativeScanDirectory = null;

      return lResult;
   }
   
   private final
   boolean scan(
              long   aIncrement,
              String aParent
           )
      throws ServiceException
   {
       // Saved here and restored at the end so the caller's listing path is intact after
       // recursion.
       String lScanSubDirectory = mScanSubDirectory;
       mScanSubDirectory = mFileService.createFileName(mScanDirectory, aParent);

       String[] lDirectoryList;
       String[] lFileList;
       // A missing directory gets no lists, so its whole increment is added at the end.
       if (!mFileService.fileExists(mScanSubDirectory))
       {
          lDirectoryList = 
             lFileList =
                null;
       }
       else
       {
          // list type 1 lists the subdirectories, 0 the files
          lDirectoryList = tryGetDirectoryList(mScanSubDirectory, 1);
          // Files are listed only in source mode.
          lFileList =
             mIsSourceDirectory ? 
                tryGetDirectoryList(mScanSubDirectory, 0) :
                null;
       }
       boolean lResult = true;

         long lDirectoryCount = getListLength(lDirectoryList);
         long lFileCount      = getListLength(lFileList);

      if (lDirectoryCount != 0)
      {
         long lDenominatorDirectory = lDirectoryCount * cDirectoryProgressWeight;
         long lDenominator = lDenominatorDirectory + lFileCount * cFileProgressWeight;
           
            // The division comes before the multiplication, so the share never exceeds the
            // increment. For example, an increment of 250 with 2 directories and 5 files gives a
            // denominator of 25; directories get 250 / 25 * 20 = 200 and files keep 50. With no
            // files, the remainder of the division is added at the end.
            long lNumeratorDirectory = aIncrement / lDenominator * lDenominatorDirectory;
         aIncrement -= lNumeratorDirectory;
         lResult = handleDirectories(lNumeratorDirectory, aParent, lDirectoryList);
      }
      if (lFileCount != 0)
      {
         lResult = handleFiles(aIncrement, aParent, lFileList);
         // The files took the rest of the budget, so nothing is left to add below.
         aIncrement = 0;
      }

      // Skipped on cancel, so progress stops where the cancel was seen.
      if (lResult)
         incrementProgressCount(aIncrement);
      mScanSubDirectory = lScanSubDirectory;
      return lResult;
   }

   private final
   boolean handleDirectories(
              long     aIncrement,
              String   aParent, 
              String[] aDirectoryList
           )
      throws ServiceException
   {
        boolean lResult = true;
       String lRelativeScanDirectory = mRelativeScanDirectory;

       int lCount = aDirectoryList.length;
     for (int lIndex = 0; lCount != 0; lIndex++, lCount--)
      {
          // Each item takes the remaining budget divided by the number of items left, so
          // remainders fall to the later items and the shares sum exactly. For example, 10 over 3
          // directories gives 3, 3 and 4.
          long lIncrementIteration = aIncrement / lCount;
          aIncrement -= lIncrementIteration;
         
         String lDirectoryName = aDirectoryList[lIndex];
         // Status detail shows each child's path relative to the start. The caller's value is
         // restored after the loop.
         mRelativeScanDirectory = mFileService.createFileName(lRelativeScanDirectory, lDirectoryName);
         lResult = handleDirectory(lIncrementIteration, aParent, lDirectoryName);
         // The loop stops at the first cancel, and the cancel is reported upward.
         if (!lResult)
            break;
      }

      mRelativeScanDirectory = lRelativeScanDirectory;
      return lResult;
   }

   private final
   boolean handleFiles(
              long     aIncrement,
              String   aParent, 
              String[] aFileList
           )
      throws ServiceException
   {
        boolean lResult = true;

       int lCount = aFileList.length;
     for (int lIndex = 0; lCount != 0; lIndex++, lCount--)
      {
          long lIncrementIteration = aIncrement / lCount;
          aIncrement -= lIncrementIteration;
          lResult = handleFile(lIncrementIteration, aParent, aFileList[lIndex]);
         if (!lResult)
            break;
      }

      return lResult;
   }

   private final
   boolean handleDirectory(
              long   aIncrement, 
              String aParent, 
              String aDirectoryName
           )
      throws ServiceException
   {
       boolean lResult = !isCanceled();
      if (lResult)
      {
         mRunnableWizardBeanState.setStatusDetail(mRelativeScanDirectory);
         // A directory recognised as a unit is recorded and not descended into.
         InstallableUnit lInstallableUnit = InstallableUnit.create(mFileService, mScanDirectory, aParent, aDirectoryName);
         if (lInstallableUnit != null)
            mInstallableUnitMap.put(lInstallableUnit);
         else if (mIsSourceDirectory)
         {
             // In source mode an unrecognised directory is scanned itself. mScanDirectory moves to
             // the directory being listed so the child's name is resolved one level down, and is
             // restored afterwards.
             String lDirectory = mScanDirectory;
            mScanDirectory = mScanSubDirectory;
            lResult = scan(aIncrement, aDirectoryName);
            // The recursive scan reported this share itself, so it must not be added again here.
            aIncrement = 0;
            mScanDirectory = lDirectory;
         }
         incrementProgressCount(aIncrement);
      }
      return lResult;
   }

   private final
   boolean handleFile(
              long   aIncrement, 
              String aParent, 
              String aFileName
           )
      throws ServiceException
   {
       boolean lResult = !isCanceled();
      if (lResult)
      {
         String lRelativeScanFile = mFileService.createFileName(mRelativeScanDirectory, aFileName);
         mRunnableWizardBeanState.setStatusDetail(lRelativeScanFile);
        // A tar unit is tried first, and a zip unit only if that gives null. A file matching
        // neither still counts toward progress.
        InstallableZipUnit lTarUnit = InstallableTarUnit.createTarUnit(mFileService, mScanDirectory, aParent, aFileName),
                           lInstallableUnit = lTarUnit == null ?
                                                 InstallableZipUnit.createZipUnit(mFileService, mScanDirectory, aParent, aFileName) :
                                                 lTarUnit;
         if (lInstallableUnit != null)
            mInstallableUnitMap.put(lInstallableUnit);
         incrementProgressCount(aIncrement);
      }
      return lResult;
   }

   public final
   InstallableUnitMap getInstallableUnitMap()
   {
      // Holds the units found by the last scan, or null before the first scan.
      return mInstallableUnitMap;
   }
}
