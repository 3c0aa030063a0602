// Stand-in for the installer runtime: a wizard action with a state that shows its progress.
package com.installshield.wizard;

public class CancelableWizardAction extends WizardAction {
    private RunnableWizardBeanState mState;

    public RunnableWizardBeanState getState() {
        if (mState == null) {
            mState = new RunnableWizardBeanState(getServices().getOut());
        }
        return mState;
    }
}
