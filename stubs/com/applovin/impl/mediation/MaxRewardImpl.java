// Stand-in for the AppLovin SDK (an ad service, not served here): MAX's reward value.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxReward;

public final class MaxRewardImpl implements MaxReward {
    private final String label;
    private final int amount;

    private MaxRewardImpl(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MaxReward createDefault() { return new MaxRewardImpl("", 0); }
    @Override public String getLabel() { return label; }
    @Override public int getAmount() { return amount; }
}
