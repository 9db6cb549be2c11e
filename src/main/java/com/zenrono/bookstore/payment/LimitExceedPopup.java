/*
 * Shows a fixed-size popup asking the user whether to pay for more, and schedules a reminder alarm
 * at most once per day per group. The constructor and the decline button both call
 * registerForNotification, which checks a per-group, per-day preference flag and, when it is
 * unset, calls the alarm class by reflection. The accept button opens a PaymentDialog for the
 * current group.
 */
package com.zenrono.bookstore.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.bookstore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

public class LimitExceedPopup extends GeneralPopup {

	private int popupWidth = 700;
	private int popupHeight = 800;

	public LimitExceedPopup(Context context) {
		super(context);
		registerForNotification();
		setPopupWidthAndHeight(popupWidth, popupHeight);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

	}

	private void setButtonView(final View view) {

		View noBtn = view.findViewById(R.id.noBtn);
		View yesBtn = view.findViewById(R.id.yesBtn);

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				registerForNotification();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				PaymentDialog paymentDialog = new PaymentDialog(context , LoginLibUtils.getGroupId(context)+"");
				paymentDialog.show();
			}
		});
	}

	private void registerForNotification() {

		// The check and the later write must build the same preference file name; the int here and
		// the string passed below match because the string is made with +"".
		if (!isUserRegisteredForNotification(context, LoginLibUtils.getGroupId(context))) {

			try {

				// The alarm class lives in the reader app, so it is reached by reflection
				Class<?> alarmClass;
				alarmClass = Class.forName("com.zenrono.reader.pushnotifications.StarterKitNotificationAlarm");

				Class[] parameterTypes = {Context.class,
				Integer.class};

				Method method = alarmClass.getMethod("setAlarm", parameterTypes);
				Object[] args = {context, LoginLibUtils.getGroupId(context)};
				// The receiver is null because setAlarm is looked up as a static method; the int
				// group id is boxed to Integer to match the parameter types.
				method.invoke(null, args);


				// Reached only after invoke returns, so any caught failure leaves the flag unset
				// and the next call tries again.
				putUserRegisteredForNotification(context, true, LoginLibUtils.getGroupId(context)+"");

			} catch (ClassNotFoundException e) {
				LoginLibUtils.printException(e);
			} catch (IllegalArgumentException e) {
				LoginLibUtils.printException(e);
			} catch (NoSuchMethodException e) {
				LoginLibUtils.printException(e);
			} catch (IllegalAccessException e) {
				LoginLibUtils.printException(e);
			} catch (InvocationTargetException e) {
				LoginLibUtils.printException(e);
			}

		}
	}

	public static boolean isUserRegisteredForNotification(Context context, int groupId) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("starterKitStats_" + groupId, Context.MODE_PRIVATE);
		// The key ends with the day of the year, so on day 45 it reads
		// registeredForNotification_45, and each new day starts from the default false.
		boolean isDone = prefs.getBoolean("registeredForNotification" + "_" + new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR), false);
		return isDone;
	}

	public static void putUserRegisteredForNotification(Context context, boolean isRegistered, String groupId) {
		Context CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("starterKitStats_" + groupId, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("registeredForNotification" + "_" + new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR), isRegistered);
		// commit writes synchronously, so the flag is saved before the method returns.
		edit.commit();
	}

	@Override
	protected ViewGroup createView() {
		View view = View.inflate(context, R.layout.starter_kit_pay_for_more, null);
		setButtonView(view);
		return (ViewGroup) view;
	}

}
