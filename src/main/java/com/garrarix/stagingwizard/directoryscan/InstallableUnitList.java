/*
 * Keeps the installable units that share one key in the order they were added, and runs handlers
 * over them until one declines.
 */
package com.garrarix.stagingwizard.directoryscan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstallableUnitList {

    private List<InstallableUnit> mList = new ArrayList<InstallableUnit>();
    
    public InstallableUnitList(InstallableUnit installableUnit) {
        add(installableUnit);
    }
    
    public void add(InstallableUnit installableUnit) {
        mList.add(installableUnit);
    }
    
    /**
     * Returns the last unit added. The constructor always adds one, so the list is never empty
     * here.
     */
    public InstallableUnit getMostRecent() {
        return mList.get(mList.size() - 1);
    }
    
    /**
     * Calls handle on each unit until one returns false, then passes that last result to
     * postProcessing and returns postProcessing's answer. If handle throws, postProcessing is
     * skipped.
     */
    public final boolean iterate(InstallableUnitHandler handler)
    throws Exception {
        boolean valid = true;
        Iterator<InstallableUnit> i = mList.iterator();
        while (valid && i.hasNext()) {
            InstallableUnit installableUnit = i.next();
            valid = handler.handle(installableUnit);
        }
        return handler.postProcessing(valid);
    }
    
    /**
     * Same loop for handlers whose methods declare no checked exceptions, so callers need no try
     * block.
     */
    public final boolean iterate(InstallableUnitHandlerWithoutExceptions handler) {
        boolean valid = true;
        Iterator<InstallableUnit> i = mList.iterator();
        while (valid && i.hasNext()) {
            InstallableUnit installableUnit = i.next();
            valid = handler.handle(installableUnit);
        }
        return handler.postProcessing(valid);
    }
    
    public static interface InstallableUnitHandler {
        
        public boolean handle(InstallableUnit installableUnit)
        throws Exception;
        
        public boolean postProcessing(boolean valid)
        throws Exception;
    }
    
    public static interface InstallableUnitHandlerWithoutExceptions extends InstallableUnitHandler {
        
        @Override
        public boolean handle(InstallableUnit installableUnit);
        
        @Override
        public boolean postProcessing(boolean valid);
    }
}
