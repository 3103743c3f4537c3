/*
 * Turns org.json trees into plain Kotlin maps and lists, converting nested values recursively and
 * JSONObject.NULL to null. Also adds lookups that return null when a key is absent.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.Keep
import org.json.JSONArray
import org.json.JSONObject

@Keep
fun JSONObject.toMap(): Map<String, Any?> {
    val map = HashMap<String, Any?>(length())

    this.keys()
        .forEach { key ->
            map[key] = opt(key).getOrNull()
        }

    return map
}

@Keep
fun JSONArray.toList(): List<Any?> {
    val list = ArrayList<Any?>(length())

    repeat(length()) {
        list.add(opt(it).getOrNull())
    }

    return list
}

/**
 * Recurses through toMap and toList, so nested objects and arrays are converted at every depth.
 */
private fun Any?.getOrNull(): Any? {
    return when {
        this === JSONObject.NULL -> null
        this is JSONObject -> this.toMap()
        this is JSONArray -> this.toList()
        else -> this
    }
}

@Keep
fun JSONObject.optStringOrNull(name: String): String? {
    return if (this.has(name)) this.optString(name) else null
}

@Keep
fun JSONObject.optBooleanOrNull(name: String): Boolean? {
    // A present key whose value is neither a boolean nor a "true"/"false" string gives null, as an
    // absent key does.
    return if (this.has(name)) this.opt(name).toBoolean() else null
}

private fun Any?.toBoolean(): Boolean? {
    return when {
        this is Boolean -> this
        // The string match ignores case, so "TRUE" and "False" are accepted.
        this is String && this.equals("true", true) -> true
        this is String && this.equals("false", true) -> false
        else -> null
    }
}
