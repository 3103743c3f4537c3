/*
 * Resolves one device identifier per process and persists it. retrieveOpenUDID answers at once
 * from the cached field; otherwise it queues work on a single-thread executor. That work tries, in
 * order, storage, a shared service offered by other apps, the advertising id, the vendor id and
 * finally a locally generated id. A value found anywhere but storage is written to
 * OpenUDIDStorage, and every success is kept in the volatile field. If storage and the shared
 * service give nothing and the two id wrappers are not both initialised, the listener receives
 * null. Results go to the UI thread when the request came from the main thread.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class OpenUDID {

    private static final String TAG = "OpenUDID";
    private static final int MAX_TRIES = 3;
    /**
     * tryRetrieveInfo sleeps RETRY_DELAY times the attempt number between timeouts: 3 s, 6 s, then
     * 9 s.
     */
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    private static final String FACEBOOK_ID_KEY = "fbid";

    private static volatile OpenUDID instance = null;

    /**
     * One thread serialises lookups, so a request queued behind another finds the id already set
     * by the re-check at the top of the task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OpenUDIDStorage storage;

    private volatile String openUDID;
    @Nullable
    private MRGSPlatform platform;

    /**
     * Read by generateDeviceIdDefault; when true, ANDROID_ID is never used as a candidate.
     */
    boolean isAnonymizationEnabled = false;

    private OpenUDID() {
        storage = new OpenUDIDStorage();
    }

    OpenUDID(@NonNull OpenUDIDStorage storage) {
        this.storage = storage;
    }

    @NonNull
    public static OpenUDID getInstance() {
        if (instance == null) {
            synchronized (OpenUDID.class) {
                if (instance == null) instance = new OpenUDID();
            }
        }
        return instance;
    }

    public void setPlatform(@Nullable MRGSPlatform platform) {
        this.platform = platform;
    }

    public void setAnonymizationEnabled(boolean value) {
        isAnonymizationEnabled = value;
    }

    /**
     * Passing null makes the next retrieveOpenUDID resolve the id again.
     */
    void setUDID(@Nullable String openUdid) {
        openUDID = openUdid;
    }

    public void retrieveOpenUDID(@NonNull final Context context, @NonNull final Consumer<String> completionListener) {
        // On this fast path the listener runs synchronously on the caller's thread.
        if (openUDID != null) {
            completionListener.accept(openUDID);
            return;
        }

        retrieveOpenUDIDInternal(context, completionListener);
    }

    private void retrieveOpenUDIDInternal(@NonNull final Context context, @NonNull final Consumer<String> completionListener) {
        // Captured before submitting, because inside the task the current thread is always the
        // executor's.
        final boolean isMainThreadInvocation = MRGSThreadUtil.isMainThread();
        executor.submit(() -> {
            // Checked again because a task queued earlier may have resolved the id after this one
            // was submitted.
            if (openUDID != null) {
                delegateResult(completionListener, openUDID, isMainThreadInvocation);
                return;
            }

            String restoredId = storage.getOpenUDID();
            // A stored value listed in IdClient.INVALID_IDS is ignored and the chain continues,
            // later overwriting it.
            if (restoredId != null && !IdClient.INVALID_IDS.contains(restoredId)) {
                openUDID = restoredId;
                MRGSLog.d(TAG + "#retrieveOpenUDID, was restored from storage: " + openUDID);
                delegateResult(completionListener, openUDID, isMainThreadInvocation);
                return;
            } else {
                // Any Throwable from the shared service is logged and falls through to the next
                // source.
                try {
                    final MRGSOpenUdidClient client = MRGSOpenUdidClient.getClient(context);
                    if (client.isServiceAvailable()) {
                        final String oudId = client.getOpeUDIDIBlocking();
                        // A null or empty answer also falls through; this source is not checked
                        // against INVALID_IDS.
                        if (MRGSStringUtils.isNotEmpty(oudId)) {
                            MRGSLog.d(TAG + "#retrieveOpenUDID, got UDID from another application");
                            openUDID = oudId;
                            storage.setOpenUDID(openUDID);
                            delegateResult(completionListener, openUDID, isMainThreadInvocation);
                            return;
                        }
                    } else {
                        MRGSLog.d(TAG + "#retrieveOpenUDID, shared udid service is not available.");
                    }
                } catch (Throwable e) {
                    MRGSLog.d(TAG + "#retrieveOpenUDID, get shared udid failed, cause: " + e);
                }

                // Both wrappers must be initialised even though the vendor id is needed only when
                // the advertising id fails.
                if (AdvertisingIdClientWrapper.isInitialized() && VendorIdClientWrapper.isInitialized()) {
                    final String adId = tryRetrieveInfo(context, AdvertisingIdClientWrapper.getClient(), 0);
                    if (MRGSStringUtils.isNotEmpty(adId) && !IdClient.INVALID_IDS.contains(adId)) {
                        openUDID = adId;
                        MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from advertising id: " + openUDID);
                        storage.setOpenUDID(openUDID);
                        delegateResult(completionListener, openUDID, isMainThreadInvocation);
                    } else {
                        final String vendorId = tryRetrieveInfo(context, VendorIdClientWrapper.getClient(), 0);
                        if (MRGSStringUtils.isNotEmpty(vendorId) && !IdClient.INVALID_IDS.contains(vendorId)) {
                            openUDID = vendorId;
                            MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from vendor id: " + openUDID);
                            storage.setOpenUDID(openUDID);
                            delegateResult(completionListener, openUDID, isMainThreadInvocation);
                        } else {
                            // generateDeviceId never returns null, so this last branch always
                            // delivers an id.
                            openUDID = generateDeviceId(context);
                            storage.setOpenUDID(openUDID);
                            MRGSLog.d(TAG + "#retrieveOpenUDID, was set from device id: " + openUDID);
                            delegateResult(completionListener, openUDID, isMainThreadInvocation);
                        }
                    }
                } else {
                    MRGSLog.error(TAG + "#retrieveOpenUDID, return null, because MRGService wasn't initialized");
                    delegateResult(completionListener, null, isMainThreadInvocation);
                }
            }
        });
    }

    /**
     * Trace for a client that always times out: calls with tries 0, 1 and 2 sleep 3 s, 6 s and 9
     * s; the call with tries 3 logs and returns null. That is four attempts and about 18 s of
     * blocking on the executor. Other exceptions, or a class the client needs failing to load,
     * return null at once without retrying.
     */
    @Nullable
    String tryRetrieveInfo(@NonNull final Context context, @NonNull final IdClient client, final int tries) {
        final String clientClass = client.getClass().getSimpleName();

        try {
            return client.getInfo(context).getId();
        } catch (TimeoutException timeout) {
            if (tries < MAX_TRIES) {
                MRGSThreadUtil.sleepSilently(RETRY_DELAY * (tries + 1));
                return tryRetrieveInfo(context, client, tries + 1);
            } else {
                MRGSLog.error(clientClass + " Couldn't retrieve id, because of timeout", timeout);
            }
        } catch (Exception exc) {
            MRGSLog.error(clientClass + " Couldn't retrieve id", exc);
        } catch (NoClassDefFoundError error) {
            MRGSLog.error(clientClass + " don't have dependencies", error);
        }
        return null;
    }

    /**
     * Delivery follows the thread captured at submit time: a main-thread caller gets the result
     * posted to the UI thread, any other caller gets it on the executor thread.
     */
    private void delegateResult(@NonNull Consumer<String> completionListener, @Nullable String id, boolean isMainThreadInvocation) {
        if (isMainThreadInvocation) {
            MRGSThreadUtil.invokeInUiThread(() -> completionListener.accept(id));
        } else {
            completionListener.accept(id);
        }
    }

    @NonNull
    String generateDeviceId(@NonNull Context context) {
        // A null platform takes the default path.
        if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            return generateDeviceIdFacebookCloud();
        }
        return generateDeviceIdDefault(context);
    }

    @NonNull
    public String generateDeviceIdDefault(@NonNull final Context context) {
        // A value generated earlier is kept in user defaults under "OpenUdid" and reused, so this
        // fallback stays stable across calls.
        String generatedId = MRGS.getUserDefaults("OpenUdid", null);
        if (MRGSStringUtils.isNotEmpty(generatedId)) {
            return generatedId;
        }
        if (!isAnonymizationEnabled) {
            String android_id = getAndroidId(context);
            // ANDROID_ID is accepted only when it differs from this one rejected value and has at
            // least 15 characters; an unset id arrives as "" and fails the length test.
            if (!android_id.equals("9774d56d682e549c") && android_id.length() >= 15) {
                generatedId = android_id;
            }
        }

        if (MRGSStringUtils.isEmpty(generatedId)) {
            generatedId = generateDrmDeviceId();
        }

        if (MRGSStringUtils.isEmpty(generatedId)) {
            generatedId = UUID.randomUUID().toString();
        }
        // Whichever source won is stored, so later calls return it from the first check.
        MRGS.setUserDefaults("OpenUdid", generatedId);

        return generatedId;
    }

    @Nullable
    private String generateDrmDeviceId() {
        MediaDrm mediaDrm = null;
        try {
            final UUID WIDEVINE_SYSTEM_ID = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new MediaDrm(WIDEVINE_SYSTEM_ID);
            byte[] wideVineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            // nameUUIDFromBytes builds a name-based version 3 UUID, so the same device bytes
            // always give the same string; any exception returns null instead.
            return UUID.nameUUIDFromBytes(wideVineId).toString();
        } catch (Exception err) {
            MRGSLog.error("Couldn't generate device id with MediaDrm, cause: " + err);
        } finally {
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mediaDrm.release();
                else mediaDrm.release();
            }
        }
        return null;
    }

    @NonNull
    private String generateDeviceIdFacebookCloud() {
        // A random UUID is created once and kept under "fbid"; later calls return the stored one.
        String facebookId = MRGS.getUserDefaults(FACEBOOK_ID_KEY, null);
        if (facebookId == null) {
            facebookId = UUID.randomUUID().toString();
            MRGS.setUserDefaults(FACEBOOK_ID_KEY, facebookId);
        }

        return facebookId;
    }

    @NonNull
    private String getAndroidId(@NonNull Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Mapping null to "" lets the caller call equals and length without a null check.
        return android_id == null ? "" : android_id;
    }
}
