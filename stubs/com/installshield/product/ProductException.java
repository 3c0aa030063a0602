// Stand-in for the installer runtime: the failure of a product action.
package com.installshield.product;

public class ProductException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProductException(Exception cause) {
        super(cause);
    }
}
