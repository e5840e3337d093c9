/*
 * Stand-in for the Adjust attribution SDK's callback (ad attribution is not rebuilt here).
 */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
