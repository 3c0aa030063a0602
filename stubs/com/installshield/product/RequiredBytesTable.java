// Stand-in for the installer runtime: the bytes an action needs, by partition.
package com.installshield.product;

import java.util.Map;
import java.util.TreeMap;

public class RequiredBytesTable {
    private final Map<String, Long> mBytes = new TreeMap<String, Long>();

    public void addBytes(String partition, long bytes) {
        mBytes.merge(partition, bytes, Long::sum);
    }

    /** The totals, as {partition=bytes, ...}. */
    public String toString() {
        return mBytes.toString();
    }
}
