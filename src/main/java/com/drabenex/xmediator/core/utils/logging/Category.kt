package com.drabenex.xmediator.core.utils.logging

/** A log category; its name becomes part of the log tag. */
class Category(val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmField
        val XMediatorAdsInit = Category("XMediatorAdsInit")
    }
}
