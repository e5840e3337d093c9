/*
 * Callback contract reporting a verification outcome and delivering a code string.
 */
package com.solvania.pgsecureapp.interfacesdata;

public interface PINInterface {
    public void isVerificationSuccess(boolean isSuccess);
    public void getVCode(String getVCode);
}
