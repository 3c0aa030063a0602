/*
 * Adds configured classes and packages, plus their declared nested classes, to the installer
 * archive at build time, logging each success or IOException instead of failing the build. At run
 * time, static helpers fetch this action from a wizard bean through the product service and walk
 * the product tree depth-first. The inner checker groups the visible features by parent and
 * enables the AWT Next button only while some visible feature is active. By default, before each
 * button update, it also deactivates active parents whose visible child features are all inactive.
 * initialize must run before setBeanActive, because it builds the collections that setBeanActive
 * reads.
 */
package com.garrarix.stagingwizard.product;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.service.ServiceException;

import java.awt.Component;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
   It reads and writes to arrays of "things to be included in the 
   installer archive".
   
 */
public class AuxiliaryProductAction extends ProductAction {
	/**
	 * In the error templates, {0} is the caught exception and {1} is the class or package name.
	 */
	private static final String
		cClassAddedToArchive = "Class {0} added to the installer archive.",
		cPackageAddedToArchive = "Package {0} added to the installer archive.",
		
		cClassIOException = "IOException \"{0}\" " +
			"when trying to add class \"{1}\" to the installer archive.",
		
		cPackageIOException = "IOException \"{0}\" " +
			"when trying to add package \"{1}\" to the installer archive.",
		
		cClassNotFoundException = "ClassNotFoundException \"{0}\" " +
			"when trying to add declared classes of class \"{1}\" " +
			"to the installer archive.";
	
	/**
	 * Property name passed to getProductBeanProperty, which resolves through the getThis getter to
	 * this action itself.
	 */
	public static final String cThis = "this";
	
	/**
	 * Empty arrays by default, so the build loops run zero times when nothing is configured; the
	 * setters store the caller's array reference as given.
	 */
	String[] mClasses = new String[0];
	String[] mPackages = new String[0];
	String   mStagingWizardVersion;
	
	@Override
	public void build(ProductBuilderSupport pSupport) {
		// The superclass build runs first, before any entries of this action are added.
		super.build(pSupport);
		
		putClasses(pSupport);
		putPackages(pSupport);
		// Adds the member classes of this class, such as ProductFeatureActivityChecker, to the
		// archive as well.
		putDeclaredClasses(this, pSupport, AuxiliaryProductAction.class);
		
		// The variable is resolved here, during build, and the result is kept in the field read by
		// getStagingWizardVersion.
		setStagingWizardVersion(resolveString("$A(StagingWizardVersion)"));
	} // build()
	
	private void putClasses(ProductBuilderSupport pSupport) {
		// s counts down to stop the loop while i indexes upward. Each name is added as a class,
		// then loaded by name so its member classes can be added too.
		for (int i = 0, s = mClasses.length; s-- != 0; ++i) {
			String vClassName = mClasses[i];
			putClass(this, pSupport, vClassName);
			putDeclaredClasses(this, pSupport, vClassName);
		}
	} // putClasses()
	
	private void putPackages(ProductBuilderSupport pSupport) {
		for (int i = 0, s = mPackages.length; s-- != 0;) {
			// Packages are always added together with all their subpackages.
			putPackage(this, pSupport, mPackages[i++], true);
		}
	}
	
	/**
	 * Failures are only logged, so one bad entry does not stop the remaining entries from being
	 * added.
	 */
	public static void putClass(Object pSource, ArchiveBuilderSupport pSupport, String pClassName) {
		try {
			pSupport.putClass(pClassName);
			pSupport.logEvent(pSource, "msg1",
				MessageFormat.format(cClassAddedToArchive, pClassName));
		} catch (IOException e) {
			pSupport.logEvent(pSource, "err",
				MessageFormat.format(cClassIOException, e, pClassName));
		}
	} // putClass()
	
