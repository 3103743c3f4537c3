/*
 * Gets a push token from Huawei Mobile Services and tags it with the "huawei" provider name.
 * initialize stores the context that getToken later reads and turns on automatic HMS push
 * initialization, so it must be called first. Unlike the Firebase variant, the token is fetched on
 * the calling thread and the callback runs before getToken returns.
 */
package games.my.mrgs.notifications.internal.huawei;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.internal.PushMessaging;
import games.my.mrgs.notifications.internal.PushTokenInfo;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

public class HuaweiPushMessaging implements PushMessaging
{
	@NonNull
	private static final String TAG = "HuaweiPushMessaging";

	/**
	 * Assigned only in initialize and unset before that call.
	 */
	@NonNull
	private Context context;

	@Override
	public void initialize(@NonNull Context context)
	{
		MRGSLog.function();
		this.context = context;
		HmsMessaging.getInstance(context).setAutoInitEnabled(true);
	}

	@Override
	public void getToken(@NonNull Consumer<PushTokenInfo> callback)
	{
		MRGSLog.function();
		String token = HmsInstanceId.getInstance(context).getToken();
		MRGSLog.d(TAG + " getToken(), " + token);
		PushTokenInfo result = null;
		if (MRGSStringUtils.isNotEmpty(token)) {
			result =  new PushTokenInfo("huawei", token);
		}
		callback.accept(result);
	}
}
