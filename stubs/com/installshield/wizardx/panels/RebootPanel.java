// Stand-in for the installer runtime: the last panel, which says whether the wizard restarts.
package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardBean;

public class RebootPanel extends WizardBean {
    private boolean mRestartWizard;

    public void setRestartWizard(boolean restartWizard) {
        mRestartWizard = restartWizard;
    }

    public boolean consoleInteraction() {
        getServices().getOut().println(mRestartWizard ? "The wizard restarts now." : "The wizard is finished.");
        return true;
    }
}
