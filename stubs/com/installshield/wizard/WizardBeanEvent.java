// Stand-in for the installer runtime: the event handed to a wizard bean.
package com.installshield.wizard;

public class WizardBeanEvent {
    private final WizardUI mUserInterface;

    public WizardBeanEvent(WizardUI userInterface) {
        mUserInterface = userInterface;
    }

    public WizardUI getUserInterface() {
        return mUserInterface;
    }
}
