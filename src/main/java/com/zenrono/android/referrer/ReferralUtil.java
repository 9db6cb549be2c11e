/*
 * Keeps referral state for the app: it creates and shares a referral link through the Branch SDK,
 * records who referred this install, and reports entries to the server. Three private preference
 * files hold the state. "referalLink" caches one link per user name, "referrer" holds the sender
 * whose link opened the app, and "referee" holds this install's own entry; each entry has an
 * isUpdatedOnServer flag. initBranchSession saves link data as the referrer and then calls both
 * send methods. SendReferrerTask posts an entry and sets its flag on a "1" or "-1" reply, so
 * unsent entries are retried on later calls.
 */
package com.zenrono.android.referrer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralUtil {

    /**
     * Shares the cached link for the logged-in user when one exists. Otherwise it builds link
     * data, starts a Branch session and shares only after the link is created, caching it so later
     * calls skip the network.
     */
    public static void generateReferalLink(final Context context) {
        String referalLink = getReferalLink(context);
        if (referalLink != null && referalLink.length() > 0) {
            Log.e("SDK-called", "Link Found");
            LoginLibUtils.shareViaGmailFBWA(context, "StudyBox App",
                    "Learn from 100+ courses on StudyBox app. Download and get Rs.50/- in your wallet. " + referalLink, "Refer & Win");
        } else {
            // Link creation runs asynchronously, so this toast is the only feedback until
            // onLinkCreate runs.
            LoginLibUtils.showToastInCenter(context, "Creating your referral link");
            // These keys are the ones initBranchSession reads on the receiving install, and the
            // presence of "isReferrer" is what makes it store the sender as a referrer. A
            // JSONException here is only printed, so the link may carry fewer fields.
            final JSONObject dataToInclude = new JSONObject();
            try {

                UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
                dataToInclude.put("userName", userLoginData.getUserName());
                dataToInclude.put("userId", userLoginData.getUserId());
                String generateDeviceId = UserEmailFetcher.generateDeviceId(context);
                dataToInclude.put("deviceId", generateDeviceId);

                dataToInclude.put("isReferrer", "1");


            } catch (JSONException e) {
                e.printStackTrace();
            }

            final ArrayList<String> tags = new ArrayList<String>();
            tags.add("GS");
            Branch branch = Branch.getInstance(context.getApplicationContext());
            // The context must be an Activity, because it is cast to read the launching intent's
            // URI, which is then passed to initSession.
            Uri data = ((Activity) context).getIntent().getData();
            Log.e("SDK-called", "hurray");
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject jsonObject, BranchError error) {
                    Log.e("SDK-initialized", "hurray" + jsonObject);
                    // The link is requested only inside onInitFinished, after the session has
                    // started.
                    branch.getReferralUrl(tags, "facebook", dataToInclude, new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            // A null url caches and shares nothing, so the next call tries again.
                            if (url != null) {
                                putReferalLink(context, url);
                                LoginLibUtils.shareViaGmailFBWA(context, "StudyBox App",
                                        "Learn from 100+ courses on StudyBox app. Download and get Rs.50/- in your wallet. " + url, "Refer & Win");
                            }

                        }
                    });
                }
            }, data);
        }
    }

    /**
     * Builds the referee entry from the "referee" file. Missing keys come back as "" and false, so
     * an empty store still yields an object. That object is marked as not a referrer, so
     * SendReferrerTask sends it as "refferee".
     */
    public static ReferrerTO getRefereeDetails(Context CONTEXT) {
        SharedPreferences preferences = CONTEXT.getApplicationContext().getSharedPreferences("referee",
                Context.MODE_PRIVATE);
        ReferrerTO referrerTO = new ReferrerTO();
        referrerTO.setUserName(preferences.getString("userName", ""));
        referrerTO.setUserId(preferences.getString("userId", ""));
        referrerTO.setDeviceId(preferences.getString("deviceId", ""));
        referrerTO.setUpdatedOnServer(preferences.getBoolean("isUpdatedOnServer", false));
        referrerTO.setReferrer(false);
        return referrerTO;
    }

    public static void putRefereeDetails(Context CONTEXT, ReferrerTO referrerTO) {
        ReferrerTO referrerDetails = getReferrerDetails(CONTEXT);
        // Referee details are written only after a referrer has been stored. Each write resets
        // isUpdatedOnServer to false, so the entry is sent again.
        if (referrerDetails == null || referrerDetails.getUserName().length() == 0) {
            return;
        }
        SharedPreferences shared = CONTEXT.getApplicationContext().getSharedPreferences("referee",
                Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString("userName", referrerTO.getUserName());
        editor.putString("userId", referrerTO.getUserId());
        editor.putString("deviceId", referrerTO.getDeviceId());
        editor.putBoolean("isUpdatedOnServer", false);
        editor.commit();
    }

    /**
     * Only flips the sent flag, and only when a referee with a non-empty user name is stored.
     */
    public static void updateRefereeDetails(Context CONTEXT, boolean isUpdatedOnServer) {
        ReferrerTO referrerDetails = getRefereeDetails(CONTEXT);
        if (referrerDetails == null || referrerDetails.getUserName().length() == 0) {
            return;
        }
        SharedPreferences shared = CONTEXT.getApplicationContext().getSharedPreferences("referee",
                Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putBoolean("isUpdatedOnServer", isUpdatedOnServer);
        editor.commit();
    }

    /**
     * Same shape as getRefereeDetails, but it reads the "referrer" file and marks the object as a
     * referrer.
     */
    public static ReferrerTO getReferrerDetails(Context CONTEXT) {
        SharedPreferences preferences = CONTEXT.getApplicationContext().getSharedPreferences("referrer",
                Context.MODE_PRIVATE);
        ReferrerTO referrerTO = new ReferrerTO();
        referrerTO.setUserName(preferences.getString("userName", ""));
        referrerTO.setUserId(preferences.getString("userId", ""));
        referrerTO.setDeviceId(preferences.getString("deviceId", ""));
        referrerTO.setUpdatedOnServer(preferences.getBoolean("isUpdatedOnServer", false));
        referrerTO.setReferrer(true);
        return referrerTO;
    }

    public static void putReferrerDetails(Context CONTEXT, ReferrerTO referrerTO) {
        ReferrerTO referrerDetails = getReferrerDetails(CONTEXT);
        // Writes only when no referrer user name is stored, so the first referrer recorded on this
        // install is kept and later ones are ignored.
        if (referrerDetails == null || referrerDetails.getUserName().length() <= 0) {
            SharedPreferences shared = CONTEXT.getApplicationContext().getSharedPreferences("referrer",
                    Context.MODE_PRIVATE);
            Editor editor = shared.edit();
            editor.putString("userName", referrerTO.getUserName());
            editor.putString("userId", referrerTO.getUserId());
            editor.putString("deviceId", referrerTO.getDeviceId());
            editor.putBoolean("isUpdatedOnServer", false);
            editor.commit();
        }
    }

    /**
     * Sets the sent flag for the stored referrer and does nothing when the stored user name is
     * empty.
     */
    public static void updateReferrerDetails(Context CONTEXT, boolean isUpdatedOnServer) {
        ReferrerTO referrerDetails = getReferrerDetails(CONTEXT);
        if (referrerDetails == null || referrerDetails.getUserName().length() == 0) {
            return;
        }
        SharedPreferences shared = CONTEXT.getApplicationContext().getSharedPreferences("referrer",
                Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putBoolean("isUpdatedOnServer", isUpdatedOnServer);
        editor.commit();
    }

    /**
     * Returns "" when nobody is logged in or the user name is null. Otherwise it returns the link
     * cached under "referalLink_" plus the user name, so each account on the device keeps its own
     * link.
     */
    public static String getReferalLink(Context context) {
        UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
        String link = "";
        if (userLoginData != null && userLoginData.getUserName() != null) {
            SharedPreferences shared = context.getApplicationContext().getSharedPreferences("referalLink",
                    Context.MODE_PRIVATE);
            link = shared.getString("referalLink_" + userLoginData.getUserName(), "");
        }

        return link;
    }

    public static void putReferalLink(Context context, String referalLink) {
        Context CONTEXT = context.getApplicationContext();
        UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
        // With no logged-in user name, the link is dropped without being stored.
        if (userLoginData != null && userLoginData.getUserName() != null) {
            SharedPreferences shared = CONTEXT.getSharedPreferences("referalLink", Context.MODE_PRIVATE);
            Editor editor = shared.edit();
            editor.putString("referalLink_" + userLoginData.getUserName(), referalLink);
            editor.commit();
        }
    }

    /***
     *
     * Sends the stored referrer details to the server unless they belong to this device
     */
    public void sendReferrerDataToServer(Context context) {
        ReferrerTO referrerTO = getReferrerDetails(context);
        String currentDeviceId = UserEmailFetcher.generateDeviceId(context);
        // Matching this device's id catches users opening their own link; the entry is then marked
        // sent so it is never posted.
        if (currentDeviceId.equalsIgnoreCase(referrerTO.getDeviceId())) {
            // The link was opened on the referrer's own device, so nothing is sent
            updateReferrerDetails(context, true);

        } else if (!referrerTO.isUpdatedOnServer() && LoginLibUtils.isConnected(context)) {
            // Posted only while the flag is still false and a connection exists; otherwise it
            // waits for a later call.
            SendReferrerTask referrerTask = new SendReferrerTask(referrerTO, context);
            // From Honeycomb on, execute runs tasks one at a time, so the thread pool lets this
            // post run alongside other tasks.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                referrerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                referrerTask.execute();
            }
        }
    }

    /***
     *
     * Sends the stored referee details to the server when a referrer is known
     */
    public void sendRefereeDataToServer(Context context) {
        // The referee entry is reported only when a stored referrer name shows this install came
        // through someone's link.
        ReferrerTO referrerDetails = getReferrerDetails(context);
        if (referrerDetails != null && referrerDetails.getUserName().length() > 0) {
            // a referrer is stored for this install
            ReferrerTO referrerTO = getRefereeDetails(context);
            // send to the server this information if there is a connectivity
            if (!referrerTO.isUpdatedOnServer() && LoginLibUtils.isConnected(context)) {
                SendReferrerTask referrerTask = new SendReferrerTask(referrerTO, context);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    referrerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    referrerTask.execute();
                }
            }
        }

    }

    /**
     * An inner class, so it can call the update methods after posting. All of its work, including
     * the preference writes, runs on the background thread.
     */
    private class SendReferrerTask extends AsyncTask<Void, Void, Void> {

        ReferrerTO referrerTO;
        private Context context;

        public SendReferrerTask(ReferrerTO referrerTO, Context context) {
            this.referrerTO = referrerTO;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userName", referrerTO.getUserName()));
            nameValuePair.add(new BasicNameValuePair("userId", referrerTO.getUserId()));
            nameValuePair.add(new BasicNameValuePair("deviceId", referrerTO.getDeviceId()));

            // The hash is the md5 of the device id followed by the user name; for example, device
            // "d1" and user "u1" give md5("d1u1").
            String hashString = referrerTO.getDeviceId() + referrerTO.getUserName();
            String md5 = LoginLibUtils.md5(hashString);

            nameValuePair.add(new BasicNameValuePair("hash", md5));
            nameValuePair.add(new BasicNameValuePair("deviceId", referrerTO.getDeviceId()));
            String type;
            // The type value is chosen from isReferrer, and only referee posts add a referrerId.
            if (referrerTO.isReferrer()) {
                type = "refferer";
            } else {
                type = "refferee";
                nameValuePair.add(new BasicNameValuePair("referrerId", referrerTO.getReferrerId()));
            }
            nameValuePair.add(new BasicNameValuePair("type", type));
            String dataFromWeb = new LoginLibUtils().getDataFromWeb(context,
                    "http://studybox.example/mobile/user/addMoneyToWallet", nameValuePair, 0, false, 0);
            // Any other reply leaves the flag false, so the next send call posts the entry again.
            if ("1".equalsIgnoreCase(dataFromWeb) || "-1".equalsIgnoreCase(dataFromWeb)) {
                // Either response marks the entry as sent
                if (referrerTO.isReferrer()) {
                    updateReferrerDetails(context, true);
                } else {
                    updateRefereeDetails(context, true);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Takes an Activity, whose intent URI is passed to Branch. When the session data carries
     * "isReferrer", the sender's details are saved as the referrer before both send methods run.
     */
    public static void initBranchSession(final Context comingFromContext) {
        Uri data = ((Activity) comingFromContext).getIntent().getData();
        Branch branch = Branch.getInstance(comingFromContext.getApplicationContext());
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject jsonObject, BranchError error) {
                Context CONTEXT = comingFromContext;

                try {
                    // Only the key's presence matters, not its value, and fields missing from the
                    // data stay unset on the object.
                    if (jsonObject.has("isReferrer")) {
                        ReferrerTO referrerTO = new ReferrerTO();

                        if (jsonObject.has("userName")) {

                            String userName = jsonObject.getString("userName");
                            referrerTO.setUserName(userName);
                        }

                        if (jsonObject.has("userId")) {

                            String userId = jsonObject.getString("userId");
                            referrerTO.setUserId(userId);


                            // The sender's user id also serves as the referrer id.
                            String referrerId = jsonObject.getString("userId");
                            referrerTO.setReferrerId(referrerId);

                        }

                        if (jsonObject.has("deviceId")) {
                            String deviceId = jsonObject.getString("deviceId");
                            referrerTO.setDeviceId(deviceId);
                        }

                        // Stored only if no referrer is saved yet, as putReferrerDetails decides.
                        putReferrerDetails(CONTEXT, referrerTO);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // Both sends run on every session start, even when no referral data arrived, and
                // each one checks its own flag and connectivity.
                new ReferralUtil().sendReferrerDataToServer(CONTEXT);
                new ReferralUtil().sendRefereeDataToServer(CONTEXT);

            }
        }, data);
    }

}
