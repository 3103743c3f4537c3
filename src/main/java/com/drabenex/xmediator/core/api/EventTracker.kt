package com.drabenex.xmediator.core.api

/** Tracks app events for the SDK's partners; none is configured here. */
interface EventTracker
