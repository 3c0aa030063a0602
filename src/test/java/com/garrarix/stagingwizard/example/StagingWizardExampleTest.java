/*
 * Runs StagingWizardExample end to end with scripted console input, one line per answer, and
 * checks the printed text and the files in the staging area. Each test starts from a source folder
 * with two plain units, a zip unit, a gzip tar unit and a PMC set split over two folders that both
 * hold common.txt. It runs from source/setup unless the test sets another working directory.
 */
package com.garrarix.stagingwizard.example;

import com.garrarix.stagingwizard.TestUnits;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StagingWizardExampleTest {
    @TempDir
    File mRoot;
    File mSource;
    File mSetup;
    File mStaging;
    File mUnits;

    @BeforeEach
    void makeSource() throws IOException {
        mSource = new File(mRoot, "source");
        mSetup = new File(mSource, "setup");
        mSetup.mkdirs();
        mStaging = new File(mRoot, "staging");
        mUnits = new File(mStaging, "InstallableUnits");
        TestUnits.folder(new File(mSource, "units/alpha"), TestUnits.info("ALPHA", "Alpha(R) Tools", "1.0", "Build = 7"), "a.txt", "a");
        TestUnits.folder(new File(mSource, "units/beta"), TestUnits.info("BETA", "Beta", "2.1"), "sub/b.txt", "b");
        TestUnits.zip(new File(mSource, "units/zed.zip"), TestUnits.info("ZED", "Zed", "3"), "d/z.txt", "z");
        TestUnits.tarGz(new File(mSource, "units/tgz.tar.gz"), TestUnits.info("TGZ", "Tar Unit", "4"), "lib/t.txt", "t");
        String pmc = TestUnits.info("PMC", "Pmc Set", "5", "Type = PMCset");
        TestUnits.folder(new File(mSource, "pmc/p1"), pmc, "common.txt", "one", "one.txt", "1");
        TestUnits.folder(new File(mSource, "pmc/p2"), pmc, "common.txt", "two", "two.txt", "2");
    }

    /**
     * StagingWizardExample reads user.dir as the install location, so it is set for the call and
     * restored in finally even when the run throws; the print stream flushes on every line.
     */
    private String run(File userDir, String input, String... args) {
        String userDirBefore = System.getProperty("user.dir");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setProperty("user.dir", userDir.getPath());
        try {
            StagingWizardExample.run(args, new ByteArrayInputStream(input.getBytes()), new PrintStream(out, true));
        } finally {
            System.setProperty("user.dir", userDirBefore);
        }
        return out.toString();
    }

    private String stage(String input, String... keys) {
        String[] args = new String[keys.length + 1];
        args[0] = "stage";
        System.arraycopy(keys, 0, args, 1, keys.length);
        // The staging folder path is always the first answer, and the arguments are stage followed
        // by the keys.
        return run(mSetup, mStaging + "\n" + input, args);
    }

    @Test
    void stagesEveryKindOfUnitThenShowsThemStaged() throws IOException {
        // Staging area created after Yes, Next, no ERP installer, "No to all" for the PMC set.
        String out = stage("\n\n\n4\n", "ALPHA", "BETA", "ZED", "TGZ", "PMC");
        assertTrue(out.contains("Estimated time: 1, required bytes: {"), out);
        assertEquals("a", TestUnits.read(new File(mUnits, "alpha/a.txt")));
        assertEquals("b", TestUnits.read(new File(mUnits, "beta/sub/b.txt")));
        assertEquals("z", TestUnits.read(new File(mUnits, "zed/d/z.txt")));
        assertEquals("t", TestUnits.read(new File(mUnits, "tgz/lib/t.txt")));
        // Both PMC folders merge into PMC: after No to all, the first folder's common.txt stays
        // and the second adds two.txt.
        assertEquals("one", TestUnits.read(new File(mUnits, "PMC/common.txt")));
        assertTrue(new File(mUnits, "PMC/two.txt").exists());

        // On the second run the units already staged start unchecked while the PMC set stays
        // checked, and this time p2's common.txt overwrites p1's.
        out = stage("\n\n2\n", "ALPHA", "BETA", "ZED", "TGZ", "PMC");
        assertTrue(out.contains("[ ] Alpha\u00AE Tools 1.0 (build 7, already staged)"), out);
        assertTrue(out.contains("[ ] Tar Unit 4 (build UnspecifiedBuild, already staged)"), out);
        assertTrue(out.contains("[x] Pmc Set 5 (PMC set, build UnspecifiedBuild)"), out);
        assertEquals("two", TestUnits.read(new File(mUnits, "PMC/common.txt")));
    }

    @Test
    void aNewerVersionReplacesTheStagedUnitAndOtherStagedUnitsAreNamed() throws IOException {
        stage("\n\n\n", "ALPHA");
        // Raises ALPHA to 1.1 and swaps a.txt for n.txt, while the staged beta gets another name
        // and the staged zed build 9. Each replacement line then names what differs: version, name
        // or build.
        TestUnits.folder(new File(mSource, "units/alpha"), TestUnits.info("ALPHA", "Alpha(R) Tools", "1.1", "Build = 7"), "n.txt", "n");
        new File(mSource, "units/alpha/a.txt").delete();
        TestUnits.folder(new File(mUnits, "beta"), TestUnits.info("BETA", "Old Beta", "2.1"));
        TestUnits.folder(new File(mUnits, "zed"), TestUnits.info("ZED", "Zed", "3", "Build = 9"));

        String out = stage("\n\n", "ALPHA", "BETA", "ZED");
        assertTrue(out.contains("Alpha\u00AE Tools 1.1 (build 7, replaces the staged version 1.0)"), out);
        assertTrue(out.contains("Beta 2.1 (build UnspecifiedBuild, replaces the staged Old Beta 2.1)"), out);
        assertTrue(out.contains("Zed 3 (build UnspecifiedBuild, replaces the staged build 9)"), out);
        // Replacement drops files the new version lacks, so the staged folder is not merged with
        // the old one.
        assertFalse(new File(mUnits, "alpha/a.txt").exists());
        assertEquals("n", TestUnits.read(new File(mUnits, "alpha/n.txt")));
        assertTrue(TestUnits.read(new File(mUnits, "alpha/InstallableUnit.info")).contains("1.1"));
    }

    @Test
    void inTheStagingAreaItAsksForTheSourceAndGoesBackWhenItHoldsNoUnits() throws IOException {
        // An uninstaller.jar in the staging area and a working directory below it make the wizard
        // run from the staging area. The answers are then an empty line, the staging area, an
        // empty folder and the real source, and the first three are refused as asserted below.
        TestUnits.write(new File(mStaging, "uninstaller.jar"), "");
        File userDir = new File(mStaging, "uninstaller/bin");
        userDir.mkdirs();
        File empty = new File(mRoot, "empty");
        empty.mkdirs();
        // The StagingWizard unit is 1.9 in the staging area and 1.10 in the source, which produces
        // the version message.
        TestUnits.folder(new File(mSource, "sw"), TestUnits.info("StagingWizard", "Staging Wizard", "1.10"));
        TestUnits.folder(new File(mUnits, "sw"), TestUnits.info("StagingWizard", "Staging Wizard", "1.9"));

        String out = run(userDir, "\n" + mStaging + "\n" + empty + "\n\n" + mSource + "\n\n1\n", "stage", "ALPHA");
        assertTrue(out.contains("Invalid entry: Enter a directory."), out);
        assertTrue(out.contains("The source directory cannot be the staging area " + mStaging), out);
        assertTrue(out.contains("The directory " + empty + " holds no installable units"), out);
        assertTrue(out.contains("This staging wizard has version 1.9, the source holds version 1.10."), out);
        assertTrue(out.contains("Install location: " + mStaging + "\nThe ERP installer will be started after the staging."), out);
        assertTrue(out.contains("The ERP installer would start now.\nThe wizard restarts now."), out);
        assertTrue(new File(mUnits, "alpha/a.txt").exists());
    }

    @Test
    void nextStaysDisabledWhileNoFeatureIsActive() {
        // Answer 1 switches ALPHA off, and Enter is refused while no feature is active. A second 1
        // switches it back on and the run finishes with the ERP question at its default, so the
        // ERP line never appears.
        String out = stage("\n1\n\n1\n\n\n", "ALPHA");
        assertTrue(out.contains("[ ] Alpha\u00AE Tools 1.0 (build 7)\nNumber of a feature to switch, or Enter for Next: \nNext is disabled."), out);
        assertTrue(out.contains("The wizard is finished."), out);
        assertFalse(out.contains("The ERP installer would start now."), out);
        assertTrue(new File(mUnits, "alpha/a.txt").exists());
    }

    @Test
    void uninstallRemovesTheChosenUnitsOnly() {
        stage("\n\n\n", "ALPHA", "BETA", "ZED");
        // Marks features 1 and 2, ALPHA and BETA, for removal, and Next is refused while nothing
        // is marked; ZED stays on disk.
        String out = run(mSetup, "\n1\n2\n\n", "uninstall", mStaging.getPath(), "ALPHA", "BETA", "ZED");
        assertTrue(out.contains("InstallableUnitUninstallFeaturePanel$ProductFeatureActiveForUninstallChecker added"), out);
        assertTrue(out.contains("Registry: feature.ALPHA\nRegistry: component.ALPHA"), out);
        assertTrue(out.contains("Next is disabled."), out);
        assertTrue(out.contains("Alpha\u00AE Tools 1.0 (build 7) (remove)\n  Beta 2.1 (build UnspecifiedBuild) (remove)\n  Zed 3"), out);
        assertFalse(new File(mUnits, "alpha").exists());
        assertFalse(new File(mUnits, "beta").exists());
        assertTrue(new File(mUnits, "zed/d/z.txt").exists());
    }

    @Test
    void theBuildStepFillsTheArchiveAndWritesTheVersionFileThatThePanelShows() throws IOException {
        // With no input the whole build still runs before the wizard cancels at end of input; the
        // missing StartErpInstallerAction class shows as an err line instead of stopping it.
        String out = run(mSetup, "", "stage", "ALPHA");
        assertTrue(out.contains("msg1: Class com.garrarix.stagingwizard.product.InstallableUnitProductAction$InstallableUnitHandlerForInstall added"), out);
        assertTrue(out.contains("err: IOException \"java.io.IOException: com/garrarix/stagingwizard/wizard/StartErpInstallerAction.class is not on the class path\""), out);
        assertTrue(out.contains("msg1: Package com.garrarix.info added to the installer archive."), out);
        assertTrue(out.contains("StagingWizard version 1.0, key UID StagingWizard."), out);
        // The version report is read from the shared temporary directory, where the build step
        // wrote it.
        String versionFile = TestUnits.read(new File(System.getProperty("java.io.tmpdir"), "StagingWizardVersionInfo.txt"));
        assertTrue(versionFile.startsWith("=== No file \"VERSION\" available. ===\n\n=== Build date and time: "), versionFile);
        assertTrue(versionFile.contains("=== No ClearCase ConfigSpec available. ===\n\n=== System Properties: ===\n"), versionFile);
        assertTrue(out.contains("java.version\t= " + System.getProperty("java.version") + "\n"), out);
        assertTrue(out.endsWith("The wizard is canceled: end of input.\n"), out);
    }
}
