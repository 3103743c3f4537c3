// Stand-in for the Braviria ads SDK's marker of its internal API (an ad service, not served here).
package com.braviria

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
annotation class InternalAPI
