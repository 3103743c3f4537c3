package com.drabenex.xmediator.core.domain.cmp

/** The consent-management platform behind the SDK; no CMP is bundled here. */
interface CMPProviderService
