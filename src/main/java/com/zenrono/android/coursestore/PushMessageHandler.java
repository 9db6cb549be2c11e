/*
 * Turns an incoming push message intent into a notification. readMessage reads string extras from
 * the intent. If actionClass names a class that cannot be loaded, it posts an install prompt
 * instead. Otherwise it fills a PushNotificationInfo from the extras. Payment-offer messages also
 * store a promo key through parsePaymentJSON; "showN" messages store a group id and fetch news on
 * a background task whose success callback posts the notification; every other action type posts
 * the notification at once.
 */
package com.zenrono.android.coursestore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.zenrono.android.dailygk.GetNewsData;
import com.zenrono.android.payment.to.PromoKeyTO;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.pushnotifications.SendPushNotificationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    public static void readMessage(Context context, Intent intent) {
        // The intent must carry an extras bundle; keys that are absent yield null values.
        String message = intent.getExtras().getString("message");
        String actionType = intent.getExtras().getString("actionType");
        String secondaryAction = intent.getExtras().getString("secondaryAction");
        String url = intent.getExtras().getString("url");
        String json = intent.getExtras().getString("json");
        String actionClass = intent.getExtras().getString("actionClass");

        // the target class is missing from this build, so prompt for an update instead
        if ((actionClass != null && actionClass.length() > 0 && !isClass(actionClass))) {
            // The update prompt ignores the message's own title and text and uses the app name and
            // a fixed message instead.
            String title = context.getString(R.string.app_name);
            message = "New update available. Touch to update.";
            PushNotificationUtil.displayMessage(context, message);
            PushNotificationInfo info = new PushNotificationInfo();
            info.setActionType("install");
			// The install link depends on the build's app store constant, and the market scheme is
			// the fallback for any other value.
			if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON){
				info.setUrl("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName());
			} else if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.SAMSUNG){
				info.setUrl("samsungapps://ProductDetail/" + context.getPackageName());
			} else{
                info.setUrl("market://details?id=" + context.getPackageName());
            }

            info.setTitle(title);
            info.setMessage(message);
			SendPushNotificationUtil sendPushNotificationUtil = new SendPushNotificationUtil();
			sendPushNotificationUtil.generateNotification(context, info, true);
            return;
        }

        // An absent or empty title falls back to the app name.
        String title = intent.getExtras().getString("title");
        if (title == null || title.length() == 0)
            title = context.getString(R.string.app_name);

        String imagePath = intent.getExtras().getString("imagePath");
        String firstLetter = intent.getExtras().getString("firstLetter");

        PushNotificationInfo info = new PushNotificationInfo();
        info.setActionType(actionType);
        info.setSecondaryAction(secondaryAction);
        info.setActionClass(actionClass);

        PushNotificationUtil.displayMessage(context, message);

        info.setImagePath(imagePath);
        info.setMessage(message);
        info.setTitle(title);
        info.setUrl(url);
        info.setJson(json);
        info.setFirstLetter(firstLetter);

        // Payment-offer data is stored before the notification is built; both comparisons ignore
        // case, so "OPENAPP" also matches.
        if(actionType != null && actionType.equalsIgnoreCase("openApp") && secondaryAction!=null && secondaryAction.equalsIgnoreCase("PaymentOffer") && json != null){
            parsePaymentJSON(json,context);

        }
        // For showN, the notification is posted only from the news task's success callback, never
        // directly here.
        if (actionType != null && actionType.equalsIgnoreCase("showN")) {
            if (json != null && json.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    if (jsonObject.has("groupId")) {
                        String groupId = jsonObject.getString("groupId");
                        // The groupId string goes through Integer.parseInt, so it must hold a
                        // decimal integer such as "12".
                        LoginLibUtils.setGroupId(Integer.parseInt(groupId), context);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            GetNewsData.GetNewsDataPushNotificationListener dataPushNotificationListener = new GetNewsData.GetNewsDataPushNotificationListener() {

                @Override
                public void onSuccess(PushNotificationInfo notificationInfo, Context context) {
                    SendPushNotificationUtil sendPushNotificationUtil = new SendPushNotificationUtil();
                    sendPushNotificationUtil.generateNotification(context, notificationInfo, true);
                }
            };
            // The group id is read back through LoginLibUtils after any update above and passed to
            // the task as a string.
            GetNewsData newsTask = new GetNewsData("" + LoginLibUtils.getGroupId(context), context,
                    dataPushNotificationListener, info);
            // From API level 11, the task runs on the thread pool executor so it does not wait
            // behind other serial AsyncTasks; older levels use plain execute.
            if (Build.VERSION.SDK_INT >= 11)
                newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                newsTask.execute();
        } else {
            SendPushNotificationUtil sendPushNotificationUtil = new SendPushNotificationUtil();
            sendPushNotificationUtil.generateNotification(context, info, true);
        }
    }

    /**
     * Reads the optional groupId, productId, promoKey and expiry fields, defaulting to empty
     * strings and productId "0". expiry is read as a long and turned into its decimal string, for
     * example 12345 becomes "12345".
     */
    private static void parsePaymentJSON(String pushNotificationJson,Context context) {
        try {
            JSONObject jsonObject = new JSONObject(pushNotificationJson);
            String groupId = "";
            String promoKey = "";
            String expiry = "";
            String productId = "0";
            if (jsonObject.has("groupId")) {
                groupId = jsonObject.getString("groupId");
            }
            if (jsonObject.has("productId")) {
                productId = jsonObject.getString("productId");
            }
            if (jsonObject.has("promoKey")) {
                promoKey = jsonObject.getString("promoKey");
            }
            if (jsonObject.has("expiry")) {
                expiry = jsonObject.getLong("expiry")+"";
            }

            // A promo key is saved only when promoKey and expiry are both non-empty and promoKey
            // is not the literal text "null".
            if(promoKey!=null && promoKey.length()>0 &&
                    expiry!=null && expiry.length()>0 && !promoKey.equalsIgnoreCase("null")){
                PromoKeyTO promoKeyTO = new PromoKeyTO();
                promoKeyTO.promoKey = promoKey;
                promoKeyTO.expiry = expiry;
                promoKeyTO.groupId = groupId;
                promoKeyTO.productId = productId;
                PaymentDialog.setPromoKey(context,promoKeyTO);
            }
            // Runs whether or not a promo key was saved, with an empty groupId when the JSON has
            // none.
            LoginLibUtils.clearAllProductsForGroup(groupId,context);


        } catch (JSONException e) {
            // Any JSON failure, including a non-numeric expiry, skips the remaining steps, so the
            // products are not cleared.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when Class.forName loads the fully qualified name; loading also runs the
     * class's static initializer, and errors other than ClassNotFoundException propagate.
     */
    public static boolean isClass(String className) {
        boolean exist = true;

        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            exist = false;
        }
        return exist;

    }
}
