package games.my.support

/**
 * An error of the support SDK; code is one of the MGSupportErrors codes.
 */
class MGException(val code: Int, message: String) : Exception(message)
