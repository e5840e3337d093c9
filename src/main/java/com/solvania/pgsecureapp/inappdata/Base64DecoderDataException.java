/*
 * Checked exception carrying only an optional message; serialVersionUID is pinned at 1 for
 * serialization.
 */
package com.solvania.pgsecureapp.inappdata;

public class Base64DecoderDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public Base64DecoderDataException() {
        super();
    }

    public Base64DecoderDataException(final String msg) {
        super(msg);
    }

}
