/*
 * Single-method callback contract that receives an Android Context to present a list.
 */
package com.solvania.pgsecureapp.interfacesdata;

import android.content.Context;

public interface NewPatternDtaInterface {
    public void presentPatternList(Context context);
}
