package games.my.mrgs.authentication

/** Error codes of the authentication module's MRGSError values. */
enum class MRGSAuthenticationError(@JvmField val code: Int) {
    API_ERROR(1),
    USER_CANCELED(2),
}
