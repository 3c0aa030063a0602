// Stand-in for the installer runtime: a bean of the wizard tree, a panel or an action.
package com.installshield.wizard;

import com.installshield.wizard.service.WizardServices;

/**
 * The runner asks a panel queryEnter, entered, consoleInteraction, queryExit and exited in turn; it
 * has an action execute.
 */
public class WizardBean {
    private String mBeanId;
    private boolean mActive = true;
    private Wizard mWizard;

    public String getBeanId() {
        return mBeanId;
    }

    public void setBeanId(String beanId) {
        mBeanId = beanId;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    void setWizard(Wizard wizard) {
        mWizard = wizard;
    }

    public Wizard getWizard() {
        return mWizard;
    }

    public WizardTree getWizardTree() {
        return mWizard.getWizardTree();
    }

    public WizardServices getServices() {
        return mWizard.getServices();
    }

    public Object getService(String name) {
        return getServices().getService(name);
    }

    public String resolveString(String text) {
        return getServices().resolveString(text, getWizardTree());
    }

    public void logEvent(Object source, String type, Object message) {
        getServices().getOut().println(type + ": " + message);
    }

    /** This stand-in models no conditions. */
    public boolean conditionsMet() {
        return true;
    }

    public void build(WizardBuilderSupport support) {
    }

    public boolean queryEnter(WizardBeanEvent event) {
        return true;
    }

    public boolean entered(WizardBeanEvent event) {
        return true;
    }

    /** Shows the panel on the console and reads its answers; true when the person chose Next. */
    public boolean consoleInteraction() {
        return true;
    }

    public boolean queryExit(WizardBeanEvent event) {
        return true;
    }

    public void exited(WizardBeanEvent event) {
    }

    public void execute(WizardBeanEvent event) {
    }
}
