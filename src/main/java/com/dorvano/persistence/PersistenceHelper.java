/*
 * Keeps a set of persisted settings and records (customers, companies, app skin, expert data,
 * server settings) behind static read and write methods. Most setters follow one path: read the
 * current value through the storage cast to JsonStorage, return false when the new value is equal,
 * otherwise write it (through the storage cast to PersistentStorage or the static
 * PersistentStorage.putValue), log a debug line, and hand a change object to the shared static
 * listeners registry. JSON collections are copied before being edited, so the stored old object
 * stays unchanged and can be handed on next to the new one. Getters read through StorageManager
 * instead of a passed storage. Some methods also queue follow-up work with StorageManager.enqueue;
 * where several are queued, the code keeps a fixed order.
 */
package com.dorvano.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.callbacks.AppLog;
import app.callbacks.ModeAction;
import app.callback2.FlagCallback;
import app.device.JsonUtils;
import storage.JsonStorage;

import com.dorvano.client.dependencies.webrtc.ResponseHandler;
import com.dorvano.client.layout.fragments.customer.QueueRequestBlock;
import com.dorvano.client.layout.fragments.customer.ObserverBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.data.ServerEnvironment;
import com.dorvano.network.socket.JsonFieldResolver;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersistenceHelper extends BaseLoggable
{

    /**
     * Size cap for the expert session code list: addExpertSessionCode splits the stored list at
     * UNUSED_LIMIT - 1 (9), keeps the part before it and logs the part after it as removed.
     */
    private static final int UNUSED_LIMIT = 10;
    /**
     * Log tag for every debug line written here.
     */
    private static final String TAG = "Persistence";
    /**
     * Single static registry shared by every setter and by addListener/removeListener, so a change
     * made through any setter reaches the same registered targets.
     */
    private static final Observers<ChatChannelsListener> listeners = new Observers<>();

    public static final int DEFAULT_STATE = 0;

    /**
     * Returns false and changes nothing when the code is not a key of the stored favorites;
     * otherwise stores a copy without that key and passes the new and old objects on.
     */
    public static boolean removeFavoritedCompany(final String favoritedCompanyCode, final Storage storage)
    {
        // The passed storage is cast to JsonStorage here and to PersistentStorage for the write,
        // so it must be an instance of both or a ClassCastException is thrown.
        final JSONObject oldValue = ((JsonStorage) storage).getJson("favorited_companies");
        if (!JsonUtils.hasKey(oldValue, favoritedCompanyCode, false))
        {
            return false;
        }

        // The removal works on a copy, so oldValue keeps the removed entry for the old-value Lazy
        // built below.
        JSONObject newValue = JsonUtils.copyObject(oldValue);
        if (newValue != null)
        {
            newValue.remove(favoritedCompanyCode);
        }

        ((PersistentStorage) storage).putJson("favorited_companies", newValue);

        AppLog.debug(TAG, String.format(Locale.US, "Favorited companies changed. [removed = '%s']", favoritedCompanyCode));

        // The two JsonFieldResolver numbers differ for the new and the old object (6 and 7 here);
        // other collection setters use their own pairs.
        final Lazy newValueLazy = Lazy.c(new JsonFieldResolver(newValue, 6));
        final Lazy oldValueLazy = Lazy.c(new JsonFieldResolver(oldValue, 7));
        listeners.e(new ObserverBlock(newValueLazy, oldValueLazy, 4), true);

        return true;
    }

    /**
     * Puts expertSessionCode at index 0, so the list runs from newest to oldest. There is no
     * equality check, so this always writes, logs and passes a change object on, even for a code
     * that is already stored.
     */
    public static void addExpertSessionCode(final Storage storage, final JSONObject expertSessionCode)
    {
        final JSONArray oldList = JsonUtils.parseArray(((JsonStorage) storage).getString("expert.last_session_codes"));

        // Only the newest records are kept, the older ones are dropped
        JSONArray newList = JsonUtils.subArray(oldList, 0, UNUSED_LIMIT - 1);
        // When the stored string does not give a list, the new list starts empty, so the first
        // call stores a one-element array.
        if (newList == null)
        {
            newList = new JSONArray();
        }

        // Holds the entries from index 9 on; they are not written back and are only named in the
        // log line.
        final JSONArray limited = JsonUtils.subArray(oldList, UNUSED_LIMIT - 1, Integer.MAX_VALUE);

        try
        {
            // Walks from the end toward the front so each element is copied one slot to the right
            // before its own slot is overwritten. For [a, b]: i = 2 gives [a, b, b], i = 1 gives
            // [a, a, b], and the put at index 0 then gives [new, a, b].
            for (int i = newList.length(); i > 0; i--)
            {
                newList.put(i, newList.get(i - 1));
            }
            newList.put(0, expertSessionCode);
        }
        catch (final JSONException e)
        {
            // A failed put or get is only logged; the list is still saved below in whatever state
            // it reached.
            AppLog.error("JSON", "Failed to put value in JSON array.");
        }

        PersistentStorage.putValue(newList.toString(), "expert.last_session_codes");

        final String addedString = expertSessionCode.toString();
        final String limitedString;
        // The removed part is added to the log only when something was actually cut off; otherwise
        // the bracket holds just the added code.
        if (limited == null || limited.length() == 0)
        {
            limitedString = "";
        }
        else
        {
            limitedString = "; removed = '" + limited.toString() + '\'';
        }

        AppLog.debug(TAG, String.format(Locale.US, "Expert assistance records changed. [added = '%s'%s]", addedString, limitedString));

        listeners.e(new PersistenceFactory(13), true);
    }

    /**
     * Adds the record at the end of the list, so history runs from oldest to newest, the opposite
     * order to the expert session codes. Nothing limits its length, and no duplicate check is
     * made.
     */
    public static void addHistoryRecord(final Storage storage, final JSONObject record)
    {
        final JSONArray oldValue = JsonUtils.parseArray(((JsonStorage) storage).getString("history"));

        // Copies the whole stored array (indexes 0 up to Integer.MAX_VALUE), so the new record is
        // added to a fresh array and not to the parsed one.
        JSONArray newValue = JsonUtils.subArray(oldValue != null ? oldValue : new JSONArray(), 0, Integer.MAX_VALUE);
        if (newValue == null)
        {
            newValue = new JSONArray();
        }

        newValue.put(record);

        PersistentStorage.putValue(newValue.toString(), "history");

        AppLog.debug(TAG, String.format(Locale.US, "History records changed. [added = '%s']", record.toString()));

        listeners.e(new PersistenceFactory(6), true);
    }

    /**
     * Reads the stored flavor name with PRODUCTION passed as the fallback, then compares with ==,
     * so the stored name is matched against that object itself and not against its text. Only the
     * name field is written back.
     */
    public static boolean setWebExpertFlavor(final ServerEnvironment value, final Storage storage)
    {
        final ServerEnvironment oldValue = ServerEnvironment.fromName(((JsonStorage) storage).getString("settings.web_expert_flavor"), ServerEnvironment.PRODUCTION);

        if (value == oldValue)
        {
            return false;
        }

        PersistentStorage.putValue(value.name, "settings.web_expert_flavor");

        AppLog.debug(TAG, String.format(Locale.US, "Settings web expert flavor changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new EmptyListBuilder(6), true);

        return true;
    }

    /**
     * Boolean setters treat a missing key as the default given to getBoolean. Here the default is
     * false, so calling with false before anything is stored returns false and writes nothing.
     */
    public static boolean setCompanySelectionMandatory(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("company_selection_mandatory", false))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("company_selection_mandatory", value);

        AppLog.debug(TAG, String.format(Locale.US, "Company selection mandatory changed. [isMandatory = '%s']", value));

        listeners.e(new EmptyListBuilder(1), true);

        return true;
    }

    public static boolean setExpertCustomerInvitationVisibility(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("expert.customer_invitation.visibility");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "expert.customer_invitation.visibility");

        AppLog.debug(TAG, String.format(Locale.US, "Expert customer invitation visibility changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(9), true);

        return true;
    }

    /**
     * Returns false when the code is not a stored customer. When it is also the stored default
     * customer, notifyDefaultCustomer(null) is queued before the customer entry is removed.
     */
    public static boolean removeCustomer(final String customerCode, final Storage storage)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("customers");
        if (!JsonUtils.hasKey(oldValue, customerCode, false))
        {
            return false;
        }

        // If the default customer is removed, clear it first
        if (Objects.equals(customerCode, ((JsonStorage) storage).getString("default_customer")))
        {
            notifyDefaultCustomer(null);
        }

        JSONObject newValue = JsonUtils.copyObject(oldValue);
        if (newValue != null)
        {
            newValue.remove(customerCode);
        }

        ((PersistentStorage) storage).putJson("customers", newValue);

        AppLog.debug(TAG, String.format(Locale.US, "Customers changed. [removed = '%s']", customerCode));

        final Lazy newValueLazy = Lazy.c(new JsonFieldResolver(newValue, 12));
        final Lazy oldValueLazy = Lazy.c(new JsonFieldResolver(oldValue, 13));
        listeners.e(new ObserverBlock(newValueLazy, oldValueLazy, 6), true);

        return true;
    }

    /**
     * Compares only the entry for channelID, so other channels never affect the result. A missing
     * channel reads as null, so setting null for an unknown channel returns false.
     */
    public static boolean setExpertChatChannelSynced(final String channelID, final String value, final Storage storage)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("expert.chat_channels.syncing_status");
        final String oldChannelValue = JsonUtils.getStringOrDefault(oldValue, channelID, null);

        if (Objects.equals(value, oldChannelValue))
        {
            return false;
        }

        // A missing or unreadable status object is replaced by an empty one, so the first synced
        // channel creates it.
        JSONObject newValue = JsonUtils.copyObject(oldValue);
        if (newValue == null)
        {
            newValue = new JSONObject();
        }

        JsonUtils.putSafely(newValue, channelID, value);

        ((PersistentStorage) storage).putJson("expert.chat_channels.syncing_status", newValue);

        AppLog.debug(TAG, String.format(Locale.US, "Expert chat channel synced changed. [channelID = '%s'; newVal = '%s'; oldVal = '%s']", channelID, value, oldChannelValue));

        listeners.e(new EmptyListBuilder(5), true);

        return true;
    }

    public static boolean setAppSkinLastModifiedDate(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("app_skin.last_modified_date");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "app_skin.last_modified_date");

        AppLog.debug(TAG, String.format(Locale.US, "App skin last modified date changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(29), true);

        return true;
    }

    public static boolean setServiceQubeLinkedCompanyCode(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("serviceqube.linked_company_code");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "serviceqube.linked_company_code");

        AppLog.debug(TAG, String.format(Locale.US, "ServiceQube linked company code changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(19), true);

        return true;
    }

    public static boolean setExpertCustomerInvitationPlatform(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("expert.customer_invitation.platform");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "expert.customer_invitation.platform");

        AppLog.debug(TAG, String.format(Locale.US, "Expert customer invitation platform changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(11), true);

        return true;
    }

    /**
     * Unlike the other setters, which pass a fixed number, this one builds its change object from
     * the new boolean itself.
     */
    public static boolean setServiceQubeCustomerAllowed(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("serviceqube.customer_allowed", false))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("serviceqube.customer_allowed", value);

        AppLog.debug(TAG, String.format(Locale.US, "ServiceQube customer allowed changed. [isAllowed = '%s']", value));

        listeners.e(new PersistenceFactory(value), true);

        return true;
    }

    /**
     * Returns null for a null input and for bytes that BitmapFactory cannot decode; Base64.decode
     * throws IllegalArgumentException when the text is not valid Base64.
     */
    public static Bitmap decodeBitmap(final String value)
    {
        if (value == null)
        {
            return null;
        }

        final byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        if (bytes == null)
        {
            return null;
        }

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Compares the full strings but logs only their lengths (or null), so the image data never
     * goes into the log.
     */
    public static boolean setAppSkinThemeLogoImage(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("app_skin.theme.logo_image");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "app_skin.theme.logo_image");

        final Integer valueLength = value != null ? value.length() : null;
        final Integer oldValueLength = oldValue != null ? oldValue.length() : null;
        AppLog.debug(TAG, String.format(Locale.US, "App skin theme logo image changed. [newVal.length = '%s'; oldVal.length = '%s']", valueLength, oldValueLength));

        listeners.e(new EmptyListBuilder(11), true);

        return true;
    }

    public static boolean setSeeThroughModeEnabled(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("settings.seethrough_mode_enabled", false))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("settings.seethrough_mode_enabled", value);

        AppLog.debug(TAG, String.format(Locale.US, "Settings see-through mode enabled changed. [isEnabled = '%s']", value));

        listeners.e(new EmptyListBuilder(10), true);

        return true;
    }

    /**
     * Can only move the flag from false to true: the value is always true, so every call after the
     * first successful one returns false.
     */
    public static boolean setInstallReferrerDataFetched(final Storage storage)
    {
        final boolean value = true;
        if (value == ((JsonStorage) storage).getBoolean("install_referrer_data_fetched", false))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("install_referrer_data_fetched", value);

        AppLog.debug(TAG, String.format(Locale.US, "PlayStore install referrer data fetched changed. [isFetched = '%s']", value));

        listeners.e(new PersistenceFactory(25), true);

        return true;
    }

    public static boolean setExpertCustomerInvitationPhonePrefix(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("expert.customer_invitation.phone_prefix");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "expert.customer_invitation.phone_prefix");

        AppLog.debug(TAG, String.format(Locale.US, "Expert customer invitation phone prefix changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(8), true);

        return true;
    }

    /**
     * Equality is decided by JsonUtils.objectsEqual on the two objects, not by reference, so an
     * equal JSON object that is newly built still returns false.
     */
    public static boolean setAppSkinLocalizedStrings(final Storage storage, final JSONObject value)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("app_skin.localized_strings");

        if (JsonUtils.objectsEqual(value, oldValue))
        {
            return false;
        }

        ((PersistentStorage) storage).putJson("app_skin.localized_strings", value);

        AppLog.debug(TAG, String.format(Locale.US, "App skin localized strings changed. [newVal = '%s'; oldVal = '%s']", JsonUtils.toJsonString(value), JsonUtils.toJsonString(oldValue)));

        listeners.e(new EmptyListBuilder(9), true);

        return true;
    }

    /**
     * The customer object and customerCode are separate inputs: the customer only feeds the
     * ResponseHandler queued first, while customerCode is what gets compared and stored. That
     * first enqueue happens even when the method later returns false because the code did not
     * change.
     */
    public static boolean setDefaultCustomer(final Customer2 customer, final String customerCode, final Storage storage)
    {
        if (customer != null)
        {
            final String fallbackCode = customer.code;
            // A null result from buildObject is replaced by an empty object, so the handler is
            // always queued with a non-null JSON object.
            JSONObject customerJson = JsonUtils.buildObject(new QueueRequestBlock(customer, 2));
            if (customerJson == null)
            {
                customerJson = new JSONObject();
            }

            StorageManager.enqueue(new ResponseHandler(fallbackCode, customerJson));
        }

        final String oldValue = ((JsonStorage) storage).getString("default_customer");

        // Comparing with Objects.equals means null against a missing stored value also counts as
        // unchanged.
        if (Objects.equals(customerCode, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(customerCode, "default_customer");

        AppLog.debug(TAG, String.format(Locale.US, "Default customer changed. [newVal = '%s'; oldVal = '%s']", customerCode, oldValue));

        // Only a guest or validating previous customer is dropped when replaced.
        final Customer2 oldCustomer = oldValue == null || oldValue.isEmpty() ? null : Customer2.fromJson(JsonUtils.getObjectOrNull(oldValue, ((JsonStorage) storage).getJson("customers")));
        // The previous customer is read from the customers map by its code; if it cannot be found
        // or parsed, oldCustomer is null and no removal action is queued.
        if (oldCustomer != null && (oldCustomer.guest || oldCustomer.validating))
        {
            StorageManager.enqueue(new ModeAction(oldValue, 28));
        }

        // These two enqueues are also made by setDefaultCompany when the company code changes, in
        // the same order.
        StorageManager.enqueue(new FlagCallback(false, 15));

        StorageManager.enqueue(new ModeAction(null, 27));

        final JSONObject customersJson = ((JsonStorage) storage).getJson("customers");
        // A null code or a code with no entry in the customers map gives a null Lazy instead of
        // one built over null JSON; the old side is handled the same way.
        final JSONObject customerJson = customerCode == null ? null : JsonUtils.getObjectOrNull(customerCode, customersJson);
        final Lazy newValueLazy = customerJson == null ? null : Lazy.c(new JsonFieldResolver(customerJson, 4));
        final JSONObject oldCustomerJson = oldValue == null ? null : JsonUtils.getObjectOrNull(oldValue, customersJson);
        final Lazy oldValueLazy = oldCustomerJson == null ? null : Lazy.c(new JsonFieldResolver(oldCustomerJson, 5));
        // The last number, 1, differs from the 0 that setDefaultCompany passes to
        // LazyNotificationBlock.
        listeners.e(new LazyNotificationBlock(newValueLazy, oldValueLazy, 1), true);

        return true;
    }

    public static boolean setServiceAgreement(final Storage storage, final JSONObject value)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("service_agreement");

        if (JsonUtils.objectsEqual(value, oldValue))
        {
            return false;
        }

        ((PersistentStorage) storage).putJson("service_agreement", value);

        AppLog.debug(TAG, String.format(Locale.US, "Service agreement changed. [newVal = '%s'; oldVal = '%s']", JsonUtils.toJsonString(value), JsonUtils.toJsonString(oldValue)));

        listeners.e(new PersistenceFactory(23), true);

        return true;
    }

    /**
     * Returns false when nothing is stored or the stored object has no keys. Otherwise it removes
     * the whole entry rather than writing an empty object.
     */
    public static boolean clearFavoritedCompanies(final Storage storage)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("favorited_companies");

        if (oldValue == null || oldValue.length() == 0)
        {
            return false;
        }

        // The keys are collected before the removal so the log line can still name every removed
        // company.
        final List<String> favoritedCompanyCodes = new ArrayList<>();
        final Iterator<String> keys = oldValue.keys();
        while (keys.hasNext())
        {
            favoritedCompanyCodes.add(keys.next());
        }

        ((Map) StorageManager.getStorageMap().a()).remove("favorited_companies");
        AppLog.debug(TAG, String.format(Locale.US, "Favorited companies changed. [removed = '%s']", Strings.d(", ", favoritedCompanyCodes)));

        // The new side is built from EmptyListBuilder(0) rather than from stored JSON, since
        // nothing is left under the key.
        final Lazy newValueLazy = Lazy.b(new EmptyListBuilder(0));
        final Lazy oldValueLazy = Lazy.c(new JsonFieldResolver(oldValue, 18));
        listeners.e(new ObserverBlock(newValueLazy, oldValueLazy, 8), true);

        return true;
    }

    public static boolean setServerHost(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("settings.server_host");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "settings.server_host");

        AppLog.debug(TAG, String.format(Locale.US, "Settings server host changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(28), true);

        return true;
    }

    public static Company getDefaultCompany()
    {
        final JSONObject obj = StorageManager.getJson("default_company");
        return Company.fromOfflineJson(obj);
    }

    /**
     * The full value, credentials included, is stored; only the logged copies go through
     * withoutSecrets.
     */
    public static boolean setDefaultExpert(final Storage storage, final JSONObject value)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("default_expert");

        if (JsonUtils.objectsEqual(value, oldValue))
        {
            return false;
        }

        ((PersistentStorage) storage).putJson("default_expert", value);

        AppLog.debug(TAG, String.format(Locale.US, "Default expert changed. [newVal = '%s'; oldVal = '%s']", JsonUtils.toJsonString(withoutSecrets(value)), JsonUtils.toJsonString(withoutSecrets(oldValue))));

        listeners.e(new PersistenceFactory(16), true);

        return true;
    }

    // Copy of the expert data without credentials, for logging
    private static JSONObject withoutSecrets(final JSONObject value)
    {
        // The three credential fields are removed from a copy, so the stored object keeps them.
        // When copyObject yields null, that null is returned as it is.
        final JSONObject copy = JsonUtils.copyObject(value);
        if (copy != null)
        {
            copy.remove("password");
            copy.remove("webtoken");
            copy.remove("customer_webtoken");
        }
        return copy;
    }

    /**
     * The version compared and stored is a constant in the code, so this returns true only on the
     * first launch after that constant differs from the stored one.
     */
    public static boolean setLastLaunchAppVersion(final Storage storage)
    {
        final String value = "9.6.1 (477)";
        final String oldValue = ((JsonStorage) storage).getString("last_launch_app_version");

        if (value.equals(oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "last_launch_app_version");

        AppLog.debug(TAG, String.format(Locale.US, "Last launch app version changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new EmptyListBuilder(3), true);

        return true;
    }

    public static boolean setExpertModeActive(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("expert_mode_active", false))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("expert_mode_active", value);

        AppLog.debug(TAG, String.format(Locale.US, "Expert mode active changed. [isActive = '%s']", value));

        listeners.e(new FlagCallback(value, 16), true);

        return true;
    }

    public static boolean isExpertModeActive()
    {
        return StorageManager.getBoolean("expert_mode_active", false);
    }

    public static String getDefaultCompanyCode()
    {
        final JSONObject obj = StorageManager.getJson("default_company");
        return JsonUtils.getStringOrDefault(obj, "code", null);
    }

    public static Customer2 getDefaultCustomer()
    {
        // Returns whatever StorageManager.getDefaultCustomer gives for PersistenceFactory(27),
        // cast to Customer2; isCustomerLoggedIn depends on that result being null when no customer
        // is stored.
        return (Customer2) StorageManager.getDefaultCustomer(new PersistenceFactory(27));
    }

    /** True when a customer is signed in, i.e. a default customer is stored. */
    public static boolean isCustomerLoggedIn()
    {
        return getDefaultCustomer() != null;
    }

    /**
     * Compares only the entry for customerCode, but writes a copy of the whole customers map with
     * that entry set to value, and passes both whole maps on.
     */
    public static boolean setCustomer(final String customerCode, final JSONObject value, final Storage storage)
    {
        final JSONObject oldValues = ((JsonStorage) storage).getJson("customers");
        final JSONObject oldValue = JsonUtils.getObjectOrNull(customerCode, oldValues);

        if (JsonUtils.objectsEqual(value, oldValue))
        {
            return false;
        }

        JSONObject newValues = JsonUtils.copyObject(oldValues);
        if (newValues == null)
        {
            newValues = new JSONObject();
        }

        JsonUtils.putSafely(newValues, customerCode, value);

        ((PersistentStorage) storage).putJson("customers", newValues);

        // "added" or "updated" is chosen by whether an entry for the code existed before, so
        // replacing an existing customer logs "updated".
        AppLog.debug(TAG, String.format(Locale.US, "Customers changed. [%s = '%s']", oldValue == null ? "added" : "updated", customerCode));

        final Lazy newValueLazy = Lazy.c(new JsonFieldResolver(newValues, 14));
        final Lazy oldValueLazy = Lazy.c(new JsonFieldResolver(oldValues, 15));
        listeners.e(new ObserverBlock(newValueLazy, oldValueLazy, 7), true);

        return true;
    }

    public static boolean setWorkflowsJwtToken(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("workflows_jwt_token");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "workflows_jwt_token");

        // The tokens themselves are not logged, only whether they are set
        AppLog.debug(TAG, String.format(Locale.US, "Workflows JWT token changed. [newVal = '%s'; oldVal = '%s']", value == null ? null : "<redacted>", oldValue == null ? null : "<redacted>"));

        listeners.e(new PersistenceFactory(17), true);

        return true;
    }

    /**
     * Merges newValues into the stored favorites: a key in newValues but not stored counts as
     * added (true), a stored key with different JSON counts as updated (false), and an equal key
     * is skipped. Stored keys missing from newValues are kept, because the merge is done onto a
     * copy of the stored object.
     */
    public static boolean setFavoritedCompanies(final HashMap newValues, final Storage storage)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("favorited_companies");

        final HashMap/*<String:Bool>*/ changed;
        // With nothing stored, the whole key set of newValues is handed to Utilities.k with true,
        // instead of being compared one by one.
        if (oldValue == null || oldValue.length() == 0)
        {
            changed = Utilities.k(newValues.keySet(), true);
        }
        else
        {
            changed = new HashMap<>();
            for (final Object newKey : newValues.keySet())
            {
                // Example: stored {A: x}, new {A: x2, B: y} gives changed = {B: true, A: false};
                // if A were still equal to x, only B would be in changed.
                final JSONObject oldCompany = JsonUtils.getObjectOrNull((String) newKey, oldValue);
                if (oldCompany == null)
                {
                    changed.put(newKey, true);
                    continue;
                }

                final JSONObject newCompany = (JSONObject) newValues.get(newKey);
                if (!JsonUtils.objectsEqual(oldCompany, newCompany))
                {
                    changed.put(newKey, false);
                }
            }
        }

        // Nothing added or updated means nothing is written or passed on.
        if (changed.isEmpty())
        {
            return false;
        }

        JSONObject newValue = JsonUtils.copyObject(oldValue);
        if (newValue == null)
        {
            newValue = new JSONObject();
        }

        // Only the changed keys are copied in, so equal entries keep the stored JSON object they
        // already had.
        for (final Object key : changed.keySet())
        {
            JsonUtils.putSafely(newValue, (String) key, newValues.get(key));
        }

        ((PersistentStorage) storage).putJson("favorited_companies", newValue);

        // The log line holds at most two entries, one for added and one for updated codes, and
        // each is left out when it is empty.
        final List<String> reportEntries = new ArrayList<>(2);

        final Map/*<String:Bool>*/ addedCompanies = Utilities.c(changed, new PersistenceFactory(14));

        if (!addedCompanies.isEmpty())
        {
            reportEntries.add("added = '" + Strings.d(", ", addedCompanies.keySet()) + '\'');
        }

        final Map/*<String:Bool>*/ updatedCompanies = Utilities.c(changed, new PersistenceFactory(15));

        if (!updatedCompanies.isEmpty())
        {
            reportEntries.add("updated = '" + Strings.d(", ", updatedCompanies.keySet()) + '\'');
        }

        AppLog.debug(TAG, String.format(Locale.US, "Favorited companies changed. [%s]", Strings.d("; ", reportEntries)));

        final Lazy newValueLazy = Lazy.c(new JsonFieldResolver(newValue, 10));
        final Lazy oldValueLazy = Lazy.c(new JsonFieldResolver(oldValue, 11));
        listeners.e(new ObserverBlock(newValueLazy, oldValueLazy, 5), true);

        return true;
    }

    public static boolean setAppSkinCompanyCode(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("app_skin.company_code");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "app_skin.company_code");

        AppLog.debug(TAG, String.format(Locale.US, "App skin company code changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(24), true);

        return true;
    }

    public static boolean isDefaultCompanyCode(final String companyCode)
    {
        final JSONObject defaultCompanyJson = StorageManager.getJson("default_company");
        return Objects.equals(companyCode, JsonUtils.getStringOrDefault(defaultCompanyJson, "code", null));
    }

    /**
     * Defaults to true when nothing is stored, so the first call with true returns false and
     * writes nothing; only switching to false stores a value.
     */
    public static boolean setArcoreEnabled(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("arcore_enabled", true))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("arcore_enabled", value);

        AppLog.debug(TAG, String.format(Locale.US, "Settings ARCore enabled changed. [isEnabled = '%s']", value));

        listeners.e(new EmptyListBuilder(12), true);

        return true;
    }

    /**
     * A missing count is read as 0, so setting 0 before anything is stored returns false.
     */
    public static boolean setWorkflowsOfflineCount(final int value, final Storage storage)
    {
        final Object storedValue = JsonStorage.getValue("workflows_offline_count", Integer.class);
        final Integer oldValue = (Integer) (storedValue != null ? storedValue : 0);
        final int oldIntValue = oldValue;
        if (value == oldIntValue)
        {
            return false;
        }

        PersistentStorage.putValue(Integer.valueOf(value), "workflows_offline_count");

        AppLog.debug(TAG, String.format(Locale.US, "Workflows offline count changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        // Both the new and the old count go into the change object, so a receiver can compare
        // them.
        listeners.e(new PersistenceFactory(value, oldIntValue), true);

        return true;
    }

    public static boolean setAppSkinInstalledNotificationNeeded(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("app_skin.installed_notification_needed", false))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("app_skin.installed_notification_needed", value);

        AppLog.debug(TAG, String.format(Locale.US, "App skin installed notification needed changed. [isNeeded = '%s']", value));

        listeners.e(new PersistenceFactory(10), true);

        return true;
    }

    /**
     * Any JSON difference is stored and passed on, but the two follow-up enqueues happen only when
     * the "code" field changes, including from a missing code to a present one.
     */
    public static boolean setDefaultCompany(final Storage storage, final JSONObject value)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("default_company");

        if (JsonUtils.objectsEqual(value, oldValue))
        {
            return false;
        }

        ((PersistentStorage) storage).putJson("default_company", value);

        AppLog.debug(TAG, String.format(Locale.US, "Default company changed. [newVal = '%s'; oldVal = '%s']", JsonUtils.toJsonString(value), JsonUtils.toJsonString(oldValue)));

        if (!Objects.equals(JsonUtils.getStringOrDefault(oldValue, "code", null), JsonUtils.getStringOrDefault(value, "code", null)))
        {
            StorageManager.enqueue(new FlagCallback(false, 15));
            StorageManager.enqueue(new ModeAction(null, 27));
        }

        // A null new or old company gives a null Lazy on that side instead of one over null JSON.
        final Lazy newValueLazy = value == null ? null : Lazy.c(new JsonFieldResolver(value, 2));
        final Lazy oldValueLazy = oldValue == null ? null : Lazy.c(new JsonFieldResolver(oldValue, 3));
        listeners.e(new LazyNotificationBlock(newValueLazy, oldValueLazy, 0), true);

        return true;
    }

    public static boolean setAppSkinThemeBackgroundLogoImage(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("app_skin.theme.background_logo_image");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "app_skin.theme.background_logo_image");

        final Integer valueLength = value != null ? value.length() : null;
        final Integer oldValueLength = oldValue != null ? oldValue.length() : null;
        AppLog.debug(TAG, String.format(Locale.US, "App skin theme background logo image changed. [newVal.length = '%s'; oldVal.length = '%s']", valueLength, oldValueLength));

        listeners.e(new EmptyListBuilder(8), true);

        return true;
    }

    /**
     * Returns null when no expert is stored. Otherwise the Expert is filled field by field, and
     * each missing field becomes null except the name, which becomes an empty string.
     */
    public static Expert getDefaultExpert()
    {
        Expert expert = null;

        final JSONObject obj = StorageManager.getJson("default_expert");

        if (obj != null)
        {
            expert = new Expert();
            expert.company = Company.fromOfflineJson(JsonUtils.getObjectOrNull("company", obj));
            expert.customerCode = JsonUtils.getStringOrDefault(obj, "customer_code", null);
            expert.customerWebToken = JsonUtils.getStringOrDefault(obj, "customer_webtoken", null);
            expert.name = JsonUtils.optStringOrDefault(obj, "username", "");
            expert.firstName = JsonUtils.getStringOrDefault(obj, "first_name", null);
            expert.lastName = JsonUtils.getStringOrDefault(obj, "last_name", null);
            expert.licenseType = JsonUtils.getStringOrDefault(obj, "license", null);
            expert.password = JsonUtils.getStringOrDefault(obj, "password", null);
            expert.id = JsonUtils.getStringOrDefault(obj, "id", null);
            expert.webToken = JsonUtils.getStringOrDefault(obj, "webtoken", null);
        }

        return expert;
    }

    public static boolean setCustomerSignUpMandatory(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("customer_sign_up_mandatory", false))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("customer_sign_up_mandatory", value);

        AppLog.debug(TAG, String.format(Locale.US, "Customer sign up mandatory changed. [isMandatory = '%s']", value));

        listeners.e(new PersistenceFactory(26), true);

        return true;
    }

    public static boolean setServerHostExpirationDate(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("settings.server_host_expiration_date");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "settings.server_host_expiration_date");

        AppLog.debug(TAG, String.format(Locale.US, "Settings server host expiration date changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new EmptyListBuilder(2), true);

        return true;
    }

    public static boolean isCustomerSignUpMandatory()
    {
        return StorageManager.getBoolean("customer_sign_up_mandatory", false);
    }

    /**
     * Like setArcoreEnabled, the default here is true, so only false can be stored when the key is
     * missing.
     */
    public static boolean setMediaPrivacyAllowed(final boolean value, final Storage storage)
    {
        if (value == ((JsonStorage) storage).getBoolean("settings.media_privacy_allowed", true))
        {
            return false;
        }

        ((PersistentStorage) storage).putBoolean("settings.media_privacy_allowed", value);

        AppLog.debug(TAG, String.format(Locale.US, "Settings media privacy allowed changed. [isAllowed = '%s']", value));

        listeners.e(new EmptyListBuilder(7), true);

        return true;
    }

    /**
     * Does nothing for an empty list. Companies are keyed by their code, so when two companies
     * share a code the later one's JSON is kept. Every element must be a Company, or the loop's
     * cast throws ClassCastException.
     */
    public static void postCompanyUpdates(final List companies)
    {
        final int size = companies.size();
        if (size == 0)
        {
            return;
        }

        final HashMap updatesMap = new HashMap<>(size);
        for (final Company company : (List<Company>) companies)
        {
            updatesMap.put(company.code, company.toJson());
        }

        StorageManager.enqueue(new NotificationDispatcher(9, updatesMap));
    }

    /**
     * A null customer gives a null code, and the CompositeBlock is still queued with both nulls.
     */
    public static void notifyDefaultCustomer(final Customer2 customer)
    {
        final String code = customer == null ? null : customer.code;
        StorageManager.enqueue(new CompositeBlock(customer, 14, code));
    }

    public static void addListener(final ChatChannelsListener target)
    {
        listeners.g(target);
    }

    public static void removeListener(final ChatChannelsListener target)
    {
        listeners.h(target);
    }

    public static boolean setExpertCustomerInvitationExpiration(final String value, final Storage storage)
    {
        final String oldValue = ((JsonStorage) storage).getString("expert.customer_invitation.expiration");

        if (Objects.equals(value, oldValue))
        {
            return false;
        }

        PersistentStorage.putValue(value, "expert.customer_invitation.expiration");

        AppLog.debug(TAG, String.format(Locale.US, "Expert customer invitation expiration changed. [newVal = '%s'; oldVal = '%s']", value, oldValue));

        listeners.e(new PersistenceFactory(7), true);

        return true;
    }

    /**
     * Nothing is written here directly: the company's JSON, or null for a null company, is queued
     * in a JsonFieldResolver with 20.
     */
    public static void saveDefaultCompany(final Company defaultCompany)
    {
        final JSONObject valueJson = defaultCompany == null ? null : defaultCompany.toJson();
        StorageManager.enqueue(new JsonFieldResolver(valueJson, 20));
    }

    /**
     * Same compare, store, log and pass-on path as the other JSON setters, using
     * JsonUtils.objectsEqual for equality and logging both values in full.
     */
    public static boolean setAppSkinTheme(final Storage storage, final JSONObject value)
    {
        final JSONObject oldValue = ((JsonStorage) storage).getJson("app_skin.theme");

        if (JsonUtils.objectsEqual(value, oldValue))
        {
            return false;
        }

        ((PersistentStorage) storage).putJson("app_skin.theme", value);

        AppLog.debug(TAG, String.format(Locale.US, "App skin theme changed. [newVal = '%s'; oldVal = '%s']", JsonUtils.toJsonString(value), JsonUtils.toJsonString(oldValue)));

        listeners.e(new EmptyListBuilder(4), true);

        return true;
    }

}
