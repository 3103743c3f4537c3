// Stand-in for the ironSource SDK's network adapter base (an ad service, not served here).
package com.ironsource.mediationsdk.adunit.adapter;

public abstract class BaseAdapter {
}
