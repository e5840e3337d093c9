/*
 * Callback contract: float progress updates, then an end notification.
 */
package com.solvania.pgsecureapp.interfacesdata;

public interface AnimInterface {
    public void onValueChanged(float progress);
    public void onAnimationEnd();
}
