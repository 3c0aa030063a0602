// Stand-in for the installer runtime: the state of a running product operation, shown on the console.
package com.installshield.wizard.service;

import com.installshield.wizard.RunnableWizardBeanState;

import java.io.PrintStream;

/**
 * Adds up the increments it is given and prints the share of the total that they reach.
 */
public class MutableOperationState extends RunnableWizardBeanState {
    private long mDone;

    public MutableOperationState(PrintStream out) {
        super(out);
    }

    public void updatePercentComplete(int estimatedTime, long increment, long total) {
        mDone += increment;
        setPercentComplete(mDone, total);
    }
}
