/*
 * Records two integration facts for the SDK's diagnostics and renders them as text. Both start
 * false. initialized only ever turns true, while the messaging service flag is overwritten on each
 * check.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.integration.DiagnosticInfo;

/**
 * Integration state of the notification center.
 */
public class NotificationDiagnosticInfo extends DiagnosticInfo {
    private volatile boolean initialized;
    private volatile boolean messagingServiceDeclared;

    public void initialized() {
        initialized = true;
    }

    /**
     * Set by NotificationHandler.runService after it looks for a push messaging service in the
     * manifest.
     */
    void messagingServiceDeclared(boolean declared) {
        messagingServiceDeclared = declared;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        // Example output once both are set: MRGSNotifications{ isInitialized: true,
        // isMessagingServiceDeclared: true }, with each field on its own tab-indented line.
        return "MRGSNotifications{\n\tisInitialized: " + initialized
            + "\n\tisMessagingServiceDeclared: " + messagingServiceDeclared + "\n}";
    }
}
