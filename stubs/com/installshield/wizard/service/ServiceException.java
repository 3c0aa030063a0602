// Stand-in for the installer runtime: the failure of a runtime service.
package com.installshield.wizard.service;

/**
 * Unchecked in this stand-in: the project catches it around some service calls and makes others
 * with no try.
 */
public class ServiceException extends RuntimeException {
    public ServiceException(int code) {
        this(code, "service error " + code);
    }

    public ServiceException(int code, String message) {
        super(message);
    }
}
