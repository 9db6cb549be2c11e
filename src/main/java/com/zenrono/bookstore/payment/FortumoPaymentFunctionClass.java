/*
 * Both payment hooks ignore their arguments: payByFortumo returns at once and
 * checkOnActivityResult returns 0 for every input.
 */
package com.zenrono.bookstore.payment;

import android.content.Context;
import android.content.Intent;

public class FortumoPaymentFunctionClass {

    public void payByFortumo(String json, Context context, String productName, int REQUEST_CODE){
    }

    public int checkOnActivityResult(int requestCode, int resultCode, Intent data, int REQUEST_CODE, int RESULT_OK, String productId, Context context) {
        return 0;
    }

}
