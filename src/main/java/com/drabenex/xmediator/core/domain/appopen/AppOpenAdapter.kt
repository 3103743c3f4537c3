package com.drabenex.xmediator.core.domain.appopen

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

/** A full-screen ad shown when the app opens. */
abstract class AppOpenAdapter : InterstitialAdapter()
