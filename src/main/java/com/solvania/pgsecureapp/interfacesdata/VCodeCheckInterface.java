/*
 * Callback contract: receives a PIN code with a Context, then two completion hooks that each
 * return a boolean to the caller.
 */
package com.solvania.pgsecureapp.interfacesdata;

import android.content.Context;

public interface VCodeCheckInterface {
    public void pinCodeReceived(String pinCode, Context context);
    public boolean sendPincodeCompleted(boolean isSuccess);
    public boolean verificationCompleted(boolean isSuccess);
}
