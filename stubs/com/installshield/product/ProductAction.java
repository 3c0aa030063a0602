// Stand-in for the installer runtime: a bean of the product tree that does the install work.
package com.installshield.product;

import com.installshield.wizard.service.WizardServices;

/**
 * The install phase calls install, replace or uninstall after the estimated time and the required
 * bytes; these defaults do nothing.
 */
public class ProductAction extends ProductBean {

    public void build(ProductBuilderSupport support) {
    }

    public String resolveString(String text) {
        return getServices().resolveString(text, null);
    }

    public ProductTree getProductTree() {
        return mProductTree;
    }

    public ProductComponent getParentComponent() {
        return (ProductComponent)mParent;
    }

    public WizardServices getServices() {
        return mProductTree.getServices();
    }

    public Object getService(String name) {
        return getServices().getService(name);
    }

    public void install(ProductActionSupport support) throws ProductException {
    }

    public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {
    }

    public void uninstall(ProductActionSupport support) throws ProductException {
    }

    public int getEstimatedTimeToInstall() {
        return 0;
    }

    public int getEstimatedTimeToReplace() {
        return 0;
    }

    public int getEstimatedTimeToUninstall() {
        return 0;
    }

    public RequiredBytesTable getRequiredBytes() throws ProductException {
        return new RequiredBytesTable();
    }

    public RequiredBytesTable getRequiredBytesForReplace() throws ProductException {
        return new RequiredBytesTable();
    }
}
