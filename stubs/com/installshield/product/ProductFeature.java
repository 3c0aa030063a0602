// Stand-in for the installer runtime: a feature that the person can choose.
package com.installshield.product;

public class ProductFeature extends GenericSoftwareObject {
    private boolean mVisible = true;
    private String mDisplayName;

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setLocalizedDisplayName(String displayName) {
        mDisplayName = displayName;
    }
}
