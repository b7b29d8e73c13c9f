package com.velsavan.social.login;

/**
 * The social graph of a login platform: the user's profile and friends.
 */
public interface SnsBase {
    void getUserInfo(SocialCallback callback);

    void getFriendsInfo(SocialCallback callback);
}
