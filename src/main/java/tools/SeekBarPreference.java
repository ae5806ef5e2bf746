/*
 * A dialog preference holding an integer value with a range, step, units and percentage flag read
 * from the SeekBarDialogPreference attributes. The value is persisted on every setValue, while
 * min, max and progress travel through instance state so they survive recreation. The getters
 * expose this configuration to the code that displays the seek bar.
 */
package tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import wellefen.pack.lang.de_DE.R;

public class SeekBarPreference extends DialogPreference {
	private int value;
	private int min;
	private int max;
	private int progress;
	private String units;
	private int step = 1;
	/**
	 * Taken from the seekDefault attribute, 50 when absent, and used when nothing is persisted
	 * yet.
	 */
	private int defaultValue;
	private boolean percentage = false;
	
	@SuppressWarnings("unused")
	public SeekBarPreference(Context context) {
		this(context, null);
	}
	
	@Override protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SeekBarSavedState state = new SeekBarSavedState(superState);
		
		state.min = min;
		state.max = max;
		state.progress = progress;
		
		return state;
	}
	
	public int getDefaultValue() {
		return defaultValue;
	}
	
	public int getStep() {
		return step;
	}
	
	@SuppressWarnings("WeakerAccess")
	public int getMax() {
		return max;
	}
	
	@SuppressWarnings("WeakerAccess")
	public int getMin() {
		return min;
	}
	
	public String getUnits() {
		return units;
	}
	
	@SuppressWarnings("WeakerAccess")
	public int getValue() {
		return value;
	}
	
	public boolean isPercentage() {
		return percentage;
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}
	
	@Override
	protected void onSetInitialValue(Object defaultValue) {
		// The passed default is not used; a missing stored value falls back to the seekDefault
		// attribute instead.
		setValue(getPersistedInt(this.defaultValue));
	}
	
	public void setValue(int value) {
		this.value = value;
		persistInt(value);
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
			R.styleable.SeekBarDialogPreference, 0, 0
		);
		
		try {
			// min defaults to 0 and max to 100.
			min = a.getInteger(R.styleable.SeekBarDialogPreference_seekMin, 0);
			max = a.getInteger(R.styleable.SeekBarDialogPreference_seekMax, 100);
			defaultValue = a.getInteger(R.styleable.SeekBarDialogPreference_seekDefault, 50);
			units = a.getString(R.styleable.SeekBarDialogPreference_seekUnits);
			final String percentage = a.getString(R.styleable.SeekBarDialogPreference_seekPercentage);
			// Only the exact string "percentage" turns the flag on; any other value or none leaves
			// it false.
			if ("percentage".equals(percentage)) {
				this.percentage = true;
			}
			final String step = a.getString(R.styleable.SeekBarDialogPreference_seekStep);
			if (step != null) {
				// The step is read as a string and parsed, so a non-numeric value throws
				// NumberFormatException after the array is recycled.
				this.step = Integer.parseInt(step);
			}
		} finally {
			a.recycle();
		}
	}
	
	static class SeekBarSavedState extends Preference.BaseSavedState {
		int min;
		int max;
		int progress;
		
		public SeekBarSavedState(final Parcelable superState) {
			super(superState);
		}
		
		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			
			// Fields are written and read in the same order; both sides must change together.
			dest.writeInt(min);
			dest.writeInt(max);
			dest.writeInt(progress);
		}
		
		/**
		 * Parcelable requires this static CREATOR to rebuild the state from a parcel.
		 */
		public static final Parcelable.Creator<SeekBarSavedState> CREATOR =
			new Parcelable.Creator<SeekBarSavedState>() {
				@Override
				public SeekBarSavedState[] newArray(final int size) {
					return new SeekBarSavedState[size];
				}
				
				@Override
				public SeekBarSavedState createFromParcel(final Parcel source) {
					return new SeekBarSavedState(source);
				}
			};
		
		public SeekBarSavedState(final Parcel source) {
			super(source);
			
			min = source.readInt();
			max = source.readInt();
			progress = source.readInt();
		}
	}
	
	@Override protected void onRestoreInstanceState(final Parcelable state) {
		// Only this exact class is unpacked; anything else, including null, goes straight to the
		// superclass.
		if ((state == null) || (! state.getClass().equals(SeekBarSavedState.class))) {
			super.onRestoreInstanceState(state);
		} else {
			final SeekBarSavedState myState = (SeekBarSavedState) state;
			min = myState.min;
			max = myState.max;
			progress = myState.progress;
			// The wrapped superclass state is handed back so the base preference restores its own
			// part.
			super.onRestoreInstanceState(myState.getSuperState());
		}
	}
	
}
