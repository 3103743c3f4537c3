package games.my.support;

import android.os.Parcel;
import android.os.Parcelable;

import games.my.support.internal.MGSupportLocalizationCreator;

/**
 * Localization handed to the widget with its config; carries no values of its own yet.
 */
public final class MGSupportLocalization implements Parcelable {

    public static final Parcelable.Creator CREATOR = new MGSupportLocalizationCreator();

    public MGSupportLocalization() {
    }

    public MGSupportLocalization(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
