/*
 * Reacts to touches on entry WebViews forwarded by ContentPagerAdapter: a touch-down hides the
 * search keyboard by clearing the search view's focus, and on pre-Lollipop devices a single tap
 * with the keyboard hidden starts the host's fade animation. Both only act while the host's
 * bottomBox exists.
 */
package wellefen.pack.lang.de_DE.backend;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.SearchView;

/**
 * Detect gestures on the content pages
 */
class FabGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final ContentPagerAdapter owner;

    FabGestureListener(ContentPagerAdapter contentPagerAdapter)
    {
        super();
        this.owner = contentPagerAdapter;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        this.owner.host.prefs.getString("mainfab_action","null").equals("null");
        if(this.owner.host.bottomBox !=null) // dismiss search box
        {
            if (this.owner.host.keyboardVisible)
            {
                SearchView searchView = this.owner.host.searchView;
                if (searchView != null)
                {
                    searchView.clearFocus();
                    // keyboardVisible is reset only when a search view exists whose focus could be
                    // cleared.
                    this.owner.host.keyboardVisible = false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        return true; // consume handling of recurring onSingleTapUp
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        this.owner.host.prefs.getString("mainfab_action", "null").equals("null");
        if (this.owner.host.bottomBox != null)
        {
            if (!this.owner.host.keyboardVisible)
            {
                // On Lollipop and later a single tap changes nothing here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) // pre lollipop
                {
                    ValueAnimator fadeAnimator = this.owner.host.fadeAnimator;
                    if (fadeAnimator != null)
                        fadeAnimator.start();
                }
            }
        }
        return true;
    }
}
