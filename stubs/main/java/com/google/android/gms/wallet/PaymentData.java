/*
 * Stand-in for Google Pay's PaymentData (play-services-wallet is not served): it reads the
 * transaction id that a payment result intent carries.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    public static final String EXTRA_TRANSACTION_ID = "com.google.android.gms.wallet.EXTRA_TRANSACTION_ID";

    private final String googleTransactionId;

    private PaymentData(String googleTransactionId) {
        this.googleTransactionId = googleTransactionId;
    }

    public static PaymentData getFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSACTION_ID)) {
            return null;
        }
        return new PaymentData(intent.getStringExtra(EXTRA_TRANSACTION_ID));
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }
}
