/*
 * An IOException subtype with a no-argument constructor and a message constructor, and its serial
 * version fixed at zero.
 */
package com.ice.tar;

import java.io.IOException;

public class
InvalidHeaderException extends IOException {
	static final long serialVersionUID = 0L;

    public InvalidHeaderException() {
	super();
    }

    public
    InvalidHeaderException(String s) {
	super( s );
    }
}
