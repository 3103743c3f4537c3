/*
 * A value type that names a support widget page by its path. Fixed pages are shared constants. The
 * factory methods build article, category, ticket or custom paths after passing the argument and
 * an error message to RequireUtils.requireNotEmptyLazy. Parceling writes only the path, and the
 * private parcel constructor reads it back, with requireNotNull failing if the string is null. The
 * primary constructor is internal, so outside callers get instances only from the constants, the
 * factories or CREATOR.
 */
package games.my.support

import android.os.Parcel
import android.os.Parcelable
import games.my.support.internal.RequireUtils

/**
 * There is no equals override, so two pages with the same path compare unequal unless they are the
 * same object.
 */
class MGSupportWidgetPage internal constructor(val path: String) : Parcelable {

    private constructor(parcel: Parcel) : this(requireNotNull(parcel.readString()))

    override fun toString(): String {
        return "MGSupportWidgetPage{" +
                "path='" + path + '\''.toString() +
                '}'.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MGSupportWidgetPage> = object : Parcelable.Creator<MGSupportWidgetPage> {
            override fun createFromParcel(parcel: Parcel): MGSupportWidgetPage {
                return MGSupportWidgetPage(parcel)
            }

            override fun newArray(size: Int): Array<MGSupportWidgetPage?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val HOME: MGSupportWidgetPage = MGSupportWidgetPage("/")

        @JvmField
        val NOTIFICATIONS: MGSupportWidgetPage = MGSupportWidgetPage("/notifications/")

        @JvmField
        val FEEDBACK: MGSupportWidgetPage = MGSupportWidgetPage("/feedback/")

        @JvmField
        val SEARCH: MGSupportWidgetPage = MGSupportWidgetPage("/search/")

        @JvmField
        val TICKETS_LIST: MGSupportWidgetPage = MGSupportWidgetPage("/ticket/list/")

        @JvmStatic
        fun makeArticlePath(articleId: String): MGSupportWidgetPage {
            RequireUtils.requireNotEmptyLazy(articleId) { "articleId must not be empty" }
            return MGSupportWidgetPage("/article/$articleId")
        }

        @JvmStatic
        fun makeCategoryPath(categoryId: String): MGSupportWidgetPage {
            RequireUtils.requireNotEmptyLazy(categoryId) { "categoryId must not be empty" }
            return MGSupportWidgetPage("/category/$categoryId")
        }

        @JvmStatic
        fun makeTicketPath(ticketId: String): MGSupportWidgetPage {
            RequireUtils.requireNotEmptyLazy(ticketId) { "ticketId must not be empty" }
            return MGSupportWidgetPage("/ticket/view/$ticketId")
        }

        @JvmStatic
        fun makeCustomPath(pagePath: String): MGSupportWidgetPage {
            RequireUtils.requireNotEmptyLazy(pagePath) { "pagePath must not be empty" }
            return MGSupportWidgetPage(pagePath)
        }
    }
}
