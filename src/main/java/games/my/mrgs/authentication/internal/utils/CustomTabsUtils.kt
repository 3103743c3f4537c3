/*
 * Chooses which installed browser package should open custom tabs. getPackage returns null at once
 * when the device reports the feature held in GOOGLE_PLAY_GAMES_ON_PC. Otherwise it asks
 * CustomTabsClient for a custom-tabs-capable package among the http handlers collected by
 * getDefaultBrowsers. If that fails, it matches the packages of custom tabs services against a
 * fixed list of known browsers. With still no match it returns the BROWSER_SYSTEM_CHOICE marker,
 * or null when neither lookup found anything.
 */
package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService
import games.my.mrgs.MRGSLog

internal object CustomTabsUtils {

    private const val GOOGLE_PLAY_GAMES_ON_PC = "com.google.android.play.feature.HPE_EXPERIENCE"
    /**
     * Public so code outside this object can recognise this marker when getPackage returns it in
     * place of a real package name.
     */
    const val BROWSER_SYSTEM_CHOICE = "games.my.mrgs.BROWSER_SYSTEM_CHOICE"

    // Known browsers with custom tabs support, checked when no default browser was found.
    private val BROWSERS_PACKAGES = arrayOf(
        "com.android.chrome", // Chrome
        "com.chrome.beta", // Chrome
        "com.chrome.dev", // Chrome
        "com.sec.android.app.sbrowser", // Samsung
        "com.huawei.browser", // Huawei
        "org.mozilla.firefox", // Mozilla
        "org.mozilla.firefox_beta", // Mozilla
        "org.mozilla.focus", // Mozilla
        "org.mozilla.fenix", // Mozilla
        "com.opera.gx", // Opera
        "com.opera.browser", // Opera
        "com.opera.browser.beta", // Opera
        "com.opera.mini.native", // Opera
        "com.opera.mini.native.beta", // Opera
        "com.brave.browser", // Brave
        "com.brave.browser_beta", // Brave
        "com.brave.browser_nightly", // Brave
        "com.vivaldi.browser", // Vivaldi
        "com.vivaldi.browser.snapshot", // Vivaldi
        "com.vivaldi.browser.automotive", // Vivaldi
        "org.torproject.torbrowser", // Tor
        "org.torproject.torbrowser_alpha", // Tor
        "com.ecosia.android", // Ecosia
        "com.mi.globalbrowser.mini", // Mint Browser
        "com.duckduckgo.mobile.android", // DuckDuckGo Privacy Browser
    )

    @JvmStatic
    fun getPackage(context: Context): String? {
        val packageManager = context.packageManager
        if (packageManager.hasSystemFeature(GOOGLE_PLAY_GAMES_ON_PC)) {
            return null
        }

        val browsers = getDefaultBrowsers(context)
        MRGSLog.d("MRGSAuthentication, found installed browsers: ${browsers.size}")
        // CustomTabsClient.getPackageName returns a package from this list that offers a custom
        // tabs service, preferring the default browser, or null when none does.
        val browserCustomTabs = CustomTabsClient.getPackageName(context, browsers)
        if (!browserCustomTabs.isNullOrEmpty()) {
            MRGSLog.d("MRGSAuthentication, found default browser with custom tab: $browserCustomTabs")
            return browserCustomTabs
        }

        // Get all services that support custom tabs.
        val resolvedActivityList =
            packageManager.queryIntentServices(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0)

        // Collect their package names.
        val customTabsBrowsers = mutableListOf<String>()
        // Entries without serviceInfo or a packageName are skipped; a package that answers more
        // than once is added again, which does not affect the contains check below.
        for (info in resolvedActivityList) {
            info?.serviceInfo?.packageName?.let {
                customTabsBrowsers.add(info.serviceInfo.packageName)
            }
        }
        MRGSLog.d("MRGSAuthentication, found browsers with custom tab: $customTabsBrowsers")
        if (customTabsBrowsers.isNotEmpty()) {
            // Iteration follows HashSet order, not array order, so when several known browsers are
            // installed the one returned depends on hashing rather than on position in
            // BROWSERS_PACKAGES.
            for (pkgName in BROWSERS_PACKAGES.toHashSet()) {
                if (customTabsBrowsers.contains(pkgName)) {
                    MRGSLog.d("MRGSAuthentication, browser($pkgName will be used")
                    return pkgName
                }
            }
        }
        // Example: http handlers exist but none support custom tabs, and the services found match
        // no known browser, so the code falls through to BROWSER_SYSTEM_CHOICE; null comes back
        // only when both lists are empty.
        if (browsers.isEmpty() && customTabsBrowsers.isEmpty()) {
            MRGSLog.d("MRGSAuthentication, There are not browsers with custom tabs")
            return null
        }
        MRGSLog.d("MRGSAuthentication, no browsers were chosen, allow system anything.")
        return BROWSER_SYSTEM_CHOICE
    }

    /**
     * Collects the package names of activities that resolve a browsable http VIEW intent; the
     * result is the candidate list passed to CustomTabsClient in getPackage.
     */
    private fun getDefaultBrowsers(context: Context): MutableList<String> {
        val packageManager = context.packageManager

        // Get all browsable VIEW intent handlers for http.
        val activityIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            addCategory(Intent.CATEGORY_BROWSABLE)
            data = Uri.fromParts("http", "", null)
        }

        val resolvedActivities = packageManager.queryIntentActivities(activityIntent, 0)
        val browsers: MutableList<String> = mutableListOf()

        for (info in resolvedActivities) {
            info.activityInfo?.packageName?.let {
                browsers.add(info.activityInfo.packageName)
            }
        }

        return browsers
    }
}
