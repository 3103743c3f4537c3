/*
 * Stores events as JSON strings in a string set under one key in private SharedPreferences.
 * Merging writes read the stored events, add the new ones and write the union back. remove reads,
 * filters and rewrites without merging. The lock on this instance is reentrant, so these
 * read-modify-write steps can call read and write while holding it.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.content.SharedPreferences

import games.my.mrgs.MRGSLog

import org.json.JSONObject

class EventStorage {
	private fun getPrefs(context: Context): SharedPreferences {
		return context.getSharedPreferences("mrgs.age.gate", Context.MODE_PRIVATE)
	}

	fun write(context: Context, event: Event, merge: Boolean = true) {
		write(context, listOf(event), merge)
	}

	// With merge the events are added to the stored ones, otherwise they replace them.
	@Synchronized
	fun write(context: Context, events: List<Event>, merge: Boolean = true) {
		// A set drops any new event that equals a stored one.
		val finalList = if (merge) {
			with(read(context).toMutableSet()) {
				events.forEach { add(it) }
				this
			}
		} else events

		val prefs = getPrefs(context)
		val editor = prefs.edit()
		// apply commits asynchronously.
		editor.putStringSet(STORAGE_KEY, finalList.map { it.toJson().toString() }.toSet())
		editor.apply()
	}

	@Synchronized
	fun clear(context: Context) {
		val prefs = getPrefs(context)
		val editor = prefs.edit()
		editor.remove(STORAGE_KEY)
		editor.apply()
	}

	@Synchronized
	fun read(context: Context): List<Event> {
		val result = mutableListOf<Event>()
		// Entries that fail to parse are logged and skipped, so the result may hold fewer events
		// than are stored.
		getPrefs(context).getStringSet(STORAGE_KEY, emptySet())?.forEach {
			try {
				result.add(Event(JSONObject(it)))
			} catch (e: Exception) {
				MRGSLog.error("MRGSAgeGate couldn't read cached event: $it", e)
			}
		}
		return result
	}

	fun remove(context: Context, event: Event) {
		remove(context, listOf(event))
	}

	@Synchronized
	fun remove(context: Context, events: List<Event>) {
		// removeAll matches through Event.equals, so every field, including id, must match.
		val current = read(context).toMutableList()
		current.removeAll(events)
		write(context, current, false)
	}

	private companion object {
		const val STORAGE_KEY = "unsent_events"
	}
}
