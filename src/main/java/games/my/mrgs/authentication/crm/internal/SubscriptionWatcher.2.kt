package games.my.mrgs.authentication.crm.internal

/**
 * JSON key names. Data written under an old key is no longer read if one of these values changes.
 */
private const val J_NETWORK = "network"
private const val J_USER_ID = "userId"
private const val J_CRM_NOTIFIED = "crmNotified"
private const val J_TIMESTAMP = "timestamp"
private const val J_EXPIRES_AT = "expiresAt"
