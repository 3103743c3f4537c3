package games.my.support.internal

class AuthUrlBuilderFactory(private val owner: MGSupportImpl) : () -> AuthUrlBuilder {

    override fun invoke(): AuthUrlBuilder {
        val host = owner.params.host
        // A null or empty host falls back to the default support host.
        val apiHost = if (host.isNullOrEmpty()) "mobile.support.example" else host
        return AuthUrlBuilder(apiHost)
    }
}
