/*
 * Contract for a privacy flow controller. initialize takes a context, an activity, CmpSetupOptions
 * and a completion callback, show and showAgreement run on a host activity, and the other methods
 * query state, register a ready listener or reset. getTagForUnderAge and getAccepted return boxed
 * Booleans, so null is possible.
 */
package games.my.mrgs.privacy.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.privacy.MRGSPrivacyException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface PrivacyFlowController {

    void initialize(Context context, Activity activity, CmpSetupOptions options, Function1<MRGSPrivacyException, Unit> onFinish);
    void show(final Activity host, final Function1<MRGSPrivacyException, Unit> onFinish);
    void showAgreement(final Activity host, final Function1<MRGSPrivacyException, Unit> onFinish);

    boolean isShown();
    boolean isRequired();
    boolean isCompleted();
    Boolean getTagForUnderAge();
    boolean isBlocked();
    Boolean getAccepted();
    void onReady(final Function0<Unit> listener);
    void reset();

    String getTag();
}
