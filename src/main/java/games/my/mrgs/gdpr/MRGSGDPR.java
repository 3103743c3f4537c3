package games.my.mrgs.gdpr;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.gdpr.internal.GDPR;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

/** The user agreement (GDPR / PIPA): shows it, and remembers which version the player accepted. */
@Keep
public abstract class MRGSGDPR {
    @NonNull
    public static MRGSGDPR getInstance() {
        return GDPR.INSTANCE;
    }

    public abstract void setup(@NonNull Context context, @NonNull String projectId, @NonNull String projectSecret);

    /** Shows the agreement only to players the server puts under the GDPR or PIPA. */
    public abstract void onlyEU(boolean onlyEU);

    @Nullable
    public abstract MRGSGDPRAcceptedAgreement getAcceptedAgreement(@NonNull Context context);

    /** Forgets the accepted agreement and the stored compliance answer. */
    public abstract void resetModule(@NonNull Context context);

    /** Shows the agreement when the player has not accepted its current version; the result comes on the main thread. */
    public abstract void showAgreement(@NonNull Activity activity, @NonNull MRGSGDPRShowParams params,
                                       @NonNull BiConsumer<MRGSGDRPShowResult, MRGSError> callback);

    @NonNull
    public abstract List<MRGSGDPRLocalization> getLocalizations(@NonNull Context context);
}
