/*
 * Adds a full-size overlay that holds a nugget icon and a hidden list of a topic's nuggets.
 * Tapping the icon rotates it 45 degrees, dims the background and slides the rows in. Tapping it
 * again, or releasing a touch anywhere on the overlay, rotates it back and hides the list.
 * Choosing a row opens a NuggetDialog with that nugget's title and description and no buttons.
 */
package com.zenrono.htmllibrary.gs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenrono.htmllibrary.gs.adapter.NuggetAdapter;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;

public class NuggetView extends LinearLayout {

	private DisplayMetrics metrics_; 
	private Context context;
	private GSTopic gsTopic;

	public NuggetView(Context context, GSTopic gsTopic) {
		super(context);
		this.context = context;
		this.gsTopic = gsTopic;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		metrics_ = context.getResources().getDisplayMetrics();
		createNuggetView();
	}

	private void createNuggetView() 
	{
		/*
		 * resources are looked up by name
		 */
		int idLout = getResources().getIdentifier("layout/gs_nugget_layout",
				null, context.getPackageName());
		int idIcon = getResources().getIdentifier("id/nuggetIcon", null,
				context.getPackageName());
		int idList = getResources().getIdentifier("id/nuggetListView", null,
				context.getPackageName());

		final View view = View.inflate(context, idLout, null);
		final View nuggetIcon =  view.findViewById(idIcon);
		
		final ListView listView = (ListView) view.findViewById(idList);
		listView.setVisibility(View.GONE);
		/*
		 * set adapter
		 */
		NuggetAdapter merinationNuggetAdapter = new NuggetAdapter(context,gsTopic);
		listView.setAdapter(merinationNuggetAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The clicked row's position indexes the topic's nugget list directly.
				NuggetDialog gsNuggetDialog=new NuggetDialog(context, ((GSNugget) gsTopic.getgsNugget().get(position)).getTitle(), 
						((GSNugget) gsTopic.getgsNugget().get(position)).getDescription(),false,false);
				gsNuggetDialog.show();

			}
		});

		// For a topic with no nuggets the icon is hidden, so the list cannot be opened from it.
		if (gsTopic.getgsNugget().size() > 0) 
		{
			nuggetIcon.setVisibility(View.VISIBLE);

		}
		else
		{
			nuggetIcon.setVisibility(View.GONE);
		}

		nuggetIcon.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(listView.getVisibility() == View.GONE)
				{
					// Pivot type 1 is relative to the icon itself, so 0.5f turns it about its
					// centre. fillAfter keeps the icon at 45 degrees once the 100 ms run ends.
					RotateAnimation rotate = new RotateAnimation(0, 45, 1,0.5f, 1, 0.5f);
					rotate.setDuration(100);
					rotate.setStartOffset(0);
					rotate.setFillAfter(true);
					rotate.setInterpolator(new DecelerateInterpolator());

					nuggetIcon.startAnimation(rotate);
					/*
					 * Display the list view
					 */
					listView.setVisibility(View.VISIBLE);

					// Black at alpha 100 of 255 dims what lies behind the overlay while the list
					// is open.
					view.setBackgroundColor(Color.argb(100, 0, 0, 0));

					// A fresh adapter is set on each open, so the rows are rebuilt and the layout
					// animation below runs on them.
					NuggetAdapter adapter = new NuggetAdapter(context,
							gsTopic);
					listView.setAdapter(adapter);

					AnimationSet set = new AnimationSet(true);
					// Each row starts one screen width to the right and slides into place over 400
					// ms. The 0.5 delay starts each row 200 ms after the previous one.
					Animation animation = new TranslateAnimation(
							metrics_.widthPixels, 0.0f, 0.0f, 0.0f);
					animation.setDuration(400);
					set.addAnimation(animation);
					set.setInterpolator(context,
							android.R.anim.overshoot_interpolator);

					LayoutAnimationController controller = new LayoutAnimationController(
							set, 0.5f);
					listView.setLayoutAnimation(controller);

				}

				else if(listView.getVisibility() == View.VISIBLE)
				{
					RotateAnimation rotate = new RotateAnimation(45, 0, 1,0.5f, 1, 0.5f);
					rotate.setDuration(100);
					rotate.setStartOffset(0);
					rotate.setInterpolator(new DecelerateInterpolator());
					rotate.setFillAfter(true);
					nuggetIcon.startAnimation(rotate);
					listView.setVisibility(View.GONE);
					view.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});

		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// While the list is hidden the touch is not consumed, so it reaches the views
				// behind the overlay.
				if(listView.getVisibility()==View.GONE)
					
				{
						
						return false;
				}

						// While the list is open, every touch on the overlay is consumed, and the
						// list closes when the finger is released.
						if(event.getAction()==MotionEvent.ACTION_UP) 

					{

						RotateAnimation	rotate = new RotateAnimation(45, 0, 1,0.5f, 1, 0.5f);
						rotate.setDuration(100);
						rotate.setFillAfter(true);
						nuggetIcon.startAnimation(rotate);

						listView.setVisibility(View.GONE);
						view.setBackgroundColor(Color.TRANSPARENT);
				   }
					return true;

				}
			});

		addView(view);

	}
}
