package com.garrarix.stagingwizard.wizard;

import com.garrarix.stagingwizard.product.AuxiliaryProductAction;
import com.installshield.product.wizardbeans.FeaturePanel;
import com.installshield.wizard.WizardBeanEvent;

/**
 * A variant of {@link FeaturePanel} that treats all bean categories as installable
 * units and keeps track of the feature activity with an
 * {@link AuxiliaryProductAction.ProductFeatureActivityChecker}.
 * <p/>
 * For more information about the role of this class in the stagingwizard see also
 * {@link InstallableUnitUninstallFeaturePanel}.
 */
public class InstallableUnitFeaturePanel extends FeaturePanel
{
    private String mAuxiliaryProductActionBeanId;
    private AuxiliaryProductAction.ProductFeatureActivityChecker mProductFeatureActivityChecker;

    /**
     * The checker must exist before super.queryEnter runs, because setBeanActive uses it. A new
     * checker is created on each entry.
     */
    public boolean entered(WizardBeanEvent pWizardBeanEvent)
    {
        mProductFeatureActivityChecker = createProductFeatureActivityChecker();
        mProductFeatureActivityChecker.initialize(pWizardBeanEvent);

        // Use queryEnter of the super class instead of its entered
        return super.queryEnter(pWizardBeanEvent);
    } // entered

    public void exited(WizardBeanEvent pWizardBeanEvent)
    {
        // After exit, setBeanActive must not be called until the panel is entered again, since the
        // checker is null.
        mProductFeatureActivityChecker = null;

        super.exited(pWizardBeanEvent);
    } // exited

    /**
     * Returning false for every name means the superclass treats no bean as already installed.
     */
    protected boolean isBeanInstalled(String pName)
    {
        // Do not handle uninstaller categories in the original way. All bean
        // categories are treated as installable units.
        return false;
    } // isBeanInstalled

    protected void setBeanActive(String pName, boolean isActive)
    {
        super.setBeanActive(pName, isActive);
        mProductFeatureActivityChecker.setBeanActive(isActive);
    } // setBeanActive

    public String getAuxiliaryProductActionBeanId()
    {
        return mAuxiliaryProductActionBeanId;
    } // getAuxiliaryProductActionBeanId

    public void setAuxiliaryProductActionBeanId(String pAuxiliaryProductActionBeanId)
    {
        mAuxiliaryProductActionBeanId = pAuxiliaryProductActionBeanId;
    } // setAuxiliaryProductActionBeanId

    private AuxiliaryProductAction.ProductFeatureActivityChecker createProductFeatureActivityChecker()
    {
        AuxiliaryProductAction auxiliaryProductAction =
                AuxiliaryProductAction.getAuxiliaryProductAction(this, getAuxiliaryProductActionBeanId());
        // The checker is bound to the auxiliary product action found by bean id, so the id must be
        // set before the panel is entered.
        AuxiliaryProductAction.ProductFeatureActivityChecker instance =
                auxiliaryProductAction.new ProductFeatureActivityChecker();

        return instance;
    } // createProductFeatureActivityChecker
} // InstallableUnitFeaturePanel
