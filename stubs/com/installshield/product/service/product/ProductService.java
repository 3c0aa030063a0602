// Stand-in for the installer runtime: its product service, over the one product tree it is given.
package com.installshield.product.service.product;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * Reads and writes bean properties by bean id; a null id means the product. The product URL is
 * not looked at, since there is one product.
 */
public class ProductService {
    private final ProductTree mProductTree;

    public ProductService(ProductTree productTree) {
        mProductTree = productTree;
    }

    public ProductTree getProductTree() {
        return mProductTree;
    }

    public Object getProductBeanProperty(String productURL, String beanId, String property) {
        return WizardServices.getProperty(getBean(beanId), property);
    }

    public void setProductBeanProperty(String productURL, String beanId, String property, Object value) {
        WizardServices.setProperty(getBean(beanId), property, value);
    }

    public Object getProductTreeProperty(String productURL, String property) {
        return mProductTree.getProperty(property);
    }

    private ProductBean getBean(String beanId) {
        ProductBean bean = beanId == null ? mProductTree.getRoot() : mProductTree.getBean(beanId);
        if (bean == null) {
            throw new ServiceException(300, "no product bean " + beanId);
        }
        return bean;
    }
}
