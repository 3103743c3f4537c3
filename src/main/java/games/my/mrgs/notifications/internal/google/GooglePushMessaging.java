/*
 * Gets a push token from Firebase Cloud Messaging and hands it to the caller tagged with the
 * "google" provider name. initialize sets up the default FirebaseApp that
 * FirebaseMessaging.getInstance relies on, so it runs before getToken. getToken reports
 * asynchronously and passes null to the callback when the task fails or the token is empty.
 */
package games.my.mrgs.notifications.internal.google;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

public class GooglePushMessaging implements PushMessaging
{
	@NonNull
	private static final String TAG = "GooglePushMessaging";

	@Override
	public void initialize(@NonNull Context context)
	{
		MRGSLog.function();
		FirebaseApp.initializeApp(context);
	}

	@Override
	public void getToken(@NonNull Consumer<PushTokenInfo> callback)
	{
		MRGSLog.function();
		// The callback is invoked from the task's completion listener, so getToken returns before
		// the token is known.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener((task) -> {
			if (!task.isSuccessful()) {
				Exception exception = task.getException();
				MRGSLog.d(TAG + " getToken() failed, cause: " + exception);
				callback.accept(null);
			} else {
				String token = task.getResult();
				MRGSLog.d(TAG + " getToken(), " + token);
				PushTokenInfo result = null;
				// A token that fails MRGSStringUtils.isNotEmpty is reported as null rather than
				// wrapped in a PushTokenInfo.
				if (MRGSStringUtils.isNotEmpty(token)) {
					result =  new PushTokenInfo("google", token);
				}
				callback.accept(result);
			}
		});
	}
}
