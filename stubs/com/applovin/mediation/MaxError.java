// Part of the AppLovin SDK stand-in (an ad service, not served): see sdk/AppLovinSdk.java.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
