package com.velsavan.social;

import java.util.HashMap;
import java.util.Map;

public class SocialConstant {
  /**
   * Domestic platforms use 0-4 and global ones use 2001 and up. 2099 opens the system chooser.
   */
  public static final String TAG = "ZSOCIAL:";
  /**
   * Share platform: Sinaweibo
   */
  public static final int SHARE_PLATFORM_SINA = 0;

  /**
   * Share platform: WeChat Session
   */
  public static final int SHARE_PLATFORM_WECHAT_SESSION = 1;

  /**
   * Share platform: WeChat Timeline
   */
  public static final int SHARE_PLATFORM_WECHAT_TIMELINE = 2;

  /**
   * Share platform: WeChat Favorite
   */
  public static final int SHARE_PLATFORM_WECHAT_FAVORITE = 3;

  /**
   * Share platform: QQ
   */
  public static final int SHARE_PLATFORM_QQ = 4;

  /** Start 20xx for global share*/
  /**
   * Share platform: Facebook
   */
  public static final int SHARE_PLATFORM_FACEBOOK = 2001;
  /**
   * Share platform: Facebook Messenger
   */
  public static final int SHARE_PLATFORM_FACEBOOK_MESSENGER = 2002;
  /**
   * Share platform: Twitter
   */
  public static final int SHARE_PLATFORM_TWITTER = 2003;
  /**
   * Share platform: Instagram
   */
  public static final int SHARE_PLATFORM_INSTAGRAM = 2004;
  /*
    Share platform: Whatsapp
  */
  public static final int SHARE_PLATFORM_WHATSAPP = 2005;
  /*
    Share platform: Discord
  */
  public static final int SHARE_PLATFORM_DISCORD = 2006;
  /*
    Share platform: System, will popup a dialog to let user choose
  */
  public static final int SHARE_PLATFORM_ALL = 2099;

  public static final String ZSOCIAL_LOCAL_SETTING = "zsocial_local_setting";
  public static final String ZSOCIAL_LOGGED_IN_PREFIX = "zsocial_logged_in_";

  /**
   * Each value must be unique, because valueMap keeps only the last constant for a repeated value.
   */
  public enum LoginPlatform {
    Facebook(1003),
    Unkonwn(-1);

    public int getValue() { return this.value; }
    public int value;
    LoginPlatform(int v) { value = v; }

    // Maps a value back to its platform, Unkonwn if none matches
    public static LoginPlatform fromInt(int value) {
      // For example, 1003 gives Facebook, and any other value such as 5 gives Unkonwn.
      LoginPlatform re = valueMap.get(value);
      return re == null? Unkonwn: re;
    }

    public static final Map<Integer, LoginPlatform> valueMap = new HashMap<>();

    static {
      for (LoginPlatform slot : LoginPlatform.values()) {
        valueMap.put(slot.getValue(), slot);
      }
    }
  }
}
