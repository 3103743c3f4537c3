package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

/**
 * Remote messages arrive through the push service the app declares in its manifest; the system
 * starts it. This checks at start that such a service is there and notes it in the diagnostics.
 */
final class NotificationHandler {
    private static final String FIREBASE_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String HUAWEI_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    private NotificationHandler() {
    }

    static void runService(@NonNull Class<? extends NotificationDiagnosticInfo> diagnosticInfo) {
        Context context = MRGService.getAppContext();
        boolean declared = hasService(context, FIREBASE_MESSAGING_EVENT) || hasService(context, HUAWEI_MESSAGING_EVENT);
        if (!declared) {
            MRGSLog.d("MRGSNotification no push messaging service is declared in the manifest");
        }
        MRGSIntegrationCheck.getDiagnosticInfo(diagnosticInfo).messagingServiceDeclared(declared);
    }

    private static boolean hasService(@NonNull Context context, @NonNull String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }
}
