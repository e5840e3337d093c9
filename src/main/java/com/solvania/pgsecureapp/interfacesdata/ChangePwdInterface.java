/*
 * Single-method callback that hands an int password to the implementer.
 */
package com.solvania.pgsecureapp.interfacesdata;

public interface ChangePwdInterface {
    void updateRegisterPassword(int password);
}
