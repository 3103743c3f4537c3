package games.my.mrgs.ump.internal.api

import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequestRetry
import games.my.mrgs.internal.api.HttpTimeout
import games.my.mrgs.internal.api.RestClient

/** The UMP module's server calls (see shouldInitializeUmp), with their timeout and retry rules. */
internal class Api(
    val hostConfig: MRGSHost,
    val restClient: RestClient,
    val responseTimeout: HttpTimeout.Configuration.() -> Unit = { requestTimeout = 10_000L },
    val responseRetry: HttpRequestRetry.Configuration.() -> Unit = { maxRetries = 1 },
)
