// Stand-in for the installer runtime: the panel that sums up what the install will do.
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;

/**
 * The summary is made when the panel is entered: the active visible features' display names, each
 * marked where it is active for uninstall, and the install location.
 */
public class SummaryPanel extends WizardBean {
    private String mSummary;

    public boolean queryEnter(WizardBeanEvent event) {
        mSummary = getSummary();
        return true;
    }

    String getSummary() {
        ProductTree productTree = ((ProductService)getService("productService")).getProductTree();
        StringBuilder summary = new StringBuilder("Features:");
        for (ProductBean bean : productTree.getBeans()) {
            if (bean instanceof ProductFeature feature && feature.isVisible() && feature.isActive()) {
                summary.append("\n  ").append(feature.getDisplayName())
                        .append(feature.isActiveForUninstall() ? " (remove)" : "");
            }
        }
        return summary.append("\nInstall location: ").append(productTree.getInstallLocation(productTree.getRoot())).toString();
    }

    public boolean consoleInteraction() {
        getServices().getOut().println(mSummary);
        return true;
    }
}
