package com.installshield.product.wizardbeans;

import com.garrarix.stagingwizard.resources.Resources;
import com.installshield.wizardx.panels.RebootPanel;

/**
 * A wizard panel which previews the install. The panel extends the
 * <code>SummaryPanel</code> by appending an extra summary text when the
 * ERP installer is to be started afterwards.
 */

public class PreviewPanel extends SummaryPanel
{

    private final static String     cRebootPanel                          = "rebootPanel";
    private final static String     cStartErpInstallerPanel               = "startErpInstallerPanel";
    private final static String     cStartErpInstallerAction              = "startErpInstallerAction";
    private final static String     cStartErpInstaller                    = "startErpInstaller";
    private final static String     cStartErpInstallerPanel_StartErpInstaller = "$W(startErpInstallerPanel.startErpInstaller)";
    private static final String     cExpectedValue                        = "1";
    
    private final static String     cPrefix = Resources.getPrefix( PreviewPanel.class );
    private static final String     cSummaryExtension = Resources.getString( cPrefix + "SummaryExtension" );
    
    
    String getSummary()
    {
        boolean                        startErpInstall        = false;
        
    	// The answer counts only when the start panel's conditions are met and its resolved value
    	// is exactly "1". Any other value leaves the ERP installer off.
    	if ( getWizardTree().getBean( cStartErpInstallerPanel ).conditionsMet() &&
         	  resolveString( cStartErpInstallerPanel_StartErpInstaller ).equals( cExpectedValue ) )
    	{
    		startErpInstall = true;
    	}
    	
        // The wizard restarts and the start action runs only when the ERP installer is requested
        ((RebootPanel)getWizardTree().getBean( cRebootPanel )).setRestartWizard( startErpInstall );
        // Both flags are set on every call, including to false, so changing the answer and coming
        // back here clears an earlier request.
        getWizardTree().getBean( cStartErpInstallerAction ).setActive( startErpInstall );

        String summary = super.getSummary();
    	if ( startErpInstall )
    	{
    	   // The extension text goes after the base summary, and only when the installer will be
    	   // started.
    	   summary += cSummaryExtension;
        }

        return summary;
    }
}
