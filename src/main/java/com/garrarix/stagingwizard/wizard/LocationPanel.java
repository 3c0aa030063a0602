package com.garrarix.stagingwizard.wizard;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputPanel;

/**
 * A UserInputPanel for staging wizard input and output purposes.
 * <p/>
 * Inside the staging area the {@link LocationPanel} asks for the source directory,
 * outside of it for the destination directory.
 */
public class LocationPanel extends UserInputPanel
{
    private static final String cProductURL = "/product.xml";
    /**
     * The same bundle Resources loads, here looked up by name through LocalizedStringResolver.
     */
    private static final String cResources =
            "com.garrarix.stagingwizard.resources.SWResources";
    private static final String cUninstallerArchive = "uninstallerArchive";
    private static final String cUserDir = "user.dir";

    private UserInputField mLocation;
    private String mSource;
    private String mDestination;
    /**
     * Overwritten on every queryEnter, so a value from the setter lasts only until the panel is
     * entered.
     */
    private boolean mInStagingArea = false; // Default is not inside the staging area
    private ProductService mProductService;
    private FileService mFileService;

    public void setSource(String pSource)
    {
        mSource = pSource;
    }

    public String getSource()
    {
    	return mSource;
    }

    public void setDestination(String pDestination)
    {
        mDestination = pDestination;
    }

    public String getDestination()
    {
        return mDestination;
    }

    public void setInStagingArea(boolean pInStagingArea)
    {
        mInStagingArea = pInStagingArea;
    }

    public boolean isInStagingArea()
    {
        return mInStagingArea;
    }

    /**
     * Takes the parent of user.dir as the uninstall directory and its parent as the destination.
     * For example, user.dir "/d/u/x" gives "/d/u" and "/d", and the archive is looked for at
     * "/d/<uninstallerArchive>".
     */
    public boolean queryEnter(WizardBeanEvent pWizardBeanEvent)
    {
        // Get location field of the panel into mLocation
        try
        {
            mLocation = getFieldByName("location");

            if (null == mLocation)
            {
                // Should never happen => abort after showing an error
                showLocalizedErrorMessage(cResources, "LocationPanel.InternalError", "LocationPanel.ErrorMsg");
                // Thrown only to reach the catch below, which logs the error and refuses entry to
                // the panel.
                throw new ServiceException(315);
            }

            if (activateProductService() && activateFileService())
            {
                // Continue
            }
            else
            {
                // Should never happen => abort after showing an error
                showLocalizedErrorMessage(cResources, "LocationPanel.InternalError", "LocationPanel.ErrorMsg");
                throw new ServiceException(301);
            }

            // Set up some local variables
            String currentDir   = System.getProperty(cUserDir);
            String uninstallDir = mFileService.getParent(currentDir);
            String destinationDir = mFileService.getParent(uninstallDir);
            // The archive file name comes from the "uninstallerArchive" property of the product at
            // "/product.xml".
            String uninstallerArchive =
                mProductService.getProductTreeProperty(cProductURL, cUninstallerArchive).toString();
            String uninstallerArchivePath =
                mFileService.createFileName(destinationDir, uninstallerArchive);

            // Decides which of source and destination the single field edits, both here and in
            // queryExit.
            mInStagingArea = mFileService.fileExists(uninstallerArchivePath);
            // Inside the staging area the default destination is the directory above the uninstall
            // directory. Outside it the default source is the uninstall directory itself. The
            // other value is what queryExit compares the input against.
            if (mInStagingArea)
            {
                // The installer is presently executing inside the staging area => we ask
                // for the source directory
                setDescription(LocalizedStringResolver.resolve(cResources, "LocationPanel.SourcePrompt"));
                mLocation.setCaption(LocalizedStringResolver.resolve(cResources, "LocationPanel.SourceCaption"));

                // Provide a default destination value
                mDestination = destinationDir;

                // Show the configured source as default input
                mLocation.setValue(resolveString(mSource));
            }
            else
            {
                // The installer is executing outside the staging area => we ask for
                // the destination directory
                setDescription(LocalizedStringResolver.resolve(cResources, "LocationPanel.DestinationPrompt"));
                mLocation.setCaption(LocalizedStringResolver.resolve(cResources, "LocationPanel.DestinationCaption"));

                // Provide a default source value
                mSource = uninstallDir;

                // Show the configured destination as default input
                mLocation.setValue(resolveString(mDestination));
            }

        }
        catch (ServiceException e)
        {
            logEvent(this, "err", e);
            return false;
        }

        return super.queryEnter(pWizardBeanEvent);
    }

