/*
 * A two-case result type: Error carries a failure and Success a value. The helpers build either
 * case as a plain call or as an extension on the value.
 */
package com.drabenex.xmediator.core.domain.core

sealed class Either<out E, out V> {
    data class Error<out E>(val error: E) : Either<E, Nothing>()
    data class Success<out V>(val value: V) : Either<Nothing, V>()
}

fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

fun <V> success(value: V): Either<Nothing, V> = Either.Success(value)

@JvmName("toError")
fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

@JvmName("toSuccess")
fun <V> V.success(): Either<Nothing, V> = Either.Success(this)
