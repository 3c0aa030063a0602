// Stand-in for the installer runtime: a product, feature or component of the product tree.
package com.installshield.product;

public class GenericSoftwareObject extends ProductBean {
    private boolean mActive = true;
    private boolean mActiveForUninstall;
    private int mInstallStatus;
    private String mInstallLocation;

    /** The parent software object, or null for the product. */
    public GenericSoftwareObject getParent() {
        return mParent instanceof GenericSoftwareObject ? (GenericSoftwareObject)mParent : null;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActiveForUninstall() {
        return mActiveForUninstall;
    }

    public void setActiveForUninstall(boolean activeForUninstall) {
        mActiveForUninstall = activeForUninstall;
    }

    public void setInstallStatus(int installStatus) {
        mInstallStatus = installStatus;
    }

    public String getInstallLocation() {
        return mInstallLocation;
    }

    public void setInstallLocation(String installLocation) {
        mInstallLocation = installLocation;
    }
}
