/*
 * Checked exception that wraps an IabInAppResult. Every constructor funnels into the (result,
 * cause) one, so the exception message is always the result's message and getResult returns that
 * same result object.
 */
package com.solvania.pgsecureapp.inappdata;

public class IabInappException extends Exception {
    IabInAppResult mResult;

    public IabInappException(int response, String message) {
        this(new IabInAppResult(response, message));
    }
    public IabInappException(int response, String message, Exception cause) {
        this(new IabInAppResult(response, message), cause);
    }
    public IabInappException(IabInAppResult r) {
        // Passes a null cause, meaning there is no underlying exception.
        this(r, null);
    }
    public IabInappException(IabInAppResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    /** Returns the IabInAppResult (and status code) that was involved in this error. */
    public IabInAppResult getResult() { return mResult; }
}
