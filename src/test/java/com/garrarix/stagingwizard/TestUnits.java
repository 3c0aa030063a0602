/*
 * Writes installable units for the tests in three forms, a plain folder, a zip and a gzip tar,
 * each holding InstallableUnit.info first and then the given files. Every text is written as
 * ISO-8859-1, one byte per character, so tests can compare byte counts with string lengths.
 */
package com.garrarix.stagingwizard;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes installable units for the tests: the info text, then pairs of relative path and content.
 */
public final class TestUnits {

    public static String info(String key, String name, String version, String... moreLines) {
        // With no extra lines String.join gives an empty string, so the text still ends in a blank
        // line; info("A", "A", "1") is 48 characters long.
        return "[InstallableUnit]\nKey = " + key + "\nName = " + name + "\nVersion = " + version + "\n"
                + String.join("\n", moreLines) + "\n";
    }

    public static File folder(File directory, String info, String... files) throws IOException {
        write(new File(directory, "InstallableUnit.info"), info);
        // files alternates path and content, so it needs an even length. A path may name
        // subfolders, which write creates.
        for (int i = 0; i < files.length; i += 2) {
            write(new File(directory, files[i]), files[i + 1]);
        }
        return directory;
    }

    public static File zip(File zipFile, String info, String... files) throws IOException {
        zipFile.getParentFile().mkdirs();
        // putNextEntry closes the previous entry, so no closeEntry is needed between files;
        // closing the stream finishes the archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip.putNextEntry(new ZipEntry("InstallableUnit.info"));
            zip.write(info.getBytes(StandardCharsets.ISO_8859_1));
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return zipFile;
    }

    public static File tarGz(File tarFile, String info, String... files) throws IOException {
        tarFile.getParentFile().mkdirs();
        try (TarOutputStream tar = new TarOutputStream(new GZIPOutputStream(new FileOutputStream(tarFile)))) {
            putTarEntry(tar, "InstallableUnit.info", info);
            for (int i = 0; i < files.length; i += 2) {
                putTarEntry(tar, files[i], files[i + 1]);
            }
        }
        return tarFile;
    }

    private static void putTarEntry(TarOutputStream tar, String name, String content) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
        TarEntry entry = new TarEntry(name);
        // A tar header carries the entry size, so it is set from the encoded bytes before any data
        // is written.
        entry.setSize(bytes.length);
        tar.putNextEntry(entry);
        tar.write(bytes);
        tar.closeEntry();
    }

    public static void write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
