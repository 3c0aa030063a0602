// Stand-in for the installer runtime: a field of a user input panel.
package com.installshield.wizardx.panels;

public class UserInputField {
    private String mName;
    private String mCaption;
    private String mValue;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
