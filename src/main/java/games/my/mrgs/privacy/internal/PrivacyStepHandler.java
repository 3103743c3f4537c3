package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyStep;

import kotlin.jvm.functions.Function1;

/** Internal representation of a privacy step. */
public interface PrivacyStepHandler {

    MRGSPrivacyStep getStep();
    boolean isApplicable(AgeGateFlow flow);
    boolean isNeeded();
    void apply(AgeGateFlow flow);
    /**
     * The callback is a raw Function1, so the type of the argument it receives is not checked
     * here.
     */
    void run(AgeGateFlow flow, Function1 callback);
}
