/*
 * Adapts installable units to the installer's product-action contract: it estimates time and disk
 * space, installs, replaces and uninstalls units, and rewrites the surrounding product tree's
 * labels and flags. One of the two modifyInstallableUnitsFor methods must run first, because they
 * set the source list and the destination unit that every later estimate and operation reads. Each
 * entry point checks whether the most recent source unit is a PMC set. If it is, the work goes
 * through InstallableUnitList.iterate with one of the inner handlers; if not, it acts on the
 * single most recent unit. Installing or uninstalling replaces mDestinationInstallableUnit, so
 * later calls see the new destination.
 */
package com.garrarix.stagingwizard.product;

import com.garrarix.stagingwizard.directoryscan.InstallableUnit;
import com.garrarix.stagingwizard.directoryscan.InstallableUnitList;
import com.garrarix.stagingwizard.resources.Resources;
import com.garrarix.util.EnumerationIterable;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductException;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/** 
 * 
 * An InstallableUnitProductAction is an extension of a ProductAction that
 * installs, replaces and uninstalls installable units.
 * 
 * </br></br>The source install directory can be a predefined installable unit 
 * iteration tree directory (e.g. products/exampleproduct/pmd/5.0.1.2/NT) or a PMC
 * set ({@link InstallableUnitList}).
 *
 */
public class InstallableUnitProductAction extends ProductAction
{
    /**
     * MessageFormat pattern for the operation-state status text; {0} is filled with the display
     * name of the source or destination unit being processed.
     */
    private static final String cNamedInstallableUnit = "Installable Unit {0}"; //$NON-NLS-1$
    private static final String cPrefix = Resources.getPrefix( InstallableUnitProductAction.class );
    private static final String cPmcSet = Resources.getString( cPrefix + "PmcSet" ); //$NON-NLS-1$
    private static final String cNotStaged = Resources.getString( cPrefix + "NotStaged" ); //$NON-NLS-1$
    private static final String cStaged = Resources.getString( cPrefix + "Staged" ); //$NON-NLS-1$
    private static final String cOtherVersionStaged = Resources.getString( cPrefix + "OtherVersionStaged" ); //$NON-NLS-1$
    private static final String cOtherBuildStaged = Resources.getString( cPrefix + "OtherBuildStaged" ); //$NON-NLS-1$
    private static final String cOtherNameStaged = Resources.getString( cPrefix + "OtherNameStaged" ); //$NON-NLS-1$
    
    
    //these are not public because it is the InstallableUnitHandler that
    //interacts with the user
    static final String cOverwrite = Resources.getString( cPrefix + "Overwrite" ); //$NON-NLS-1$
    static final String cYes = Resources.getString( cPrefix + "Yes" );  //$NON-NLS-1$
    static final String cYesToAll = Resources.getString( cPrefix + "YesToAll" );  //$NON-NLS-1$
    static final String cNo = Resources.getString( cPrefix + "No" );  //$NON-NLS-1$
    private static final String cNoToAll = Resources.getString( cPrefix + "NoToAll" );  //$NON-NLS-1$
    /**
     * The order and the String instances here matter: getUserInput compares the dialog's returned
     * object by reference against cYes, cYesToAll and cNo, and anything else counts as no-to-all.
     */
    static final String[] cButtons = { cYes, cYesToAll, cNo, cNoToAll };
    
    /**
     * 1048576 bytes; getEstimatedTime divides by a tenth of it, 104857 after integer division.
     */
    private static final int cBytesPerSecond = 1048576;
    
    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    private String mKey;
    /**
     * Null when set up for the uninstaller; install() then does nothing.
     */
    private InstallableUnitList mSourceInstallableUnitList;
    /**
     * Unit currently on disk; reassigned after each install and set to null before each removal.
     */
    protected InstallableUnit mDestinationInstallableUnit;
    /**
     * Lazily built caches of tree nodes; once filled they are never rebuilt, so later tree changes
     * are not reflected.
     */
    private Collection<ProductFeature> mProductFeatureCollection;
    private Collection<ProductComponent> mProductComponentCollection;
    /**
     * Written by setDisplayName and read right after by modifyProductFeature to decide whether
     * features are forced active.
     */
    private boolean mIsStaged;
    
