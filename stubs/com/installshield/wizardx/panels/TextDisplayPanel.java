// Stand-in for the installer runtime: a panel that shows a text, or else the text of a file.
package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardBean;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

public class TextDisplayPanel extends WizardBean {
    private String mText;
    private String mFileName;

    public void setText(String text) {
        mText = text;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public boolean consoleInteraction() {
        String text = mText;
        if (text == null && mFileName != null) {
            try {
                text = String.join("\n", ((FileService)getService("fileService")).readAsciiFile(resolveString(mFileName)));
            } catch (ServiceException e) {
                text = e.getMessage();
            }
        }
        getServices().getOut().println(text);
        return true;
    }
}
