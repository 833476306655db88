/*
 * Keeps the app's persisted settings and records in the key-value store behind PersistenceCache:
 * flags, strings, dates, and JSON blobs for companies, customers, session codes, history and the
 * custom layout. Layout images are kept separately, as PNG files in a private app directory. Most
 * setters hand an edit block to PersistenceCache.editPersistence that reads the current stored
 * value, returns false when it already matches, and otherwise writes the new value into the map,
 * logs it and returns true. Composite values are parsed as JSON, changed in memory and written
 * back whole under their key. The setters for registration mandatory, the favorites catalog, the
 * default company and the default customer also notify registered observers from inside that edit
 * block.
 */
package com.dorvano.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvano.data.ChatChannel;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.HistoryItem;
import com.dorvano.data.SessionCode;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.JSON;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.ObserversController;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton with no stored values of its own apart from the observer list; every getter reads from
 * PersistenceCache on each call and every setter writes through it, so no copy of a setting is
 * kept in fields here.
 */
@SuppressWarnings("RedundantSuppression")
public final class PersistenceManager extends AppObject {

    // -------------------------------------------------------------------------------------------
    /// @name Lazy Shared Instance
    // -------------------------------------------------------------------------------------------

    private static final Lazy<PersistenceManager> SHARED_INSTANCE =
        Lazy.newSynchronizedInstance(PersistenceManager::new);

    /**
     * Returns the singleton instance of this class,
     * creating and initializing it when getting called for the first time.
     */
    public static PersistenceManager getSharedInstance() {

        // The instance comes from the Lazy holder built with the constructor reference; code
        // outside this package cannot call the protected constructor of this final class, so this
        // accessor is the way in.
        return SHARED_INSTANCE.get();
    }

    /**
     * Initializes a new instance of this class.
     */
    //CONSTRUCTOR
    @SuppressWarnings("WeakerAccess")
    protected PersistenceManager() { }

    // -------------------------------------------------------------------------------------------
    /// @name Observers
    // -------------------------------------------------------------------------------------------

    public interface Observer {
        /**
         * Callbacks fired after a stored value really changes: the registration flag, the
         * favorites catalog, the default company and the default customer. Each one receives the
         * manager itself, so an observer need not keep its own reference to it.
         */
        void onRegistrationMandatoryChanged(PersistenceManager persistence, boolean mandatory);
        void onFavoritedCompaniesChanged(PersistenceManager persistence);
        void onDefaultCompanyChanged(PersistenceManager persistence, Company company);
        void onCurrentCustomerChanged(PersistenceManager persistence, Customer customer);
    }

    /**
     * Adapter with empty bodies for all four callbacks, so a subclass overrides only the events it
     * cares about; the observed object is handed straight to the library base class.
     */
    public static abstract class BaseObserver<T> extends com.syvonia.jfkit.utilities.BaseObserver<T> implements Observer {

        //CONSTRUCTOR
        public BaseObserver(T observed) {

            super(observed);
        }

        @Override
        public void onRegistrationMandatoryChanged(PersistenceManager persistence, boolean mandatory) { }

        @Override
        public void onFavoritedCompaniesChanged(PersistenceManager persistence) { }

        @Override
        public void onDefaultCompanyChanged(PersistenceManager persistence, Company company) { }

        @Override
        public void onCurrentCustomerChanged(PersistenceManager persistence, Customer customer) { }
    }

    /**
     * Registered observers; notifyObservers is the only path in this class that calls them.
     */
    private final ObserversController<Observer> observers = new ObserversController<>();

    /**
     * Registers an observer.
     */
    public void addObserver(Observer observer) {

        observers.addObserver(observer);
    }

    /**
     * Unregisters an observer.
     */
    public void removeObserver(Observer observer) {

        observers.removeObserver(observer);
    }

    /**
     * Lets each call site pass the event to fire as a lambda that receives both the manager and
     * one observer.
     */
    private interface NotificationBlock {
        void notify(PersistenceManager persistence, Observer observer);
    }

