package com.garrarix.stagingwizard.wizard;

import com.garrarix.stagingwizard.directoryscan.DirectoryScanner;
import com.garrarix.stagingwizard.directoryscan.InstallableUnit;
import com.garrarix.stagingwizard.directoryscan.InstallableUnitList;
import com.garrarix.stagingwizard.directoryscan.InstallableUnitMap;
import com.garrarix.stagingwizard.product.AuxiliaryProductAction;
import com.garrarix.stagingwizard.product.InstallableUnitProductAction;
import com.garrarix.stagingwizard.resources.Resources;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Adapts the structure of the installer wizard so that the right installable units
 * get installed or uninstalled.
 * <p/>
 * The installable units found by scanning the 'source' directory structure and the
 * 'destination' directory structure are handed to the
 * {@link InstallableUnitProductAction}s in the product tree, after all their product
 * components and features have been reset.
 * <p/>
 * For more information about the adaptation of the product tree by this wizard action
 * see also {@link DirectoryScanWizardAction} as well as
 * {@link InstallableUnitProductAction} and (possibly) related classes.
 */
public class AdaptProductTreeWizardAction extends WizardAction
{
    /**
     * The prefix is "AdaptProductTreeWizardAction.", so keys are looked up as, for example,
     * "AdaptProductTreeWizardAction.OK".
     */
    private static final String cPrefix =
            Resources.getPrefix(AdaptProductTreeWizardAction.class);
    private static final String cIncorrectSourceDirectory =
            Resources.getString(cPrefix + "IncorrectSourceDirectory");
    private static final String cNoInstallableUnits =
            Resources.getString(cPrefix + "NoInstallableUnits");
    private static final String cOK =
            Resources.getString(cPrefix + "OK");
    /**
     * The OK text is both the only button and the default answer passed to getUserInput.
     */
    protected final static String[] cButtons = new String[] {cOK};

    private String mAuxiliaryProductActionBeanId;
    private String mSourceScanKey;
    private String mDestinationScanKey;
    /**
     * The product tree the three cached collections below were built from. It is compared by
     * identity in checkCacheValidity.
     */
    private ProductTree mProductTree;
    /**
     * These three caches are filled together by traverseProductTree. Null means they are rebuilt
     * on next use.
     */
    private Collection<InstallableUnitProductAction> mInstallableUnitProductActionCollection;
    private Collection<ProductComponent> mProductComponentCollection;
    private Collection<ProductFeature> mProductFeatureCollection;

    /**
     * Adapts the product tree structure of the installer.
     * <p/>
     * All {@link ProductComponent}s and {@link ProductFeature}s of the
     * {@link InstallableUnitProductAction}s are reset first. Then the two
     * {@link InstallableUnitMap}s are handed to the
     * {@link InstallableUnitProductAction}s. If a source is scanned but contains no
     * installable units of interest, the user is informed and the wizard goes back.
     * <p/>
     * For more information about the role of this class in the installer see also
     * {@link DirectoryScanner} and {@link InstallableUnitProductAction} and (possibly)
     * related classes.
     *
     * @param pWizardBeanEvent The event that is used by this action.
     */
    public void execute(WizardBeanEvent pWizardBeanEvent)
    {
        boolean canProceed = true;
        boolean havingSourceComponentsOfInterest = false;
        InstallableUnitMap sourceMap;
        // mSourceScanKey must not be null. An empty key means no source is scanned, as in the
        // uninstaller.
        if (0 == mSourceScanKey.length())
        {
            canProceed = true; // No source to scan, e.g. in the uninstaller
            sourceMap = null;
        }
        else
        {
            sourceMap = getInstallableUnitMap(mSourceScanKey);
            havingSourceComponentsOfInterest = ! sourceMap.isEmpty();
            // A source without installable units skips the reset and the adaptation, so the
            // product tree is left as it was.
            canProceed = havingSourceComponentsOfInterest;
        } // if (0 == mSourceScanKey.length())

        if (canProceed)
        {
            // The destination map is read in both the installer and the uninstaller, so
            // mDestinationScanKey must always name a scanner.
            InstallableUnitMap destinationMap = getInstallableUnitMap(mDestinationScanKey);

            // Must run before the collection getters, so they never return collections built from
            // an earlier product tree.
            checkCacheValidity();
            // Reset all product components and features to ensure that everything is
            // filtered
            resetProductFeatures(getProductFeatureCollection());
            // Both resets run before the actions are handled, so only what the actions mark
            // afterwards stays active.
            resetProductComponents(getProductComponentCollection());

            // Set some product components and features in the installer active (or
            // active for uninstall by the uninstaller) if they are involved with the
            // case
            havingSourceComponentsOfInterest =
                    handleInstallableUnitProductActions(getInstallableUnitProductActionCollection(), sourceMap, destinationMap);

        } // if (canProceed)

        if (havingSourceComponentsOfInterest)
        {
            // Everything well
        }
        else
        {
            // With no source scan the flag stays false, since handleInstallableUnitProductAction
            // reports false for a null source map. This check keeps the uninstaller from showing
            // the message. With a source, the message also appears when the map is nonempty but no
            // action's key matches.
            if (0 != mSourceScanKey.length())
            {
                // Cannot proceed because the there are no relevant installable units
                // of interest in the source
                String message = MessageFormat.format(cNoInstallableUnits, sourceMap.getScanDirectory());

                try
                {
                    // A failing dialog is ignored, and the wizard still goes back below.
                    getServices().getUserInput(cIncorrectSourceDirectory, message, cButtons, cOK);
                }
                catch(ServiceException e)
                {
                    // Display no message when failing. Just do nothing.
                }

                // Goes back to before the preceding run of wizard actions, so the user can enter
                // another source.
                DirectoryScanWizardAction.changeNextBean(this);
            } // if (0 != mSourceScanKey.length())
        } // if (havingSourceComponentsOfInterest)
    } // execute

