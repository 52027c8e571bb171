package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Stand-in for the MoPub SDK's entry class (the MoPub SDK, an ad service, is not rebuilt): it
 * hands out the consent state the host keeps.
 */
public class MoPub {
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static PersonalInfoManager getPersonalInformationManager() {
        // Never null here; MoPub's is null before initializing.
        return personalInfoManager;
    }
}
