package games.my.support.internal

import android.os.Parcel
import android.os.Parcelable
import games.my.support.MGSupportWidgetConfig

class WidgetConfigCreator : Parcelable.Creator<MGSupportWidgetConfig> {
    override fun createFromParcel(parcel: Parcel) = MGSupportWidgetConfig(parcel)

    override fun newArray(size: Int) = arrayOfNulls<MGSupportWidgetConfig>(size)
}
