/*
 * Shows a popup with yes and no buttons. "No" only dismisses it. "Yes" dismisses it and then
 * registers a notification alarm for the current group. Registration calls a static setAlarm
 * method, found by reflection, with the context, the group id and a JSON string built from the
 * TransferDiscussTO list. It then records a flag in per-group SharedPreferences. The flag is keyed
 * by hour of day and day of year, so it stops a repeat registration only within the same hour of
 * the same day.
 */
package com.zenrono.android.discuss.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DiscussLimitExceedPopup extends GeneralPopup {

	private int popupWidth = 700;
	private int popupHeight = 800;
	List<TransferDiscussTO> list;


	/**
	 * The list is only read later, when "yes" is tapped, to build the headers JSON. 700x800 is
	 * passed to GeneralPopup as the popup size.
	 */
	public DiscussLimitExceedPopup(Context context, List<TransferDiscussTO> list) {
		super(context);

		this.list = list;
		// setting the width and height of the popup
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

	}

	private void setButtonView(View v) {
		View noBtn = v.findViewById(R.id.noBtn);
		View yesBtn = v.findViewById(R.id.yesBtn);

		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The popup is dismissed first. Registration then runs on the click thread using
				// the list captured at construction.
				registerForNotification(list);
			}
		});

	}

	private void registerForNotification(List<TransferDiscussTO> list) {
		boolean isUserRegisteredForNotification = isUserRegisteredForNotification(context,
				LoginLibUtils.getGroupId(context));
		if (!isUserRegisteredForNotification) {
			try {
				// The target class is looked up by name at runtime, so this module compiles
				// without it. If the class is absent, ClassNotFoundException is logged and no flag
				// is stored.
				Class<?> clas = Class
						.forName("com.zenrono.reader.pushnotifications.AskQuestionNotificationAlarm");

				// getMethod needs these exact parameter types, so the target's signature must be
				// (Context, Integer, String).
				Class[] parameterTypes = new Class[] { Context.class, Integer.class, String.class };
				Method method = clas.getMethod("setAlarm", parameterTypes);
				Object[] parameters = new Object[3];
				parameters[0] = context;
				parameters[1] = LoginLibUtils.getGroupId(context);
				// For items ("A", group 1) and ("B", group 2) this builds {"headers":[{"name":"A",
				// "groupId":"1"}  ,{"name":"B", "groupId":"2"}  ]}. An empty list gives
				// {"headers":[]}.
				String headers = "{\"headers\":[";
				for (int i = 0; i < list.size(); i++) {
					if (i > 0)
						headers += ",";
					headers += "{\"name\":\"" + list.get(i).getName() + "\", \"groupId\":\""
							+ list.get(i).getGroupId() + "\"}  ";
				}
				headers += "]}";
				parameters[2] = headers;
				// A null receiver means setAlarm is invoked as a static method.
				method.invoke(null, parameters);
				// The flag is written only after invoke returns normally. Any caught exception
				// leaves it unset, so the next "yes" tries again.
				putUserRegisteredForNotification(context, true, "" + LoginLibUtils.getGroupId(context));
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

	/**
	 * Reads the preferences file "discussStats_<groupId>". At 14:xx on day 45 the key is
	 * "registeredForNotification_14_45", so the result is true only within the hour when it was
	 * stored. The same hour and day a year later matches again.
	 */
	public static boolean isUserRegisteredForNotification(Context CONTEXT, int groupId) {
		CONTEXT = CONTEXT.getApplicationContext();
		SharedPreferences settings = CONTEXT.getSharedPreferences("discussStats" + "_" + groupId,
				Context.MODE_PRIVATE);
		GregorianCalendar cal = new GregorianCalendar();
		boolean isDone = settings.getBoolean("registeredForNotification" + "_" + cal.get(Calendar.HOUR_OF_DAY)
				+ "_" + cal.get(Calendar.DAY_OF_YEAR), false);
		return isDone;
	}

	/**
	 * groupId is a String here and an int in the reader, but both concatenate into the same file
	 * name. commit() writes synchronously before returning.
	 */
	public static void putUserRegisteredForNotification(Context CONTEXT, boolean isRegistered, String groupId) {
		CONTEXT = CONTEXT.getApplicationContext();
		SharedPreferences settings = CONTEXT.getSharedPreferences("discussStats" + "_" + groupId,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = settings.edit();
		GregorianCalendar cal = new GregorianCalendar();
		spe.putBoolean(
				"registeredForNotification" + "_" + cal.get(Calendar.HOUR_OF_DAY) + "_"
						+ cal.get(Calendar.DAY_OF_YEAR), isRegistered);
		spe.commit();
	}

	@Override
	protected ViewGroup createView() {
		View v = View.inflate(context, R.layout.discuss_limit_reached, null);
		setButtonView(v);
		return (ViewGroup) v;
	}

}