	public static void putPackage(Object pSource, ArchiveBuilderSupport pSupport, String pPackageName, boolean pRecurseSubPackages) {
		try {
			pSupport.putPackage(pPackageName, pRecurseSubPackages);
			pSupport.logEvent(pSource, "msg1",
						MessageFormat.format(cPackageAddedToArchive, pPackageName));
		} catch (IOException e) {
			pSupport.logEvent(pSource, "err",
						MessageFormat.format(cPackageIOException, e, pPackageName));
		}
	}

	/**
	 * getDeclaredClasses lists only directly declared member classes, so classes nested inside
	 * those members are not added.
	 */
	public static void putDeclaredClasses(Object pSource, ArchiveBuilderSupport pSupport, Class<?> pClass) {
		for (Class<?> vInnerClass : pClass.getDeclaredClasses()) {
			putClass(pSource, pSupport, vInnerClass.getName());
		}
	} // putDeclaredClasses()
	
	/**
	 * Any exception from loading the class is logged and leaves vClass null, which skips adding
	 * its member classes.
	 */
	public static void putDeclaredClasses(Object pSource, ArchiveBuilderSupport pSupport, String pClassName) {
		Class<?> vClass = null;
		try {
			vClass = Class.forName(pClassName);
		} catch (Exception e) {
			pSupport.logEvent(pSource, "err",
				MessageFormat.format(cClassNotFoundException, e, pClassName));
		}
		if (vClass != null) {
			putDeclaredClasses(pSource, pSupport, vClass);
		}
	} // putDeclaredClasses()
	
	public String[] getClasses() {
		return mClasses;
	}
	
	/**
	 * An index outside the array throws ArrayIndexOutOfBoundsException, as in the other indexed
	 * accessors.
	 */
	public String getClasses(int pIndex) {
		return mClasses[pIndex];
	}
	
	public void setClasses(String[] pClasses) {
		mClasses = pClasses;
	}
	
	public void setClasses(int pIndex, String pClass) {
		mClasses[pIndex] = pClass;
	}
	
	public String[] getPackages() {
		return mPackages;
	}
	
	public String getPackages(int pIndex) {
		return mPackages[pIndex];
	}
	
	public void setPackages(String[] pPackages) {
		mPackages = pPackages;
	}
	
	public void setPackages(int pIndex, String pPackage) {
		mPackages[pIndex] = pPackage;
	}
	
	public AuxiliaryProductAction getThis() {
		return this;
	}
	
	/**
	 * Assumes the tree root is a Product; any other root type causes a ClassCastException.
	 */
	public String getKeyUid() {
		return ((Product)getProductTree().getRoot()).getKey().getUID();
	}
	
	public void setStagingWizardVersion(String pStagingWizardVersion) {
		mStagingWizardVersion = pStagingWizardVersion;
	}

	public String getStagingWizardVersion() {
		return mStagingWizardVersion;
	}
	
	/**
	 * Returns null when the product service lookup throws ServiceException. The bean found by pId
	 * in /product.xml must be an AuxiliaryProductAction, or the cast fails.
	 */
	public static AuxiliaryProductAction getAuxiliaryProductAction(
			WizardBean pWizardBean, String pId) {
		
		AuxiliaryProductAction vAuxiliaryProductAction;
		try {
			ProductService vProductService = (ProductService)
				pWizardBean.getServices().getService("productService");
			vAuxiliaryProductAction = (AuxiliaryProductAction)
				vProductService.getProductBeanProperty("/product.xml", pId, cThis);
		} catch (ServiceException e) {
			pWizardBean.logEvent(pWizardBean, "err", e);
			vAuxiliaryProductAction = null;
		}
		return vAuxiliaryProductAction;
	} // getAuxiliaryProductAction()
	
	public static ProductTree getProductTree(WizardBean pWizardBean, String pId) {
		AuxiliaryProductAction vAuxiliaryProductAction;
		vAuxiliaryProductAction = getAuxiliaryProductAction(pWizardBean, pId);
		// A failed lookup yields null here rather than an exception.
		ProductTree vProductTree = vAuxiliaryProductAction == null
											? null
											: vAuxiliaryProductAction.getProductTree();
		return vProductTree;
	} // getProductTree()
	
