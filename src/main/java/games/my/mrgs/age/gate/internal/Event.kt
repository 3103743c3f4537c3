/*
 * Models one age-gate event as an id, an eventId and eventNumber pair, and optional error code,
 * text and domain. The nested subclasses fix eventId 21 and set a distinct eventNumber for each
 * outcome, with 300 for Error. toJson and the JSONObject constructor convert events to and from
 * JSON. Equality and hashing cover every field, including the random id, so two separately created
 * Requested instances are never equal.
 */
package games.my.mrgs.age.gate.internal

import java.util.UUID

import org.json.JSONObject

open class Event(
	val id: String = UUID.randomUUID().toString(), val eventId: Int, val eventNumber: Int,
	val errorCode: Int? = null, val errorText: String? = null, val errorDomain: String? = null
) {
	class Requested : Event(eventId = 21, eventNumber = 0)
	class Verified : Event(eventId = 21, eventNumber = 100)
	class Supervised : Event(eventId = 21, eventNumber = 101)
	class SupervisedApprovalPending : Event(eventId = 21, eventNumber = 102)
	class SupervisedApprovalDenied : Event(eventId = 21, eventNumber = 103)
	class Unknown : Event(eventId = 21, eventNumber = 104)
	class NotApplicable : Event(eventId = 21, eventNumber = 105)
	class Error(
		domain: String,
		errorCode: Int,
		errorText: String,
	) : Event(eventId = 21, eventNumber = 300, errorCode = errorCode, errorText = errorText, errorDomain = domain)

	/**
	 * id, eventId and eventNumber must be present or the getters throw; error fields become null
	 * when their key is absent.
	 */
	constructor(json: JSONObject) : this(
		json.getString("id"),
		json.getInt("eventId"),
		json.getInt("eventNumber"),
		if (json.has("errorCode")) json.optInt("errorCode") else null,
		if (json.has("errorText")) json.optString("errorText") else null,
		if (json.has("errorDomain")) json.optString("errorDomain") else null
	)

	fun toJson(): JSONObject {
		val json = JSONObject()
		json.put("id", id)
		json.put("eventId", eventId)
		json.put("eventNumber", eventNumber)
		/**
		 * putOpt skips null values, so absent error fields leave no key, which matches the has()
		 * checks above.
		 */
		json.putOpt("errorCode", errorCode)
		json.putOpt("errorText", errorText)
		json.putOpt("errorDomain", errorDomain)
		return json
	}

	override fun equals(other: Any?): Boolean {
		if (this === other)
			return true
		// Runtime classes must match, so a nested subclass instance and a plain Event with
		// identical fields compare unequal.
		if (javaClass != other?.javaClass)
			return false

		other as Event

		if (eventId != other.eventId)
			return false
		if (eventNumber != other.eventNumber)
			return false
		if (errorCode != other.errorCode)
			return false
		if (id != other.id)
			return false
		if (errorDomain != other.errorDomain)
			return false
		if (errorText != other.errorText)
			return false

		return true
	}

	override fun hashCode(): Int {
		var result = eventId
		result = 31 * result + eventNumber
		result = 31 * result + (errorCode ?: 0)
		result = 31 * result + id.hashCode()
		result = 31 * result + (errorDomain?.hashCode() ?: 0)
		result = 31 * result + (errorText?.hashCode() ?: 0)
		return result
	}
}
