package com.garrarix.stagingwizard.wizard;

import com.garrarix.stagingwizard.directoryscan.DirectoryScanner;
import com.installshield.wizard.CancelableWizardAction;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

/**
 * Scans a directory structure of interest for installable units.
 * <p/>
 * The result is not stored in the running wizard but in the {@link DirectoryScanner}
 * registered under {@link #mScanKey}. Several scans can thus be done independently
 * of each other by using different scan keys and scan directories.
 * <p/>
 * If the scan does not succeed the wizard is sent back to an earlier bean.
 * <p/>
 * For more information about the role of this class in the stagingwizard see also
 * {@link DirectoryScanner}.
 */
public class DirectoryScanWizardAction extends CancelableWizardAction
{
    String mScanKey; // The key of the scan in process
    String mScanDirectory;
    boolean mIsSourceDirectory;

    /**
     * Scans the resolved scan directory with the {@link DirectoryScanner} of the
     * scan key.
     *
     * @param pWizardBeanEvent The event that is used by this action.
     */
    public void execute(WizardBeanEvent pWizardBeanEvent)
    {
        boolean failed;

        try
        {
            FileService fileService =
                    (FileService)getService("fileService");

            // Identify and store installable units encountered.
            failed =
                    ! DirectoryScanner.getDirectoryScanner(mScanKey).scan(getState(), fileService, resolveScanDirectory(), mIsSourceDirectory);
        }
        catch (ServiceException e)
        {
            // execute cannot declare ServiceException, so a missing file service is rethrown
            // unchecked instead of sending the wizard back.
            throw new Error(e);
        } // try

        if (failed)
        {
            // A scan that returns false sends the wizard back instead of proceeding.
            changeNextBean();  // Instruct installer to skip the rest of this case
        }
    } // execute


    private void changeNextBean()
    {
        changeNextBean(this);
    } // changeNextBean

    /**
     * Skips the run of WizardAction siblings directly before pWizardBean and then steps one
     * sibling further. For example, with siblings P1, P2, A1, A2, pWizardBean, it skips A2 and A1,
     * reaches P2, and sets P1 as current.
     */
    public static void changeNextBean(WizardBean pWizardBean)
    {
        // Skip the preceding wizard actions and set current bean one sibling earlier
        WizardTree wizardTree = pWizardBean.getWizardTree();
        WizardBean wizardBean = pWizardBean;

        for (boolean loop = true; loop;)
        {
            wizardBean = wizardTree.getPreviousSibling(wizardBean);

            loop = (null != wizardBean && wizardBean instanceof WizardAction);
        } // for (loop)

        if (null != wizardBean)
        {
            wizardBean = wizardTree.getPreviousSibling(wizardBean);
        }

        // If the walk runs out of earlier siblings, the current bean is left unchanged.
        if (null != wizardBean)
        {
            pWizardBean.getWizard().setCurrentBean(wizardBean);
        }
    } // changeNextBean

    public String getScanKey()
    {
        return mScanKey;
    }

    public void setScanKey(String pScanKey)
    {
        mScanKey = pScanKey;
    }

    public String getScanDirectory()
    {
        return mScanDirectory;
    }

    public void setScanDirectory(String pScanDirectory)
    {
        mScanDirectory = pScanDirectory;
    }

    public boolean getIsSourceDirectory()
    {
        return mIsSourceDirectory;
    }

    public void setIsSourceDirectory(boolean pIsSourceDirectory)
    {
        mIsSourceDirectory = pIsSourceDirectory;
    }

    /**
     * Resolved on every call, so the directory reflects wizard values at the time of the scan.
     */
    public String resolveScanDirectory()
    {
        return resolveString(mScanDirectory);
    }
} // DirectoryScanWizardAction
