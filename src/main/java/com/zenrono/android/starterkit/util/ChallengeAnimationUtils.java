/*
 * Builds fade-in or grow-in animations for a View with the nineoldandroids animation library, and
 * can chain one to start after another finishes. setAnimation returns an unstarted set for the
 * chosen technique. animateViewOnEnd hooks a new set onto the end of an existing one, then makes
 * the view visible and starts it. Both use the same two private builders, so each animation runs
 * from 0 to 1 over the given milliseconds on an accelerating curve.
 */
package com.zenrono.android.starterkit.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ChallengeAnimationUtils {
	
	public enum ANIMATION_TECHNIQUES {
		ALPHA(1), SCALE(2);
		private int code;

		private ANIMATION_TECHNIQUES() {
		}

		private ANIMATION_TECHNIQUES(int code) {
			this.code = code;
		}

		/**
		 * Maps a stored code back to a technique; for example, 2 gives SCALE, and any unmatched
		 * code such as 5 falls back to ALPHA.
		 */
		public static ANIMATION_TECHNIQUES getValue(int code) {
			for (ANIMATION_TECHNIQUES techniques : ANIMATION_TECHNIQUES.values()) {
				if (techniques.getCode() == code) {
					return techniques;
				}
			}
			return ANIMATION_TECHNIQUES.ALPHA;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * Only SCALE selects the scale builder; ALPHA and null both get the alpha fade. The set is
	 * returned unstarted, so the caller must start it.
	 */
	public static AnimatorSet setAnimation(View view,int time,ANIMATION_TECHNIQUES technique){
		if(technique == ANIMATION_TECHNIQUES.SCALE){
			return setScaleAnimation(view, time);
		}else{
			return setAlphaAnimation(view, time);
		}
	}

	private static AnimatorSet setScaleAnimation(View view,int time) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
				new float[] { 0, 1 });
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
				new float[] { 0, 1 });

		AnimatorSet scaleDown = new AnimatorSet();
		scaleY.setDuration(time);
		scaleX.setDuration(time);
		scaleDown.setDuration(time);
		// Plays both axes together, so the view grows evenly from nothing to full size.
		scaleDown.play(scaleX).with(scaleY);
		scaleDown.setInterpolator(new AccelerateInterpolator());
		return scaleDown;
	}
	
	private static AnimatorSet setAlphaAnimation(View view, int time) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha",
				new float[] { 0, 1 });
		AnimatorSet scaleDown = new AnimatorSet();
		alpha.setDuration(time);
		scaleDown.setDuration(time);
		scaleDown.play(alpha);
		scaleDown.setInterpolator(new AccelerateInterpolator());
		return scaleDown;
	}
	
	
	public static AnimatorSet animateViewOnEnd(AnimatorSet animatorSet,final View view,int time,ANIMATION_TECHNIQUES technique){
		AnimatorSet tempAnimation;
		if(technique == ANIMATION_TECHNIQUES.SCALE){
			tempAnimation = setScaleAnimation(view, time);
		}else{
			tempAnimation = setAlphaAnimation(view, time);
		}
		// Copied into a final local so the anonymous listener below can capture it.
		final AnimatorSet tempSet = tempAnimation;
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Made visible first so the view can be seen while the chained set runs, even if
				// it was hidden before.
				view.setVisibility(View.VISIBLE);
				tempSet.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		// Returned so a caller can chain a further set onto this one with another call.
		return tempSet;
		
	}

}
