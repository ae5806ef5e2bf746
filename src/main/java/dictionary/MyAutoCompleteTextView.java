package dictionary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Only replaceText is widened to public; the three constructors just pass their arguments to
 * AutoCompleteTextView.
 */
public final class MyAutoCompleteTextView extends AutoCompleteTextView{
	public MyAutoCompleteTextView(Context context) {
		super(context);
	} 
	// widened to public so callers outside the view can replace the text
	@Override
	public void replaceText(CharSequence text){
		super.replaceText(text);
	}
	
	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
