package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyStep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Internal representation of a privacy step. */
public interface PrivacyStepHandler {

    MRGSPrivacyStep getStep();
    boolean isApplicable(AgeGateFlow flow);
    boolean isNeeded();
    void apply(AgeGateFlow flow);
    /**
     * The callback receives the step's outcome (one of the ReportBase results).
     */
    void run(AgeGateFlow flow, Function1<ReportBase, Unit> callback);
}