	/**
	 * Pre-order step: if no next bean is given, climb from pProductBean, taking the first next
	 * sibling found on the way up. For root R with children A (child A1) and B, the call from A1
	 * finds no sibling, climbs to A and returns B. From B it climbs past R and returns null, which
	 * ends a traversal.
	 */
	private static ProductBean getNextProductBean(
			ProductTree pProductTree, ProductBean pProductBean, ProductBean pProductBeanNext) {
		while (pProductBeanNext == null && pProductBean != null) {
			pProductBeanNext = pProductTree.getNextSibling(pProductBean);
			pProductBean = pProductTree.getParent(pProductBean);
		}
		return pProductBeanNext;
	}
	
	public static ProductBean getNextProductBean(
			ProductTree pProductTree, ProductBean pProductBean) {
		// Descends to the first child when there is one, otherwise moves on to a sibling or an
		// ancestor's sibling.
		return getNextProductBean(
			pProductTree, pProductBean, pProductTree.getFirstChild(pProductBean));
	}
	
	/**
	 * Passing null as the candidate skips the whole subtree below pProductBean.
	 */
	public static ProductBean getNextProductBeanSkippingChildren(
			ProductTree pProductTree, ProductBean pProductBean) {
		return getNextProductBean(
			pProductTree, pProductBean, null);
	}
	
	/**
	 * Non-static inner class, so getProductTree() refers to the enclosing action's tree.
	 */
	public class ProductFeatureActivityChecker {
		private Collection<ProductFeature>
			mVisibleProductFeatureCollection;
		private Map<GenericSoftwareObject, Collection<ProductFeature>>
			mVisibleProductFeatureParentMap;
		private Component
			mNextButton;

		/**
		 * The collections are built first, because the Next button's initial state is computed
		 * from them.
		 */
		public final void initialize(WizardBeanEvent pWizardBeanEvent) {
			initializeCollections();
			initializeNextButton(pWizardBeanEvent);
		}
		
		private void initializeCollections() {
			mVisibleProductFeatureCollection = new ArrayList<ProductFeature>();
			mVisibleProductFeatureParentMap = new HashMap<GenericSoftwareObject, Collection<ProductFeature>>();
			
			ProductTree vProductTree = getProductTree();
			ProductBean vProductBean = vProductTree.getRoot();
			while (vProductBean != null) {
				if (vProductBean instanceof ProductFeature) {
					ProductFeature vProductFeature = (ProductFeature)vProductBean;
					
					if (vProductFeature.isVisible()) {
						addVisibleProductFeature(vProductFeature);
					}
				}
				
				// The traversal never descends below a component, so features under components are
				// not collected.
				if (vProductBean instanceof ProductComponent) {
					vProductBean = getNextProductBeanSkippingChildren(vProductTree, vProductBean);
				} else {
					vProductBean = getNextProductBean(vProductTree, vProductBean);
				}
			}
		}
		
		private void addVisibleProductFeature(ProductFeature pProductFeature) {
			mVisibleProductFeatureCollection.add(pProductFeature);
			
			// Features are grouped under their direct parent, which may be a feature or the
			// product root.
			GenericSoftwareObject vParent = pProductFeature.getParent();
			Collection<ProductFeature> vChildCollection = mVisibleProductFeatureParentMap.get(vParent);
			if (vChildCollection == null) {
				vChildCollection = new ArrayList<ProductFeature>();
				mVisibleProductFeatureParentMap.put(vParent, vChildCollection);
			}
			vChildCollection.add(pProductFeature);
		}
		
