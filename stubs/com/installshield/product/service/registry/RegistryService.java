// Stand-in for the installer runtime: its registry of installed software, which here only shows
// what it is handed.
package com.installshield.product.service.registry;

import com.installshield.product.GenericSoftwareObject;

import java.io.PrintStream;

public class RegistryService {
    private final PrintStream mOut;

    public RegistryService(PrintStream out) {
        mOut = out;
    }

    public void setSoftwareObject(GenericSoftwareObject softwareObject) {
        mOut.println("Registry: " + softwareObject.getBeanId());
    }
}
