/*
 * Single-method callback taking an int that identifies where the request came from.
 */
package com.solvania.pgsecureapp.interfacesdata;

public interface PwdInterface {
    public void setRegisterPassword(int requestFrom);
}
