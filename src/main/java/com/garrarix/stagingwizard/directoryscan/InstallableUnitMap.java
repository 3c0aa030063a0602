/*
 * Indexes the installable units found under one scan directory by getKey(), keeping every unit for
 * a key in an InstallableUnitList.
 */
package com.garrarix.stagingwizard.directoryscan;

import java.util.HashMap;
import java.util.Map;

public class InstallableUnitMap {

    private Map<String, InstallableUnitList> mMap = new HashMap<String, InstallableUnitList>();
    private String mScanDirectory;
    
    public InstallableUnitMap(String scanDirectory) {
        mScanDirectory = scanDirectory;
    }
    
    public final InstallableUnitList getInstallableUnitList(String key) {
        return mMap.get(key);
    }
    
    /**
     * A new key starts a list. A repeated key appends to the existing list, so the newer unit
     * becomes the one get returns.
     */
    public final void put(InstallableUnit installableUnit) {
        String key = installableUnit.getKey();
        InstallableUnitList installableUnitList = getInstallableUnitList(key);
        if (installableUnitList == null) {
            installableUnitList = new InstallableUnitList(installableUnit);
            mMap.put(key, installableUnitList);
        } else {
            installableUnitList.add(installableUnit);
        }
    }
    
    /**
     * Returns null for an unknown key, otherwise the unit most recently put under that key.
     */
    public final InstallableUnit get(String key) {
        InstallableUnit result;
        InstallableUnitList installableUnitList = getInstallableUnitList(key);
        if (installableUnitList == null) {
            result = null;
        } else {
            result = installableUnitList.getMostRecent();
        }
        return result;
    }
    
    public final boolean isEmpty() {
        return mMap.isEmpty();
    }
    
    public final String getScanDirectory() {
        return mScanDirectory;
    }
}