    /**
     * Installing is estimated the same way as replacing, which also covers removing any existing
     * destination first.
     */
    public int getEstimatedTimeToInstall() 
    {
        return getEstimatedTimeToReplace();
    }
    
    public int getEstimatedTimeToReplace() 
    {
        int iRC;
        // Assumes a source list is present; the PMC-set choice follows the most recent unit only.
        InstallableUnit mostRecentSourceInstallableUnit = mSourceInstallableUnitList.getMostRecent();
        
        try
        {
            long byteCount;
            if ( mostRecentSourceInstallableUnit.isPmcSet() )
            {
                byteCount = getWeightedByteCountToReplacePmcSet();
            }
            else
            {
                byteCount = getWeightedByteCountToReplace();
            }
            iRC = getEstimatedTime( byteCount );
        }
        catch ( Exception exception )
        {
            // The method signature allows no checked exceptions, so any sizing failure becomes an
            // unchecked Error.
            throw new Error( exception );
        }

        return iRC;
    }
    
    public int getEstimatedTimeToUninstall() 
    {
        int iRC;
        
        try
        {
            // Only the destination counts here, at the uninstall weight; with no destination the
            // count is 0 and getEstimatedTime still reports 1.
            long byteCount = getWeightedByteCountToUninstall();
            iRC = getEstimatedTime( byteCount );
        }
        catch ( Exception exception )
        {
            throw new Error( exception );
        }

        return iRC;
    }

    public RequiredBytesTable getRequiredBytes() throws ProductException 
    {
        return getRequiredBytes( false );
    }
    
    public RequiredBytesTable getRequiredBytesForReplace() throws ProductException 
    {
        return getRequiredBytes( true );
    }

    public void install(ProductActionSupport productToolkit) throws ProductException 
    {
        // With no source list (the uninstaller setup) this is a no-op.
        if ( mSourceInstallableUnitList != null )
        {
            MutableOperationState operationState = productToolkit.getOperationState();
            InstallableUnit mostRecentSourceInstallableUnit = mSourceInstallableUnitList.getMostRecent();
            String statusDescription = MessageFormat.format( cNamedInstallableUnit, mostRecentSourceInstallableUnit.getDisplayName() );
            operationState.setStatusDescription( statusDescription );
            
            try
            {
                if ( mostRecentSourceInstallableUnit.isPmcSet() )
                {
                    installPmcSet( operationState, mostRecentSourceInstallableUnit );
                }
                else
                {
                    // For a single unit this path removes the current destination before
                    // installing, so installing also serves as replacing.
                    install( operationState, mostRecentSourceInstallableUnit );
                }
            }
            catch ( Exception exception )
            {
                throw new ProductException( exception );
            }
        }
    }

    public void replace( ProductAction productAction, ProductActionSupport productToolkit ) throws ProductException 
    {
        // The previous action is ignored; install already removes the existing destination unit.
        install( productToolkit );
    }

    public void uninstall(ProductActionSupport productToolkit) throws ProductException 
    {
        // Nothing to remove when no destination was recorded or a previous uninstall already
        // cleared it.
        if ( mDestinationInstallableUnit != null )
        {
            MutableOperationState operationState = productToolkit.getOperationState();
            String statusDescription = MessageFormat.format( cNamedInstallableUnit, mDestinationInstallableUnit.getDisplayName() );
            operationState.setStatusDescription( statusDescription );
            
            try
            {
                uninstall( operationState );
            }
            catch ( Exception exception )
            {
                throw new ProductException( exception );
            }
        }
    }
    
    public void setKey( String key )
    {
        mKey = key;
    }
    
    public String getKey()
    {
        return mKey;
    }
    
