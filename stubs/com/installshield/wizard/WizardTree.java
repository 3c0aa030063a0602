// Stand-in for the installer runtime: the beans of a wizard, in the order they run.
package com.installshield.wizard;

import com.installshield.wizard.service.WizardServices;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputPanel;

import java.util.Arrays;
import java.util.List;

public class WizardTree {
    final List<WizardBean> mBeans;

    WizardTree(WizardBean[] beans) {
        mBeans = Arrays.asList(beans);
    }

    public WizardBean getBean(String beanId) {
        for (WizardBean bean : mBeans) {
            if (beanId.equals(bean.getBeanId())) {
                return bean;
            }
        }
        return null;
    }

    public WizardBean getPreviousSibling(WizardBean bean) {
        int index = mBeans.indexOf(bean);
        return index > 0 ? mBeans.get(index - 1) : null;
    }

    /** The value of a user input panel's field of that name, or else the bean's property. */
    public Object getBeanValue(String beanId, String property) {
        WizardBean bean = getBean(beanId);
        if (bean == null) {
            return null;
        }
        if (bean instanceof UserInputPanel) {
            for (UserInputField field : ((UserInputPanel)bean).getFields()) {
                if (property.equals(field.getName())) {
                    return field.getValue();
                }
            }
        }
        return WizardServices.getProperty(bean, property);
    }
}
