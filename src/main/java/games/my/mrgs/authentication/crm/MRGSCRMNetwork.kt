package games.my.mrgs.authentication.crm

/** A CRM subscription channel; type is its name on the CRM server. */
enum class MRGSCRMNetwork(@JvmField val type: String) {
    TELEGRAM("telegram"),
    MY_GAMES_EMAIL("email"),
}
