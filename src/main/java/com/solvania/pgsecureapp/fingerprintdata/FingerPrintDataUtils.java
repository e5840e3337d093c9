package com.solvania.pgsecureapp.fingerprintdata;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerPrintDataUtils {


    /**
     * Returns false below API 23 without looking up the service, because && stops before the
     * FingerprintManager call, and on a phone without a fingerprint sensor, where the service is null.
     */
    public static boolean isFingerPrintAvailable(Context context){

        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context.getSystemService(Context.FINGERPRINT_SERVICE) != null && ((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE)).isHardwareDetected();
    }

    /**
     * Uses the same API 23 guard. Returns true only when at least one fingerprint is enrolled.
     */
    public static boolean hasFingerPrintEnrolled(Context context)
    {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context.getSystemService(Context.FINGERPRINT_SERVICE) != null &&((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE)).hasEnrolledFingerprints();

    }

}
