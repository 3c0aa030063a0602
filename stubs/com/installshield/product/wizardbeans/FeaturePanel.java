// Stand-in for the installer runtime: the panel where the person chooses the features to install.
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the visible features; the number of one switches it, and an empty answer is Next.
 */
public class FeaturePanel extends WizardBean {

    /** The registry of this stand-in knows of no bean installed before. */
    protected boolean isBeanInstalled(String name) {
        return false;
    }

    protected void setBeanActive(String name, boolean active) {
        getFeature(name).setActive(active);
    }

    boolean isFeatureActive(ProductFeature feature) {
        return feature.isActive();
    }

    public boolean consoleInteraction() {
        List<ProductFeature> features = new ArrayList<ProductFeature>();
        for (ProductBean bean : getProductTree().getBeans()) {
            if (bean instanceof ProductFeature feature && feature.isVisible()) {
                features.add(feature);
                getServices().getOut().println("  " + features.size() + ") [" + (isFeatureActive(feature) ? "x" : " ") + "] "
                        + feature.getDisplayName());
            }
        }
        String answer = getServices().readLine("Number of a feature to switch, or Enter for Next: ").trim();
        if (answer.length() == 0) {
            return true;
        }
        try {
            ProductFeature feature = features.get(Integer.parseInt(answer) - 1);
            setBeanActive(feature.getBeanId(), !isFeatureActive(feature));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            getServices().getOut().println("No feature " + answer + ".");
        }
        return false;
    }

    ProductTree getProductTree() {
        return ((ProductService)getService("productService")).getProductTree();
    }

    ProductFeature getFeature(String name) {
        return (ProductFeature)getProductTree().getBean(name);
    }
}
