// Stand-in for the installer runtime: a wizard bean that the runner executes.
package com.installshield.wizard;

public class WizardAction extends WizardBean {
}
