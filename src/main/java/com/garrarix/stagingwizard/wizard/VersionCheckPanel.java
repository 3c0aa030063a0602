/*
 * Decides whether this text panel is entered by comparing the version of the "StagingWizard" unit
 * found by two directory scans, and fills the panel text with both versions. queryEnter resolves
 * the configured flag and scan keys, gets each version through getVersionInfo, and returns true
 * only when the comparison goes the way the staging-area flag asks for. A scan with no unit map or
 * no such unit yields one shared VersionInfo built from null.
 */
package com.garrarix.stagingwizard.wizard;

import com.garrarix.stagingwizard.directoryscan.DirectoryScanner;
import com.garrarix.stagingwizard.directoryscan.InstallableUnit;
import com.garrarix.stagingwizard.directoryscan.InstallableUnitMap;
import com.garrarix.stagingwizard.directoryscan.VersionInfo;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizardx.panels.TextDisplayPanel;

public class VersionCheckPanel extends TextDisplayPanel {

	/**
	 * Shared fallback for a scan with no map or no "StagingWizard" unit, so getVersionInfo never
	 * returns null.
	 */
	private static final VersionInfo cNOVERSION = new VersionInfo(null);
	private static final String cResources = "com.garrarix.stagingwizard.resources.SWResources";	

	private String mInStagingArea;
	private String mSourceScanKey;
	private String mDestinationScanKey;
	public String getDestinationScanKey() {
		return mDestinationScanKey;
	}
	public String getInStagingArea() {
		return mInStagingArea;
	}
	public String getSourceScanKey() {
		return mSourceScanKey;
	}
	public void setDestinationScanKey(String destinationScanKey) {
		mDestinationScanKey = destinationScanKey;
	}
	public void setInStagingArea(String inStagingArea) {
		mInStagingArea = inStagingArea;
	}
	public void setSourceScanKey(String sourceScanKey) {
		mSourceScanKey = sourceScanKey;
	}

	public boolean queryEnter(WizardBeanEvent event) {

		// Only a resolved value equal to "true", ignoring case, sets the flag; any other value
		// counts as false.
		boolean inStagingArea = "true".equalsIgnoreCase(resolveString(getInStagingArea()));

		String sourceScanKey = resolveString(getSourceScanKey());
		String destinationScanKey = resolveString(getDestinationScanKey());

		VersionInfo source = getVersionInfo(sourceScanKey);
		VersionInfo destination = getVersionInfo(destinationScanKey);
		// Both tests are strict, so equal versions leave uptodate and olderversion false and the
		// panel is disabled in either mode.
		boolean uptodate = source.compareTo(destination) > 0;
		boolean olderversion = destination.compareTo(source) > 0;

		// && binds tighter than ||: inside the staging area the source must be newer, outside it
		// the destination must be newer.
		boolean enable = inStagingArea && uptodate || !inStagingArea && olderversion;

		// resolve the labels for source and destination
		String sourceString = LocalizedStringResolver.resolve(cResources, "VersionCheckPanel.Source");
		String destinationString = LocalizedStringResolver.resolve(cResources, "VersionCheckPanel.Destination");

		// The arguments swap with the flag: in the staging area {0} is the destination version,
		// {1} the source label and {2} the source version; otherwise {0} is the source version,
		// {1} the destination label and {2} the destination version.
		String text = LocalizedStringResolver.resolve(cResources, "VersionCheckPanel.Text", new String[] {
				inStagingArea ? destination.toString() : source.toString(),
				inStagingArea ? sourceString : destinationString,
				inStagingArea ? source.toString() : destination.toString()
		});

		setText(text);

		return enable;
	}

	/**
	 * Leaving the panel is never blocked.
	 */
	public boolean queryExit(WizardBeanEvent event) {
		return true;
	}

	/**
	 * Looks the scanner up by its resolved key and wraps the unit's version string in a new
	 * VersionInfo.
	 */
	private VersionInfo getVersionInfo(String scanKey) {
		DirectoryScanner ds = DirectoryScanner.getDirectoryScanner(scanKey);
		InstallableUnitMap map = ds.getInstallableUnitMap();
		if (map == null)
			return cNOVERSION;
		InstallableUnit unit = map.get("StagingWizard");
		if (unit == null)
			return cNOVERSION;
		return new VersionInfo(unit.getVersion());
	}
}
