/*
 * Assembles an installer in code and runs it on the console. run turns the arguments into a
 * product tree with one feature, component and installable-unit action per key, next to an
 * auxiliary action. It builds a staging or an uninstall wizard over the same services, runs the
 * build step of every product action and of the wizard, prints the archive entry count, then runs
 * the wizard. The beans find one another by shared ids: the auxiliary action's bean id and the
 * scan keys source and destination. The build step finishes before the wizard runs, and within a
 * wizard the scans come before the beans that read their results.
 */
package com.garrarix.stagingwizard.example;

import com.garrarix.stagingwizard.directoryscan.DirectoryScanner;
import com.garrarix.stagingwizard.directoryscan.InstallableUnitMap;
import com.garrarix.stagingwizard.product.AuxiliaryProductAction;
import com.garrarix.stagingwizard.product.InstallableUnitProductAction;
import com.garrarix.stagingwizard.wizard.AdaptProductTreeWizardAction;
import com.garrarix.stagingwizard.wizard.DirectoryScanWizardAction;
import com.garrarix.stagingwizard.wizard.InstallableUnitFeaturePanel;
import com.garrarix.stagingwizard.wizard.InstallableUnitUninstallFeaturePanel;
import com.garrarix.stagingwizard.wizard.LocationPanel;
import com.garrarix.stagingwizard.wizard.VersionCheckPanel;
import com.garrarix.stagingwizard.wizard.VersionPanel;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductException;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.wizardbeans.PreviewPanel;
import com.installshield.product.wizardbeans.SlowSummaryPanel;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizardx.panels.RebootPanel;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputPanel;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * Does the installer runtime's part, with the stand-in runtime of stubs/: it builds the product
 * tree and the wizard as an installer definition would, runs the installer build on them, then
 * runs the wizard on the console.
 * <p/>
 * Arguments: {@code stage KEY...} for the staging wizard, or {@code uninstall STAGING_FOLDER KEY...}
 * for the uninstaller; the keys are those of the installable units this installer handles.
 */
public class StagingWizardExample {
    /**
     * Handed to WizardServices as the StagingWizardVersion property.
     */
    private static final String cStagingWizardVersion = "1.0";
    /**
     * Both feature panels, the adapt action and the install phase are given this id to reach the
     * auxiliary action and its product tree, so it must match the id set on the auxiliary action
     * in run.
     */
    private static final String cAuxiliaryProductActionBeanId = "auxiliaryProductAction";
    /**
     * The install phase fetches the destination result through
     * DirectoryScanner.getDirectoryScanner with this key, and the other beans are handed the same
     * keys, so a scan and its readers must agree on them.
     */
    private static final String cSourceScanKey = "source";
    private static final String cDestinationScanKey = "destination";

    /**
     * Exit status 0 when run returns true, and 1 when the arguments are refused or the wizard run
     * returns false.
     */
    public static void main(String[] args) {
        System.exit(run(args, System.in, System.out) ? 0 : 1);
    }

    public static boolean run(String[] args, InputStream in, PrintStream out) {
        // Uninstall mode needs the word uninstall plus at least the staging folder, and keys may
        // be absent; anything else must be stage followed by at least one key. For example
        // {"uninstall"} alone and {"stage"} alone both print the usage line.
        boolean uninstall = args.length > 1 && args[0].equals("uninstall");
        if (!uninstall && (args.length < 2 || !args[0].equals("stage"))) {
            out.println("Arguments: stage KEY... | uninstall STAGING_FOLDER KEY...");
            return false;
        }
        Product product = new Product();
        product.setBeanId("product");
        product.getKey().setUID("StagingWizard");
        // The install location is the staging folder when uninstalling, otherwise the process
        // working directory; the tests point user.dir at a setup folder before calling run.
        product.setInstallLocation(uninstall ? args[1] : System.getProperty("user.dir"));
        ProductTree productTree = new ProductTree(product);
        productTree.setProperty("uninstallerArchive", "uninstaller.jar");
        AuxiliaryProductAction auxiliaryProductAction = new AuxiliaryProductAction();
        auxiliaryProductAction.setBeanId(cAuxiliaryProductActionBeanId);
        // Names the classes and packages that the auxiliary action's build step adds to the
        // installer archive. A class that cannot be found is printed as an err line and the build
        // carries on, as the build test shows for StartErpInstallerAction.
        auxiliaryProductAction.setClasses(new String[] {
                InstallableUnitProductAction.class.getName(), "com.garrarix.stagingwizard.wizard.StartErpInstallerAction" });
        auxiliaryProductAction.setPackages(new String[] { "com.garrarix.info", "com.garrarix.stagingwizard.directoryscan" });
        productTree.add(product, auxiliaryProductAction);
        // Skips the mode word and, when uninstalling, the staging folder: for {"uninstall", "/s",
        // "A", "B"} the keys are A and B, giving beans feature.A, component.A and action.A, and
        // the same for B.
        for (String key : Arrays.asList(args).subList(uninstall ? 2 : 1, args.length)) {
            ProductFeature feature = new ProductFeature();
            feature.setBeanId("feature." + key);
            feature.setDisplayName(key);
            ProductComponent component = new ProductComponent();
            component.setBeanId("component." + key);
            InstallableUnitProductAction action = new InstallableUnitProductAction();
            action.setBeanId("action." + key);
            action.setKey(key);
            // Each key yields the chain product, feature, component, action; isChosen relies on
            // this shape when it walks up from an action's component.
            productTree.add(product, feature);
            productTree.add(feature, component);
            productTree.add(component, action);
        }
        WizardServices services = new WizardServices(productTree,
                Collections.singletonMap("StagingWizardVersion", cStagingWizardVersion), in, out);
        Wizard wizard = uninstall ? createUninstallWizard(services, args[1]) : createStagingWizard(services);

        // Every product action is built before the wizard, and the entries listed by both builders
        // are summed into the count printed below.
        ProductBuilderSupport productBuilderSupport = new ProductBuilderSupport(out);
        for (ProductBean bean : productTree.getBeans()) {
            if (bean instanceof ProductAction) {
                ((ProductAction)bean).build(productBuilderSupport);
            }
        }
        WizardBuilderSupport wizardBuilderSupport = new WizardBuilderSupport(out);
        wizard.build(wizardBuilderSupport);
        out.println("Installer archive: " + (productBuilderSupport.getListing().size() + wizardBuilderSupport.getListing().size())
                + " entries. StagingWizard version " + auxiliaryProductAction.getStagingWizardVersion()
                + ", key UID " + auxiliaryProductAction.getKeyUid() + ".");
        out.println();
        return wizard.run();
    }

