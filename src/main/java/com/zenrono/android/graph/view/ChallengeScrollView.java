/*
 * ScrollView that passes every scroll position change to an optional listener after its own
 * handling has run. The three constructors cover creation from code and from layouts.
 */
package com.zenrono.android.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ChallengeScrollView extends ScrollView {
	
	
	
	public interface ChallengeScrollViewListener {

        void onScrollChanged(int scrollX, int scrollY, int oldscrollX, int oldscrollY);

    }
	
	private ChallengeScrollViewListener challengeScrollViewListener;

	public ChallengeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChallengeScrollView(Context context) {
		super(context);
	}

	public ChallengeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set, scrolling behaves like a plain ScrollView.
		if(challengeScrollViewListener!=null){
			challengeScrollViewListener.onScrollChanged(x, y, oldx, oldy);
		}
	}

	public ChallengeScrollViewListener getChallengeScrollViewListener() {
		return challengeScrollViewListener;
	}

	public void setChallengeScrollViewListener(
			ChallengeScrollViewListener challengeScrollViewListener) {
		this.challengeScrollViewListener = challengeScrollViewListener;
	}

	
	
}
