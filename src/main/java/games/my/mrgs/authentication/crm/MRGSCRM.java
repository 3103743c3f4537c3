/*
 * Public face of the user's CRM subscriptions. getInstance hands out a single CRMWrapper, and the
 * authentication module gives that wrapper its working CRM at start. Callers describe each request
 * with one of two immutable parameter objects: the network is fixed when the builder is created,
 * and the user id and e-mail stay null unless they are set. Results come back through BiConsumer
 * callbacks that pair a result with an MRGSError, or through the subscribed listener.
 */
package games.my.mrgs.authentication.crm;

import android.app.Activity;

import java.util.List;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.crm.internal.CRMWrapper;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Subscriptions of the user to the game's CRM channels (Telegram, My.Games e-mail).
 * Written in Java: the implementations differ in the nullability of the callbacks' type arguments.
 */
public abstract class MRGSCRM {
    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call. The
     * wrapper is therefore created once, even when several threads call at the same time.
     */
    private static final class Holder {
        static final CRMWrapper INSTANCE = new CRMWrapper();
    }

    /** The wrapper that forwards to the CRM once the authentication module has started. */
    public static MRGSCRM getInstance() {
        // The authentication module casts this same object to CRMWrapper and calls setBase on it.
        // Code that must reach the real CRM should therefore run after the module has started.
        return Holder.INSTANCE;
    }

    public abstract void setOnSubscribedListener(OnSubscribedListener listener);

    public abstract void requestSubscriptionUrl(SubscriptionUrlParams params, BiConsumer<String, MRGSError> callback);

    public abstract void subscribe(Activity activity, SubscribeParams params);

    public abstract void subscribe(Activity activity, SubscribeParams params, Consumer<MRGSError> onError);

    public abstract void isSubscribed(BiConsumer<List<MRGSCRMSubscription>, MRGSError> callback);

    public abstract void isSubscribed(String userId, BiConsumer<List<MRGSCRMSubscription>, MRGSError> callback);

    public interface OnSubscribedListener {
        void onSubscribed(List<MRGSCRMSubscription> subscriptions);
    }

    /**
     * Immutable after build, because the constructor copies the builder's values. Calling the
     * builder's setters again later does not change objects that were already built.
     */
    public static final class SubscriptionUrlParams {
        private final MRGSCRMNetwork network;
        private final String userId;
        private final String email;

        /**
         * The constructor is private, so Builder.build is the only way to create these.
         */
        private SubscriptionUrlParams(Builder builder) {
            network = builder.network;
            userId = builder.userId;
            email = builder.email;
        }

        public MRGSCRMNetwork getNetwork() { return network; }

        public String getUserId() { return userId; }

        public String getEmail() { return email; }

        public static Builder newBuilder(MRGSCRMNetwork network) { return new Builder(network); }

        /**
         * The network is required up front by newBuilder. The setters chain and can be called
         * again, and the last value set is the one that is kept.
         */
        public static final class Builder {
            private final MRGSCRMNetwork network;
            private String userId;
            private String email;

            private Builder(MRGSCRMNetwork network) { this.network = network; }

            public Builder setUserId(String userId) { this.userId = userId; return this; }

            public Builder setEmail(String email) { this.email = email; return this; }

            public SubscriptionUrlParams build() { return new SubscriptionUrlParams(this); }
        }
    }

    /**
     * Same shape and build rules as SubscriptionUrlParams, but it is passed to subscribe instead
     * of requestSubscriptionUrl.
     */
    public static final class SubscribeParams {
        private final MRGSCRMNetwork network;
        private final String userId;
        private final String email;

        private SubscribeParams(Builder builder) {
            network = builder.network;
            userId = builder.userId;
            email = builder.email;
        }

        public MRGSCRMNetwork getNetwork() { return network; }

        public String getUserId() { return userId; }

        public String getEmail() { return email; }

        public static Builder newBuilder(MRGSCRMNetwork network) { return new Builder(network); }

        public static final class Builder {
            private final MRGSCRMNetwork network;
            private String userId;
            private String email;

            private Builder(MRGSCRMNetwork network) { this.network = network; }

            public Builder setUserId(String userId) { this.userId = userId; return this; }

            public Builder setEmail(String email) { this.email = email; return this; }

            public SubscribeParams build() { return new SubscribeParams(this); }
        }
    }
}
