// Stand-in for the Google Pay payment sheet (play-services-wallet, not served by any registry): no wallet is here, so the sheet closes at once, cancelled, never paid.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.os.Bundle;

/** Declared in the manifest with a theme that shows nothing (it finishes before onResume). */
public class PaymentSheetActivity extends Activity {

    static final String EXTRA_REQUEST = "com.google.android.gms.wallet.PaymentDataRequest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
