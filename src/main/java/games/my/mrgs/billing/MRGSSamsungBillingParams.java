package games.my.mrgs.billing;

import games.my.mrgs.MRGSModuleParams;

/** Samsung billing's start parameters (its operation mode). */
public final class MRGSSamsungBillingParams extends MRGSModuleParams {
    public int operationMode;
}
