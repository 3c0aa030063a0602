// Stand-in for the installer runtime: a wizard and its runner on the console.
package com.installshield.wizard;

import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.service.WizardServices;

import java.awt.Component;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * After each bean the runner goes on with the bean after the current one; setCurrentBean changes
 * the current one. Inactive beans are passed over.
 */
public class Wizard {
    private final WizardTree mWizardTree;
    private final WizardServices mServices;
    private final AWTWizardUI mUserInterface = new AWTWizardUI();
    private WizardBean mCurrentBean;

    public Wizard(WizardServices services, WizardBean... beans) {
        mServices = services;
        mWizardTree = new WizardTree(beans);
        for (WizardBean bean : beans) {
            bean.setWizard(this);
        }
    }

    public WizardServices getServices() {
        return mServices;
    }

    public WizardTree getWizardTree() {
        return mWizardTree;
    }

    public void setCurrentBean(WizardBean bean) {
        mCurrentBean = bean;
    }

    /** The installer build's part: each bean's build. */
    public void build(WizardBuilderSupport support) {
        for (WizardBean bean : mWizardTree.mBeans) {
            bean.build(support);
        }
    }

    /** Runs the beans; false when the input ended before the wizard did. */
    public boolean run() {
        WizardBeanEvent event = new WizardBeanEvent(mUserInterface);
        List<WizardBean> beans = mWizardTree.mBeans;
        try {
            for (int index = 0; index < beans.size(); index = beans.indexOf(mCurrentBean) + 1) {
                mCurrentBean = beans.get(index);
                if (!mCurrentBean.isActive()) {
                    continue;
                }
                if (mCurrentBean instanceof WizardAction) {
                    mCurrentBean.execute(event);
                } else {
                    runPanel(mCurrentBean, event);
                }
            }
            return true;
        } catch (NoSuchElementException e) {
            mServices.getOut().println();
            mServices.getOut().println("The wizard is canceled: " + e.getMessage() + ".");
            return false;
        }
    }

    /** The panel is not left while queryExit says no or Next is disabled. */
    private void runPanel(WizardBean panel, WizardBeanEvent event) {
        Component next = mUserInterface.getNavigationController().next();
        next.setEnabled(true);
        if (!panel.queryEnter(event)) {
            return;
        }
        panel.entered(event);
        boolean leave;
        do {
            leave = panel.consoleInteraction();
            if (leave && !next.isEnabled()) {
                mServices.getOut().println("Next is disabled.");
                leave = false;
            }
        } while (!leave || !panel.queryExit(event));
        panel.exited(event);
    }
}
