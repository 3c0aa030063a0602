// Stand-in for the installer runtime: the state of a running wizard action, shown on the console.
package com.installshield.wizard;

import java.io.PrintStream;

/**
 * Prints the status and each new whole percentage; the person at the console cannot suspend or
 * cancel.
 */
public class RunnableWizardBeanState {
    private final PrintStream mOut;
    private int mPercent = -1;

    public RunnableWizardBeanState(PrintStream out) {
        mOut = out;
    }

    public void setStatusDescription(String description) {
        mOut.println(description);
    }

    public void setStatusDetail(String detail) {
        if (detail.length() != 0) {
            mOut.println("  " + detail);
        }
    }

    public void setPercentComplete(int percent) {
        if (percent != mPercent) {
            mPercent = percent;
            mOut.println("  " + percent + "%");
        }
    }

    public void setPercentComplete(long numerator, long denominator) {
        setPercentComplete(denominator <= 0 ? 100 : (int)Math.min(100, numerator * 100 / denominator));
    }

    public boolean isSuspended() {
        return false;
    }

    public boolean isCanceled() {
        return false;
    }
}
