// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet, not served by any registry): shows the stand-in payment sheet, whose answer comes back to onActivityResult.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

public final class AutoResolveHelper {

    private AutoResolveHelper() {
    }

    public static void resolveTask(PaymentsClient.PendingPaymentData task, Activity activity, int requestCode) {
        Intent sheet = new Intent(activity, PaymentSheetActivity.class)
                .putExtra(PaymentSheetActivity.EXTRA_REQUEST, task.request.json);
        activity.startActivityForResult(sheet, requestCode);
    }
}
