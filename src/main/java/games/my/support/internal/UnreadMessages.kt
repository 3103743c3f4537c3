/*
 * Parses an unread-messages JSON object, reading the count from "unread" and setting hasUser only
 * when "has_user" equals 1. A missing key makes getInt throw JSONException.
 */
package games.my.support.internal

import org.json.JSONObject

internal class UnreadMessages(json: JSONObject) {
    val unread = json.getInt("unread")
    val hasUser = json.getInt("has_user") == 1
    override fun toString() = "UnreadMessages{unread=$unread, hasUser=$hasUser}"
}
