package com.tortanix.core;

/**
 * The notification icons that AlarmHelper hands to AlarmReceiver: the small status-bar icon and
 * the large app icon.
 */
public class AppConfig {
    public static int notifyIconRes = com.unity3d.player.R.drawable.noti_icon;
    public static int appIconRes = com.prirovik.deco.R.mipmap.app_icon;
}
