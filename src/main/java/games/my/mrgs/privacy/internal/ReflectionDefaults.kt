package games.my.mrgs.privacy.internal

/**
 * Type-default value for a reflective dispatch. Returned from a dynamic proxy for every call it does not
 * handle, so primitive return types get a valid value.
 */
internal object ReflectionDefaults {
    /**
     * A proxy that returns null where a primitive is expected fails when the value is unboxed, so
     * each primitive type listed here gets its zero value.
     */
    fun defaultValueFor(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false

        Int::class.javaPrimitiveType -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        // Both void forms take null, which a proxy may return for a void method.
        java.lang.Void.TYPE, Void::class.java -> null
        else -> null
    }
}
