// Stand-in for the AppLovin SDK (an ad service, not served here): an ad it loaded.
package com.applovin.sdk;

public interface AppLovinAd {
    long getAdIdNumber();
}
