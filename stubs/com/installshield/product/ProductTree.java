// Stand-in for the installer runtime: the product tree, its properties and its services.
package com.installshield.product;

import com.installshield.wizard.service.WizardServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a tree of product beans by wiring each child's parent, tree and child list through add;
 * getBeans walks it depth first from the root, while getBean searches that order and
 * getInstallLocation climbs the parent chain, both giving null when nothing matches.
 */
public class ProductTree {
    private final ProductBean mRoot;
    private final Map<String, Object> mProperties = new HashMap<String, Object>();
    private WizardServices mServices;

    public ProductTree(ProductBean root) {
        mRoot = root;
        root.mProductTree = this;
    }

    public void add(ProductBean parent, ProductBean child) {
        child.mParent = parent;
        child.mProductTree = this;
        parent.mChildren.add(child);
    }

    public ProductBean getRoot() {
        return mRoot;
    }

    public ProductBean getFirstChild(ProductBean bean) {
        return bean.mChildren.isEmpty() ? null : bean.mChildren.get(0);
    }

    public ProductBean getNextSibling(ProductBean bean) {
        if (bean.mParent == null) {
            return null;
        }
        List<ProductBean> siblings = bean.mParent.mChildren;
        int index = siblings.indexOf(bean) + 1;
        return index < siblings.size() ? siblings.get(index) : null;
    }

    public ProductBean getParent(ProductBean bean) {
        return bean.mParent;
    }

    public Enumeration<ProductBean> children(ProductBean bean) {
        return Collections.enumeration(bean.mChildren);
    }

    /** The nearest install location from the bean up to the product. */
    public String getInstallLocation(ProductBean bean) {
        for (ProductBean b = bean; b != null; b = b.mParent) {
            if (b instanceof GenericSoftwareObject && ((GenericSoftwareObject)b).getInstallLocation() != null) {
                return ((GenericSoftwareObject)b).getInstallLocation();
            }
        }
        return null;
    }

    /** All beans, each before its children. */
    public List<ProductBean> getBeans() {
        List<ProductBean> beans = new ArrayList<ProductBean>();
        addBeans(mRoot, beans);
        return beans;
    }

    private static void addBeans(ProductBean bean, List<ProductBean> beans) {
        beans.add(bean);
        for (ProductBean child : bean.mChildren) {
            addBeans(child, beans);
        }
    }

    public ProductBean getBean(String beanId) {
        for (ProductBean bean : getBeans()) {
            if (beanId.equals(bean.getBeanId())) {
                return bean;
            }
        }
        return null;
    }

    public Object getProperty(String name) {
        return mProperties.get(name);
    }

    public void setProperty(String name, Object value) {
        mProperties.put(name, value);
    }

    public WizardServices getServices() {
        return mServices;
    }

    public void setServices(WizardServices services) {
        mServices = services;
    }
}