    public void modifyInstallableUnitsForUninstaller( InstallableUnit destinationInstallableUnit )
    {
        // Clearing the source makes install() a no-op and makes modifyProductTree label the tree
        // from the destination.
        mSourceInstallableUnitList = null;
        mDestinationInstallableUnit = destinationInstallableUnit;
        modifyProductTree( false );
    }
    
    public void modifyInstallableUnitsForInstaller( InstallableUnitList sourceInstallableUnitList, InstallableUnit destinationInstallableUnit )
    {
        mSourceInstallableUnitList = sourceInstallableUnitList;
        mDestinationInstallableUnit = destinationInstallableUnit;
        // A PMC set needs a destination path even when nothing is staged yet, since its handlers
        // read mDestinationInstallableUnit.getFullPath() when constructed; a single unit gets its
        // destination only when installed.
        if ( mSourceInstallableUnitList != null && mDestinationInstallableUnit == null )
        {
            InstallableUnit mostRecentSourceInstallableUnit = mSourceInstallableUnitList.getMostRecent();
            if ( mostRecentSourceInstallableUnit.isPmcSet() )
            {
                mDestinationInstallableUnit = mostRecentSourceInstallableUnit.createDestinationInstallableUnit( getProductTree().getInstallLocation( this ) );
            }
        }
        // Runs after both fields are set, since setDisplayName compares the source against the
        // destination.
        modifyProductTree( true );
    }
    
    private ProductFeature getProductFeature()
    {
        // The feature is this action's grandparent: the parent component's parent, cast without a
        // check.
        return (ProductFeature)getParentComponent().getParent();
    }
    
    /**
     * Walks upward from the owning feature, adding it and then each enclosing ProductFeature,
     * nearest first, until a parent is not a feature.
     */
    public Collection<ProductFeature> getProductFeatureCollection()
    {
        if ( mProductFeatureCollection == null )
        {
            mProductFeatureCollection = new ArrayList<ProductFeature>();
            
            ProductFeature productFeature = getProductFeature();
            while ( productFeature != null )
            {
                mProductFeatureCollection.add( productFeature );
                GenericSoftwareObject parent = productFeature.getParent();
                if ( parent instanceof ProductFeature )
                {
                    productFeature = (ProductFeature)parent;
                }
                else
                {
                    productFeature = null;
                }
            }
        }
        
        return mProductFeatureCollection;
    }
    
    /**
     * Collects every ProductComponent anywhere below the owning feature in a depth-first walk,
     * computed once and cached.
     */
    public Collection<ProductComponent> getProductComponentCollection()
    {
        if ( mProductComponentCollection == null )
        {
            mProductComponentCollection = new ArrayList<ProductComponent>();
            ProductFeature productFeature = getProductFeature();
            addProductComponentDescendants( getProductTree(), productFeature, mProductComponentCollection );
        }
        
        return mProductComponentCollection;
    }

    /**
     * Recurses into child features and adds components in tree order; children of any other type
     * are skipped.
     */
    private static void addProductComponentDescendants( ProductTree productTree, ProductFeature parentFeature, Collection<ProductComponent> productComponentCollection )
    {
        for ( ProductBean productBean : getChildren( productTree, parentFeature ) )
        {
            if ( productBean instanceof ProductComponent )
            {
                productComponentCollection.add( (ProductComponent)productBean );
            }
            else if ( productBean instanceof ProductFeature )
            {
                addProductComponentDescendants( productTree, (ProductFeature)productBean, productComponentCollection );
            }
        }
    }
    
    /**
     * Adapts the tree's raw Enumeration to an Iterable so for-each loops can be used; the cast to
     * ProductBean is unchecked.
     */
    private static Iterable<ProductBean> getChildren( ProductTree productTree, ProductBean parentNode )
    {
        @SuppressWarnings("unchecked")
        Enumeration<ProductBean> children = productTree.children( parentNode );
        return EnumerationIterable.newEnumerationIterable( children );
    }

    private FileService getFileService() throws ServiceException
    {
        return (FileService)getService( "fileService" ); //$NON-NLS-1$
    }
    
    private RegistryService getRegistryService() throws ServiceException
    {
        return (RegistryService)getService( "registryService" ); //$NON-NLS-1$
    }
    
