/*
 * Groups the CRM package's constants: a storage key, two check intervals, a session-token lifetime
 * and a log tag.
 */
package games.my.mrgs.authentication.crm.internal

internal object CrmDefines {
    const val KEY_WATCHES = "games.my.mrgs.auth.crm.subscription_watches"
    const val CHECK_INTERVAL = 5
    const val CHECK_MAX_INTERVAL = 3600
    const val SESSION_TOKEN_LIFETIME = 86400
    const val TAG = "MRGSCRM"
}
