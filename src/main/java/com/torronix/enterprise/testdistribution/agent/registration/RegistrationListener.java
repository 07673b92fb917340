package com.torronix.enterprise.testdistribution.agent.registration;

/**
 * Told about each renewal of the registration, whether it succeeded or failed.
 */
public interface RegistrationListener {

    void onTokenRenewed(String token);

    void onTokenRenewalFailed(Exception failure);

}