    /**
     * Picks the unit whose details are shown, then updates features before components;
     * modifyProductComponent copies each parent's uninstall flag, so parents must be updated
     * first.
     */
    private void modifyProductTree( boolean forInstall )
    {
        InstallableUnit installableUnit;
        if ( forInstall )
        {
            if ( mSourceInstallableUnitList == null )
            {
                installableUnit = null;
            }
            else
            {
                installableUnit = mSourceInstallableUnitList.getMostRecent();
            }
        }
        else
        {
            //for uninstall, the displayed installable unit is the destination, not
            //the source
            installableUnit = mDestinationInstallableUnit;
        }
        
        // Nothing is changed in the tree when there is no unit to show, for example an installer
        // setup with a null source list.
        if ( installableUnit != null )
        {
            RegistryService registryService;
            // The registry is needed only when marking objects for uninstall; if the service
            // cannot be obtained, the reference stays null.
            if ( forInstall )
            {
                registryService = null;
            }
            else
            {
                try
                {
                    registryService = getRegistryService();
                }
                catch ( ServiceException serviceException )
                {
                    registryService = null;
                }
            }
            
            modifyProductFeatures( forInstall, installableUnit, registryService );
            
            modifyProductComponents( forInstall, registryService );
        }
    }
    
    private void modifyProductFeatures( boolean forInstall, InstallableUnit installableUnit, RegistryService registryService )
    {    
        // Only the owning feature gets the new label, and this call also sets mIsStaged, which the
        // loop below depends on.
        setDisplayName( getProductFeature(), forInstall, installableUnit );
        
        for ( ProductFeature productFeature : getProductFeatureCollection() )
        {
            modifyProductFeature( productFeature, forInstall, registryService );
        }
    }

    /**
     * Chooses a message pattern from how the shown unit compares with the staged destination, then
     * formats it with the arguments {0} display name, {1} shown build, {2} staged display name,
     * {3} staged version and {4} staged build; unset arguments stay null.
     */
    private void setDisplayName( ProductFeature productFeature, boolean forInstall, InstallableUnit installableUnit )
    {
        String destinationInstallableUnitName = null;
        String destinationVersion = null;
        String destinationBuild = null;
        boolean isStaged = false;
        
        //get displayed install unit name and format
        String name = installableUnit.getName();
        String displayName = installableUnit.getDisplayName();
        String displayedVersion = installableUnit.getVersion();
        String displayedBuild = installableUnit.getBuild();
        String displayNameFormat;
        // A PMC set always uses cPmcSet, with a display name built from the whole source list, and
        // never counts as staged.
        if ( installableUnit.isPmcSet() )
        {
            displayNameFormat = cPmcSet;
            displayName = installableUnit.getDisplayName( mSourceInstallableUnitList );
        }
        
        //something is staged already: compare it with the displayed unit
        else if ( forInstall && mDestinationInstallableUnit != null )
        {
            String stagedName = mDestinationInstallableUnit.getName();
            destinationVersion = mDestinationInstallableUnit.getVersion();
            destinationBuild = mDestinationInstallableUnit.getBuild();
            
            //different name
            if ( !stagedName.equals( name ) )
            {
                displayNameFormat = cOtherNameStaged;
                destinationInstallableUnitName = mDestinationInstallableUnit.getDisplayName();
            }
            
            //same name, different version
            else if ( !destinationVersion.equals( displayedVersion ) )
            {
                displayNameFormat = cOtherVersionStaged;
            }
            
            //same name and version, different build
            else if ( !destinationBuild.equals( displayedBuild ) )
            {
                displayNameFormat = cOtherBuildStaged;
            }
            
            //same name, version and build: already staged
            else
            {
                displayNameFormat = cStaged;
                isStaged = true;
            }
        }
        
        //nothing staged, nothing complicated to report
        else
        {
            displayNameFormat = cNotStaged;
        }

        //finish displayName
        String displayNameWithExtras = MessageFormat.format( displayNameFormat, displayName, displayedBuild, destinationInstallableUnitName, destinationVersion, destinationBuild );

        productFeature.setLocalizedDisplayName( displayNameWithExtras );
        
        // Only an exact name, version and build match marks the unit as staged.
        mIsStaged = isStaged;
    }
    
