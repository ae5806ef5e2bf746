/*
 * Rebuilds a PositionIndex by passing the parcel to its Parcel constructor; newArray returns a
 * null-filled array of the requested size.
 */
package dictionary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PositionIndex from a parcel.
 */
final class PositionIndexCreator implements Parcelable.Creator<PositionIndex> {
    @Override
    public PositionIndex createFromParcel(Parcel source) {
        return new PositionIndex(source);
    }

    @Override
    public PositionIndex[] newArray(int size) {
        return new PositionIndex[size];
    }
}
