// Stand-in for Google Pay's PaymentsClient (play-services-wallet, not served by any registry): a payment-data load is a payment sheet still to be shown.
package com.google.android.gms.wallet;

import android.app.Activity;

public class PaymentsClient {

    final Activity activity;
    final Wallet.WalletOptions options;

    PaymentsClient(Activity activity, Wallet.WalletOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** The real call answers a Task that needs the sheet shown; AutoResolveHelper shows it. */
    public PendingPaymentData loadPaymentData(PaymentDataRequest request) {
        if (request == null) throw new NullPointerException("request");
        return new PendingPaymentData(request);
    }

    /** What loadPaymentData answers (a Task of PaymentData in the real library). */
    public static final class PendingPaymentData {
        final PaymentDataRequest request;

        PendingPaymentData(PaymentDataRequest request) {
            this.request = request;
        }
    }
}
