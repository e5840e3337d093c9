package com.solvania.pgsecureapp.inappdata;

/**
 * Result of an in-app billing operation: its response code and message.
 */
public class IabInAppResult {
    int mResponse;
    String mMessage;

    public IabInAppResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
