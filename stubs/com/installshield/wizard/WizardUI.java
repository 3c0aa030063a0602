// Stand-in for the installer runtime: the user interface of a wizard.
package com.installshield.wizard;

public interface WizardUI {
}