    /**
     * Runs the given block once per observer through ObserversController, passing this manager
     * into each call.
     */
    private void notifyObservers(NotificationBlock block) {

        // The per-observer lambda captures only a weak reference, so it does not hold the manager
        // strongly; if the manager has been collected by the time a lambda runs, that observer is
        // skipped.
        final WeakReference<PersistenceManager> persistenceRef = new WeakReference<>(this);

        observers.notifyObservers((observer) -> {
            final PersistenceManager persistence = persistenceRef.get();
            if (persistence != null) block.notify(persistence, observer);
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Mandatory Company Selection
    // -------------------------------------------------------------------------------------------

    /**
     * Checks if the user must select a company before entering a session.
     */
    public boolean isCompanySelectionMandatory() {

        // Check preferences (take the mandatory setting from there).
        return PersistenceCache.readPersistenceBoolean("mandatoryCompanySelection");
    }

    /**
     * Stored under mandatoryCompanySelection. The edit block compares with the current stored
     * value first and returns false without touching the map when nothing would change, so
     * repeated calls with the same value neither write nor log.
     */
    public void setCompanySelectionMandatory(final boolean mandatory) {

        PersistenceCache.editPersistence((map) -> {

            if (isCompanySelectionMandatory() == mandatory) return false;

            map.put("mandatoryCompanySelection", mandatory);
            Logger.logDebug(getLogTag(), String.format(Locale.US, "Company selection mandatory changed. " +
                "[mandatory = '%s']", mandatory));

            return true;
        });
    }

    /**
     * Use to determine whether should notify skin app install or not.
     */
    public boolean shouldNotifySkinAppInstalled() {

        return PersistenceCache.readPersistenceBoolean("app_skin_installed_notification_needed");
    }

    /**
     * Same compare-then-write pattern as the other flags; no observer is told about this one.
     */
    public void setShouldNotifySkinAppInstalled(final boolean shouldNotify) {

        PersistenceCache.editPersistence((map) -> {

            if (shouldNotifySkinAppInstalled() == shouldNotify) return false;

            map.put("app_skin_installed_notification_needed", shouldNotify);
            Logger.logDebug(getLogTag(), String.format(Locale.US, "Should notify skin app " +
                "installed changed. [shouldNotify = '%s']", shouldNotify));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Mandatory Self Registration
    // -------------------------------------------------------------------------------------------

    /**
     * Checks if the user must sign-in before entering a session.
     */
    public boolean isRegistrationMandatory() {

        // Check preferences (take the mandatory setting from there).
        return PersistenceCache.readPersistenceBoolean("customer_registration_mandatory");
    }

    /**
     * The only boolean setter here that notifies observers, and it does so only when the stored
     * flag actually flips.
     */
    public void setRegistrationMandatory(final boolean mandatory) {

        PersistenceCache.editPersistence((map) -> {

            if (isRegistrationMandatory() == mandatory) return false;

            map.put("customer_registration_mandatory", mandatory);
            Logger.logDebug(getLogTag(), String.format(Locale.US, "Registration mandatory " +
                "changed. [mandatory = '%s']", mandatory));

            // Fired from inside the edit block, right after the map entry is set; mandatory is
            // captured, so every observer receives the new value.
            notifyObservers((persistence, observer) -> observer.onRegistrationMandatoryChanged(persistence, mandatory));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Deferred Linking From Firebase Dynamic Link
    // -------------------------------------------------------------------------------------------

    /**
     * Returns `true` if the Firebase Dynamic Link data has been already fetched.
     */
    public boolean isDeferredDeepLinkFromFirebaseDynamicLinkDataFetched() {

        return PersistenceCache.readPersistenceBoolean("firebase_dynamic_link_data_fetched");
    }

    /**
     * This flag and the install-referrer flag below sit under separate keys, so each deferred-link
     * source is tracked on its own.
     */
    public void setDeferredDeepLinkFromFirebaseDynamicLinkDataFetched(final boolean isFetched) {

        PersistenceCache.editPersistence((map) -> {

            if (isDeferredDeepLinkFromFirebaseDynamicLinkDataFetched() == isFetched) return false;

            map.put("firebase_dynamic_link_data_fetched", isFetched);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Firebase dynamic link data fetched changed. " +
                    "[isFetched = '%s']", isFetched));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Deferred Linking From Play Store Install Referrer
    // -------------------------------------------------------------------------------------------

    /**
     * Returns `true` if the Play Store install referrer data has been already fetched.
     */
    public boolean isDeferredDeepLinkFromPlayStoreInstallReferrerDataFetched() {

        return PersistenceCache.readPersistenceBoolean("install_referrer_data_fetched");
    }

    public void setDeferredDeepLinkFromPlayStoreInstallReferrerDataFetched(final boolean isFetched) {

        PersistenceCache.editPersistence((map) -> {

            if (isDeferredDeepLinkFromPlayStoreInstallReferrerDataFetched() == isFetched) return false;

            map.put("install_referrer_data_fetched", isFetched);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Install referrer data fetched changed. " +
                    "[isFetched = '%s']", isFetched));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name App Version Upgrades
    // -------------------------------------------------------------------------------------------

    /**
     * Discovers which was the last version of the app that was used.
     */
    public String getLastLaunchAppVersion() {

        return PersistenceCache.readPersistenceString("last_launch_app_version");
    }

    /**
     * String settings go through PersistenceCache.setPersistenceValue instead of map.put, which
     * the boolean setters use, and a null value is passed straight to it.
     */
    public void setLastLaunchAppVersion(final String value) {

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(getLastLaunchAppVersion(), value)) return false;

            PersistenceCache.setPersistenceValue(map, "last_launch_app_version", value);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Last launch app version changed. [version = '%s']", value));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Custom Server Host
    // -------------------------------------------------------------------------------------------

    /**
     * Gets or sets the custom server host.
     */
    @SuppressWarnings("WeakerAccess")
    public String getCustomServerHost() {

        return PersistenceCache.readPersistenceString("settings.server_host");
    }

    /**
     * Shares the string pattern, with one extra normalising step before the edit.
     */
    public void setCustomServerHost(final String value) {

        // An empty string becomes null before comparing and storing, so clearing with "" and
        // clearing with null end in the same state; for example, with nothing stored, a call with
        // "" finds null equal to null and writes nothing.
        final String valueToPersist = Strings.isEmptyString(value) ? null : value;

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(getCustomServerHost(), valueToPersist)) return false;

            PersistenceCache.setPersistenceValue(map, "settings.server_host", valueToPersist);
            // The argument is logged as given, so an empty string shows as '' even though null is
            // what was stored.
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Custom server host changed. [host = '%s']", value));

            return true;
        });
    }

    /**
     * Gets or sets the expiration date for the custom server host.
     */
    @SuppressWarnings("WeakerAccess")
    public Date getCustomServerHostExpirationDate() {

        // The date is kept as an ISO 8601 string and parsed back into a Date on every read.
        return DateConverter.dateFromISO8601String(
            PersistenceCache.readPersistenceString("settings.server_host_expiration_date"));
    }

    public void setCustomServerHostExpirationDate(final Date value) {

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(getCustomServerHostExpirationDate(), value)) return false;

            // The string is built only after the comparison has found a change, and the same
            // string is what gets stored and logged.
            final String unlocalizedDateString = DateConverter.unlocalizedISO8601StringFromDate(value);
            PersistenceCache.setPersistenceValue(map, "settings.server_host_expiration_date", unlocalizedDateString);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Custom server host expiration date changed. [date = '%s']", unlocalizedDateString));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Privacy Settings
    // -------------------------------------------------------------------------------------------

    /**
     * Checks if the user has allowed the media privacy setting (defaults to `true`).
     */
    public boolean isPrivacyAllowed() {

        // Check preferences (take the privacy setting from there).
        return PersistenceCache.readPersistenceBoolean("settings.media_privacy_allowed", true);
    }

    /**
     * The getter defaults to true when the key is absent, so on a fresh store
     * setPrivacyAllowed(true) finds no change and writes nothing; only a call with false creates
     * the entry.
     */
    public void setPrivacyAllowed(final boolean allowed) {

        PersistenceCache.editPersistence((map) -> {

            if (isPrivacyAllowed() == allowed) return false;

            map.put("settings.media_privacy_allowed", allowed);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Privacy allowed changed. [allowed = '%s']", allowed));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name ARCore Settings
    // -------------------------------------------------------------------------------------------

    /**
     * Checks if the user enabled ARCore services.
     */
    public boolean isARCoreEnabled() {

        // Check preferences (take the settings from there).
        return PersistenceCache.readPersistenceBoolean("arcore_enabled", true);
    }

    /**
     * Defaults to true like the privacy flag, so on a fresh store only disabling writes an entry.
     */
    public void setARCoreEnabled(final boolean enabled) {

        PersistenceCache.editPersistence((map) -> {

            if (isARCoreEnabled() == enabled) return false;

            map.put("arcore_enabled", enabled);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "ARCore enabled changed. [enabled = '%s']", enabled));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Operator - Chat
    // -------------------------------------------------------------------------------------------

    /**
     * Checks if the given chat channel has been already synced with the backend server at least once.
     * @param chatChannel Chat channel object that must be checked.
     */
    public boolean isOperatorChatChannelSynced(final ChatChannel chatChannel) {

        // The syncing status is one JSON object under expert.chat_channels.syncing_status, mapping
        // channel identifier to sync date string; a channel counts as synced when its identifier
        // has a value there, whatever the date.
        return JSON.hasValue(JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("expert.chat_channels.syncing_status")),
            chatChannel.getIdentifier());
    }

    /**
     * Marks a chat channel as "synced" with the backend server if this method is called, persisting
     * the syncing date. If called again on the same chat channel, it only updates the syncing date.
     * The date is saved with `DateConverter` in unlocalized format.
     * @param chatChannel Chat channel object that must be checked.
     * @param date Optional sync date (`null` is synonym of deletion).
     */
    public void setOperatorChatChannelSynced(final ChatChannel chatChannel, final Date date) {

        // Identifier and date string are computed once, before the edit block runs.
        final String channelID = chatChannel.getIdentifier();
        final String dateString = DateConverter.unlocalizedISO8601StringFromDate(date, true);

        PersistenceCache.editPersistence((map) -> {

            // Read-modify-write on the whole status object: the stored JSON is parsed, one channel
            // entry is changed and the full object is written back.
            final String key = "expert.chat_channels.syncing_status";
            final JSONObject syncingStatusInstance = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString(key));

            JSONObject syncingStatusToPersist; // (Mutable).

            // With no stored object yet, a null date has nothing to delete, so the block returns
            // false; any real date starts a fresh object.
            if (syncingStatusInstance == null) {
                if (dateString == null) return false;
                syncingStatusToPersist = new JSONObject();
            }
            else {
                // Compares this channel's stored string with the new one, so marking a channel
                // again with the same date is a no-op, while a different date replaces only this
                // channel's entry.
                final String previousValue = JSON.optString(syncingStatusInstance, channelID);
                if (Utilities.areObjectsEqual(previousValue, dateString)) return false;
                syncingStatusToPersist = syncingStatusInstance;
            }

            JSON.put(syncingStatusToPersist, channelID, dateString);
            // An object left with no keys is stored as null rather than as "{}".
            PersistenceCache.setPersistenceValue(map, key,
                syncingStatusToPersist.length() == 0 ? null : syncingStatusToPersist.toString());

            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Operator chat channel synced changed. " +
                "[channelID = '%s'; date = '%s']", channelID, dateString));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Operator - Expert Mode
    // -------------------------------------------------------------------------------------------

    /**
     * Checks if the Expert mode is active.
     */
    public boolean isExpertModeActive() {

        return PersistenceCache.readPersistenceBoolean("expert_mode_active");
    }

    /**
     * Plain compare-then-write flag; nothing else in this class reads it.
     */
    public void setExpertModeActive(final boolean active) {

        PersistenceCache.editPersistence((map) -> {

            if (isExpertModeActive() == active) return false;

            map.put("expert_mode_active", active);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Expert mode changed. [active = '%s']", active));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Operator - Default Expert
    // -------------------------------------------------------------------------------------------

    /**
     * Gets or sets the default expert.
     */
    @SuppressWarnings("WeakerAccess")
    public Expert getDefaultExpert() {

        // Decoded from the string that setDefaultExpert stored; the decoding of a missing value is
        // left to Expert.decodePersistenceData.
        return Expert.decodePersistenceData(
            PersistenceCache.readPersistenceString("default_expert"));
    }

    public void setDefaultExpert(final Expert expert) {

        // Encoded before the edit, so the stored encoding is compared with the new encoding as
        // strings rather than as Expert objects; setting an equal expert again writes nothing.
        final String dataToPersist = Expert.encodePersistenceData(expert);

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("default_expert"),
                dataToPersist)) return false;

            PersistenceCache.setPersistenceValue(map, "default_expert", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Default expert changed. [expert = '%s']", dataToPersist));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Operator - Customer Invitations
    // -------------------------------------------------------------------------------------------

    /**
     * Gets or sets the customer invitation expiration setting.
     */
    @SuppressWarnings("WeakerAccess")
    public String getOperatorCustomerInvitationExpiration() {

        return PersistenceCache.readPersistenceString("expert.customer_invitation.expiration");
    }

    /**
     * The four invitation settings (expiration, phone prefix, platform, visibility) each sit under
     * their own expert.customer_invitation key and follow the same string compare-then-write
     * pattern.
     */
    public void setOperatorCustomerInvitationExpiration(final String value) {

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(getOperatorCustomerInvitationExpiration(), value)) return false;

            PersistenceCache.setPersistenceValue(map, "expert.customer_invitation.expiration", value);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Operator customer invitation expiration changed. " +
                "[expiration = '%s']", value));

            return true;
        });
    }

    /**
     * Gets or sets the phone prefix setting for customer invitations.
     */
    @SuppressWarnings("WeakerAccess")
    public String getOperatorCustomerInvitationPhonePrefix() {

        return PersistenceCache.readPersistenceString("expert.customer_invitation.phone_prefix");
    }

    public void setOperatorCustomerInvitationPhonePrefix(final String value) {

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(getOperatorCustomerInvitationPhonePrefix(), value)) return false;

            PersistenceCache.setPersistenceValue(map, "expert.customer_invitation.phone_prefix", value);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Operator customer invitation phone prefix changed. " +
                "[phonePrefix = '%s']", value));

            return true;
        });
    }

    /**
     * Gets or sets the target platform setting for customer invitations.
     */
    @SuppressWarnings("WeakerAccess")
    public String getOperatorCustomerInvitationPlatform() {

        return PersistenceCache.readPersistenceString("expert.customer_invitation.platform");
    }

    public void setOperatorCustomerInvitationPlatform(final String value) {

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(getOperatorCustomerInvitationPlatform(), value)) return false;

            PersistenceCache.setPersistenceValue(map, "expert.customer_invitation.platform", value);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Operator customer invitation platform changed. " +
                "[platform = '%s']", value));

            return true;
        });
    }

    /**
     * Gets or sets the visibility setting for customer invitations.
     */
    @SuppressWarnings("WeakerAccess")
    public String getOperatorCustomerInvitationVisibility() {

        return PersistenceCache.readPersistenceString("expert.customer_invitation.visibility");
    }

    public void setOperatorCustomerInvitationVisibility(final String value) {

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(getOperatorCustomerInvitationVisibility(), value)) return false;

            PersistenceCache.setPersistenceValue(map, "expert.customer_invitation.visibility", value);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Operator customer invitation visibility changed. " +
                "[visibility = '%s']", value));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Custom Layout - Company
    // -------------------------------------------------------------------------------------------

    /**
     * Gets or sets the company code of the custom layout.
     */
    @SuppressWarnings("WeakerAccess")
    public String getCustomLayoutCompanyCode() {

        // The app_skin key holds one JSON object shared by companyCode, lastModifiedDate and
        // attributes; each getter parses the whole object and picks its own field.
        final JSONObject customLayoutJSONObject = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("app_skin"));

        return JSON.optString(customLayoutJSONObject, "companyCode");
    }

    /**
     * Each app_skin setter parses the current object, changes only its own field and writes the
     * full object back, so the other two fields are kept as they were.
     */
    public void setCustomLayoutCompanyCode(final String value) {

        final String key = "companyCode";

        PersistenceCache.editPersistence((map) -> {

            final String dataKey = "app_skin";
            final JSONObject dataInstance = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString(dataKey));

            JSONObject dataToPersist; // (Mutable).

            // With no app_skin object yet, setting null has nothing to clear and returns false;
            // any other value starts a new object.
            if (dataInstance == null) {
                if (value == null) return false;
                dataToPersist = new JSONObject();
            }
            else {
                // Only this field is compared, so an unchanged code leaves the object untouched
                // even when other fields differ.
                final String previousValue = JSON.optString(dataInstance, key);
                if (Utilities.areObjectsEqual(previousValue, value)) return false;
                dataToPersist = dataInstance;
            }

            JSON.put(dataToPersist, key, value);
            // If the put leaves the object with no keys, null is stored in place of "{}".
            PersistenceCache.setPersistenceValue(map, dataKey, dataToPersist.length() == 0 ? null : dataToPersist.toString());

            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Custom layout company code changed. " +
                "[companyCode = '%s']", value));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Custom Layout - Timeline
    // -------------------------------------------------------------------------------------------

    /**
     * Gets or sets the last modified date of the custom layout.
     * The date is saved with `DateConverter` in unlocalized format.
     */
    @SuppressWarnings("WeakerAccess")
    public Date getCustomLayoutLastModifiedDate() {

        // Returns the date parsed from the lastModifiedDate string field inside app_skin.
        final JSONObject customLayoutJSONObject = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("app_skin"));

        final String lastModifiedDateString = JSON.optString(customLayoutJSONObject,
            "lastModifiedDate");

        return DateConverter.dateFromISO8601String(lastModifiedDateString);
    }

    public void setCustomLayoutLastModifiedDate(final Date value) {

        final String key = "lastModifiedDate";
        // Formatted before the edit and compared as a string with the stored field, because the
        // field is kept in that form.
        final String dateString = DateConverter.unlocalizedISO8601StringFromDate(value);

        PersistenceCache.editPersistence((map) -> {

            final String dataKey = "app_skin";
            final JSONObject dataInstance = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString(dataKey));

            JSONObject dataToPersist; // (Mutable).

            // Same empty-object rule as the company code: a null date with no stored object
            // returns false.
            if (dataInstance == null) {
                if (dateString == null) return false;
                dataToPersist = new JSONObject();
            }
            else {
                final String previousValue = JSON.optString(dataInstance, key);
                if (Utilities.areObjectsEqual(previousValue, dateString)) return false;
                dataToPersist = dataInstance;
            }

            JSON.put(dataToPersist, key, dateString);
            PersistenceCache.setPersistenceValue(map, dataKey, dataToPersist.length() == 0 ? null : dataToPersist.toString());

            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Custom layout last modified date changed. " +
                "[date = '%s']", dateString));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Custom Layout - Attributes
    // -------------------------------------------------------------------------------------------

    /**
     * Gets or sets a `JSONObject` with the attributes of the custom layout.
     */
    @SuppressWarnings("WeakerAccess")
    public JSONObject getCustomLayoutAttributes() {

        final JSONObject customLayoutJSONObject = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("app_skin"));

        return JSON.optJSONObject(customLayoutJSONObject, "attributes");
    }

    public void setCustomLayoutAttributes(final JSONObject value) {

        final String key = "attributes";
        // Serialised once up front so the comparison inside the edit can work on strings.
        final String newStringValue = JSON.stringFromJSONObject(value);

        PersistenceCache.editPersistence((map) -> {

            final String dataKey = "app_skin";
            final JSONObject dataInstance = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString(dataKey));

            JSONObject dataToPersist; // (Mutable).

            // Null is checked on the object itself, not on its string form, before a new app_skin
            // object is started.
            if (dataInstance == null) {
                if (value == null) return false;
                dataToPersist = new JSONObject();
            }
            else {
                final JSONObject previousValue = JSON.optJSONObject(dataInstance, key);
                // JSONObject does not override equals, so old and new attributes are compared
                // through their serialised strings; comparing the objects directly would count
                // every call as a change.
                if (Utilities.areObjectsEqual(JSON.stringFromJSONObject(previousValue), newStringValue)) return false;
                dataToPersist = dataInstance;
            }

            // The JSONObject itself is nested into app_skin, and the whole object is then
            // serialised with toString.
            JSON.put(dataToPersist, key, value);
            PersistenceCache.setPersistenceValue(map, dataKey, dataToPersist.length() == 0 ? null : dataToPersist.toString());

            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Custom layout attributes changed. " +
                "[attributes = '%s']", newStringValue));

            return true;
        });
    }

    /**
     * Gets or sets a `JSONObject` with the custom session code settings.
     */
    @SuppressWarnings("WeakerAccess")
    public JSONObject getCustomSessionCodeSettings() {

        // Unlike the layout fields, these settings are a standalone JSON object under
        // app_skin_localized_strings, not a field inside app_skin.
        final JSONObject customSessionCodeSettings = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString("app_skin_localized_strings"));

        return customSessionCodeSettings;
    }

    public void setCustomSessionCodeSettings(final JSONObject value) {

        final String key = "app_skin_localized_strings";
        final String newStringValue = JSON.stringFromJSONObject(value);

        PersistenceCache.editPersistence((map) -> {

            final String previousValue = PersistenceCache.readPersistenceString(key);
            // Compared as serialised strings, so saving an equal object again writes nothing.
            if (Utilities.areObjectsEqual(previousValue, newStringValue)) return false;

            PersistenceCache.setPersistenceValue(map, key, newStringValue);
            Logger.logDebug(getLogTag(),
                    String.format(Locale.US, "Custom session code settings changed. " +
                            "[setting = '%s']", newStringValue));

            return true;
        });
    }

    // -------------------------------------------------------------------------------------------
    /// @name Custom Layout - Images
    // -------------------------------------------------------------------------------------------

    /**
     * Gets or sets the background logo image of the custom layout.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public Bitmap getCustomLayoutImageBackgroundLogo() {

        // Images bypass PersistenceCache: they live as PNG files in the app's private CustomLayout
        // directory, outside app_skin, and a change fires no observer.
        return loadImage("BackgroundLogo");
    }

    public void setCustomLayoutImageBackgroundLogo(final Bitmap value) {

        // A null bitmap means removal, so the file is deleted rather than an empty image being
        // written.
        if (value != null) {
            saveImage("BackgroundLogo", value);
        }
        else {
            deleteImage("BackgroundLogo");
        }
    }

    /**
     * Gets or sets the logo image of the custom layout.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public Bitmap getCustomLayoutImageLogo() {

        return loadImage("Logo");
    }

    public void setCustomLayoutImageLogo(final Bitmap value) {

        if (value != null) {
            saveImage("Logo", value);
        }
        else {
            deleteImage("Logo");
        }
    }

    private void deleteImage(final String key) {

        // Context.getDir returns the private directory and creates it if needed; the file name is
        // the key plus .png, the same layout that loadImage and saveImage use.
        final File directory = AppRoot.getSharedContext().getDir("CustomLayout", Context.MODE_PRIVATE);

        // File.delete also returns false when the file was never there, so clearing an image that
        // was not set logs this warning.
        if (!new File(directory, key + ".png").delete()) {
            Logger.logWarning(this, "Failed to delete image '" + key + "'.");
        }
    }

    private Bitmap loadImage(final String key) {

        final File directory = AppRoot.getSharedContext().getDir("CustomLayout", Context.MODE_PRIVATE);
        final File file = new File(directory, key + ".png");

        // A missing file is the ordinary not-set case and returns null without logging.
        if (!file.exists()) return null;

        InputStream ins = null; // (Mutable).

        try {
            ins = new FileInputStream(file);
        }
        catch (final FileNotFoundException ex) {
            Logger.logError(this, "Failed to load image '" + key + "'.", ex);
        }

        // Null here means opening failed after the existence check; the failure has already been
        // logged above.
        if (ins == null) return null;

        // BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so
        // callers get null in that case as well.
        Bitmap image = BitmapFactory.decodeStream(ins);

        try {
            // The stream is closed whether or not decoding succeeded; a close failure is logged,
            // and the decoded image is still returned.
            ins.close();
        }
        catch (final IOException ex) {
            Logger.logError(this, "Failed to close the input stream " +
                "after reading image '" + key + "'.", ex);
        }

        return image;
    }

    private void saveImage(final String key, final Bitmap value) {

        final File directory = AppRoot.getSharedContext().getDir("CustomLayout", Context.MODE_PRIVATE);
        final File file = new File(directory, key + ".png");

        OutputStream outs = null; // (Mutable).

        try {
            // FileOutputStream truncates an existing file, so a previous image under the same key
            // is replaced, not appended to.
            outs = new FileOutputStream(file);
        }
        catch (final FileNotFoundException ex) {
            Logger.logError(this, "Failed to save image '" + key + "'.", ex);
        }

        if (outs == null) return;

        // PNG is lossless, so the quality argument 100 does not change the output.
        value.compress(Bitmap.CompressFormat.PNG, 100, outs);

        try {
            // Closing finishes the file; a failure here is only logged.
            outs.close();
        }
        catch (final IOException ex) {
            Logger.logError(this, "Failed to close the output stream " +
                "after writing image '" + key + "'.", ex);
        }
    }

    // -------------------------------------------------------------------------------------------
    /// @name Company List
    // -------------------------------------------------------------------------------------------

    /**
     * Adds or updates a list of companies as favorited and saves them in the companies persistence storage.
     */
    public void addFavoritedCompanies(final List<Company> companiesList) {

        final int companiesCount = companiesList.size();
        // An empty list returns before any edit, so nothing is written or logged and no observer
        // is called.
        if (companiesCount == 0) return;

        // Caches an encoded instance of each company, keyed by company code.
        final Map<String,String> source = new HashMap<>(companiesCount);

        for (final Company company : companiesList) {
            // Each company is encoded once, before the edit, and keyed by code; if the list holds
            // two companies with the same code, the later one replaces the earlier.
            source.put(company.code, company.encodePersistenceData());
        }

        PersistenceCache.editPersistence((map) -> {

            final String key = "favorited_companies";

            // Load the preferences object first (or create it) and extract all companies.
            final JSONObject catalog = Utilities.replaceIfNull(JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString(key)), JSONObject::new);

            // Add the codes of all added companies to print in the log as debug.
            final Set<String> addedCodes = source.keySet();

            // Becomes true at the first code whose encoding differs from its catalog entry.
            boolean changed = false; // (Mutable).

            for (final String addedCode : addedCodes) {

                // Before any change, a code is written only when its stored encoding differs; once
                // changed is true, every remaining code is written without comparing. For example,
                // catalog {A:"x"} with source {A:"x", B:"y"} leaves A alone, writes B, and ends
                // with changed true.
                if (changed || !Utilities.areObjectsEqual(source.get(addedCode), JSON.optString(catalog, addedCode))) {

                    JSON.put(catalog, addedCode, source.get(addedCode));

                    changed = true;
                }
            }

            // Every code already matched its stored encoding, so nothing is written and observers
            // are not notified.
            if (!changed) return false;

            final String value = catalog.toString();
            PersistenceCache.setPersistenceValue(map, key, value);

            // addedCodes holds every code from the input list, including codes whose entry was
            // already up to date.
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Favorited companies changed. [companies = '%s'; added = '%s']",
                    value, addedCodes));

            // Notify observers.
            notifyObservers((persistence, observer) -> observer.onFavoritedCompaniesChanged(persistence));

            return true;
        });
    }

    /**
     * Adds or updates a company as favorited and saves the updated favorites to persistence storage.
     */
    @SuppressWarnings("unused")
    public void addFavoritedCompany(final Company company) {

        // Wraps the company in an immutable one-element list, which addFavoritedCompanies only
        // reads.
        addFavoritedCompanies(Collections.singletonList(company));
    }

    /**
     * Removes all persisted companies.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void clearFavoritedCompanies() {

        PersistenceCache.editPersistence((map) -> {

            // Checks the edit map directly, so the call does nothing when the key was never
            // stored; a stored empty catalog "{}" still counts as present, so it is removed and
            // observers are notified.
            if (!map.containsKey("favorited_companies")) return false;

            map.remove("favorited_companies");
            Logger.logDebug(getLogTag(), "Cleared favorited companies.");

            // Notify observers.
            notifyObservers((persistence, observer) -> observer.onFavoritedCompaniesChanged(persistence));

            return true;
        });
    }

    /**
     * Checks if the persisted list of companies contains at least one company or not.
     */
    @SuppressWarnings("unused")
    public boolean hasFavoritedCompanies() {

        final JSONObject catalog = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("favorited_companies"));

        // Checks size as well as presence, because removing the last favorite writes "{}" back
        // instead of clearing the key.
        return (catalog != null && catalog.length() > 0);
    }

    /**
     * Checks if the given company has already been favorited by the user.
     */
    @SuppressWarnings("unused")
    public boolean isFavoritedCompany(final Company company) {

        return isFavoritedCompany(company.code);
    }

    /**
     * Checks if the given company has already been favorited by the user.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isFavoritedCompany(final String companyCode) {

        final JSONObject catalog = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("favorited_companies"));

        // A company is a favorite when its code has a value in the catalog; the stored encoding is
        // not decoded.
        return JSON.hasValue(catalog, companyCode);
    }

    /**
     * Retrieves the list of companies from the persistence data.
     * If no list is persisted, the returned list is empty.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public List<Company> loadFavoritedCompanies() {

        // The block's result comes back through readPersistence, and replaceIfNull turns a null
        // result into a new empty ArrayList, so a missing or empty catalog is returned as an empty
        // list.
        return Utilities.replaceIfNull(PersistenceCache.readPersistence((map) -> {

            // Load the preferences object first and extract all companies.
            final JSONObject catalog = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString("favorited_companies"));

            if (catalog == null) return null;

            final int companiesCount = catalog.length();
            // An absent catalog and an empty one both return null here, leaving the empty-list
            // fallback to the outer call.
            if (companiesCount == 0) return null;

            final List<Company> favoritedCompanies = new ArrayList<>(companiesCount);

            final Iterator<String> iter = catalog.keys();

            while (iter.hasNext()) {

                @SuppressWarnings("SpellCheckingInspection")
                final String companyname = iter.next();

                // Entries that do not decode are skipped, so the list can be shorter than the
                // catalog.
                final Company company = Company.decodePersistenceData(JSON.optString(catalog, companyname));
                if (company == null) continue;

                favoritedCompanies.add(company);
            }

            return favoritedCompanies;
        }), ArrayList::new);
    }

    /**
     * Removes a single company from the favorite list saved in the persistence data storage.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void removeFavoritedCompany(final Company company) {

        removeFavoritedCompany(company.code);
    }

    /**
     * Removes a single company from the favorite list saved in the persistence data storage.
     */
    @SuppressWarnings("WeakerAccess")
    public void removeFavoritedCompany(final String companyCode) {

        PersistenceCache.editPersistence((map) -> {

            final String key = "favorited_companies";

            // Load the preferences object first and extract all companies.
            final JSONObject catalog = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString(key));

            // Returns false without writing when the code is absent, including the case where no
            // catalog is stored.
            if (!JSON.hasValue(catalog, companyCode)) return false;

            catalog.remove(companyCode);

            // After the last removal the emptied catalog is still stored, as "{}".
            final String value = catalog.toString();
            PersistenceCache.setPersistenceValue(map, key, value);

            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Favorited companies changed. [companies = '%s'; removed = '%s']",
                    value, companyCode));

            // Notify observers.
            notifyObservers((persistence, observer) -> observer.onFavoritedCompaniesChanged(persistence));

            return true;
        });
    }

    /**
     * Gets or sets the default company.
     */
    @SuppressWarnings("WeakerAccess")
    public Company getDefaultCompany() {

        return Company.decodePersistenceData(
            PersistenceCache.readPersistenceString("default_company"));
    }

    public void setDefaultCompany(final Company company) {

        // Encoded outside the edit block and compared as a string with what is stored, so setting
        // an equal company again writes nothing and notifies nobody; observers receive the Company
        // object passed in, not one decoded from storage.
        final String dataToPersist = Company.encodePersistenceData(company);

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("default_company"),
                dataToPersist)) return false;

            PersistenceCache.setPersistenceValue(map, "default_company", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Default company changed. [company = '%s']", dataToPersist));

            // Notify observers.
            notifyObservers((persistence, observer) -> observer.onDefaultCompanyChanged(persistence, company));

            return true;
        });
    }

    /**
     * Remove last validated session code.
     */
    public void clearLatestValidatedSessionCode() {

        PersistenceCache.editPersistence((map) -> {

            // Checks the edit map directly, so clearing when nothing is stored returns false.
            if (!map.containsKey("customer_last_validated_session_code")) return false;

            map.remove("customer_last_validated_session_code");
            Logger.logDebug(getLogTag(), "Cleared latest validated session code.");

            return true;
        });
    }

    /**
     * Save last validated session code.
     */
    @SuppressWarnings("WeakerAccess")
    public void saveLatestValidatedSessionCode(final SessionCode sessionCode) {

        @SuppressWarnings("CastCanBeRemovedNarrowingVariableType")
        final JSON.JSONObjectGetterBlock infoBlock = sessionCode::getInfo;
        // The session code's info object is serialised up front through JSON.catchException around
        // getInfo; the full info JSON is what gets compared and stored.
        final String dataToPersist = JSON.stringFromJSONObject(JSON.catchException(infoBlock));

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("customer_last_validated_session_code"),
                dataToPersist)) return false;

            PersistenceCache.setPersistenceValue(map, "customer_last_validated_session_code", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Latest validated session code changed. [sessionCode = '%s']", dataToPersist));

            return true;
        });
    }

    public SessionCode getLatestValidatedSessionId() {

        final JSONObject sessionCodeInfo = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("customer_last_validated_session_code"));

        // Builds a new SessionCode from the stored info on every call; returns null when the
        // stored string yields no object.
        return (sessionCodeInfo == null) ? null : new SessionCode(sessionCodeInfo);
    }

    /**
     * Adds a session code to the list of recent session codes that have been submitted by the user.
     */
    public void addRecentSessionCode(final SessionCode sessionCode) {

        // Read-modify-write over the stored list: load it, move this code to the front, then save.
        List<SessionCode> recentSessionCodes = loadRecentSessionCodes();

        if (recentSessionCodes == null) {
            // With no stored list, an immutable one-element list is enough, because
            // saveRecentSessionCodes only reads its argument.
            recentSessionCodes = Collections.singletonList(sessionCode);
        }
        else {
            // Drops an entry equal to this code by SessionCode.equals, then inserts the code at
            // index 0, so the list has no duplicate and keeps the most recent first. Example:
            // stored [A, B, C], adding B gives [B, A, C].
            recentSessionCodes.remove(sessionCode);
            recentSessionCodes.add(0, sessionCode);
        }

        // The list may now hold eleven entries; the save keeps the first ten, so the oldest entry
        // at the end is dropped.
        saveRecentSessionCodes(recentSessionCodes); // (Save both new and updated versions).
    }

    /**
     * Use a session code list to overwrite list of recent session codes.
     * Note: Only the first 10 session codes are persisted.
     */
    public void saveRecentSessionCodes(final List<SessionCode> source) {

        // A null list stores null; otherwise each session code's info object becomes one element
        // of a JSON array.
        final String dataToPersist = (source == null) ? null : JSON.stringFromJSONArray(
            JSON.newJSONArray((array) -> {

                // The cut to ten happens before entries without info are dropped. So with twelve
                // codes where the third has no info, only nine are stored, even though later
                // entries were valid.
                final List<SessionCode> sessionCodes = source.subList(0, Math.min(10, source.size()));

                for (final SessionCode sessionCode : sessionCodes) {

                    @SuppressWarnings("CastCanBeRemovedNarrowingVariableType")
                    final JSON.JSONObjectGetterBlock infoBlock = sessionCode::getInfo;
                    final JSONObject info = JSON.catchException(infoBlock);

                    // Entries whose info is null are left out rather than written as null.
                    if (info != null) array.put(info);
                }
            })
        );

        PersistenceCache.editPersistence((map) -> {

            // Compared as the serialised array string, so saving an equal list again writes
            // nothing.
            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("expert.last_session_codes"),
                dataToPersist)) return false;

            PersistenceCache.setPersistenceValue(map, "expert.last_session_codes", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Recent session codes changed. [sessionCodes = '%s']", dataToPersist));

            return true;
        });
    }

    /**
     * Returns the list of recent session codes that have been saved to user's persistent preferences.
     * Note: If no list is saved, this method returns `null`.
     */
    @SuppressWarnings({"UnnecessaryLocalVariable", "WeakerAccess"})
    public List<SessionCode> loadRecentSessionCodes() {

        final JSONArray sessionCodesJSONArray = JSON.jsonArrayFromString(
            PersistenceCache.readPersistenceString("expert.last_session_codes"));

        // Unlike loadFavoritedCompanies, this returns null when nothing is stored, and
        // addRecentSessionCode checks for exactly that.
        if (sessionCodesJSONArray == null) {
            return null;
        }

        final int count = sessionCodesJSONArray.length();
        final List<SessionCode> mutableList = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            // Each array element is read by index as an object and wrapped in a new SessionCode,
            // so the list has one entry per stored element.
            mutableList.add(new SessionCode(JSON.optJSONObject(sessionCodesJSONArray, i)));
        }

        // The returned list is the ArrayList built above and callers can modify it;
        // addRecentSessionCode removes and inserts entries in it.
        final List<SessionCode> immutableList = mutableList;

        return immutableList;
    }

    /**
     * Adds given history item to general history persisted items.
     */
    public void addHistoryItem(final HistoryItem historyItem) {

        @SuppressWarnings("CastCanBeRemovedNarrowingVariableType")
        final JSON.JSONObjectGetterBlock infoBlock = historyItem::getInfo;
        // The item's info is built before the edit; when it is null the method returns without
        // touching storage.
        final JSONObject historyItemJSONObject = JSON.catchException(infoBlock);

        if (historyItemJSONObject == null) return;

        PersistenceCache.editPersistence((map) -> {

            // Get any history items already present.
            final JSONArray items = Utilities.replaceIfNull(
                JSON.jsonArrayFromString(PersistenceCache.readPersistenceString("history")),
                JSONArray::new);

            // Appends at the end, so history is kept oldest first, with no size limit and no
            // duplicate check.
            items.put(historyItemJSONObject);

            final String value = items.toString();
            PersistenceCache.setPersistenceValue(map, "history", value);

            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "History items changed. [items = '%s']", value));

            // Always reports a change, because the array gains an element on every call.
            return true;
        });
    }

    /**
     * Retrieves the list of history items from the persistence data.
     * If no list is persisted, this method returns `null`.
     */
    @SuppressWarnings({"UnnecessaryLocalVariable", "WeakerAccess"})
    public List<HistoryItem> loadHistoryItems() {

        // Returns null rather than an empty list when no history is stored.
        final JSONArray historyItemsJSONArray = JSON.jsonArrayFromString(
            PersistenceCache.readPersistenceString("history"));

        if (historyItemsJSONArray == null) {
            return null;
        }

        final int count = historyItemsJSONArray.length();
        final List<HistoryItem> mutableList = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            mutableList.add(new HistoryItem(JSON.optJSONObject(historyItemsJSONArray, i)));
        }

        final List<HistoryItem> immutableList = mutableList;

        return immutableList;
    }

    public void saveHistoryItems(final List<HistoryItem> source) {

        // Replaces the whole history with the given list; null stores null, and items whose info
        // is null are left out.
        final String dataToPersist = (source == null) ? null : JSON.stringFromJSONArray(
            JSON.newJSONArray((array) -> {

                for (final HistoryItem item : source) {

                    @SuppressWarnings("CastCanBeRemovedNarrowingVariableType")
                    final JSON.JSONObjectGetterBlock infoBlock = item::getInfo;
                    final JSONObject info = JSON.catchException(infoBlock);

                    if (info != null) array.put(info);
                }
            })
        );

        PersistenceCache.editPersistence((map) -> {

            // No ten-entry cap applies here, unlike saveRecentSessionCodes, so the full list is
            // stored.
            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("history"),
                dataToPersist)) return false;

            PersistenceCache.setPersistenceValue(map, "history", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "History items changed. [items = '%s']", dataToPersist));

            return true;
        });
    }

    /**
     * Checks if the user accepted the privacy agreement or not.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isPrivacyAgreementAccepted() {

        // Acceptance means only that the service_agreement key is present, whatever its content;
        // replaceIfNull maps a null result from readPersistence to false.
        return Utilities.replaceIfNull(
            PersistenceCache.readPersistence((map) -> map.containsKey("service_agreement")), false);
    }

    /**
     * Load the privacy agreement info from the persistence data.
     */
    @SuppressWarnings("unused")
    public JSONObject loadPrivacyAgreementInfo() {

        return JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("service_agreement"));
    }

    /**
     * Set the privacy agreement info to the persistence data.
     */
    @SuppressWarnings("unused")
    public void savePrivacyAgreementInfo(final JSONObject value) {

        // Serialised once and compared as a string with the stored value, like the other
        // JSON-valued settings.
        final String dataToPersist = JSON.stringFromJSONObject(value);

        PersistenceCache.editPersistence((map) -> {

            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("service_agreement"),
                dataToPersist)) return false;

            PersistenceCache.setPersistenceValue(map, "service_agreement", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Privacy agreement changed. [items = '%s']", dataToPersist));

            return true;
        });
    }

    /**
     * Retrieve the customer persisted as default from the persistence data.
     */
    @SuppressWarnings("WeakerAccess")
    public Customer getDefaultCustomer() {

        // The default customer is stored only as a code; its data lives in the customers object
        // under that code.
        final String defaultCode = PersistenceCache.readPersistenceString("default_customer");

        if (defaultCode == null) return null;

        final JSONObject customers = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("customers"));

        // Returns null at each missing step: no default code, no customers object or an empty one,
        // or no entry for the code. Example: default "c1" with customers {"c2": {...}} gives null.
        if (customers == null || customers.length() == 0) return null;

        final JSONObject customerInfo = JSON.optJSONObject(customers, defaultCode);

        return (customerInfo == null) ? null : Customer.decodePersistenceData(customerInfo);
    }

    /**
     * Check if the given customer has been set as default.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isDefaultCustomer(final Customer customer) {

        // Only the code is compared, so a customer whose other data changed still counts as the
        // default.
        return (customer == null) ?
            false : Utilities.areObjectsEqual(customer.code, PersistenceCache.readPersistenceString("default_customer"));
    }

    /**
     * Set/Remove the current customer to be used by the user.
     */
    public void setDefaultCustomer(final Customer customer) {

        // Everything runs in one edit block: save the customer's data, stop if it is already the
        // default, drop a guest or validating predecessor, then store the new code and notify.
        PersistenceCache.editPersistence((map) -> {

            // Saving comes first, so passing the current default again still updates its stored
            // data, even though the block then returns false.
            if (customer != null) saveCustomer(customer);

            // isDefaultCustomer returns false for null, so a clearing call always goes on to the
            // checks below.
            if (isDefaultCustomer(customer)) return false;

            // Resolved through the customers object, so a stored code without a matching entry
            // counts as no previous customer.
            final Customer previousCustomer = getDefaultCustomer();

            if (previousCustomer == null) {
                // Clearing when there is no resolvable previous default counts as no change.
                if (customer == null) return false; // (No change).
            }
            else if (previousCustomer.isGuest || previousCustomer.isValidating) {

                // Guest and validating customers are dropped when replaced.
                final String customerCode = previousCustomer.code;
                // removeCustomer also clears default_customer when it matches, and the write below
                // then sets the key to the new code. Example: with guest G as default and customer
                // C passed in, G's entry is deleted and default_customer becomes C's code.
                if (!Strings.isEmptyString(customerCode)) removeCustomer(customerCode);
            }

            // Only the code is stored, and null clears the default; observers receive the Customer
            // passed in, which is null when the default was cleared.
            final String dataToPersist = (customer == null) ? null : customer.code;

            PersistenceCache.setPersistenceValue(map, "default_customer", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Current customer changed. [customerCode = '%s']", dataToPersist));

            // Notify observers.
            notifyObservers((persistence, observer) -> observer.onCurrentCustomerChanged(persistence, customer));

            return true;
        });
    }

    /**
     * Retrieve all the persisted customers from the persistence data.
     */
    @SuppressWarnings("WeakerAccess")
    public List<Customer> loadCustomers() {

        final JSONObject customers = JSON.jsonObjectFromString(
            PersistenceCache.readPersistenceString("customers"));

        // Returns null when no customers object is stored, but an empty list for a stored "{}".
        if (customers == null) return null;

        final List<Customer> customerList = new ArrayList<>(customers.length());

        final Iterator<String> iter = customers.keys();

        while (iter.hasNext()) {

            final String codeKey = iter.next();

            final JSONObject customerInfo = JSON.optJSONObject(customers, codeKey);
            // Entries that are not JSON objects are skipped.
            if (customerInfo == null) continue;

            // The decoded customer is added exactly as decodePersistenceData returns it.
            final Customer customer = Customer.decodePersistenceData(customerInfo);

            customerList.add(customer);
        }

        return customerList;
    }

    /**
     * Remove a persisted customer from the persistence data.
     */
    public void removeCustomer(final String customerCode) {

        // A null code returns before any edit.
        if (customerCode == null) return;

        PersistenceCache.editPersistence((map) -> {

            final JSONObject customers = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString("customers"));

            // Nothing is written when no object is stored, when it is empty, or when the code is
            // not a key.
            if (customers == null || customers.length() == 0) return false;
            if (!customers.has(customerCode)) return false;

            final String logTag = getLogTag();

            // Remove the deleted customer as being the default one, if matching.
            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("default_customer"),
                customerCode)) {

                // The default pointer is cleared in the same edit as the entry removal, so this
                // method does not leave the default pointing at a customer it just deleted; no
                // observer is notified here.
                PersistenceCache.setPersistenceValue(map, "default_customer", null);
                Logger.logDebug(logTag, "Cleared current customer.");
            }

            // Remove the given customer.
            customers.remove(customerCode);

            // Removing the last customer stores "{}", which getDefaultCustomer treats the same as
            // no customers.
            final String dataToPersist = customers.toString();

            PersistenceCache.setPersistenceValue(map, "customers", dataToPersist);
            Logger.logDebug(logTag,
                String.format(Locale.US, "Customers changed. [customers = '%s'; removed = '%s']",
                    dataToPersist, customerCode));

            return true;
        });
    }

    /**
     * Save a new customer or update an existing one.
     */
    @SuppressWarnings("WeakerAccess")
    public void saveCustomer(final Customer customer) {

        final String customerCode = customer.code;
        // Code and encoded info are taken before the edit; the info object goes into the customers
        // object as is.
        final JSONObject customerInfo = customer.encodePersistenceData();

        PersistenceCache.editPersistence((map) -> {

            JSONObject customers = JSON.jsonObjectFromString(
                PersistenceCache.readPersistenceString("customers")); // (Mutable).

            // With no customers object yet, a new one is started and the comparison is skipped.
            if (customers == null) {
                customers = new JSONObject();
            }
            else {
                // Merge the new customer.
                final JSONObject previousCustomerInfo = JSON.optJSONObject(customers, customerCode);

                // JSONObject has no value equality, so the old and new entries are compared by
                // their serialised strings; an identical entry means no write.
                if (Utilities.areObjectsEqual(
                    JSON.stringFromJSONObject(previousCustomerInfo),
                    JSON.stringFromJSONObject(customerInfo))) return false;
            }

            // Checked before the put, so the log can say whether the code was added or updated.
            final boolean isUpdate = JSON.hasValue(customers, customerCode);

            JSON.put(customers, customerCode, customerInfo);

            final String dataToPersist = customers.toString();

            PersistenceCache.setPersistenceValue(map, "customers", dataToPersist);
            Logger.logDebug(getLogTag(),
                String.format(Locale.US, "Customers changed. [customers = '%s'; %s = '%s']",
                    dataToPersist, isUpdate ? "updated" : "added", customerCode));

            return true;
        });
    }

    /**
     * Save the list of customers as new persistence data.
     */
    @SuppressWarnings("WeakerAccess")
    public void saveCustomers(final List<Customer> source) {

        // Filled while the list is encoded, then used inside the edit to tell whether the current
        // default is still among the saved customers.
        final Set<String> currentCustomerCodes = new HashSet<>();

        // Builds a fresh object keyed by code, where a later customer with the same code replaces
        // an earlier one; a null list stores null and leaves the code set empty.
        final String dataToPersist = (source == null) ? null : JSON.stringFromJSONObject(
            JSON.newJSONObject((object) -> {

                for (final Customer customer : source) {
                    final String customerCode = customer.code;
                    object.put(customerCode, customer.encodePersistenceData());
                    currentCustomerCodes.add(customerCode);
                }
            })
        );

        PersistenceCache.editPersistence((map) -> {

            // Compared as the whole serialised object; an equal string means nothing is done, not
            // even the default check below.
            if (Utilities.areObjectsEqual(
                PersistenceCache.readPersistenceString("customers"),
                dataToPersist)) return false;

            final String logTag = getLogTag();

            final String currentCustomerCode = PersistenceCache.readPersistenceString("default_customer");

            // A default code missing from the new list is cleared, so a null or empty list clears
            // any stored default. Example: default "c1" and a new list holding only "c2" clears
            // the default.
            if (currentCustomerCode != null && !currentCustomerCodes.contains(currentCustomerCode)) {
                PersistenceCache.setPersistenceValue(map, "default_customer", null);
                Logger.logDebug(logTag, "Cleared current customer.");
            }

            // Replaces the whole customers object, so customers not in the list are removed; no
            // observer is notified.
            PersistenceCache.setPersistenceValue(map, "customers",  dataToPersist);

            Logger.logDebug(logTag,
                String.format(Locale.US, "Customers changed. [customers = '%s']", dataToPersist));

            return true;
        });
    }

}