    private static Wizard createStagingWizard(WizardServices services) {
        VersionPanel versionPanel = new VersionPanel();
        versionPanel.setBeanId("versionPanel");
        // The version panel writes its report to StagingWizardVersionInfo.txt in the temporary
        // directory and looks for a file named VERSION; when there is none the report opens with a
        // notice saying so, as the build test checks.
        versionPanel.setFileName(new File(System.getProperty("java.io.tmpdir"), "StagingWizardVersionInfo.txt").getPath());
        versionPanel.setVersionFileNames(new String[] { "VERSION" });

        LocationPanel locationPanel = new LocationPanel();
        locationPanel.setBeanId("locationPanel");
        locationPanel.setFields(new UserInputField[] { field("location") });

        VersionCheckPanel versionCheckPanel = new VersionCheckPanel();
        versionCheckPanel.setBeanId("versionCheckPanel");
        versionCheckPanel.setSourceScanKey(cSourceScanKey);
        versionCheckPanel.setDestinationScanKey(cDestinationScanKey);
        // Given as a $W reference to the location panel instead of a fixed value, so the location
        // panel has to come earlier in the wizard.
        versionCheckPanel.setInStagingArea("$W(locationPanel.inStagingArea)");

        InstallableUnitFeaturePanel featurePanel = new InstallableUnitFeaturePanel();
        featurePanel.setBeanId("featurePanel");
        featurePanel.setAuxiliaryProductActionBeanId(cAuxiliaryProductActionBeanId);

        UserInputPanel startErpInstallerPanel = new UserInputPanel();
        startErpInstallerPanel.setBeanId("startErpInstallerPanel");
        startErpInstallerPanel.setDescription("Start the ERP installer after the staging?");
        UserInputField startErpInstaller = field("startErpInstaller");
        startErpInstaller.setCaption("1 = yes, 0 = no");
        // Defaults to 0, so pressing Enter leaves the ERP installer off; the staging-area test
        // answers 1 and then sees the start message.
        startErpInstaller.setValue("0");
        startErpInstallerPanel.setFields(new UserInputField[] { startErpInstaller });

        WizardAction startErpInstallerAction = new WizardAction() {
            public void execute(WizardBeanEvent event) {
                // Starting the ERP installer is outside this project; the example says so.
                getServices().getOut().println("The ERP installer would start now.");
            }
        };
        startErpInstallerAction.setBeanId("startErpInstallerAction");

        PreviewPanel previewPanel = new PreviewPanel();
        previewPanel.setBeanId("previewPanel");

        RebootPanel rebootPanel = new RebootPanel();
        rebootPanel.setBeanId("rebootPanel");

        // The beans are listed in run order. The two scans precede the adapt action and the
        // version check that use their keys, and the install phase follows the preview and
        // precedes the ERP action and the reboot panel.
        return new Wizard(services, versionPanel, locationPanel,
                scan(cSourceScanKey, "$W(locationPanel.source)", true),
                scan(cDestinationScanKey, "$W(locationPanel.destination)", false),
                adapt(cSourceScanKey), versionCheckPanel, featurePanel, startErpInstallerPanel, previewPanel,
                installPhase(false), startErpInstallerAction, rebootPanel);
    }

