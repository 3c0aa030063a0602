// Stand-in for the installer runtime: a panel of text fields that the person fills in.
package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardBean;

/**
 * Asks for each field in turn; an empty answer keeps the value shown in brackets.
 */
public class UserInputPanel extends WizardBean {
    private UserInputField[] mFields = new UserInputField[0];
    private String mDescription;

    public UserInputField[] getFields() {
        return mFields;
    }

    public void setFields(UserInputField[] fields) {
        mFields = fields;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean consoleInteraction() {
        if (mDescription != null) {
            getServices().getOut().println(mDescription);
        }
        for (UserInputField field : mFields) {
            String value = field.getValue();
            String answer = getServices().readLine(field.getCaption() + (value == null || value.length() == 0 ? "" : " [" + value + "]") + ": ");
            if (answer.length() != 0 || value == null) {
                field.setValue(answer);
            }
        }
        return true;
    }
}
