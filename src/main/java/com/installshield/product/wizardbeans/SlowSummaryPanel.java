package com.installshield.product.wizardbeans;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;

import java.awt.Component;

/**
	A "summary" panel whose content may take a while to generate.  This
	panel does the same thing as <code>SummaryPanel</code>, but while panel
	content is being generated, the Next button of an AWT wizard UI is
	temporarily disabled so the user cannot navigate away in the meantime.
*/
public class SlowSummaryPanel extends SummaryPanel {
	private Component mNextButton;

    public boolean queryEnter(WizardBeanEvent evt) {
		// Done before super.queryEnter so any summary generated during it can disable Next.
		initializeNextButton( evt );
        return super.queryEnter( evt );
    }

	/**
		Return the content that will be displayed in this panel, keeping
		the Next button disabled while <code>super.getSummary()</code> runs
		and restoring its previous state afterwards.
	*/
	String getSummary() {
		// Keep the previous state so the restore below does not enable a button that was already
		// disabled.
		boolean enabled = setNextButtonEnabled( false );
		String content = super.getSummary();
		setNextButtonEnabled( enabled );
		return( content );
	}

	public boolean entered( WizardBeanEvent evt ) {
		// Dropping the button here means later getSummary calls leave Next untouched.
		mNextButton = null;
		return super.entered( evt );
	}

	private void initializeNextButton( WizardBeanEvent evt ) {
		WizardUI ui = evt.getUserInterface();
		// Other UIs give no button, so getSummary disables nothing.
		if( ui instanceof AWTWizardUI ) {
			mNextButton = ((AWTWizardUI)ui).getNavigationController().next();
		}
		else {
			mNextButton = null;
		}
	}

	// Sets the Next button's enabled state and returns its previous state
	// (true when there is no button).
	private boolean setNextButtonEnabled( boolean enabled ) {
		boolean currentState = true;
		if( mNextButton == null ) {
			currentState = true;
		}
		else {
			currentState = mNextButton.isEnabled();
			mNextButton.setEnabled( enabled );
		}
		return( currentState );
	}
}
