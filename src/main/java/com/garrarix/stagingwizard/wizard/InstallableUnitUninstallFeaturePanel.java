package com.garrarix.stagingwizard.wizard;

import com.garrarix.stagingwizard.product.AuxiliaryProductAction;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductFeature;
import com.installshield.product.wizardbeans.UninstallFeaturePanel;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

/**
 * A variant of {@link UninstallFeaturePanel} for stagingwizard use.
 * <p/>
 * The feature activity is tracked with a checker that looks at the
 * "active for uninstall" state instead of the "active" state.
 * <p/>
 * For more information about the role of this class in the stagingwizard see also
 * {@link InstallableUnitFeaturePanel}.
 */
public class InstallableUnitUninstallFeaturePanel extends UninstallFeaturePanel
{
    String mAuxiliaryProductActionBeanId;
    private ProductFeatureActiveForUninstallChecker mProductFeatureActiveForUninstallChecker;

    public void build(WizardBuilderSupport support)
    {
        super.build(support);

        AuxiliaryProductAction.putDeclaredClasses(this, support, InstallableUnitUninstallFeaturePanel.class);
    } // build

    public boolean entered(WizardBeanEvent pWizardBeanEvent)
    {
        // The checker must exist before super.queryEnter runs, because setBeanActive uses it.
        mProductFeatureActiveForUninstallChecker = createProductFeatureActiveForUninstallChecker();
        mProductFeatureActiveForUninstallChecker.initialize(pWizardBeanEvent);

        // Use queryEnter of the super class instead of its entered
        return super.queryEnter(pWizardBeanEvent);
    } // entered

    public void exited(WizardBeanEvent pWizardBeanEvent)
    {
        // After exit, setBeanActive must not be called until the panel is entered again.
        mProductFeatureActiveForUninstallChecker = null;

        super.exited(pWizardBeanEvent);
    } // exited

    protected void setBeanActive(String pName, boolean isActive)
    {
        super.setBeanActive(pName, isActive);
        mProductFeatureActiveForUninstallChecker.setBeanActive(isActive);
    } // setBeanActive

    public String getAuxiliaryProductActionBeanId()
    {
        return mAuxiliaryProductActionBeanId;
    } // getAuxiliaryProductActionBeanId

    public void setAuxiliaryProductActionBeanId(String pAuxiliaryProductActionBeanId)
    {
        mAuxiliaryProductActionBeanId = pAuxiliaryProductActionBeanId;
    } // setAuxiliaryProductActionBeanId

    private ProductFeatureActiveForUninstallChecker createProductFeatureActiveForUninstallChecker()
    {
        ProductFeatureActiveForUninstallChecker instance =
                new ProductFeatureActiveForUninstallChecker();

        return instance;
    } // createProductFeatureActiveForUninstallChecker

    /**
     * Overrides isActive, isGeneral and setSpecial, so the base checker logic works on the "active
     * for uninstall" state instead of the "active" state.
     */
    class ProductFeatureActiveForUninstallChecker extends AuxiliaryProductAction.ProductFeatureActivityChecker
    {
        /**
         * Reads mAuxiliaryProductActionBeanId at construction, so it must be set before entered
         * creates the checker.
         */
        public ProductFeatureActiveForUninstallChecker()
        {
            // The enclosing instance is the auxiliary product action of this panel
            AuxiliaryProductAction.getAuxiliaryProductAction(InstallableUnitUninstallFeaturePanel.this,
                    InstallableUnitUninstallFeaturePanel.this.mAuxiliaryProductActionBeanId).super();
        } // ProductFeatureActiveForUninstallChecker

        public boolean isActive(final ProductFeature pProductFeature)
        {
            return pProductFeature.isActiveForUninstall();
        } // isActive

        protected boolean isGeneral(final GenericSoftwareObject pGenericSoftwareObject)
        {
            // An object counts as general exactly when it is not active for uninstall.
            return ! pGenericSoftwareObject.isActiveForUninstall();
        } // isGeneral

        protected void setSpecial(final GenericSoftwareObject pGenericSoftwareObject)
        {
            pGenericSoftwareObject.setActiveForUninstall(true);
        } // setSpecial
    } // ProductFeatureActiveForUninstallChecker
} // InstallableUnitUninstallFeaturePanel
