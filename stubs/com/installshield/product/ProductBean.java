// Stand-in for the installer runtime: a bean of the product tree.
package com.installshield.product;

import java.util.ArrayList;
import java.util.List;

public class ProductBean {
    private String mBeanId;
    ProductBean mParent;
    final List<ProductBean> mChildren = new ArrayList<ProductBean>();
    ProductTree mProductTree;

    public String getBeanId() {
        return mBeanId;
    }

    public void setBeanId(String beanId) {
        mBeanId = beanId;
    }
}
