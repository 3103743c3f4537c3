package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * Checks which of several hosts answer (an HTTP HEAD each) and how fast. The result reaches the
 * callback on the main thread: reachable hosts sorted by response time, the best first, and the
 * unreachable ones with an error (-1 invalid URL, -2 unknown host, -3 timeout, -4 connection
 * refused, -5 TLS, -6 other I/O, -7 unknown).
 */
public abstract class MRGSHostChecker {
    @NonNull
    public static MRGSHostChecker newInstance() {
        return new games.my.mrgs.internal.hostchecker.HostChecker();
    }

    public abstract void check(@NonNull List<String> hosts, @NonNull Consumer<HostCheckResult> callback);

    public abstract void check(@NonNull List<String> hosts, @NonNull HostCheckConfig config,
                               @NonNull Consumer<HostCheckResult> callback);

    public abstract static class HostCheckConfig {
        public abstract int getRetryCount();

        public abstract long getRetryDelayMs();

        public abstract long getConnectTimeoutMs();

        public abstract long getReadTimeoutMs();

        @NonNull
        public static Builder newBuilder() {
            return new games.my.mrgs.internal.hostchecker.HostCheckConfig.Builder();
        }

        public abstract static class Builder {
            public abstract Builder setRetryCount(int retryCount);

            public abstract Builder setRetryDelayMs(long retryDelayMs);

            public abstract Builder setConnectTimeoutMs(long connectTimeoutMs);

            public abstract Builder setReadTimeoutMs(long readTimeoutMs);

            public abstract HostCheckConfig build();
        }
    }

    public interface HostCheckResult {
        @Nullable
        HostInfo getBestHost();

        @NonNull
        List<HostInfo> getHosts();

        @NonNull
        List<UnreachableHostInfo> getUnreachableHosts();
    }

    public interface HostInfo {
        @NonNull
        String getHost();

        long getResponseTimeMs();

        int getHttpStatusCode();
    }

    public interface UnreachableHostInfo {
        @NonNull
        String getHost();

        @NonNull
        MRGSError getError();
    }
}
