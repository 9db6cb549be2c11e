/*
 * Adapts a list of push notifications into list rows, reusing row views through a ViewHolder kept
 * in each row's tag. Each bind formats the date, works out the notification type when it is unset,
 * picks an icon from that type and attaches a click handler. A derived type is written back into
 * the shared info object, so later binds skip that step. Tapping a row either starts the item's
 * action class by name or, for the HTML-book class, runs a handler loaded by reflection.
 */
package com.zenrono.android.pushnotification.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo.NOTIFICATION_TYPE;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationListAdapter extends BaseAdapter{

	/**
	 * The caller's list is kept by reference; getCount and getView read it directly.
	 */
	private ArrayList<PushNotificationInfo> arrayList;
	private Context context;
	
	public PushNotificationListAdapter(Context context,ArrayList<PushNotificationInfo> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the items.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below can capture this row's item.
		final PushNotificationInfo info= arrayList.get(position);
		
		ViewHolder holder = null;
		// New rows are inflated and their child views cached in a holder; recycled rows reuse the
		// holder from their tag.
		if(convertView==null){
			
				convertView = View.inflate(context,R.layout.user_notification_single_item,null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				
				holder.notificationIconView = (ImageView)convertView.findViewById(R.id.notificationIconView);
				holder.notificationTitleTxtView = (TextView)convertView.findViewById(R.id.notificationTitleTxtView);
				holder.notificationSubTitleTxtView = (TextView)convertView.findViewById(R.id.notificationSubTitleTxtView);
				holder.notificationDateView = (TextView)convertView.findViewById(R.id.notificationTimeTxtView);
				
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.notificationTitleTxtView.setText(info.getMessage());
		
		if (info.getDate() != null && info.getDate().length() > 0) {
			// The date string is epoch milliseconds; for example, "0" shows as 1-Jan-1970 in UTC,
			// with the month name taken from the default locale.
			long time = Long.parseLong(info.getDate());
			Date date = new Date(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM");
			String month = sdf.format(calendar.getTime());
			int year = calendar.get(Calendar.YEAR);
			
			holder.notificationDateView.setText(day+"-"+month+"-"+year);
		}
		
		// Derive the notification type from the action class and action type when it is not set.
		if(info.getNotificationType()==null || info.getNotificationType()==NOTIFICATION_TYPE.NOT_SET){
			// Checks run in order, ignoring case; the two action-class matches win over the
			// action-type checks, and both the class and the type must be non-null when they are
			// reached.
			if(info.getActionClass().equalsIgnoreCase("com.zenrono.android.starterkit.activity.StarterKitActivity")){
				info.setNotificationType(NOTIFICATION_TYPE.QUICK_TEST);
			}else if(info.getActionClass().equalsIgnoreCase("com.zenrono.android.discuss.WriterProfileActivity")){
				info.setNotificationType(NOTIFICATION_TYPE.ADD_PHOTO);
			}else if(info.getActionType().equalsIgnoreCase("questionPost")){
				info.setNotificationType(NOTIFICATION_TYPE.ANS_QUESTION);
			}else if(info.getActionType().equalsIgnoreCase("questionUpVote")){
				info.setNotificationType(NOTIFICATION_TYPE.QUESTION_UPVOTED);
			}else if(info.getActionType().equalsIgnoreCase("answerPost")){
				info.setNotificationType(NOTIFICATION_TYPE.NEW_ANS);
			}else if(info.getActionType().equalsIgnoreCase("answerUpVote")){
				info.setNotificationType(NOTIFICATION_TYPE.ANSWER_UPVOTED);
			}else if(info.getActionClass().equalsIgnoreCase("com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity")){
				String json = info.getJson();
				JSONObject jsonObject;
				try {
					// The JSON "type" field chooses among study, test and revise, so
					// {"type":"Revise"} gives REVISE_TOPIC; an unknown value, a missing key or
					// unparseable JSON all give STUDY_TOPIC.
					jsonObject = new JSONObject(json);
					String type = jsonObject.getString("type");
					if(type.equalsIgnoreCase("study")){
						info.setNotificationType(NOTIFICATION_TYPE.STUDY_TOPIC);
					}else if(type.equalsIgnoreCase("test")){
						info.setNotificationType(NOTIFICATION_TYPE.TEST_TOPIC);
					}else if(type.equalsIgnoreCase("revise")){
						info.setNotificationType(NOTIFICATION_TYPE.REVISE_TOPIC);
					}else{
						info.setNotificationType(NOTIFICATION_TYPE.STUDY_TOPIC);
					}
				} catch (JSONException e) {
					info.setNotificationType(NOTIFICATION_TYPE.STUDY_TOPIC);
					e.printStackTrace();
				}
				
			}
			else{
				info.setNotificationType(NOTIFICATION_TYPE.NONE);
			}
		}
		
		// Both upvote types share one drawable; NONE and unlisted types set no icon.
		switch (info.getNotificationType()) {
		case ADD_PHOTO:
			holder.notificationIconView.setImageResource(R.drawable.add_photo_notification_icon);
			
			break;
		case QUICK_TEST:
			holder.notificationIconView.setImageResource(R.drawable.quick_test_notification_icon);

			break;
		case ANS_QUESTION:
			holder.notificationIconView.setImageResource(R.drawable.answer_ques_notification_icon);

			break;
		case QUESTION_UPVOTED:
			holder.notificationIconView.setImageResource(R.drawable.upvote_notification_icon);

			break;
		case NEW_ANS:
			holder.notificationIconView.setImageResource(R.drawable.new_answer_notification_icon);

			break;
		case ANSWER_UPVOTED:
			holder.notificationIconView.setImageResource(R.drawable.upvote_notification_icon);

			break;
			
		case STUDY_TOPIC:
			holder.notificationIconView.setImageResource(R.drawable.study_topic_notification_icon);
			break;
		case REVISE_TOPIC:
			holder.notificationIconView.setImageResource(R.drawable.revise_icon_notification_icon);
			break;

		case TEST_TOPIC:
			holder.notificationIconView.setImageResource(R.drawable.take_test_notification_icon);
			break;
		case NONE:
			break;

		default:
			break;
		}
		
		holder.notificationTitleTxtView.setText(info.getTitle());
		holder.notificationSubTitleTxtView.setText(info.getMessage());
		
		// Each bind sets a new listener, so a recycled row acts on the item now bound to it.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewClicked(info);
			}
		});
		
		return convertView;
	}

	private void viewClicked(PushNotificationInfo info){
		String actionClass = info.getActionClass();
		
		try {
			// The class is resolved before either branch; an unknown name, or a null one, which
			// becomes the string "null", throws here and ends in the catch below.
			Intent intent = new Intent(context,Class.forName(""+actionClass));
			intent.putExtra("pushNotificationJson", info.getJson());
			
			if(info.getActionClass().equalsIgnoreCase("com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity")){
				// For this class the intent is not started; the handler gets the JSON and context
				// through its (String, Context) constructor, then its no-argument
				// handleNotification is invoked.
				LoginLibConstants.HOME_ACTIVITY = "testing";
				// The handler lives outside this library, so it is loaded by name.
				String className = "com.zenrono.reader.category.HandleOpenHTMLPushNotification";
				Class<?> c = Class.forName(className);
				Constructor<?> cons = c.getConstructor(String.class, Context.class);
				Object object = cons.newInstance(info.getJson(),context);
				Method apply = c.getMethod("handleNotification");
				apply.invoke(object, null);
			}else{
				context.startActivity(intent);
			}
			
		} catch (Exception e) {
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * Caches a row's four child views so that findViewById runs only when the row is inflated.
	 */
	private class ViewHolder{
		public ImageView notificationIconView;
		public TextView notificationTitleTxtView;
		public TextView notificationDateView;
		public TextView notificationSubTitleTxtView;
		
	}
}