    private void modifyProductFeature( ProductFeature productFeature, boolean forInstall, RegistryService registryService )
    {
        modifyGenericSoftwareObject( productFeature, forInstall, registryService );
        
        //show hidden ProductFeatures
        productFeature.setVisible( true );

        // When installing a unit that is already staged, a feature's active flag is left as the
        // tree had it; in every other case it is forced on.
        if ( !forInstall || !mIsStaged )
        {
            //force every ProductFeature to active: inactive and deselected will 
            //be determined at the leaf level by ProductComponents
            productFeature.setActive( true );
        }
    }
    
    private void modifyProductComponents( boolean forInstall, RegistryService registryService )
    {    
        for ( ProductComponent productComponent : getProductComponentCollection() )
        {
            modifyProductComponent( productComponent, forInstall, registryService );
        }
    }
    
    private static void modifyProductComponent( ProductComponent productComponent, boolean forInstall, RegistryService registryService )
    {
        modifyGenericSoftwareObject( productComponent, forInstall, registryService );

        //force every ProductComponent to active
        productComponent.setActive( true );
        
        //if the parent ProductFeature is inactive for uninstall, so should 
        //the ProductComponent
        boolean activeForUninstall = productComponent.getParent().isActiveForUninstall();
        productComponent.setActiveForUninstall( activeForUninstall );
    }
    
    /**
     * Does nothing when installing. When uninstalling, it first registers the object with the
     * registry service, ignoring a ServiceException, and then sets the install status whether or
     * not registration worked.
     */
    private static void modifyGenericSoftwareObject( GenericSoftwareObject genericSoftwareObject, boolean forInstall, RegistryService registryService )
    {
        boolean forUninstall = !forInstall;
        if ( forUninstall )
        {
            try
            {
                registryService.setSoftwareObject( genericSoftwareObject );
            }
            catch ( ServiceException serviceException )
            {
                //ignored
            }
            
            //mark as not installed
            genericSoftwareObject.setInstallStatus( 3 );
        }
    }

    /**
     * A null unit weighs 0, so a missing destination adds nothing to replace or uninstall counts;
     * otherwise the size on disk is multiplied by the weight.
     */
    protected static long getWeightedByteCount( InstallableUnit installableUnit, int weight ) throws Exception
    {
        long iRC;
        if ( installableUnit == null )
        {
            iRC = 0;
        }
        else
        {
            iRC = installableUnit.getDirectorySize() * weight;
        }
        return iRC;
    }
    
    /**
     * Sums the install-weighted size of each unit the source list passes to the handler.
     */
    private long getWeightedByteCountToInstallPmcSet() throws Exception
    {
        InstallableUnitHandlerForGetWeightedByteCount handler = new InstallableUnitHandlerForGetWeightedByteCount();
        mSourceInstallableUnitList.iterate( handler );
        return handler.mWeightedByteCount;
    }

    //weighted 10 times to install
    private long getWeightedByteCountToInstall() throws Exception
    {
        return getWeightedByteCount( mSourceInstallableUnitList.getMostRecent(), InstallableUnit.cInstallWeight );
    }
    
    /**
     * A PMC set is not removed before it is installed, so replacing it is weighted as installing
     * only.
     */
    private long getWeightedByteCountToReplacePmcSet() throws Exception
    {
        return getWeightedByteCountToInstallPmcSet();
    }
    
    //weighted 11 times to replace
    private long getWeightedByteCountToReplace() throws Exception
    {
        // Adds the install weight of the most recent source to the uninstall weight of the current
        // destination, matching install(), which removes and then installs.
        return getWeightedByteCountToInstall() + getWeightedByteCountToUninstall();
    }
    
    //weighted 1 time to uninstall
    private long getWeightedByteCountToUninstall() throws Exception
    {
        return getWeightedByteCount( mDestinationInstallableUnit, InstallableUnit.cUninstallWeight );
    }
    
