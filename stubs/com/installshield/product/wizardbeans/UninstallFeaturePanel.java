// Stand-in for the installer runtime: the panel where the person chooses the features to remove.
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductFeature;

/**
 * A feature switched on here is active for uninstall.
 */
public class UninstallFeaturePanel extends FeaturePanel {

    protected void setBeanActive(String name, boolean active) {
        getFeature(name).setActiveForUninstall(active);
    }

    boolean isFeatureActive(ProductFeature feature) {
        return feature.isActiveForUninstall();
    }
}
