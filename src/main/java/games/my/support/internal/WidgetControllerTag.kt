/*
 * Holds WidgetController's simple class name, for use as a log tag.
 */
package games.my.support.internal

object WidgetControllerTag {
	val tag = WidgetController::class.java.simpleName
}
