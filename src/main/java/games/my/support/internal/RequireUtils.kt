package games.my.support.internal

object RequireUtils {
    /** Throws IllegalArgumentException with the lazily built message when value is empty. */
    fun requireNotEmptyLazy(value: String, message: () -> String) {
        require(value.isNotEmpty(), message)
    }
}
