/*
 * Checks how the install and uninstall feature panels set a parent feature from its children. Each
 * run builds a small product tree with an auxiliary product action and a group of two features. It
 * feeds the panel typed feature numbers through the console services, then asserts on the group's
 * state.
 */
package com.garrarix.stagingwizard.wizard;

import com.garrarix.stagingwizard.product.AuxiliaryProductAction;
import com.installshield.product.Product;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.service.WizardServices;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FeaturePanelCheckerTest {
    /** Runs the panel over product, group, and the group's two features, switching both of those. */
    private ProductFeature runPanel(WizardBean panel, String auxiliaryProductActionBeanId, boolean groupVisible) {
        ProductFeature group = feature("group");
        group.setVisible(groupVisible);
        Product product = new Product();
        ProductTree productTree = new ProductTree(product);
        AuxiliaryProductAction auxiliaryProductAction = new AuxiliaryProductAction();
        // This id must match the one set on the panel with setAuxiliaryProductActionBeanId. Both
        // tests pass "aux" to each side.
        auxiliaryProductAction.setBeanId(auxiliaryProductActionBeanId);
        productTree.add(product, auxiliaryProductAction);
        productTree.add(product, group);
        productTree.add(group, feature("one"));
        productTree.add(group, feature("two"));
        // The panel lists visible features in tree order, each before its children. With the group
        // visible it is number 1, so "2" and "3" switch one and two. With the group hidden, those
        // two are numbers 1 and 2.
        WizardServices services = new WizardServices(productTree, Collections.<String, String>emptyMap(),
                new ByteArrayInputStream((groupVisible ? "2\n3\n" : "1\n2\n").getBytes()), new PrintStream(new ByteArrayOutputStream()));
        new Wizard(services, panel).run();
        return group;
    }

    private static ProductFeature feature(String beanId) {
        ProductFeature feature = new ProductFeature();
        feature.setBeanId(beanId);
        return feature;
    }

    @Test
    void aParentLeftWithoutAChosenChildFollowsItsChildren() {
        InstallableUnitFeaturePanel panel = new InstallableUnitFeaturePanel();
        panel.setAuxiliaryProductActionBeanId("aux");
        // Features start active, so the two switches turn both children off. The group, left with
        // no chosen child, must end inactive.
        assertFalse(runPanel(panel, "aux", true).isActive());
        // A hidden group is switched off too; its parent has no visible feature to check against.
        ProductFeature hiddenGroup = runPanel(panel, "aux", false);
        assertFalse(hiddenGroup.isActive());
        // The group's parent is the product, which must stay active.
        assertTrue(hiddenGroup.getParent().isActive());

        InstallableUnitUninstallFeaturePanel uninstallPanel = new InstallableUnitUninstallFeaturePanel();
        uninstallPanel.setAuxiliaryProductActionBeanId("aux");
        // Features start inactive for uninstall, so the same two switches turn both children on
        // for removal. The group must then be active for uninstall too.
        assertTrue(runPanel(uninstallPanel, "aux", true).isActiveForUninstall());
    }
}
