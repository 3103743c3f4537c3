/*
 * Helper functions for redirect scheme naming, reading hub page parameters, checking whether a
 * browser package is installed, and building a browser intent.
 */
@file:JvmName("MyGamesUtilsKt")

package games.my.mrgs.authentication.mygames.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import games.my.mrgs.MRGSApplication
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage

/**
 * Underscores become dots, so com.example_app gives com.example.app; a null package name gives "".
 */
fun customRedirectScheme(): String =
    MRGSApplication.getInstance().packageName?.replace("_", ".") ?: ""

fun retrieveParams(page: MRGSMyGamesHubPage): Map<String, Any> =
    page.params

/**
 * A null package returns false without a lookup; getPackageInfo throws NameNotFoundException when
 * the package is absent.
 */
fun isBrowserPackageInstall(context: Context, pkg: String?): Boolean =
    pkg != null && try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

fun getRedirectIntent(uri: Uri): Intent {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}
