/*
 * The five ad formats, used to pick a loader and check a placement's type.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

enum class AdType { APP_OPEN, INTERSTITIAL, REWARDED, BANNER, NATIVE }
