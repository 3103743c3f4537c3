// Stand-in for the AppLovin SDK (an ad service, not served here): a MAX reward.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();
    int getAmount();
}