    /**
     * The caches belong to one product tree. When a different tree object is returned, all three
     * are dropped together so they stay consistent.
     */
    private void checkCacheValidity()
    {
        // Check cache validity
        ProductTree productTree = getProductTree();
        if (productTree != mProductTree)
        {
            mProductTree = productTree;
            mProductFeatureCollection = null;
            mProductComponentCollection = null;
            mInstallableUnitProductActionCollection = null;
        } // if (productTree != mProductTree)
    } // checkCacheValidity

    /**
     * Any of the three getters triggers a full traversal that fills all three caches.
     */
    private Collection<ProductFeature> getProductFeatureCollection()
    {
        if (null == mProductFeatureCollection)
        {
            traverseProductTree();
        }

        return mProductFeatureCollection;
    } // getProductFeatureCollection

    private Collection<ProductComponent> getProductComponentCollection()
    {
        if (null == mProductComponentCollection)
        {
            traverseProductTree();
        }

        return mProductComponentCollection;
    } // getProductComponentCollection

    private Collection<InstallableUnitProductAction> getInstallableUnitProductActionCollection()
    {
        if (null == mInstallableUnitProductActionCollection)
        {
            traverseProductTree();
        }

        return mInstallableUnitProductActionCollection;
    } // getInstallableUnitProductActionCollection

    /**
     * Walks every product bean from the root and collects only the InstallableUnitProductActions.
     * Features go into a HashSet, so a feature shared by several actions is reset once. Components
     * go into a list and may repeat. A null tree gives empty collections.
     */
    private void traverseProductTree()
    {
        Collection<InstallableUnitProductAction> installableUnitProductActionCollection =
                new ArrayList<InstallableUnitProductAction>();
        Collection<ProductComponent> productComponentCollection =
                new ArrayList<ProductComponent>();
        Collection<ProductFeature> productFeatureCollection =
                new HashSet<ProductFeature>();

        ProductBean productBean = (null == mProductTree) ? null : mProductTree.getRoot();
        while (null != productBean)
        {
            if (productBean instanceof InstallableUnitProductAction)
            {
                InstallableUnitProductAction installableUnitProductAction =
                        (InstallableUnitProductAction)productBean;
                installableUnitProductActionCollection.add(installableUnitProductAction);
                productComponentCollection.addAll(installableUnitProductAction.getProductComponentCollection());
                productFeatureCollection.addAll(installableUnitProductAction.getProductFeatureCollection());
            }

            productBean = AuxiliaryProductAction.getNextProductBean(mProductTree, productBean);
        } // while (null != productBean)

        // The fields are assigned only after the whole walk, so an exception during the walk
        // leaves the previous caches untouched.
        mInstallableUnitProductActionCollection = installableUnitProductActionCollection;
        mProductComponentCollection = productComponentCollection;
        mProductFeatureCollection = productFeatureCollection;
    } // traverseProductTree