    /**
     * Only the value matching mInStagingArea is validated and stored. The product tree is updated
     * only when both this check and the superclass accept.
     */
    public boolean queryExit(WizardBeanEvent pWizardBeanEvent)
    {
        boolean okay = false;

        // Get panel input field
        String value = mLocation.getValue();

        if (mInStagingArea)
        {
            if (validateSource(value))
            {
                mSource = value;
                okay = true;
            }

        }
        else
        {
            if (validateDestination(value))
            {
                mDestination = value;
                okay = true;
            }
        }

        if (okay)
        {
            okay = super.queryExit(pWizardBeanEvent);
            // Reached only after the input was validated and the superclass accepted the exit.
            if (okay)
            {
                // Finally, the user has endorsed validated entered information
                updateProductTree();
            }
        }

        return okay;
    }

    public void execute(WizardBeanEvent pWizardBeanEvent)
    {
        super.execute(pWizardBeanEvent);
    }

    /**
     * Names are compared ignoring case and the first match wins. Null is returned when no field
     * matches, which queryEnter treats as fatal.
     */
    private UserInputField getFieldByName(String pName)
    {
        boolean found = false;
        int i = 0;
        UserInputField field = null;
        UserInputField[] fields = this.getFields();

        while(!found && (i < fields.length))
        {
            found = pName.equalsIgnoreCase(fields[i].getName());
            if(found)
            {
                field = fields[i];
            }
            else
            {
                i++;
            }
        }

        return field;
    }

    /**
     * The source must be nonempty and differ from the destination. Its existence is not checked.
     */
    private boolean validateSource(String pValue)
    {
        if (0 == pValue.length())
        {
            // Value empty
            showLocalizedErrorMessage(cResources, "LocationPanel.InvalidEntry", "LocationPanel.InvalidDir");
            return false;
        }

        // Input entered cannot be the destination directory
        if (FileUtils.comparePaths(pValue, mDestination))
        {
            showLocalizedErrorMessage(cResources, "LocationPanel.InvalidEntry", "LocationPanel.InvalidSrc", new String[] {mDestination});
            return false;
        }

        return true;
    }

    /**
     * The destination must be nonempty and differ from the source. It must also be an existing
     * directory or one created after the user confirms.
     */
    private boolean validateDestination(String pValue)
    {
        if (0 == pValue.length())
        {
            // Value empty
            showLocalizedErrorMessage(cResources, "LocationPanel.InvalidEntry", "LocationPanel.InvalidDir");
            return false;
        }

        // Input entered cannot be the source directory
        if (FileUtils.comparePaths(pValue, mSource))
        {
            showLocalizedErrorMessage(cResources, "LocationPanel.InvalidEntry", "LocationPanel.InvalidDest", new String[] {mSource});
            return false;
        }

        try
        {
            // If the file service cannot be obtained, the value is accepted without any directory
            // check.
            if (activateFileService())
            {
                // Proceed if pValue is an existing directory
                if (mFileService.isDirectory(pValue))
                    return true;

                // Create the directory after asking user
                final String yes = LocalizedStringResolver.resolve(cResources, "LocationPanel.Yes");
                final String no = LocalizedStringResolver.resolve(cResources, "LocationPanel.No");
                final String title = LocalizedStringResolver.resolve(cResources, "LocationPanel.CreateDirTitle");
                final String query = LocalizedStringResolver.resolve(cResources, "LocationPanel.CreateDirPrompt");
                final String[] answers = new String[]  { yes, no };
                // The answer is compared by text, so if the Yes and No labels resolved to the same
                // string, either choice would create the directory.
                String answer = (String)getServices().getUserInput(title, query, answers, yes);

                boolean createDirectory = answer.equals(yes);

                if (createDirectory)
                {
                    mFileService.createDirectory(pValue);
                }
                else
                {
                    // User does not want to create directory but rather enter another
                    // directory
                    return false;
                } // if (createDirectory)
            }
            else
            {
                return true;
            }
        }
        catch (ServiceException e)
        {
            // Also reached when the dialog or the directory creation fails, and the entry is then
            // rejected.
            showLocalizedErrorMessage(cResources, "LocationPanel.InvalidEntry", "LocationPanel.CreateDirFailed");
            logEvent( this, "err", e );

            return false;
        }

        return true;
    }

