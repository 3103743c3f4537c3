/*
 * Fixed set of six log tag categories, carrying no fields or behaviour beyond the enum constants.
 */
package com.braviria.internal.logger

internal enum class Tag { ADS, ADAPTER, CORE, NETWORK, EVENT, MODULE }