    /**
     * Truncating integer divisions: a weighted count of 41,943,040 with a norm weight of 10 gives
     * 4,194,304 / 104,857 = 40; any result below 1 becomes 1.
     */
    private static int getEstimatedTime( long byteCount )
    {
        //scale the weighted byte count down to a time estimate; never report zero
        int iRC = (int)( byteCount / InstallableUnit.cNormWeight / ( cBytesPerSecond / 10 ) );
        if ( iRC == 0 )
        {
            iRC = 1;
        }
        
        return iRC;
    }
    
    private RequiredBytesTable getRequiredBytes( boolean forReplace ) throws ProductException
    {
        RequiredBytesTable requiredBytesTable = new RequiredBytesTable();
        
        // Like the time estimates, this reads the most recent source without a null check on the
        // list.
        InstallableUnit mostRecentSourceInstallableUnit = mSourceInstallableUnitList.getMostRecent();

        try
        {
            FileService fileService = getFileService();
            String[] partitionNames = fileService.getPartitionNames();
            
            if ( mostRecentSourceInstallableUnit.isPmcSet() )
            {
                // For a PMC set the whole sum is credited to the destination's partition by the
                // handler's postProcessing.
                getRequiredBytesPmcSet( forReplace, fileService, partitionNames, requiredBytesTable, mostRecentSourceInstallableUnit );
            }
            else
            {
                getRequiredBytes( forReplace, fileService, partitionNames, requiredBytesTable, mostRecentSourceInstallableUnit );
            }
        }
        catch ( Exception exception )
        {
            throw new ProductException( exception );
        }
        
        return requiredBytesTable;
    }
    
    private void getRequiredBytesPmcSet( boolean forReplace, FileService fileService, String[] partitionNames, RequiredBytesTable requiredBytesTable, InstallableUnit mostRecentSourceInstallableUnit ) throws Exception
    {
        InstallableUnitHandlerForGetRequiredBytes handler = new InstallableUnitHandlerForGetRequiredBytes( fileService, partitionNames, requiredBytesTable, mostRecentSourceInstallableUnit );
        mSourceInstallableUnitList.iterate( handler );
    }

    private void getRequiredBytes( boolean forReplace, FileService fileService, String[] partitionNames, RequiredBytesTable requiredBytesTable, InstallableUnit mostRecentSourceInstallableUnit ) throws Exception
    {
        //the destination partition requires the negative of the uninstall bytes
        if ( mDestinationInstallableUnit != null )
        {
            // Freed space is entered as a negative amount on the partition holding the current
            // destination.
            String destinationPartitionName = fileService.getPartitionName( mDestinationInstallableUnit.getFullPath(), partitionNames );
            requiredBytesTable.addBytes( destinationPartitionName, -mDestinationInstallableUnit.getDirectorySize() );
        }
        //the install partition requires the install bytes: this must NOT
        //be an else clause: both may be on the same partition, in which case
        //the actual required bytes is less than the disjoint sum
        if ( mSourceInstallableUnitList != null )
        {
            // The new unit's size goes to the partition holding the install location; if it is the
            // same partition, the two entries net out, for example +500 and -300 MB becoming 200
            // MB.
            String installPartitionName = fileService.getPartitionName( getProductTree().getInstallLocation( this ), partitionNames );
            requiredBytesTable.addBytes( installPartitionName, mostRecentSourceInstallableUnit.getDirectorySize() );
        }
    }
    
    private void installPmcSet( MutableOperationState operationState, InstallableUnit mostRecentSourceInstallableUnit ) throws Exception
    {
        // Progress is weighted as installing the whole set; nothing is removed first.
        long weightedByteCount = getWeightedByteCountToInstallPmcSet();
        int estimatedTime = getEstimatedTime( weightedByteCount );
        installPmcSet( operationState, mostRecentSourceInstallableUnit, estimatedTime, weightedByteCount );
    }

