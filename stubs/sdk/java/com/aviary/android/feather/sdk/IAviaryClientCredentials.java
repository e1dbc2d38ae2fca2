package com.aviary.android.feather.sdk;

/**
 * Stand-in for the Aviary SDK's client-credentials interface, which the SDK (not served here)
 * reads from the Application. Nothing in this project reads the values.
 */
public interface IAviaryClientCredentials {

    String getBillingKey();

    String getClientID();

    String getClientSecret();
}