		private void initializeNextButton(WizardBeanEvent pWizardBeanEvent) {
			Component vComponent;
			
			WizardUI vWizardUI = pWizardBeanEvent.getUserInterface();
			// For any non-AWT interface the button stays null, and setBeanActive then only
			// performs the repairs.
			if (vWizardUI instanceof AWTWizardUI) {
				vComponent = ((AWTWizardUI)vWizardUI).getNavigationController().next();
				
				boolean vIsAnyVisibleProductFeatureActive = isAnyVisibleProductFeatureActive();
				vComponent.setEnabled(vIsAnyVisibleProductFeatureActive);
			} else {
				vComponent = null;
			}
			
			mNextButton = vComponent;
		}
		
		/**
		 * If the parent is general but none of its visible child features are, the parent is made
		 * special. The check then moves up, because the parent may have been the only general
		 * child of its own parent; it stops at a parent without visible child features, which is
		 * never checked.
		 */
		private void repairForbiddenConfiguration(
				GenericSoftwareObject pParent, Collection<ProductFeature> pChildCollection) {
			boolean vForbiddenConfigurationFound = isGeneral(pParent);
			if (vForbiddenConfigurationFound) {
				for (ProductFeature vProductFeature : pChildCollection) {
					if (isGeneral(vProductFeature)) {
						vForbiddenConfigurationFound = false;
						break;
					}
				}
			}
			
			// Example: active feature F has visible children C1 and C2, both inactive. F is set
			// inactive, and then F's parent is checked against its own visible children.
			if (vForbiddenConfigurationFound) {
				setSpecial(pParent);
				
				// Climbing stops at a parent that is not a ProductFeature, such as the product
				// root.
				if (pParent instanceof ProductFeature) {
					GenericSoftwareObject vParent = pParent.getParent();
					Collection<ProductFeature> vChildCollection = mVisibleProductFeatureParentMap.get(vParent);
					if (vChildCollection != null) {
						repairForbiddenConfiguration(vParent, vChildCollection);
					}
				}
			}
		}
		
		private void repairForbiddenConfigurations() {
			// The repairs change only activity flags, not the map, so iterating over the map while
			// repairing is unaffected.
			for (Map.Entry<GenericSoftwareObject, Collection<ProductFeature>> vEntry : mVisibleProductFeatureParentMap.entrySet()) {
				repairForbiddenConfiguration(vEntry.getKey(), vEntry.getValue());
			}
		}
		
		private boolean isAnyVisibleProductFeatureActive() {
			boolean vIsAnyVisibleProductFeatureActive = false;
			for (ProductFeature vProductFeature : mVisibleProductFeatureCollection) {
				if (isActive(vProductFeature)) {
					vIsAnyVisibleProductFeatureActive = true;
					break;
				}
			}
			
			return vIsAnyVisibleProductFeatureActive;
		}
		
		public final void setBeanActive(boolean pActive) {
			// Repairs run before the check below, so the button reflects the repaired activity
			// state.
			repairForbiddenConfigurations();
			if (mNextButton != null) {
				// true enables the button directly; false enables it only if some visible feature
				// is still active.
				if (!pActive) {
					pActive = isAnyVisibleProductFeatureActive();
				}
				mNextButton.setEnabled(pActive);
			}
		}
		
		// Override these ones to change the behavior
		// for derived classes
		protected boolean isActive(ProductFeature pProductFeature) {
			// Default activity test used for enabling the Next button.
			return pProductFeature.isActive();
		}
		
		protected boolean isGeneral(GenericSoftwareObject pGenericSoftwareObject) {
			// By default a bean counts as general when it is active.
			return    pGenericSoftwareObject.isActive();
		}
		
		protected void setSpecial(GenericSoftwareObject pGenericSoftwareObject) {
			// By default making a bean special deactivates it, which can cascade upward through
			// repairForbiddenConfiguration.
			pGenericSoftwareObject.setActive(false);
		}
	} // Class ProductFeatureActivityChecker
} // Class AuxiliaryProductAction
