/*
 * Derives short identifiers from this app's signing certificates. getAppSignatures reads the
 * signatures of the wrapped Context's package and passes each one to hash. hash SHA-256-hashes the
 * text "packageName signature", keeps the first 9 bytes, Base64-encodes them without padding or
 * line wrapping, and keeps 11 characters.
 */
package com.solvania.pgsecureapp.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class ApplicationSignHelper extends ContextWrapper {
    private static final String HASH_TYPE = "SHA-256";
    /**
     * 9 bytes are 72 bits, which encode to 72 / 6 = 12 Base64 characters with no padding, so
     * truncating to NUM_BASE64_CHAR = 11 drops the last character.
     */
    public static final int NUM_HASHED_BYTES = 9;
    public static final int NUM_BASE64_CHAR = 11;
    public static final String TAG = "ApplicationSignHelper";

    public ApplicationSignHelper(Context context) {

        super(context);
    }

    /**
     * The context argument is only forwarded to hash; the package name and PackageManager come
     * from the wrapped base Context. If the package cannot be found, the error is logged and an
     * empty list is returned.
     */
    public ArrayList<String> getAppSignatures(Context context) {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            // Each signature yields its own code, so a package with several signers gets several
            // entries.
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString(),context);
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogCatData.e(TAG, "Unable to find package to obtain hash. " + e);
        }
        return appCodes;
    }

    @SuppressLint("NewApi")
    public String hash(String packageName, String signature, Context context) {
        // The single space separator is part of the hashed input; changing it changes every
        // resulting code.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();

            hashSignature = Arrays.copyOfRange(hashSignature, 0, NUM_HASHED_BYTES);

            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);

            base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR);

            // Logs the package name and the resulting code at error level on every call.
            Log.e(TAG, String.format("pkg: %s -- hash: %s", packageName, base64Hash));
            return base64Hash;

        } catch (NoSuchAlgorithmException e) {
            LogCatData.e(TAG, "hash:NoSuchAlgorithm " + e);
        }
        // Null is returned only when SHA-256 is unavailable, and getAppSignatures skips null
        // hashes.
        return null;
    }
}