    private void install( MutableOperationState operationState, InstallableUnit mostRecentSourceInstallableUnit ) throws Exception
    {
        // One estimate covers both steps, so both calls report against the same weighted total.
        long weightedByteCount = getWeightedByteCountToReplace();
        int estimatedTime = getEstimatedTime( weightedByteCount );

        //uninstall the destination first
        uninstall( operationState, estimatedTime, weightedByteCount );
        
        //once the destination is nulled (done in uninstall), install
        install( operationState, mostRecentSourceInstallableUnit, estimatedTime, weightedByteCount );
    }

    private void uninstall( MutableOperationState operationState ) throws Exception
    {
        long weightedByteCount = getWeightedByteCountToUninstall();
        int estimatedTime = getEstimatedTime( weightedByteCount );
        uninstall( operationState, estimatedTime, weightedByteCount );
    }
    
    private void installPmcSet( MutableOperationState operationState, InstallableUnit mostRecentSourceInstallableUnit, int estimatedTime, long weightedByteCount ) throws Exception
    {
        InstallableUnitHandlerForInstall handler = new InstallableUnitHandlerForInstall( operationState, mostRecentSourceInstallableUnit, estimatedTime, weightedByteCount );
        mSourceInstallableUnitList.iterate( handler );
    }

    private void install( MutableOperationState operationState, InstallableUnit mostRecentSourceInstallableUnit, int estimatedTime, long weightedByteCount ) throws Exception
    {
        // The returned unit becomes the new destination, so a later uninstall or replace acts on
        // what was just installed.
        mDestinationInstallableUnit = mostRecentSourceInstallableUnit.install( operationState, getProductTree().getInstallLocation( this ), estimatedTime, weightedByteCount );
    }

    private void uninstall( MutableOperationState operationState, int estimatedTime, long weightedByteCount ) throws Exception
    {
        // Nulls the field before calling remove, so even if remove throws, this action no longer
        // records a destination.
        if ( mDestinationInstallableUnit != null )
        {
            InstallableUnit installableUnit = mDestinationInstallableUnit;
            mDestinationInstallableUnit = null;
            installableUnit.remove( operationState, estimatedTime, weightedByteCount );
        }
    }
    
    /**
     * Installs each unit of a PMC set into the one destination path and answers overwrite prompts
     * through the wizard, keeping yes-to-all and no-to-all choices for the rest of the iteration.
     */
    class InstallableUnitHandlerForInstall implements InstallableUnitList.InstallableUnitHandler, InstallableUnit.IUserInteraction
    {
        private MutableOperationState mMutableOperationState;
        private InstallableUnit mMostRecentSourceInstallableUnit;
        private int mEstimatedTime;
        private long mWeightedByteCount;
        private String mDestinationPath;
        private WizardServices mWizardServices;
        private String mDisplayName;
        private boolean mYesToAll;
        private boolean mNoToAll;
        
        public InstallableUnitHandlerForInstall( MutableOperationState mutableOperationState, InstallableUnit mostRecentSourceInstallableUnit, int estimatedTime, long weightedByteCount ) throws ServiceException
        {
            mMutableOperationState = mutableOperationState;
            mMostRecentSourceInstallableUnit = mostRecentSourceInstallableUnit;
            mEstimatedTime = estimatedTime;
            mWeightedByteCount = weightedByteCount;
            // Requires a destination unit at construction; for PMC sets
            // modifyInstallableUnitsForInstaller creates one when none exists.
            mDestinationPath = mDestinationInstallableUnit.getFullPath();
            mWizardServices = InstallableUnitProductAction.this.getServices();
        }

        public boolean handle( InstallableUnit installableUnit ) throws Exception
        {
            // Reference comparison tells the unit whether it is the list's most recent member.
            boolean wasMostRecent = installableUnit == mMostRecentSourceInstallableUnit;
            installableUnit.installPmcSet( mMutableOperationState, this, mDestinationPath, mEstimatedTime, mWeightedByteCount, wasMostRecent );
            
            // Returns true after every unit; any exception from installPmcSet propagates out of
            // the iteration.
            return true;
        }

