/*
 * Holds the string keys under which persisted app settings are stored. Every key starts with the
 * same persistenceManager prefix, and all but RECENT_SESSIONS_CODES sit under its userInfo
 * sub-prefix. The fields are assigned in a static block rather than in their declarations, so they
 * are not compile-time constants and are read from this class at run time. Stored data is found by
 * exact key match, so changing any string, including its mix of underscores and camel case, points
 * to a different stored value.
 */
package com.dorvano.persistence;

import com.dorvano.roots.BaseApplication;

public abstract class PersistenceKeys {
    private static final String PREFIX;
    /**
     * The userInfo sub-prefix is PREFIX followed by "userInfo."; most of the later keys are built
     * by appending a name to it.
     */
    private static final String USER_INFO_PREFIX;
    static final String CUSTOM_LAYOUT;
    static final String NOTIFY_SKIN_APP_INSTALLED;
    static final String SESSION_CODE_SETTINGS;
    static final String MANDATORY_COMPANY_SELECTION;
    static final String CUSTOMER_LAST_VALIDATED_SESSION_CODE;
    static final String MANDATORY_REGISTRATION;
    static final String USERS;
    static final String DEFAULT_COMPANY;
    static final String CURRENT_USER;
    static final String CURRENT_OPERATOR;
    static final String INSTALL_REFERRER_DATA_FETCHED;
    static final String RECENT_SESSIONS_CODES;
    static final String OPERATOR_CHAT_CHANNELS;
    static final String CUSTOMER_INVITATION_EXPIRATION;
    static final String CUSTOMER_INVITATION_PHONE_PREFIX;
    static final String CUSTOMER_INVITATION_PLATFORM;
    static final String CUSTOMER_INVITATION_VISIBILITY;
    static final String OPERATOR_MODE;
    static final String FAVORITED_COMPANIES;
    static final String HISTORY_ITEMS;
    static final String LAST_LAUNCH_APP_VERSION;
    static final String PRIVACY;
    static final String PRIVACY_ALLOWED;
    static final String CUSTOM_SERVER;
    static final String CUSTOM_SERVER_EXPIRY_DATE;
    static final String VERSION;

    static {
        // Runs before any key is assigned, and its return value is discarded.
        BaseApplication.getInstance();
        PREFIX = "com.dorvano.client.glasses.persistenceManager.";
        USER_INFO_PREFIX = "com.dorvano.client.glasses.persistenceManager.userInfo.";
        CUSTOM_LAYOUT = "com.dorvano.client.glasses.persistenceManager.userInfo.customLayout";
        NOTIFY_SKIN_APP_INSTALLED = "com.dorvano.client.glasses.persistenceManager.userInfo.notifySkinAppInstalled";
        // This key uses underscores, unlike its camel-case neighbours; the exact spelling is what
        // identifies the stored value.
        SESSION_CODE_SETTINGS = "com.dorvano.client.glasses.persistenceManager.userInfo.session_code_settings";
        MANDATORY_COMPANY_SELECTION = "com.dorvano.client.glasses.persistenceManager.userInfo.mandatoryCompanySelection";
        CUSTOMER_LAST_VALIDATED_SESSION_CODE = "com.dorvano.client.glasses.persistenceManager.userInfo.customerLastValidatedSessionCode";
        MANDATORY_REGISTRATION = "com.dorvano.client.glasses.persistenceManager.userInfo.mandatoryRegistration";
        USERS = "com.dorvano.client.glasses.persistenceManager.userInfo.users";
        DEFAULT_COMPANY = "com.dorvano.client.glasses.persistenceManager.userInfo.defaultCompany";
        CURRENT_USER = "com.dorvano.client.glasses.persistenceManager.userInfo.currentUser";
        CURRENT_OPERATOR = "com.dorvano.client.glasses.persistenceManager.userInfo.currentOperator";
        INSTALL_REFERRER_DATA_FETCHED = "com.dorvano.client.glasses.persistenceManager.userInfo.installReferrerDataFetched";
        // The only key placed directly under PREFIX rather than under the userInfo sub-prefix.
        RECENT_SESSIONS_CODES = "com.dorvano.client.glasses.persistenceManager.recent_sessions_codes";
        // Resolves to "com.dorvano.client.glasses.persistenceManager.userInfo.operatorChatChannels".
        OPERATOR_CHAT_CHANNELS = USER_INFO_PREFIX + "operatorChatChannels";
        // The four customer invitation keys share the dotted sub-path "customerInvitation.". For
        // example, this one resolves to
        // "com.dorvano.client.glasses.persistenceManager.userInfo.customerInvitation.expiration".
        CUSTOMER_INVITATION_EXPIRATION = USER_INFO_PREFIX + "customerInvitation.expiration";
        CUSTOMER_INVITATION_PHONE_PREFIX = USER_INFO_PREFIX + "customerInvitation.phonePrefix";
        CUSTOMER_INVITATION_PLATFORM = USER_INFO_PREFIX + "customerInvitation.platform";
        CUSTOMER_INVITATION_VISIBILITY = USER_INFO_PREFIX + "customerInvitation.visibility";
        OPERATOR_MODE = USER_INFO_PREFIX + "operatorMode";
        FAVORITED_COMPANIES = USER_INFO_PREFIX + "favoritedCompanies";
        HISTORY_ITEMS = USER_INFO_PREFIX + "historyItems";
        LAST_LAUNCH_APP_VERSION = USER_INFO_PREFIX + "lastLaunchAppVersion";
        PRIVACY = USER_INFO_PREFIX + "privacy";
        PRIVACY_ALLOWED = USER_INFO_PREFIX + "privacyAllowed";
        CUSTOM_SERVER = USER_INFO_PREFIX + "customServer";
        CUSTOM_SERVER_EXPIRY_DATE = USER_INFO_PREFIX + "customServerExpiryDate";
        // Resolves to "com.dorvano.client.glasses.persistenceManager.userInfo.version", a
        // different key from LAST_LAUNCH_APP_VERSION.
        VERSION = USER_INFO_PREFIX + "version";
    }
}
