// Stand-in for the AppLovin SDK (an ad service, not served here): a MAX error.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
    String getMessage();
}
