// Stand-in for the Braviria ads SDK's list of mediations it runs under (an ad service, not served here).
package com.braviria.internal.ads

enum class AdSystem { APPLOVIN, IRON_SOURCE }
