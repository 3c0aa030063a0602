/*
 * Parses a dotted version string into integer components and compares two versions component by
 * component.
 */
package com.garrarix.stagingwizard.directoryscan;

import java.util.ArrayList;
import java.util.List;

public class VersionInfo {

	private static final String SEPARATOR = ".";
	private final Integer ZERO = new Integer(0);
	private List<Integer> versions = new ArrayList<Integer>();
	private String version;
	
	public VersionInfo(String version) {
		super();
		setVersion(version);
		parseVersionString();
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Replaces only the string. The components parsed in the constructor stay, so compareTo does
	 * not see the new value.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Splits on "." and stores each piece as an Integer, using 0 for any piece that is not a
	 * number. For example "1.2.x" gives [1, 2, 0], "1..3" gives [1, 0, 3] and "" gives [0]. A null
	 * string leaves the list empty.
	 */
	private void parseVersionString () {
		   String versionString = getVersion();
		   if (versionString == null) {
			   return;
		   }
		   int s = 0;
		   int e = 0;
		   int len = versionString.length();
		   int i = 0;
		   while ( s <= len ) {
		    e = versionString.indexOf(SEPARATOR, s);
		    if ( e < 0 ) {
		     e = len;
		    }
		    try {
		        versions.add(i,new Integer(versionString.substring(s, e)));
		    } catch (NumberFormatException nfe ) {
		    	versions.add(i,ZERO);
		    }
		    s = e + 1;
		    i++;
		   }
	}

	/**
	 * First pads the shorter component list, on either object, with zeros, and the padding stays
	 * afterwards. It then returns the sign of the first differing component, so "1.2" equals
	 * "1.2.0" and "1.10" ranks above "1.9".
	 */
	public int compareTo(VersionInfo versionInfo) {
		int status = 0;
		int upperLimit = equalizeSizes(versionInfo);
		
		for (int i=0; (status == 0) && (i < upperLimit); i++) {
			status = versions.get(i).compareTo(versionInfo.versions.get(i));
		}
		return status;
	}
	
	private int equalizeSizes(VersionInfo versionInfo) {
		int sizeDifference = (versions.size() - versionInfo.versions.size());
		if (sizeDifference > 0) {
			grow(versionInfo,sizeDifference);
		} else if (sizeDifference < 0) {
			// this is smaller. Grow this.
			grow(this,Math.abs(sizeDifference));
		}
		// Both sets should now have the same size. Return actual size of the other.
		return (versionInfo.versions.size());
	}

	private void grow (VersionInfo versionInfo, int size ) {
		int length = versionInfo.versions.size();
		for (int i=0; i<size; i++) {
			versionInfo.versions.add(length+i, ZERO );
		}
	}
	
	
	public String toString() {
		return getVersion();
	}
}