    /**
     * Updates any "installLocation" property setting of all relevant "ProductBean".
     */
    private void updateProductTree()
    {
        try
        {
            if (activateProductService())
            {
                // In the staging area mDestination is the default derived in queryEnter, not user
                // input.
                mProductService.setProductBeanProperty(cProductURL, null, "installLocation", mDestination);
            }
            else
            {
                // ProductService instantiation failed
            }
        }
        catch (ServiceException e)
        {
            logEvent(this, "err", e);
        }
    }

    /**
     * Use service object if the ProductService is accessed more than once.
     * @return true = Success
     */
    private boolean activateProductService()
    {
        // The service is fetched once and kept. A failure leaves it null, so the next call tries
        // again.
        boolean okay = true;

        if (null == mProductService)
        {
            try
            {
                mProductService =
                    (ProductService)getService("productService");
            }
            catch (ServiceException e)
            {
                logEvent(this, "err", e);
                okay = false;
            }
        }
        return okay;
    }

    /**
     * Use service object if the FileService is accessed more than once.
     * @return true = Success
     */
    private boolean activateFileService()
    {
        // The service is fetched once and kept. A failure leaves it null, so the next call tries
        // again.
        boolean okay = true;

        if (null == mFileService)
        {
            try
            {
                mFileService =
                        (FileService)getService("fileService");
            }
            catch (ServiceException e)
            {
                logEvent(this, "err", e);
                okay = false;
            }
        }
        return okay;
    }

    /**
     * Displays error message with title, msg and list of parameters localized.
     *
     * @param pBundleName Name of the resource bundle (fullyqualified class name).
     * @param pTitleKey Dialog title.
     * @param pMessageKey Error message.
     * @param pParams Parameter substituated into the formatted message.
     */
    private void showLocalizedErrorMessage(String pBundleName, String pTitleKey, String pMessageKey, String[] pParams)
    {
        String title;
        String message;

        // With no bundle name, the keys themselves are shown as literal text.
        if (null == pBundleName)
        {
            title = pTitleKey;
            message = pMessageKey;
        }
        else
        {
            title = LocalizedStringResolver.resolve(pBundleName, pTitleKey);
            message = LocalizedStringResolver.resolve(pBundleName, pMessageKey, pParams);
        }

        // A failure here becomes an Error, which escapes the ServiceException handlers in
        // queryEnter and validateDestination.
        try
        {
            Wizard wizard = getWizard();

            wizard.getServices().displayUserMessage(
                    title,
                    message, 4);
        }
        catch (Exception e)
        {
            // Do not display the exception
            throw new Error();
        }
    }

    /**
     * Displays error message with title and msg localized.
     *
     * @param pBundleName Name of the resource bundle (fullyqualified class name).
     * @param pTitleKey Dialog title.
     * @param pMessageKey Error message.
     */
    private void showLocalizedErrorMessage(String pBundleName, String pTitleKey, String pMessageKey)
    {
        // With null parameters, the message is resolved without substitution.
        showLocalizedErrorMessage(pBundleName, pTitleKey, pMessageKey, null);
    }
}
