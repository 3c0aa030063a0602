// Stand-in for the installer runtime: its window UI, here run on the console; only its Next
// button is modelled, as a lightweight component that needs no display.
package com.installshield.wizard.awt;

import com.installshield.wizard.WizardUI;

import java.awt.Component;

public class AWTWizardUI implements WizardUI {
    private final NavigationController mNavigationController = new NavigationController();

    public NavigationController getNavigationController() {
        return mNavigationController;
    }

    public static class NavigationController {
        private final Component mNext = new Component() {
            private static final long serialVersionUID = 1L;
        };

        public Component next() {
            return mNext;
        }
    }
}
