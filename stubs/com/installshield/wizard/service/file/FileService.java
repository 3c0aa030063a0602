// Stand-in for the installer runtime: its file service, doing the file work on this machine.
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public class FileService {
    private static final int cIOError = 100;
    private static final AtomicLong sTimestampCounter = new AtomicLong();

    public String createFileName(String directory, String name) {
        if (name == null || name.length() == 0) {
            return directory;
        }
        return directory == null ? name : new File(directory, name).getPath();
    }

    /** The parent of the absolute path, or null at the top. */
    public String getParent(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }

    public String getName(String path) {
        return new File(path).getName();
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }

    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    /**
     * The sorted names of the files (type 0), directories (type 1) or both (type 2) in the
     * directory, or null where it cannot be listed.
     */
    public String[] getDirectoryList(String path, int type) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            if (type == 2 || (type == 1) == file.isDirectory()) {
                names.add(file.getName());
            }
        }
        String[] result = names.toArray(new String[names.size()]);
        Arrays.sort(result);
        return result;
    }

    public String[] readAsciiFile(String path) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1);
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public void createAsciiFile(String path, String[] lines) {
        try {
            Files.write(Paths.get(path), Arrays.asList(lines), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public long calculateDirectorySize(String path) {
        try (Stream<Path> paths = Files.walk(Paths.get(path))) {
            return paths.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public long getFileSize(String path) {
        return new File(path).length();
    }

    public void createDirectory(String path) {
        try {
            Files.createDirectories(Paths.get(path));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public void copyFile(String source, String destination, boolean overwrite) {
        try {
            Files.copy(Paths.get(source), Paths.get(destination), options(overwrite, StandardCopyOption.COPY_ATTRIBUTES));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public void moveFile(String source, String destination, boolean overwrite) {
        try {
            Files.move(Paths.get(source), Paths.get(destination), options(overwrite));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public void deleteFile(String path) {
        try {
            Files.delete(Paths.get(path));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    /** This stand-in deletes an empty directory only; the two flags are not modelled. */
    public void deleteDirectory(String path, boolean removeOnlyIfEmpty, boolean deleteOnExit) {
        deleteFile(path);
    }

    public void setFileModified(String path, long modified) {
        if (!new File(path).setLastModified(modified)) {
            throw new ServiceException(cIOError, "cannot set the time of " + path);
        }
    }

    /** "temp" is the temporary folder; "timestamp" is a name unique to each call. */
    public String getNamedDirectory(String name) {
        if ("temp".equals(name)) {
            return System.getProperty("java.io.tmpdir");
        }
        if ("timestamp".equals(name)) {
            return System.currentTimeMillis() + "." + sTimestampCounter.incrementAndGet();
        }
        throw new ServiceException(cIOError, "no named directory " + name);
    }

    /** The file system roots of this machine. */
    public String[] getPartitionNames() {
        File[] roots = File.listRoots();
        String[] names = new String[roots.length];
        for (int i = 0; i < roots.length; i++) {
            names[i] = roots[i].getPath();
        }
        return names;
    }

    /** The longest of the partition names that the absolute path starts with, or null. */
    public String getPartitionName(String path, String[] partitionNames) {
        String absolutePath = new File(path).getAbsolutePath();
        String result = null;
        for (String name : partitionNames) {
            if (absolutePath.startsWith(name) && (result == null || name.length() > result.length())) {
                result = name;
            }
        }
        return result;
    }

    private static CopyOption[] options(boolean overwrite, CopyOption... others) {
        List<CopyOption> options = new ArrayList<CopyOption>(Arrays.asList(others));
        if (overwrite) {
            options.add(StandardCopyOption.REPLACE_EXISTING);
        }
        return options.toArray(new CopyOption[options.size()]);
    }

    private static ServiceException failure(IOException e) {
        return new ServiceException(cIOError, e.toString());
    }
}