        public boolean postProcessing( boolean iterationCompleted )
        {
            // Passes the iteration's completion flag back unchanged.
            return iterationCompleted;
        }

        private boolean getUserInput( String fullPath ) throws ServiceException
        {
            boolean iRC;
            
            if ( mDisplayName == null )
            {
                //delay getting mDisplayName so installing something that needs no overwrite
                //will not bother asking for it
                mDisplayName = mMostRecentSourceInstallableUnit.getDisplayName();
            }
            String actualMessage = MessageFormat.format( cOverwrite, new Object[]{ fullPath } );
            // The dialog offers the four cButtons with cYes as the default, and its answer is
            // matched by reference below.
            Object userInput = mWizardServices.getUserInput( mDisplayName, actualMessage, cButtons, cYes );
            if ( userInput == cYes )
            {
                iRC = true;
            }
            else if ( userInput == cYesToAll )
            {
                iRC = true;
                mYesToAll = true;
            }
            else if ( userInput == cNo )
            {
                iRC = false;
            }
            else
            {
                iRC = false;
                mNoToAll = true;
            }
            
            return iRC;
        }
        
        public boolean askUser( String fullPath ) throws ServiceException 
        {
            boolean iRC;
            
            // A sticky yes-to-all takes precedence; the flags are never reset, so they last for
            // this handler's lifetime.
            if ( mYesToAll )
            {
                iRC = true;
            }
            else if ( mNoToAll )
            {
                iRC = false;
            }
            else
            {
                iRC = getUserInput( fullPath );
            }
            
            return iRC;
        }
    }
    
    /**
     * Accumulates the install-weighted size of every unit passed to handle; the caller reads the
     * public total after iterate returns.
     */
    static class InstallableUnitHandlerForGetWeightedByteCount implements InstallableUnitList.InstallableUnitHandler
    {
        public long mWeightedByteCount = 0;
        
        public boolean handle( InstallableUnit installableUnit ) throws Exception
        {
            mWeightedByteCount += getWeightedByteCount( installableUnit, InstallableUnit.cInstallWeight );

            return true;
        }
        
        public boolean postProcessing( boolean iterationCompleted )
        {
            return iterationCompleted;
        }
    }

    /**
     * Sums each unit's required bytes relative to the destination path, then records the total
     * once, on the destination's partition.
     */
    class InstallableUnitHandlerForGetRequiredBytes implements InstallableUnitList.InstallableUnitHandler
    {
        private long mRequiredBytes = 0;
        private FileService mFileService;
        private String[] mPartitionNames;
        private RequiredBytesTable mRequiredBytesTable;
        private InstallableUnit mMostRecentSourceInstallableUnit;
        private String mDestinationPath;
        
        public InstallableUnitHandlerForGetRequiredBytes( FileService fileService, String[] partitionNames, RequiredBytesTable requiredBytesTable, InstallableUnit mostRecentSourceInstallableUnit ) throws ServiceException
        {
            mFileService = fileService;
            mPartitionNames = partitionNames;
            mRequiredBytesTable = requiredBytesTable;
            mMostRecentSourceInstallableUnit = mostRecentSourceInstallableUnit;
            // Like the install handler, this needs a non-null destination unit when it is
            // constructed.
            mDestinationPath = mDestinationInstallableUnit.getFullPath();
        }
        
        public boolean handle( InstallableUnit installableUnit ) throws Exception
        {
            boolean wasMostRecent = installableUnit == mMostRecentSourceInstallableUnit;
            mRequiredBytes += installableUnit.getRequiredBytes( mDestinationPath, wasMostRecent );
            
            return true;
        }
        
        public boolean postProcessing( boolean iterationCompleted ) throws Exception
        {
            // Runs whether or not the iteration completed, so a partial sum is still added to the
            // table.
            String partitionName = mFileService.getPartitionName( mDestinationPath, mPartitionNames );
            mRequiredBytesTable.addBytes( partitionName, mRequiredBytes );
            
            return iterationCompleted;
        }
    }
}
