/*
 * Parcelable settings for the support widget: the page to open, an optional auth code, a
 * fullscreen flag and an optional localization. The parcel constructor reads the fields in the
 * same order that writeToParcel writes them (page, authCode, fullscreen byte, localization), so
 * both must change together. CREATOR is supplied by WidgetConfigCreator.
 */
package games.my.support

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import games.my.support.internal.WidgetConfigCreator

class MGSupportWidgetConfig : Parcelable {

    var page: MGSupportWidgetPage = MGSupportWidgetPage.HOME
    var authCode: String? = null

    var isFullscreen: Boolean = false
    var localization: MGSupportLocalization? = null

    constructor()

    internal constructor(parcel: Parcel) {
        // page is non-null, so !! throws if the parcel holds null in that slot.
        page = ParcelCompat.readParcelable(
            parcel,
            MGSupportWidgetPage::class.java.classLoader,
            MGSupportWidgetPage::class.java
        )!!
        authCode = parcel.readString()
        // The Boolean travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isFullscreen = parcel.readByte().toInt() != 0
        localization = ParcelCompat.readParcelable(
            parcel,
            MGSupportLocalization::class.java.classLoader,
            MGSupportLocalization::class.java
        )
    }

    override fun toString(): String {
        return "MGSupportWidgetConfig{" +
                "page=" + page +
                ", authCode='" + authCode + '\''.toString() +
                ", isFullscreen=" + isFullscreen +
                ", localization=" + localization +
                '}'.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(page, flags)
        dest.writeString(authCode)
        dest.writeByte((if (isFullscreen) 1 else 0).toByte())
        dest.writeParcelable(localization, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MGSupportWidgetConfig> = WidgetConfigCreator()
    }
}
