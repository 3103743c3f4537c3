/*
 * Exception signalling an invalid notification time, carrying only a message.
 */
package games.my.mrgs.notifications.internal.exceptions

class NotificationInvalidTimeException(message: String) : Exception(message)
