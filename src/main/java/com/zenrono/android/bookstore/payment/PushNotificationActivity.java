/*
 * Shows a payment dialog for a push notification. onCreate reads a JSON string from the launching
 * intent's extras, parseJSON stores its optional groupId in the groupId field, and
 * showPaymentPrompt passes that value to a PaymentDialog. The activity shows only an empty
 * full-size layout behind the dialog and finishes when the dialog is cancelled.
 */
package com.zenrono.android.bookstore.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenrono.bookstore.payment.PaymentDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends Activity {

    String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        try {
            String pushNotificationJson = this.getIntent().getExtras().getString("pushNotificationJson");
            parseJSON(pushNotificationJson);
        } catch (RuntimeException e) {
            e.printStackTrace();
            finish();
            return;
        }

        setContentView(relativeLayout);
        showPaymentPrompt();
    }

    private void parseJSON(String pushNotificationJson) {
        try {
            JSONObject jsonObject = new JSONObject(pushNotificationJson);

            if (jsonObject.has("groupId")) {
                groupId = jsonObject.getString("groupId");
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged, so groupId stays null and the dialog is still shown.
            e.printStackTrace();
        }
    }

    private void showPaymentPrompt() {
        PaymentDialog paymentDialog = new PaymentDialog(this, groupId);
        paymentDialog.show();
        // Cancelling the dialog closes this otherwise empty activity.
        paymentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

}
