/*
 * Maps each ad network id to the Java package prefixes of its SDK classes, as one fixed set of
 * NetworkPackageRule entries exposed through AdNetworkCatalog. A class name belongs to a network
 * when it starts with one of that network's prefixes. The class holds only the data and no lookup
 * logic, so the matching against these prefixes happens wherever the set is read.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class AdNetworkRegistry implements AdNetworkCatalog {

    /**
     * Built once when the class loads, and Kotlin's setOf keeps the entries in the order written
     * here. Most prefixes end with a dot, so they match whole package segments. A few have no
     * trailing dot, so they also match any longer segment that starts with the same text. Prefixes
     * can overlap: one entry's broad prefix also covers the narrower prefixes of the entry listed
     * before it, so a single class name can match two entries. The last entry covers this
     * library's own packages, including the one this class is in.
     */
    public static final Set networkDefinitions = SetsKt.setOf(
        new NetworkPackageRule("applovin", SetsKt.setOf("com.applovin.", "com.iab.omid.library.applovin.")),
        new NetworkPackageRule("aps", SetsKt.setOf("com.amazon.device.ads", "com.amazon.aps.", "com.iab.omid.library.amazon")),
        new NetworkPackageRule("facebook", SetsKt.setOf("com.facebook.ads.")),
        new NetworkPackageRule("fyber", SetsKt.setOf("com.fyber.inneractive.sdk.", "com.fyber.marketplace.", "com.digitalturbine.ignite.", "com.iab.omid.library.fyber.")),
        new NetworkPackageRule("fairbid", SetsKt.setOf("com.fyber.", "com.digitalturbine.onedt.")),
        new NetworkPackageRule("moloco", SetsKt.setOf("com.moloco.sdk.")),
        new NetworkPackageRule("chartboost", SetsKt.setOf("com.chartboost.sdk.")),
        new NetworkPackageRule("adcolony", SetsKt.setOf("com.adcolony.sdk.", "com.iab.omid.library.adcolony.")),
        new NetworkPackageRule("google", SetsKt.setOf("com.google.android.gms.ads.", "com.google.android.gms.internal.ads.", "com.google.android.libraries.ads.", "ads_mobile_sdk.", "com.google.android.ump.")),
        new NetworkPackageRule("hyprmx", SetsKt.setOf("com.hyprmx.android.", "com.koushikdutta.quack.", "com.iab.omid.library.jungroup.")),
        new NetworkPackageRule("tappx", SetsKt.setOf("com.tappx.", "com.iab.omid.library.tappx.")),
        new NetworkPackageRule("inmobi", SetsKt.setOf("com.inmobi.", "com.iab.omid.library.inmobi.")),
        new NetworkPackageRule("ironsource", SetsKt.setOf("com.ironsource.", "com.unity3d.mediation.", "com.unity3d.ironsourceads.", "com.iab.omid.library.ironsrc.")),
        new NetworkPackageRule("mintegral", SetsKt.setOf("com.mbridge.msdk.", "com.iab.omid.library.mmadbridge.")),
        new NetworkPackageRule("mobilefuse", SetsKt.setOf("com.mobilefuse.", "com.iab.omid.library.mobilefuse.")),
        new NetworkPackageRule("nefta", SetsKt.setOf("com.nefta.sdk.")),
        new NetworkPackageRule("ogury", SetsKt.setOf("com.ogury.", "io.presage.", "com.iab.omid.library.ogury")),
        new NetworkPackageRule("pangle", SetsKt.setOf("com.bytedance.", "com.bykv.vk.openvk.", "com.apm.insight.", "com.pgl.ssdk.", "com.iab.omid.library.bytedance")),
        new NetworkPackageRule("stack", SetsKt.setOf("io.bidmachine.", "com.explorestack.")),
        new NetworkPackageRule("unity", SetsKt.setOf("com.unity3d.ads.", "com.unity3d.services.", "com.unity3d.scar.", "gatewayprotocol.", "com.iab.omid.library.unity3d.")),
        new NetworkPackageRule("yandex", SetsKt.setOf("com.yandex.mobile.ads.", "com.yandex.ads.", "com.monetization.ads.", "yads.")),
        new NetworkPackageRule("vungle", SetsKt.setOf("com.vungle.ads.", "com.iab.omid.library.vungle.")),
        new NetworkPackageRule("pollfish", SetsKt.setOf("com.pollfish.")),
        new NetworkPackageRule("appharbr", SetsKt.setOf("com.appharbr.", "p.haeg.w.")),
        new NetworkPackageRule("appsflyer", SetsKt.setOf("com.appsflyer.")),
        new NetworkPackageRule("xmediator", SetsKt.setOf("com.drabenex.xmediator.", "com.drabenex.android.xmediator.", "com.weldedor.android.", "com.weldedor.xmediator."))
    );
}
