/*
 * Exercises installable units against real files in a temporary folder. It covers reading the info
 * file of a folder, zip or gzip tar unit, unpacking archives into a staging area, and display
 * names of PMC sets. It also covers version ordering, byte counts, scans of source and staging
 * folders, and removal. Units are built with TestUnits, and progress text goes to a stream nobody
 * reads.
 */
package com.garrarix.stagingwizard.directoryscan;

import com.garrarix.stagingwizard.TestUnits;
import com.installshield.wizard.RunnableWizardBeanState;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.file.FileService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InstallableUnitTest {
    private final FileService mFileService = new FileService();
    private final PrintStream mOut = new PrintStream(new ByteArrayOutputStream());
    @TempDir
    File mRoot;

    @Test
    void createReadsTheInfoFileOfAFolder() throws IOException {
        // Shows several rules at once: keys and the section match ignoring case, and a ; line is a
        // comment. (R) becomes the registered sign, the version is appended to the name, and a
        // missing Build reads UnspecifiedBuild. The lower-case type pmcset is not a PMC set, while
        // PMCset in a later test is.
        TestUnits.folder(new File(mRoot, "units/alpha"),
                "; comment\n[InstallableUnit]\nkey = ALPHA\nNAME = Alpha(R) Tools(R)\nVersion = 1.0\nType = pmcset\n");
        InstallableUnit unit = InstallableUnit.create(mFileService, mRoot.getPath(), "units", "alpha");
        assertEquals("ALPHA", unit.getKey());
        assertEquals("Alpha\u00AE Tools\u00AE 1.0", unit.getDisplayName());
        assertEquals("UnspecifiedBuild", unit.getBuild());
        assertFalse(unit.isPmcSet());

        // A {0} in the name takes the version in its place: Suite {0} Pro with 6.1 gives Suite 6.1
        // Pro.
        TestUnits.folder(new File(mRoot, "units/suite"), TestUnits.info("SUITE", "Suite {0} Pro", "6.1", "Build = 3"));
        assertEquals("Suite 6.1 Pro", InstallableUnit.create(mFileService, mRoot.getPath(), "units", "suite").getDisplayName());

        TestUnits.folder(new File(mRoot, "units/noversion"), "[InstallableUnit]\nKey = X\nName = X\n");
        TestUnits.folder(new File(mRoot, "units/nosection"), "Key = X\nName = X\nVersion = 1\n");
        // create returns null, not an exception, for a missing Version, a missing
        // [InstallableUnit] section or a missing folder.
        assertNull(InstallableUnit.create(mFileService, mRoot.getPath(), "units", "noversion"));
        assertNull(InstallableUnit.create(mFileService, mRoot.getPath(), "units", "nosection"));
        assertNull(InstallableUnit.create(mFileService, mRoot.getPath(), "units", "missing"));
    }

    @Test
    void zipAndTarGzUnitsAreReadAndUnpacked() throws Exception {
        TestUnits.zip(new File(mRoot, "zed.zip"), TestUnits.info("ZED", "Zed", "3"), "d/z.txt", "zip");
        TestUnits.tarGz(new File(mRoot, "tgz.tar.gz"), TestUnits.info("TGZ", "Tar", "4"), "lib/t.txt", "tar");
        TestUnits.zip(new File(mRoot, "other.zip"), "[Other]\n", "a", "b");
        InstallableZipUnit zip = InstallableZipUnit.createZipUnit(mFileService, mRoot.getPath(), "", "zed.zip");
        InstallableTarUnit tar = InstallableTarUnit.createTarUnit(mFileService, mRoot.getPath(), "", "tgz.tar.gz");
        assertEquals("Zed 3", zip.getDisplayName());
        assertEquals("TGZ", tar.getKey());
        // Each factory returns null for the other format, and also for an archive whose info lacks
        // the InstallableUnit section.
        assertNull(InstallableTarUnit.createTarUnit(mFileService, mRoot.getPath(), "", "zed.zip"));
        assertNull(InstallableZipUnit.createZipUnit(mFileService, mRoot.getPath(), "", "other.zip"));

        String area = new File(mRoot, "staging").getPath();
        // An archive unpacks into InstallableUnits under the area, in a folder named after the
        // file without its extension: zed.zip becomes zed, and tgz.tar.gz becomes tgz.
        assertEquals(new File(area, "InstallableUnits/zed").getPath(),
                zip.install(new MutableOperationState(mOut), area, 1, 100).getFullPath());
        tar.install(new MutableOperationState(mOut), area, 1, 100);
        assertEquals("zip", TestUnits.read(new File(area, "InstallableUnits/zed/d/z.txt")));
        assertEquals("tar", TestUnits.read(new File(area, "InstallableUnits/tgz/lib/t.txt")));
        // The zip file must not stay open once install has returned.
        assertFalse(isOpen(new File(mRoot, "zed.zip")));
    }

    /** Whether this process holds the file open, from the links in /proc/self/fd. */
    private static boolean isOpen(File file) throws IOException {
        // Each link under /proc/self/fd names a file this process holds open, and its canonical
        // path is compared with the file's.
        boolean open = false;
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            open |= descriptor.getCanonicalPath().equals(file.getCanonicalPath());
        }
        return open;
    }

    @Test
    void anArchiveEntryOutsideTheUnitIsRefused() throws IOException {
        // The entry ../escaped.txt would land beside the unit folder; install throws IOException
        // and nothing is written there.
        TestUnits.zip(new File(mRoot, "evil.zip"), TestUnits.info("EVIL", "Evil", "1"), "../escaped.txt", "x");
        InstallableZipUnit zip = InstallableZipUnit.createZipUnit(mFileService, mRoot.getPath(), "", "evil.zip");
        String area = new File(mRoot, "staging").getPath();
        assertThrows(IOException.class, () -> zip.install(new MutableOperationState(mOut), area, 1, 100));
        assertFalse(new File(area, "InstallableUnits/escaped.txt").exists());
    }

    @Test
    void aPmcSetSharesOneDisplayNameOnlyWhenAllAgree() throws IOException {
        // All three units share the key PMC, and only p3 has version 6.
        TestUnits.folder(new File(mRoot, "p1"), TestUnits.info("PMC", "Set {0}", "5", "Type = PMCset"));
        TestUnits.folder(new File(mRoot, "p2"), TestUnits.info("PMC", "Set {0}", "5", "Type = PMCset"));
        TestUnits.folder(new File(mRoot, "p3"), TestUnits.info("PMC", "Set {0}", "6", "Type = PMCset"));
        InstallableUnit p1 = InstallableUnit.create(mFileService, mRoot.getPath(), "", "p1");
        InstallableUnitList list = new InstallableUnitList(p1);
        list.add(InstallableUnit.create(mFileService, mRoot.getPath(), "", "p2"));
        assertTrue(p1.isPmcSet());
        assertEquals("Set 5", p1.getDisplayName(list));
        list.add(InstallableUnit.create(mFileService, mRoot.getPath(), "", "p3"));
        // Once the versions disagree, {0} is replaced by nothing, so Set {0} gives Set followed by
        // a space.
        assertEquals("Set ", p1.getDisplayName(list));
        // A PMC set stages into a folder named after its key, not after the folder p1.
        assertEquals(new File(mRoot, "area/InstallableUnits/PMC").getPath(), p1.createDestinationInstallableUnit(new File(mRoot, "area").getPath()).getFullPath());
    }

    @Test
    void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 10 beats 9. Missing parts and the non-numeric x count as 0,
        // and a null version sorts before 0.1.
        assertTrue(new VersionInfo("1.10").compareTo(new VersionInfo("1.9")) > 0);
        assertEquals(0, new VersionInfo("1.2").compareTo(new VersionInfo("1.2.0")));
        assertEquals(0, new VersionInfo("1.x").compareTo(new VersionInfo("1.0")));
        assertTrue(new VersionInfo(null).compareTo(new VersionInfo("0.1")) < 0);
    }

    @Test
    void requiredBytesCountOnlyWhatTheDestinationLacks() throws Exception {
        String info = TestUnits.info("A", "A", "1");
        // Worked: ten.txt needs 10 - 4 = 6 more bytes and sub/five.txt is absent, so 6 + 5 = 11.
        // The info files are equal, so the flag adds nothing. The directory size is the info
        // length plus 10 + 5.
        TestUnits.folder(new File(mRoot, "src/a"), info, "ten.txt", "0123456789", "sub/five.txt", "01234");
        TestUnits.folder(new File(mRoot, "dest/a"), info, "ten.txt", "0123");
        String destination = new File(mRoot, "dest/a").getPath();
        InstallableUnit unit = InstallableUnit.create(mFileService, mRoot.getPath(), "src", "a");
        assertEquals(10 - 4 + 5, unit.getRequiredBytes(destination, false));
        assertEquals(info.length() + 15, unit.getDirectorySize());
        InstallableUnit withInfo = InstallableUnit.create(mFileService, mRoot.getPath(), "src", "a");
        assertEquals(10 - 4 + 5, withInfo.getRequiredBytes(destination, true));
    }

    @Test
    void scansFindSourceUnitsAnywhereAndStagedUnitsInInstallableUnits() throws IOException {
        File source = new File(mRoot, "source");
        // A unit inside another unit's folder is not found, since inner sits within unit; the
        // directory reported is the folder name unit.
        TestUnits.folder(new File(source, "a/b/unit"), TestUnits.info("A", "A", "1"));
        TestUnits.folder(new File(source, "a/b/unit/inner"), TestUnits.info("INNER", "Inner", "1"));
        TestUnits.zip(new File(source, "z/zed.zip"), TestUnits.info("Z", "Z", "1"));
        TestUnits.tarGz(new File(source, "t.tar.gz"), TestUnits.info("T", "T", "1"));
        DirectoryScanner scanner = DirectoryScanner.getDirectoryScanner("test");
        assertTrue(scanner.scan(new RunnableWizardBeanState(mOut), mFileService, source.getPath(), true));
        InstallableUnitMap map = scanner.getInstallableUnitMap();
        assertEquals("unit", map.get("A").getDirectory());
        assertNull(map.get("INNER"));
        assertTrue(map.get("Z") instanceof InstallableZipUnit);
        assertTrue(map.get("T") instanceof InstallableTarUnit);

        // The second scan of the same scanner replaces its map. In the staging area only folders
        // under InstallableUnits count, so B in other and the zip there are left out.
        TestUnits.folder(new File(mRoot, "staging/InstallableUnits/a"), TestUnits.info("A", "A", "1"));
        TestUnits.folder(new File(mRoot, "staging/other"), TestUnits.info("B", "B", "1"));
        TestUnits.zip(new File(mRoot, "staging/InstallableUnits/zed.zip"), TestUnits.info("Z", "Z", "1"));
        assertTrue(scanner.scan(new RunnableWizardBeanState(mOut), mFileService, new File(mRoot, "staging").getPath(), false));
        map = scanner.getInstallableUnitMap();
        assertNotNull(map.get("A"));
        assertNull(map.get("B"));
        assertNull(map.get("Z"));
    }

    @Test
    void removeDeletesTheUnitAndInstallableUnitsOnceEmpty() throws Exception {
        // Removing a unit deletes its nested files, and InstallableUnits goes only when its last
        // unit is removed.
        File units = new File(mRoot, "InstallableUnits");
        TestUnits.folder(new File(units, "a"), TestUnits.info("A", "A", "1"), "sub/deep/f.txt", "f");
        TestUnits.folder(new File(units, "b"), TestUnits.info("B", "B", "1"));
        InstallableUnit.create(mFileService, mRoot.getPath(), "InstallableUnits", "a").remove(new MutableOperationState(mOut), 1, 10);
        assertFalse(new File(units, "a").exists());
        assertTrue(new File(units, "b").exists());
        InstallableUnit.create(mFileService, mRoot.getPath(), "InstallableUnits", "b").remove(new MutableOperationState(mOut), 1, 10);
        assertFalse(units.exists());
    }
}
