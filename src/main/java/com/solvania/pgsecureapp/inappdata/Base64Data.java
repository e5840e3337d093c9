package com.solvania.pgsecureapp.inappdata;

import android.util.Base64;

/**
 * Base64 encoder, used for the Basic authorization header.
 */
public class Base64Data {

    public String encode(byte[] source) {
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }
}
