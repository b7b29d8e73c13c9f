/*
 * Shared string constants for tracking: a config tag, a preference file name, a version and a log
 * tag, the identifiers of seven tracking providers, and standard event names with their parameter
 * keys.
 */
package com.velsavan.tracking;

public class TKConstants {

    public static final String TK_CONFIG_TAG = "prirovik-tracking-3.0";

    public static final String ZENTRACKING_PREF = "ztk_pref";
    public static final String VERSION = "0.1.0";
    public static final String LOG_TAG = "tortanix";

    /**
     * Provider identifiers mix styles, such as grpc and clientHTTP, so lookups must use these
     * exact, case-sensitive values.
     */
    public static final String ZENTRACKING_PROVIDER_GRPC = "grpc";
    public static final String ZENTRACKING_PROVIDER_CLIENTHTTP = "clientHTTP";
    public static final String ZENTRACKING_PROVIDER_SDK_HTTP = "sdkHTTP";
    public static final String ZENTRACKING_PROVIDER_ADJUST = "adjust";
    public static final String ZENTRACKING_PROVIDER_FIREBASE = "firebase";
    public static final String ZENTRACKING_PROVIDER_FACEBOOK = "facebook";
    public static final String ZENTRACKING_PROVIDER_THINKINGDATA = "thinkingdata";


    /**
     * Standard event names are lower snake_case, except the ad events further down.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN = "tutorial_begin";

    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE = "tutorial_complete";

    public static final String ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED = "level_achieved";
    public static final String ZENTRACKING_EVENT_STANDARD_LEVEL_END = "level_end";

    public static final String ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT = "unlock_achievement";


    /**
     * param registrationMethod
     * type    string
     * description    The identifier you assign to the sign up method: for example: facebook,
     * game_center, twitter, local.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_COMPLETE_REGISTRATION = "complete_registration";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_REGISTRATION_METHOD = "registrationMethod";

    public static final String ZENTRACKING_EVENT_STANDARD_PURCHASE = "purchase";


    /**
     * Parameter keys are lower camelCase, unlike the snake_case event names.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE = "revenue";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CURRENCY = "currency";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_SUCCESS = "success";


    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_LEVEL = "level";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ACHIEVEMENTID = "achievementId";



    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CONTENTID = "contentId";

    /**
     * Ad event names follow two styles: impression and click carry a ztk_ prefix, while the two
     * play events use hyphenated mixed case, so they can't be built from a common pattern.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION  = "ztk_ad_impression";
    public static final String ZENTRACKING_EVENT_STANDARD_AD_CLICK  = "ztk_ad_click";
    public static final String ZENTRACKING_EVENT_STANDARD_AD_IV_PLAY  = "Ads-Play-Inter";
    public static final String ZENTRACKING_EVENT_STANDARD_AD_RV_PLAY  = "Ads-Play-RV";
    /**
     * Key for the ad type parameter, named in camelCase like the other parameter keys.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ADTYPE = "adType";


}
