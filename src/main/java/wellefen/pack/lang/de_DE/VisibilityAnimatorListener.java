/*
 * Shows the activity's bottom box when an animation starts and hides it when the animation ends,
 * unless it was cancelled.
 */
package wellefen.pack.lang.de_DE;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class VisibilityAnimatorListener extends AnimatorListenerAdapter {
	/**
	 * Never reset, so after one cancel this listener leaves the box visible on every later end.
	 */
	boolean cancelled;
	final DictionaryBase activity;

	VisibilityAnimatorListener(DictionaryBase a) {
		activity = a;
	}

	@Override
	public void onAnimationCancel(Animator a) {
		cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(!cancelled)
			activity.bottomBox.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		activity.bottomBox.setVisibility(View.VISIBLE);
	}
}
