/*
 * Holds the resource ids of the custom notification layout and of its text, title and icon views
 * as static constants.
 */
package com.my.hustlecastle;

import com.beingame.zc.zombie.shelter.survival.lib.R;

/** The custom notification layout and its views. */
public class Configuration {
    public static final int NOTIFICATION_LAYOUT_ID = R.layout.notification_custom;
    public static final int NOTIFICATION_TEXT_ID = R.id.text;
    public static final int NOTIFICATION_TITLE_ID = R.id.title;
    public static final int NOTIFICATION_ICON_ID = R.id.icon;
}
