/*
 * A raw, non-generic Parcelable.Creator that rebuilds MGSupportLocalization objects from a Parcel
 * and allocates arrays of that type.
 */
package games.my.support.internal;

import android.os.Parcel;
import android.os.Parcelable;

import games.my.support.MGSupportLocalization;

public final class MGSupportLocalizationCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return new MGSupportLocalization(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new MGSupportLocalization[size];
    }
}
