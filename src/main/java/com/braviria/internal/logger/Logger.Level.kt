/*
 * Log severity levels. Ordinal order follows declaration, with DEBUG first and ERROR last.
 */
package com.braviria.internal.logger

internal enum class Level { DEBUG, INFO, WARNING, ERROR }
