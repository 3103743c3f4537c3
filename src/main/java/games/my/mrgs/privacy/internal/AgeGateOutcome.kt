package games.my.mrgs.privacy.internal

/** Carries the failure produced by the age gate. */
internal class AgeGateOutcome(val failure: AgeGateFailure) : ActionBase()