    /**
     * The uninstall wizard has no source. It scans the given staging folder as a destination,
     * where only units under InstallableUnits count, lets the user mark units for removal and then
     * runs the uninstall phase.
     */
    private static Wizard createUninstallWizard(WizardServices services, String stagingFolder) {
        InstallableUnitUninstallFeaturePanel featurePanel = new InstallableUnitUninstallFeaturePanel();
        featurePanel.setBeanId("uninstallFeaturePanel");
        featurePanel.setAuxiliaryProductActionBeanId(cAuxiliaryProductActionBeanId);

        SlowSummaryPanel summaryPanel = new SlowSummaryPanel();
        summaryPanel.setBeanId("summaryPanel");

        // adapt gets an empty source key because this wizard has no source scan.
        return new Wizard(services, scan(cDestinationScanKey, stagingFolder, false), adapt(""), featurePanel, summaryPanel,
                installPhase(true));
    }

    private static UserInputField field(String name) {
        UserInputField field = new UserInputField();
        field.setName(name);
        return field;
    }

    /**
     * The bean id is the key plus Scan, for example sourceScan; the directory is either a $W
     * reference to a panel value or, for the uninstaller, a literal path.
     */
    private static DirectoryScanWizardAction scan(String scanKey, String scanDirectory, boolean isSourceDirectory) {
        DirectoryScanWizardAction scan = new DirectoryScanWizardAction();
        scan.setBeanId(scanKey + "Scan");
        scan.setScanKey(scanKey);
        scan.setScanDirectory(scanDirectory);
        scan.setIsSourceDirectory(isSourceDirectory);
        return scan;
    }

    /**
     * Each wizard holds at most one of these, under the fixed id adaptProductTree, and its
     * destination key is always the shared one.
     */
    private static AdaptProductTreeWizardAction adapt(String sourceScanKey) {
        AdaptProductTreeWizardAction adapt = new AdaptProductTreeWizardAction();
        adapt.setBeanId("adaptProductTree");
        adapt.setSourceScanKey(sourceScanKey);
        adapt.setDestinationScanKey(cDestinationScanKey);
        adapt.setAuxiliaryProductActionBeanId(cAuxiliaryProductActionBeanId);
        return adapt;
    }

    /**
     * The runtime's install (or uninstall) phase: each installable unit action whose component is
     * chosen shows its estimated time and, to install, its required bytes, then does its work; a
     * unit whose key is staged is replaced.
     */
    private static WizardBean installPhase(final boolean uninstall) {
        WizardAction phase = new WizardAction() {
            public void execute(WizardBeanEvent event) {
                PrintStream out = getServices().getOut();
                // The tree is looked up through the auxiliary action each time the phase runs, not
                // captured when the bean is made.
                ProductTree productTree = AuxiliaryProductAction.getProductTree(this, cAuxiliaryProductActionBeanId);
                // Staged units keyed by unit key, as the destination scan found them; a hit below
                // means the unit is replaced instead of installed.
                InstallableUnitMap staged = DirectoryScanner.getDirectoryScanner(cDestinationScanKey).getInstallableUnitMap();
                for (ProductBean bean : productTree.getBeans()) {
                    if (bean instanceof InstallableUnitProductAction action && isChosen(action.getParentComponent(), uninstall)) {
                        ProductActionSupport support = new ProductActionSupport(out);
                        try {
                            if (uninstall) {
                                out.println("Estimated time: " + action.getEstimatedTimeToUninstall());
                                action.uninstall(support);
                            } else if (staged.get(action.getKey()) != null) {
                                out.println("Estimated time: " + action.getEstimatedTimeToReplace()
                                        + ", required bytes: " + action.getRequiredBytesForReplace());
                                action.replace(action, support);
                            } else {
                                out.println("Estimated time: " + action.getEstimatedTimeToInstall()
                                        + ", required bytes: " + action.getRequiredBytes());
                                action.install(support);
                            }
                        } catch (ProductException e) {
                            out.println("err: " + e.getCause());
                        }
                    }
                }
            }
        };
        phase.setBeanId(uninstall ? "uninstall" : "install");
        return phase;
    }

    /**
     * To install, the component and every feature above it are active; to uninstall, the
     * component or a feature above it is active for uninstall.
     */
    private static boolean isChosen(ProductComponent component, boolean uninstall) {
        // Starts true for install, the identity of the AND below, and false for uninstall, the
        // identity of the OR.
        boolean chosen = !uninstall;
        // Walks from the component up through its features and stops at the first parent that is
        // neither, which is the product in the tree run builds. Every level is visited, with no
        // early exit.
        for (GenericSoftwareObject object = component; object instanceof ProductComponent || object instanceof ProductFeature;
                object = object.getParent()) {
            // Example: to install, an active component under an inactive feature gives true &&
            // true, then true && false, so false. To uninstall, the same feature marked for
            // uninstall makes the result true even when the component is not.
            chosen = uninstall ? chosen || object.isActiveForUninstall() : chosen && object.isActive();
        }
        return chosen;
    }
}
