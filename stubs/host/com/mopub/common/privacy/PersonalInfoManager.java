package com.mopub.common.privacy;

/**
 * Stand-in for the MoPub SDK's consent state (the MoPub SDK, an ad service, is not rebuilt): the
 * host here collects no consent, so GDPR does not apply.
 */
public class PersonalInfoManager {
    public Boolean gdprApplies() {
        // Always false here; MoPub's answer may be null while unknown.
        return Boolean.FALSE;
    }
}
