/*
 * Static helpers for notifications: a runtime check of the notification posting permission, and a
 * text cleanup for JSON whose nested objects were stored as quoted strings.
 */
package games.my.mrgs.notifications.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public final class Utils
{
	public static boolean isPostNotificationsGranted(@NonNull Context context)
	{
		// Before Android 13 (API 33) the POST_NOTIFICATIONS permission does not exist, so posting
		// is treated as allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
			return permission == PackageManager.PERMISSION_GRANTED;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Both single and double quotes next to a brace are stripped, and the replacement is purely
	 * textual, with no JSON parsing.
	 */
	public static String removeJsonExtraQuotes(@NonNull String string)
	{
		// Убирает кавычки вокруг вложенных JSON-объектов, например,
		// { "pushToken":"{ \"google\":\"token\" }", "emails":"", "customerUserId":"" }
		return string.replaceAll("[\"']\\{", "{").replaceAll("\\}[\"']", "}");
	}

	private Utils() { }
}
