/*
 * Moves a view placed in a CoordinatorLayout in step with any AppBarLayout it depends on.
 */
package tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class BottomBoxBehavior extends CoordinatorLayout.Behavior<View> {
	public BottomBoxBehavior() {
		super();
	}
	
	@Override
	public boolean layoutDependsOn(CoordinatorLayout coordinatorlayout, View box, View dependency) {
		super.layoutDependsOn(coordinatorlayout, box, dependency);
		return (dependency instanceof AppBarLayout);
	}
	
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout coordinatorlayout, View box, View dependency) {
		super.onDependentViewChanged(coordinatorlayout, box, dependency);
		// Dividing Y by the height and multiplying back cancels out, so the box is translated by
		// minus the app bar's Y: an app bar scrolled up to Y = -60 pushes the box down 60 px.
		float y = dependency.getY() / dependency.getHeight();
		box.setTranslationY(-dependency.getHeight() * y);
		return true;
	}
	
	@SuppressWarnings("unused")
	public BottomBoxBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
