package games.my.mrgs.internal.api.exceptions

import java.io.IOException

/**
 *  Represents an HTTP request failure with specific status code
 */
internal open class MRGSHttpException internal constructor(val code: Int, message: String) : IOException(message)
