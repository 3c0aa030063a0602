// Stand-in for the installer runtime: what the installer build hands to a wizard bean's build.
package com.installshield.wizard;

import com.installshield.archive.ArchiveBuilderSupport;

import java.io.PrintStream;

public class WizardBuilderSupport extends ArchiveBuilderSupport {
    public WizardBuilderSupport(PrintStream out) {
        super(out);
    }
}
