/*
 * Migrates a raw map of stored preferences in place from an older cache layout to version 5.
 * upgrade reads the stored version and runs each step from that version onward; each step acts
 * only if the map is at exactly its input version, then rewrites keys or re-encodes JSON values
 * and stamps the next version. Versions 1 to 3 keep their stamp under a namespaced key; version 4
 * strips that namespace, which turns the old stamp into the plain "version" key that
 * getCacheVersion checks first.
 */
package com.dorvano.persistence;

import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.JSON;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class PersistenceCacheUpgrader {

    /**
     * Returns true when migration was attempted, which tells PersistenceCache to write the map
     * back.
     */
    public static boolean upgrade(final Map<String,Object> cache) {
        // Track current version
        final int previousVersion = getCacheVersion(cache);
        if(previousVersion == PersistenceCache.CACHE_VERSION) {
            return false;
        }
        final String LOG_TAG = Logger.tagForClass(PersistenceCacheUpgrader.class);
        Logger.logInfo(LOG_TAG, "Upgrading cache.");

        // Perform upgrades
        switch(previousVersion) {
        case 0: {
            upgradeToV1(cache);
                // Flow-through.
        }
        case 1: {
            upgradeToV2(cache);
                // Flow-through.
        }
        case 2: {
            upgradeToV3(cache);
                // Flow-through.
        }
        case 3: {
            upgradeToV4(cache);
                // Flow-through.
        }
        case 4: {
            upgradeToV5(cache);
                // Flow-through.
        }
        }

        // Log as success
        Logger.logInfo(LOG_TAG, String.format(Locale.US, "Cache upgraded. [newVersion = '%s'; oldVersion = '%s']", PersistenceCache.CACHE_VERSION, previousVersion));
        return true;
    }

    /**
     * Drops "Companies", moves four top-level keys under the userInfo prefix built from the
     * application ID, then stamps version 1 under that prefix.
     */
    private static void upgradeToV1(final Map<String,Object> cache) {
        if(getCacheVersion(cache) != 0) {
            return;
        }
        cache.remove("Companies");
        final String prefix = AppRoot.getSharedApplicationID() + ".persistenceManager.userInfo.";
        final Map<String,String> map = new HashMap<>();
        map.put("CurrentUser", prefix + "currentUser");
        map.put("HistoryItems", prefix + "historyItems");
        map.put("Privacy", prefix + "privacy");
        map.put("Users", prefix + "users");
        upgradePersistenceKeys(cache, map);
        cache.put(prefix + "version", 1);
    }

    private static void upgradeToV2(final Map<String,Object> cache) {
        if(getCacheVersion(cache) != 1) {
            return;
        }
        final String prefix = AppRoot.getSharedApplicationID() + ".persistenceManager.userInfo.";
        final String sessionCodeSettingsKey = prefix + "session_code_settings";
        // The old value is removed before decoding, so if it is not a JSON object the key is
        // simply gone after this step.
        final JSONObject jsonObject = JSON.jsonObjectFromObject(cache.remove(sessionCodeSettingsKey));
        if(jsonObject != null) {
            // Wraps the old settings object as the single entry of a new object, stored back as a
            // JSON string under the same key.
            final JSONObject newJSON = JSON.newJSONObject(json -> {
                json.put("", jsonObject);
            });
            if(newJSON != null) {
                cache.put(sessionCodeSettingsKey, newJSON.toString());
            }
        }
        cache.put(prefix + "version", 2);
    }

    private static void upgradeToV3(final Map<String,Object> cache) {
        if(getCacheVersion(cache) != 2) {
            return;
        }
        final String prefix = AppRoot.getSharedApplicationID() + ".persistenceManager.userInfo.";

        final String defaultCompanyKey = prefix + "defaultCompany";
        // Re-encodes the default company from the version-2 format; the put happens whatever the
        // decode returns.
        final String oldDefaultCompanyData = Utilities.filterByType(cache.get(defaultCompanyKey), String.class);
        final Company newDefaultCompany = Company.decodePersistenceDataV2(oldDefaultCompanyData);
        cache.put(defaultCompanyKey, Company.encodePersistenceData(newDefaultCompany));

        final String favoritedCompaniesKey = prefix + "favoritedCompanies";
        final JSONObject oldFavoritedCompaniesJSON = JSON.jsonObjectFromString(Utilities.filterByType(cache.get(favoritedCompaniesKey), String.class));
        final JSONObject newFavoritedCompaniesJSON;
        // A missing or empty favorites object is carried over unchanged.
        if((oldFavoritedCompaniesJSON == null) || (oldFavoritedCompaniesJSON.length() <= 0)) {
            newFavoritedCompaniesJSON = oldFavoritedCompaniesJSON;
        }
        else {
            newFavoritedCompaniesJSON = new JSONObject();
            final Iterator<String> companyCodes = oldFavoritedCompaniesJSON.keys();
            while(companyCodes.hasNext()) {
                final JSONObject oldCompanyJSON = JSON.optJSONObject(oldFavoritedCompaniesJSON, companyCodes.next());
                final Company newCompany = Company.decodePersistenceDataV2(oldCompanyJSON);
                if(newCompany != null) {
                    // Entries are re-keyed by the decoded company's code rather than their old
                    // key, and entries that fail to decode are dropped.
                    JSON.put(newFavoritedCompaniesJSON, newCompany.code, Company.encodePersistenceData(newCompany));
                }
            }
        }
        cache.put(favoritedCompaniesKey, JSON.stringFromJSONObject(newFavoritedCompaniesJSON));

        cache.put(prefix + "version", 3);
    }

    private static void upgradeToV4(final Map<String,Object> cache) {
        if(getCacheVersion(cache) != 3) {
            return;
        }
        // Simplify keys
        final String prefix = AppRoot.getSharedApplicationID() + ".persistenceManager.";
        final String userInfoPrefix = prefix + "userInfo.";
        // Iterates over a copy of the key set because the loop removes and adds keys; e.g.
        // "<appId>.persistenceManager.userInfo.defaultCompany" becomes "defaultCompany" here and
        // "default_company" below, and the namespaced stamp becomes "version".
        for(final String oldKey: new HashSet<>(cache.keySet())) {
            if(!oldKey.startsWith(userInfoPrefix)) {
                continue;
            }
            final Object value = cache.remove(oldKey);
            if(value == null) {
                continue;
            }
            final String newKey = oldKey.substring(userInfoPrefix.length());
            cache.put(newKey, value);
        }

        // Upgrade persistence keys
        Map<String,String> map = new HashMap<>();
        map.put("currentOperator", "default_expert");
        map.put("currentUser", "default_customer");
        map.put("customerInvitation.expiration", "expert.customer_invitation.expiration");
        map.put("customerInvitation.phonePrefix", "expert.customer_invitation.phone_prefix");
        map.put("customerInvitation.platform", "expert.customer_invitation.platform");
        map.put("customerInvitation.visibility", "expert.customer_invitation.visibility");
        map.put("customerLastValidatedSessionCode", "customer_last_validated_session_code");
        map.put("customLayout", "app_skin");
        map.put("customServer", "settings.server_host");
        map.put("customServerExpiryDate", "settings.server_host_expiration_date");
        map.put("defaultCompany", "default_company");
        map.put("favoritedCompanies", "favorited_companies");
        map.put("historyItems", "history");
        map.put("installReferrerDataFetched", "install_referrer_data_fetched");
        map.put("lastLaunchAppVersion", "last_launch_app_version");
        map.put("mandatoryCompanySelection", "mandatoryCompanySelection");
        map.put("mandatoryRegistration", "customer_registration_mandatory");
        map.put("notifySkinAppInstalled", "app_skin_installed_notification_needed");
        map.put("operatorChatChannels", "expert.chat_channels.syncing_status");
        map.put("operatorMode", "expert_mode_active");
        map.put("privacy", "service_agreement");
        map.put("privacyAllowed", "settings.media_privacy_allowed");
        // The only old key outside userInfo, so it keeps the full namespace prefix;
        // "mandatoryCompanySelection" maps to itself and ends up unchanged.
        map.put(prefix + "recent_sessions_codes", "expert.last_session_codes");
        map.put("session_code_settings", "app_skin_localized_strings");
        map.put("users", "customers");
        upgradePersistenceKeys(cache, map);

        // Upgrade Expert
        final String defaultOperatorKey = "default_expert";
        final String oldDefaultOperatorData = Utilities.filterByType(cache.get(defaultOperatorKey), String.class);
        // Runs after the renaming, so the expert is read from "default_expert" and re-encoded from
        // the version-3 format.
        final Expert newDefaultOperator = Expert.decodePersistenceDataV3(oldDefaultOperatorData);
        cache.put(defaultOperatorKey, Expert.encodePersistenceData(newDefaultOperator));

        // Finalize
        cache.put("version", 4);
    }

    private static void upgradeToV5(final Map<String,Object> cache) {
        if(getCacheVersion(cache) != 4) {
            return;
        }
        // Customers
        final JSONObject customersJSON = JSON.jsonObjectFromString(Utilities.filterByType(cache.get("customers"), String.class));
        if(customersJSON != null) {
            final JSONObject newCustomersJSON = new JSONObject();
            for(final Iterator<String> iterator = customersJSON.keys(); iterator.hasNext(); ) {
                final String objectKey = iterator.next();
                final JSONObject customerJSON = JSON.optJSONObject(customersJSON, objectKey);
                if(customerJSON == null) {
                    continue;
                }
                final Customer newCustomer = Customer.decodePersistenceDataV4(customerJSON);
                JSON.put(newCustomersJSON, objectKey, Customer.encodePersistenceData(newCustomer));
            }
            cache.put("customers", Utilities.replaceIfNull(JSON.stringFromJSONObject(newCustomersJSON), ""));
        }

        // App Skin
        final JSONObject appSkinSettingsJSON = JSON.jsonObjectFromString(Utilities.filterByType(cache.get("app_skin"), String.class));
        if(appSkinSettingsJSON != null) {
            // Converts lastModifiedDate from epoch milliseconds to an unlocalized ISO 8601 string;
            // without it the settings are stored back otherwise unchanged.
            final Long lastModifiedDate = JSON.optLong(appSkinSettingsJSON, "lastModifiedDate");
            if(lastModifiedDate != null) {
                JSON.put(appSkinSettingsJSON, "lastModifiedDate", DateConverter.unlocalizedISO8601StringFromDate(DateConverter.dateFromTimeMillis(lastModifiedDate)));
            }
            cache.put("app_skin", Utilities.replaceIfNull(JSON.stringFromJSONObject(appSkinSettingsJSON), ""));
        }

        // Finalize
        cache.put("version", 5);
    }

    /**
     * Prefers the plain "version" key used from version 4 on, falls back to the namespaced key of
     * versions 1 to 3, and treats a map with neither as version 0.
     */
    private static int getCacheVersion(final Map<String,Object> cache) {
        final Integer fieldV5 = Utilities.filterByType(cache.get("version"), Integer.class);
        if(fieldV5 != null) {
            return fieldV5;
        }
        final Integer fieldV2 = Utilities.filterByType(cache.get(AppRoot.getSharedApplicationID() + ".persistenceManager.userInfo.version"), Integer.class);
        return Utilities.replaceIfNull(fieldV2, 0);
    }

    /**
     * The old key is removed before the checks, so a null target or missing value still deletes
     * the old entry without writing a new one; an existing value under the new key is overwritten.
     */
    private static void upgradePersistenceKeys(final Map<String,Object> cache, final Map<String,String> map) {
        for(final String oldKey: map.keySet()) {
            final String newKey = map.get(oldKey);
            final Object oldValue = cache.remove(oldKey);
            if((newKey == null) || (oldValue == null)) {
                continue;
            }
            cache.put(newKey, oldValue);
        }
    }

}
