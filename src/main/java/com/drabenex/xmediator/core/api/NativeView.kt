package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** The app's native-ad layout: the views a network fills. */
class NativeView @JvmOverloads constructor(
    val root: ViewGroup,
    val title: TextView? = null,
    val body: TextView? = null,
    val advertiser: TextView? = null,
    val icon: ImageView? = null,
    val callToAction: TextView? = null,
    val media: ViewGroup? = null,
)
