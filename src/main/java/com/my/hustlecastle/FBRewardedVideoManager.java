/*
 * Provides two static entry points, loadRewardedVideo and showRewardedVideo, whose bodies do
 * nothing.
 */
package com.my.hustlecastle;

public final class FBRewardedVideoManager {

    public static void loadRewardedVideo()
    {

    }
    public static void showRewardedVideo()
    {

    }



}
