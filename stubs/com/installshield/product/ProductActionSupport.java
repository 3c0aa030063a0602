// Stand-in for the installer runtime: what the install phase hands to a product action.
package com.installshield.product;

import com.installshield.wizard.service.MutableOperationState;

import java.io.PrintStream;

public class ProductActionSupport {
    private final MutableOperationState mOperationState;

    public ProductActionSupport(PrintStream out) {
        mOperationState = new MutableOperationState(out);
    }

    public MutableOperationState getOperationState() {
        return mOperationState;
    }
}