    private ProductTree getProductTree()
    {
        return AuxiliaryProductAction.getProductTree(this, getAuxiliaryProductActionBeanId());
    }

    public String getSourceScanKey()
    {
        return mSourceScanKey;
    }

    public void setSourceScanKey(String pSourceScanKey)
    {
        mSourceScanKey = pSourceScanKey;
    }

    public String getDestinationScanKey()
    {
        return mDestinationScanKey;
    }

    public void setDestinationScanKey(String pDestinationScanKey)
    {
        mDestinationScanKey = pDestinationScanKey;
    }

    public String getAuxiliaryProductActionBeanId()
    {
        return mAuxiliaryProductActionBeanId;
    }

    public void setAuxiliaryProductActionBeanId(String pAuxiliaryProductActionBeanId)
    {
        mAuxiliaryProductActionBeanId = pAuxiliaryProductActionBeanId;
    }


    /**
     * Reads the result left by the DirectoryScanWizardAction that used the same scan key.
     */
    private static InstallableUnitMap getInstallableUnitMap(String pScanKey)
    {
        return DirectoryScanner.getDirectoryScanner(pScanKey).getInstallableUnitMap();
    } // getInstallableUnitMap

    private static void resetProductFeatures(Collection<ProductFeature> pCollection)
    {
        Iterator<ProductFeature> iterator = pCollection.iterator();
        while (iterator.hasNext())
        {
            resetProductFeature(iterator.next());
        } // while
    } // resetProductFeatures

    private static void resetProductComponents(Collection<ProductComponent> pCollection)
    {
        Iterator<ProductComponent> iterator = pCollection.iterator();
        while (iterator.hasNext())
        {
            resetProductComponent(iterator.next());
        } // while
    } // resetProductComponents

    /**
     * Every action is handled even after one reports true, because each must apply its own
     * modification.
     */
    private static boolean handleInstallableUnitProductActions(Collection<InstallableUnitProductAction> pCollection, InstallableUnitMap pSourceMap, InstallableUnitMap pDestinationMap)
    {
        boolean containing = false;

        Iterator<InstallableUnitProductAction> iterator = pCollection.iterator();
        while (iterator.hasNext())
        {
            if (handleInstallableUnitProductAction(iterator.next(), pSourceMap, pDestinationMap))
            {
                containing = true;
            }
        } // while

        return containing;
    } // handleInstallableUnitProductActions

    private static void resetProductFeature(ProductFeature pProductFeature)
    {
        // ProductFeatures need initially to be inactive and invisible.
        pProductFeature.setActive(false);
        pProductFeature.setVisible(false);

        resetGenericSoftwareObject(pProductFeature);
    } // resetProductFeature

    private static void resetProductComponent(ProductComponent pProductComponent)
    {
        // ProductComponents need initially be set to inactive.
        pProductComponent.setActive(false);
        pProductComponent.setActiveForUninstall(false);

        resetGenericSoftwareObject(pProductComponent);
    }

    private static void resetGenericSoftwareObject(GenericSoftwareObject pGenericSoftwareObject)
    {
        pGenericSoftwareObject.setInstallStatus(4);
    }

    /**
     * destinationIU is null when the destination has no unit for the key and is passed on as is.
     * The result is true only when the source map holds a list for the action's key.
     */
    private static boolean handleInstallableUnitProductAction(InstallableUnitProductAction pInstallableUnitProductAction, InstallableUnitMap pSourceMap, InstallableUnitMap pDestinationMap)
    {
        boolean containing = false;

        String key = pInstallableUnitProductAction.getKey();
        InstallableUnit destinationIU = pDestinationMap.get(key); // Find installable unit in destination map
        // The source map is null only when the source scan key is empty.
        if (null == pSourceMap)
        {
            // Handle in uninstaller by setting the appropriate parameters
            pInstallableUnitProductAction.modifyInstallableUnitsForUninstaller(destinationIU);
        }
        else
        {
            InstallableUnitList sourceIUList = pSourceMap.getInstallableUnitList(key); // Find installable unit list in source map
            containing = (null != sourceIUList);
            pInstallableUnitProductAction.modifyInstallableUnitsForInstaller(sourceIUList, destinationIU); // Handle in installer
        }

        return containing;
    } // handleInstallableUnitProductAction
} // AdaptProductTreeWizardAction
