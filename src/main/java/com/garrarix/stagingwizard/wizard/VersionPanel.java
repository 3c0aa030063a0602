/*
 * Writes a plain-text version report through the wizard's "fileService" at build time when a file
 * name is configured, then lets the text panel build as usual. The report is built in a fixed
 * order: the contents of each configured version file, a build timestamp, the output of "cleartool
 * catcs" and the sorted system properties, with a blank line between sections. A version file that
 * cannot be read, or a command that cannot be run, becomes a single "No ... available" marker line
 * instead of stopping the build. A failure writing the report is only logged. Both format helpers
 * share one static argument array that each call overwrites before formatting.
 */
package com.garrarix.stagingwizard.wizard;

import com.garrarix.util.EnumerationIterable;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.TextDisplayPanel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class VersionPanel extends TextDisplayPanel {

    private static final String cEmptyString = "";

    private static final String cServiceException = "ServiceException \"{0}\" when trying to write version info to file \"{1}\".";
    private static final String cNoFile = "=== No file \"{0}\" available. ===";
    private static final String cStartFile = "=== Contents of the file \"{0}\": ===";
    private static final String cEndFile = "=== End of the file \"{0}\". ===";

    /**
     * As a SimpleDateFormat pattern, the quoted text is copied without its quotes and the date
     * letters are replaced by the current time in the default time zone.
     */
    private static final String cBuildDateAndTime = "=== 'Build date and time': yyyy/MM/dd HH:mm:ss z. ===";

    private static final String cClearToolCatCS = "cleartool catcs";
    private static final String cNoClearCaseConfigSpec = "=== No ClearCase ConfigSpec available. ===";
    private static final String cStartClearCaseConfigSpec = "=== ClearCase ConfigSpec: ===";
    private static final String cEndClearCaseConfigSpec = "=== End of ClearCase ConfigSpec. ===";

    private static final String cJavaNetHostName = "java.net.hostname";
    /**
     * One report line per property: the name, a tab, "= " and the value.
     */
    private static final String cProperty = "{0}\t= {1}";
    private static final String cStartSystemProperties = "=== System Properties: ===";
    private static final String cEndSystemProperties = "=== End of System Properties. ===";

    /**
     * The second slot keeps the value from the last two-argument call; the one-argument patterns
     * only use {0}, so the leftover value is ignored.
     */
    private static final Object[] sArguments = { null, null };

    private String mVersionFileNames[];

    @Override
    public void build(WizardBuilderSupport support) {

        // A null or empty name skips the report entirely; the name is resolved only after this
        // check.
        String fileName = getFileName();

        if(fileName != null && fileName.length() != 0)
        {
			fileName = resolveString(fileName);

            String[] versionInformation = generateVersionInformation();

			FileService fileService = (FileService)getService("fileService");

            try {
                fileService.createAsciiFile(fileName, versionInformation);
            }
            catch (ServiceException e) {
                // The exception goes in as {0}, so the log line shows its string form and the
                // resolved file name.
                support.logEvent(this, "err", format(cServiceException, e, fileName));
            }
        }

        // Runs whether the report was written, failed or was skipped.
        super.build(support);
    }

    private String[] generateVersionInformation() {

        Collection<String> strings = new ArrayList<String>();

        addVersionFiles(strings);
        addEmptyString(strings);

        addBuildDateAndTime(strings);
        addEmptyString(strings);

        addClearCaseConfigSpec(strings);
        addEmptyString(strings);

        addSystemProperties(strings);

        return strings.toArray(new String[strings.size()]);
    }

    private static String format(String pattern, Object obj0) {
        sArguments[0] = obj0;
        return MessageFormat.format(pattern, sArguments);
    }

    private static String format(String pattern, Object obj0, Object obj1) {
        sArguments[0] = obj0;
        sArguments[1] = obj1;
        return MessageFormat.format(pattern, sArguments);
    }

    /**
     * A ServiceException and a null result both end in the single "No file" line; otherwise the
     * file's lines are wrapped between start and end markers.
     */
    private void addVersionFile(Collection<String> strings, String fileName) {
        String[] versionFile;

        try {
            versionFile = getVersionFile(fileName);
        }
        catch (ServiceException e) {
            // suppress exception
            versionFile = null;
        }

        if(versionFile == null) {
            strings.add(format(cNoFile, fileName));
        }
        else {
            strings.add(format(cStartFile, fileName));
            strings.addAll(Arrays.asList(versionFile));
            strings.add(format(cEndFile, fileName));
        }
    }

    private void addVersionFiles(Collection<String> strings) {
        // mVersionFileNames must be set before build; an empty array adds no lines, though
        // generateVersionInformation still adds the blank line after this section.
        for(int i = 0, length = mVersionFileNames.length; i != length; ++i) {
            String fileName = mVersionFileNames[i];

            // don't add empty string before the first
            if(i != 0) {
                addEmptyString(strings);
            }

            addVersionFile(strings, fileName);
        }
    }

    private void addBuildDateAndTime(Collection<String> strings) {
        Date date = new Date();
        strings.add(new SimpleDateFormat(cBuildDateAndTime).format(date));
    }

    private void addClearCaseConfigSpec(Collection<String> strings) {
        String clearCaseConfigSpec;

        try {
            clearCaseConfigSpec = getClearCaseConfigSpec();
        }
        catch (IOException e) {
            // supress exception
            clearCaseConfigSpec = null;
        }

        // A null spec here comes only from the suppressed IOException; empty command output still
        // produces the start and end markers.
        if(clearCaseConfigSpec == null) {
            strings.add(cNoClearCaseConfigSpec);
        }
        else {
            strings.add(cStartClearCaseConfigSpec);
            // The whole output goes in as one entry, line breaks included.
            strings.add(clearCaseConfigSpec);
            strings.add(cEndClearCaseConfigSpec);
        }
    }

    private void addSystemProperties(Collection<String> strings) {
        Collection<String> systemProperties = getSystemProperties();
        strings.add(cStartSystemProperties);
        strings.addAll(systemProperties);
        strings.add(cEndSystemProperties);
    }

    private void addEmptyString(Collection<String> strings) {
        strings.add(cEmptyString);
    }

    private String[] getVersionFile(String fileName) throws ServiceException {

        String[] lines = null;

        if(fileName != null && fileName.length() != 0) {
            // Names are resolved here, per file, so each configured name may hold wizard
            // variables.
            fileName = resolveString(fileName);
            FileService fileService = (FileService)getService("fileService");

            lines = fileService.readAsciiFile(fileName);
        }

        return lines;
    }

    private String getClearCaseConfigSpec() throws IOException {
        final Runtime runtime = Runtime.getRuntime();
        // Only standard output is read; the exit code is never checked, so a failing command can
        // still yield an empty or partial spec.
        final Process process = runtime.exec(cClearToolCatCS);
        final InputStream inputStream = process.getInputStream();
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final StringWriter stringWriter = new StringWriter();

        char cbuf[] = new char[100];
        boolean done = false;

        // Reads standard output in chunks of up to 100 characters until end of stream, then
        // releases the reader and the process.
        try {
            while(!done) {
                final int length = inputStreamReader.read(cbuf);
                if(length == -1) {
                    done = true;
                }
                else {
                    stringWriter.write(cbuf, 0, length);
                }
            }
        }
        finally {
            // Runs even if a read throws, so the reader is closed and the child process destroyed
            // before the exception reaches addClearCaseConfigSpec.
            inputStreamReader.close();
            process.destroy();
        }

        return stringWriter.toString();
    }

    private Collection<String> getSystemProperties() {
        // System.getProperties returns the JVM's live properties, so the host name set below stays
        // in them after this call.
        final Properties properties = System.getProperties();

        // an extra property 'java.net.hostname' with the real hostname of the machine.
        try {
            final InetAddress inetAddress = InetAddress.getLocalHost();
            properties.setProperty(cJavaNetHostName, inetAddress.getHostName());
        }
        catch (UnknownHostException e) {
            // suppress exception
        }

        // First sort the list
        final Iterable<String> propertyNames = getPropertyNames(properties);
        final List<String> sortedPropertyNames = new ArrayList<String>();
        for (String propertyName : propertyNames) {
            sortedPropertyNames.add(propertyName);
        }
        // Natural String order, so names sort case-sensitively, with uppercase before lowercase.
        Collections.sort(sortedPropertyNames);

        // Second process the list
        final Collection<String> systemProperty = new ArrayList<String>();
        for (String propertyName : sortedPropertyNames) {
            final String propertyValue = properties.getProperty(propertyName);
            final String line = format(cProperty, propertyName, propertyValue);
            systemProperty.add(line);
        }

        return systemProperty;
    }

    private Iterable<String> getPropertyNames(Properties properties) {
        // propertyNames also lists names that are found only in the defaults, and getProperty
        // below falls back to those defaults too.
        final Enumeration<?> enumeration = properties.propertyNames();
        @SuppressWarnings("unchecked")
        final Iterable<String> iterable = EnumerationIterable.newEnumerationIterable((Enumeration<String>)enumeration);
        return iterable;
    }

    public String[] getVersionFileNames() {
        return mVersionFileNames;
    }

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public String getVersionFileNames(int i) {
        return mVersionFileNames[i];
    }

    public void setVersionFileNames(String[] versionFileNames) {
        mVersionFileNames = versionFileNames;
    }

    /**
     * Needs the array to be set first and the index to be inside it.
     */
    public void setVersionFileNames(int i, String versionFileName) {
        mVersionFileNames[i] = versionFileName;
    }
}
