/*
 * Loads, upgrades and supplies the app's persisted settings, and acts as a small callback object
 * whose behaviour is picked by an integer id fixed at construction. Each interface method switches
 * on that id: a_4 forwards a notification to a chat or storage observer, b filters map entries by
 * their Boolean value, build creates either the settings map or a chat syncer, and matches hands a
 * Storage to one PersistenceHelper routine. The settings path reads the "PersistenceManager"
 * shared preferences, runs the version upgrade chain up to version 7, and writes the result back
 * only when something changed.
 */
package com.dorvano.persistence;

import android.util.Base64;

import com.dorvano.client.layout.fragments.customer.QueueRequestBlock;
import com.dorvano.data.Company;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.data.ScheduledEvent;
import com.dorvano.data.SessionCode;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;
import app.device.FileUtils;
import app.device.IsoDateConverter;
import app.device.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersistenceFactory implements Observers.NotificationBlock, Utilities.CollectionFilter,
        StorageCondition, Lazy.Builder
{
    /**
     * Selects the branch taken in every method. a_4 reacts to 1, 3, 4, 18 and 22, b to 14, build
     * to 0 and 2, and matches to 12 and 20. Any other id falls to each method's default branch.
     */
    public final int id;

    /**
     * Takes the id as given, so the caller decides which role this instance plays.
     */
    public PersistenceFactory(final int id) {
        this.id = id;
    }

    /**
     * Both arguments are ignored and the id is fixed at 18, which makes a_4 call onCleared on a
     * ChatChannelsListener.
     */
    public PersistenceFactory(final int unusedFirst, final int unusedSecond) {
        this.id = 18;
    }

    /**
     * The argument is ignored and the id is fixed at 22, which makes a_4 call onChannelsLoaded on
     * a ChatChannelsListener.
     */
    public PersistenceFactory(final boolean unused) {
        this.id = 22;
    }

    /**
     * Delivers one notification to the observer passed in. The id decides both the type the
     * observer is cast to and the callback it gets. For example, id 3 calls save on a
     * StorageLifecycle and id 4 calls reset on one. An observer of the wrong type throws
     * ClassCastException.
     */
    @Override
    public final void a_4(final Object o) {
        // There is no fall-through here, because every case returns right after its single call.
        switch (this.id) {
            case 1: {
                ((ChatChannelsObserver)o).onChanged();
                return;
            }
            case 3: {
                ((StorageLifecycle)o).save();
                return;
            }
            case 4: {
                ((StorageLifecycle)o).reset();
                return;
            }
            case 18: {
                ((ChatChannelsListener)o).onCleared();
                return;
            }
            case 22: {
                ((ChatChannelsListener)o).onChannelsLoaded();
                return;
            }
            default: {
                // Nothing to notify; only checks that the observer is a listener.
                ((ChatChannelsListener)o).getClass();
                return;
            }
        }
    }
    
    /**
     * Used as a collection filter over Map.Entry items. With id 14 it keeps entries whose value is
     * Boolean.TRUE, and with any other id it keeps entries whose value is Boolean.FALSE. The check
     * compares references, so autoboxed values match the constants, while a null value never
     * matches either.
     */
    @Override
    public final boolean b(final Object value) {
        if (this.id != 14) {
            return ((Map.Entry)value).getValue() == Boolean.FALSE;
        }
        return ((Map.Entry)value).getValue() == Boolean.TRUE;
    }
    
    /**
     * Creates the object this builder stands for. Id 0 builds the loaded and upgraded settings
     * map, id 2 builds a ChatChannelsSyncer, and every other id builds a ChatRoomsSyncer.
     */
    @Override
    public Object build() {
        switch (this.id) {
            // Builds the settings map. Stored values are copied out, brought up to version 7 if
            // needed, and the copy is returned.
            case 0: {
                final HashMap map = new HashMap();
                // Set when the map differs from what is stored, either because storage was new or
                // because it was upgraded. It decides whether the map is written back at the end.
                boolean changed = false;
                AppLog.info("PersistenceStorage", "Loading storage.");
                map.clear();
                // Copies the preferences (mode 0, which is MODE_PRIVATE) into a mutable map. The
                // upgrade steps can then edit keys freely without touching the stored preferences
                // until the final write.
                final HashMap hashMap = new HashMap(BaseApplication.getAppContext().getSharedPreferences("PersistenceManager", 0).getAll());
                // Empty preferences mean a first launch, so the map starts with only the current
                // version and no upgrade is run.
                if (hashMap.isEmpty()) {
                    AppLog.info("PersistenceStorage", "Initializing storage.");
                    map.put("version", 7);
                    changed = true;
                }
                else {
                    // The version has been kept under two keys. The plain "version" key is read
                    // first, and if it yields 0, the older PersistenceKeys.VERSION key is read, so
                    // storage from before the step-3 rename is still recognised.
                    int version = PersistenceStorageUpgrader.getIntOrDefault("version", hashMap);
                    if (version == 0) {
                        version = PersistenceStorageUpgrader.getIntOrDefault(PersistenceKeys.VERSION, hashMap);
                    }
                    // The starting version is kept for the log line. Each step re-reads the live
                    // version from the map rather than using this value.
                    final int oldVersion = version;
                    // A map already at version 7 is merged unchanged and not rewritten.
                    if (oldVersion != 7) {
                        AppLog.info("PersistenceStorageUpgrader", "Upgrading storage.");
                        // Each step runs only if the stored version matches it, then falls through to the next step.
                        switch (oldVersion) {
                            // Version 0 step. It drops the old "Companies" entry and moves four
                            // capitalised keys to their PersistenceKeys names. It then sets
                            // version 1 so the next case runs.
                            case 0: {
                                // Each step checks the version currently in the map. Through
                                // fall-through, a map at version 2 skips steps 0 and 1 and runs
                                // steps 2 to 6 in order.
                                if (PersistenceStorageUpgrader.getIntOrDefault(PersistenceKeys.VERSION, hashMap) == 0) {
                                    hashMap.remove("Companies");
                                    final HashMap hashMap2 = new HashMap();
                                    hashMap2.put("Users", PersistenceKeys.USERS);
                                    hashMap2.put("CurrentUser", PersistenceKeys.CURRENT_USER);
                                    hashMap2.put("HistoryItems", PersistenceKeys.HISTORY_ITEMS);
                                    hashMap2.put("Privacy", PersistenceKeys.PRIVACY);
                                    PersistenceStorageUpgrader.renameKeys(hashMap, hashMap2);
                                    hashMap.put(PersistenceKeys.VERSION, 1);
                                }
                            }
                            case 1: {
                                if (PersistenceStorageUpgrader.getIntOrDefault(PersistenceKeys.VERSION, hashMap) == 1) {
                                    // The session code settings are removed and, if they parse as
                                    // a JSON object, put back as the single entry of a new wrapper
                                    // object, stored as a string.
                                    final JSONObject object = JsonUtils.toJsonObject(hashMap.remove(PersistenceKeys.SESSION_CODE_SETTINGS));
                                    if (object != null) {
                                        JSONObject wrapper;
                                        try {
                                            wrapper = new JSONObject();
                                            wrapper.put("", (Object)object);
                                        }
                                        catch (JSONException ex) {
                                            // On failure the key stays removed, but the version
                                            // still advances to 2.
                                            AppLog.error("JSON", "Failed to prepare new JSON object.");
                                            wrapper = null;
                                        }
                                        if (wrapper != null) {
                                            hashMap.put(PersistenceKeys.SESSION_CODE_SETTINGS, wrapper.toString());
                                        }
                                    }
                                    hashMap.put(PersistenceKeys.VERSION, 2);
                                }
                            }
                            case 2: {
                                if (PersistenceStorageUpgrader.getIntOrDefault(PersistenceKeys.VERSION, hashMap) == 2) {
                                    // The stored default company string is parsed into a Company
                                    // and written back with toJson. If it does not parse into a
                                    // Company, the key is set to null.
                                    final String defaultCompany = (String)Utilities.b(String.class, hashMap.get(PersistenceKeys.DEFAULT_COMPANY));
                                    if (defaultCompany != null) {
                                        final Company company = Company.fromJson(JsonUtils.parseObject(defaultCompany));
                                        hashMap.put(PersistenceKeys.DEFAULT_COMPANY, (company == null) ? null : company.toJson());
                                    }
                                    // Favourites are rebuilt entry by entry and re-keyed by each
                                    // company's code. Entries that do not yield a Company are
                                    // dropped, and an empty or unparsable favourites value is left
                                    // as it was.
                                    final JSONObject parseObject = JsonUtils.parseObject((String)Utilities.b(String.class, hashMap.get(PersistenceKeys.FAVORITED_COMPANIES)));
                                    if (parseObject != null && parseObject.length() > 0) {
                                        final JSONObject favorites = new JSONObject();
                                        final Iterator<String> iterator = parseObject.keys();
                                        while (iterator.hasNext()) {
                                            final Company company = Company.fromJson(JsonUtils.getObjectOrNull(iterator.next(), parseObject));
                                            if (company != null) {
                                                JsonUtils.putSafely(favorites, company.code, company.toJson());
                                            }
                                        }
                                        hashMap.put(PersistenceKeys.FAVORITED_COMPANIES, favorites.toString());
                                    }
                                    hashMap.put(PersistenceKeys.VERSION, 3);
                                }
                            }
                            case 3: {
                                // Version 3 step. It moves every PersistenceKeys constant to a
                                // plain string key, including the version itself. That is why
                                // steps 4 to 6 read and write "version" directly.
                                if (PersistenceStorageUpgrader.getIntOrDefault(PersistenceKeys.VERSION, hashMap) == 3) {
                                    final HashMap hashMap3 = new HashMap();
                                    hashMap3.put(PersistenceKeys.CUSTOM_LAYOUT, "app_skin");
                                    hashMap3.put(PersistenceKeys.NOTIFY_SKIN_APP_INSTALLED, "app_skin_installed_notification_needed");
                                    hashMap3.put(PersistenceKeys.SESSION_CODE_SETTINGS, "app_skin_localized_strings");
                                    hashMap3.put(PersistenceKeys.MANDATORY_COMPANY_SELECTION, "mandatoryCompanySelection");
                                    hashMap3.put(PersistenceKeys.CUSTOMER_LAST_VALIDATED_SESSION_CODE, "customer_last_validated_session_code");
                                    hashMap3.put(PersistenceKeys.MANDATORY_REGISTRATION, "customer_registration_mandatory");
                                    hashMap3.put(PersistenceKeys.USERS, "customers");
                                    hashMap3.put(PersistenceKeys.DEFAULT_COMPANY, "default_company");
                                    hashMap3.put(PersistenceKeys.CURRENT_USER, "default_customer");
                                    hashMap3.put(PersistenceKeys.CURRENT_OPERATOR, "default_expert");
                                    hashMap3.put(PersistenceKeys.INSTALL_REFERRER_DATA_FETCHED, "install_referrer_data_fetched");
                                    hashMap3.put(PersistenceKeys.RECENT_SESSIONS_CODES, "expert.last_session_codes");
                                    hashMap3.put(PersistenceKeys.OPERATOR_CHAT_CHANNELS, "expert.chat_channels.syncing_status");
                                    hashMap3.put(PersistenceKeys.CUSTOMER_INVITATION_EXPIRATION, "expert.customer_invitation.expiration");
                                    hashMap3.put(PersistenceKeys.CUSTOMER_INVITATION_PHONE_PREFIX, "expert.customer_invitation.phone_prefix");
                                    hashMap3.put(PersistenceKeys.CUSTOMER_INVITATION_PLATFORM, "expert.customer_invitation.platform");
                                    hashMap3.put(PersistenceKeys.CUSTOMER_INVITATION_VISIBILITY, "expert.customer_invitation.visibility");
                                    hashMap3.put(PersistenceKeys.OPERATOR_MODE, "expert_mode_active");
                                    hashMap3.put(PersistenceKeys.FAVORITED_COMPANIES, "favorited_companies");
                                    hashMap3.put(PersistenceKeys.HISTORY_ITEMS, "history");
                                    hashMap3.put(PersistenceKeys.LAST_LAUNCH_APP_VERSION, "last_launch_app_version");
                                    hashMap3.put(PersistenceKeys.PRIVACY, "service_agreement");
                                    hashMap3.put(PersistenceKeys.PRIVACY_ALLOWED, "settings.media_privacy_allowed");
                                    hashMap3.put(PersistenceKeys.CUSTOM_SERVER, "settings.server_host");
                                    hashMap3.put(PersistenceKeys.CUSTOM_SERVER_EXPIRY_DATE, "settings.server_host_expiration_date");
                                    hashMap3.put(PersistenceKeys.VERSION, "version");
                                    // From here on the code uses only the new string keys, such as
                                    // "default_expert" and "customers".
                                    PersistenceStorageUpgrader.renameKeys(hashMap, hashMap3);
                                    // The stored expert is rebuilt from old field names, for
                                    // example "numericID" to id and "userName" to name. A missing
                                    // expert stays null.
                                    final JSONObject expertJson = JsonUtils.parseObject((String)Utilities.b(String.class, hashMap.get("default_expert")));
                                    Expert expert;
                                    if (expertJson == null) {
                                        expert = null;
                                    }
                                    else {
                                        expert = new Expert();
                                        final JSONObject companyJson = JsonUtils.getObjectOrNull("company", expertJson);
                                        Company company;
                                        if (companyJson == null) {
                                            company = null;
                                        }
                                        else {
                                            company = new Company();
                                            company.address = JsonUtils.getStringOrDefault(companyJson, "address", null);
                                            final Boolean chatAllowed = JsonUtils.getBooleanOrNull("chatAllowed", companyJson);
                                            // The chat, guest and queue flags default to TRUE when
                                            // missing, while queue groups and the queue PIN
                                            // default to FALSE.
                                            company.chatAllowed = (chatAllowed == null) ? Boolean.TRUE : chatAllowed;
                                            // A missing company code becomes an empty string
                                            // instead of null. The same holds for the expert name
                                            // below.
                                            company.code = JsonUtils.optStringOrDefault(companyJson, "code", "");
                                            final Boolean guestsAccepted = JsonUtils.getBooleanOrNull("guestsAccepted", companyJson);
                                            company.guestAllowed = (guestsAccepted == null) ? Boolean.TRUE : guestsAccepted;
                                            company.info = JsonUtils.getStringOrDefault(companyJson, "description", null);
                                            company.name = JsonUtils.getStringOrDefault(companyJson, "name", null);
                                            final Boolean queueAllowed = JsonUtils.getBooleanOrNull("queueAllowed", companyJson);
                                            company.queueAllowed = (queueAllowed == null) ? Boolean.TRUE : queueAllowed;
                                            final Boolean queueLists = JsonUtils.getBooleanOrNull("company_queue_lists", companyJson);
                                            company.queueGroupsEnabled = (queueLists == null) ? Boolean.FALSE : queueLists;
                                            final Boolean queueAskPin = JsonUtils.getBooleanOrNull("company_queue_askpin", companyJson);
                                            company.queuePinNeeded = (queueAskPin != null) ? queueAskPin : Boolean.FALSE;
                                            company.id = JsonUtils.getStringOrDefault(companyJson, "id", null);
                                        }
                                        expert.company = company;
                                        expert.customerCode = JsonUtils.getStringOrDefault(expertJson, "customerNumericID", null);
                                        expert.name = JsonUtils.optStringOrDefault(expertJson, "userName", "");
                                        expert.firstName = JsonUtils.getStringOrDefault(expertJson, "firstName", null);
                                        expert.lastName = JsonUtils.getStringOrDefault(expertJson, "lastName", null);
                                        expert.licenseType = JsonUtils.getStringOrDefault(expertJson, "licenseType", null);
                                        expert.password = JsonUtils.getStringOrDefault(expertJson, "password", null);
                                        expert.id = JsonUtils.getStringOrDefault(expertJson, "numericID", null);
                                        expert.webToken = JsonUtils.getStringOrDefault(expertJson, "webToken", null);
                                    }
                                    // The expert is written back through Expert.serialize, null
                                    // included, so an unparsable old value is replaced rather than
                                    // kept.
                                    hashMap.put("default_expert", Expert.serialize(expert));
                                    // The version now lives under "version", so step 4's guard
                                    // reads it there.
                                    hashMap.put("version", 4);
                                }
                            }
                            case 4: {
                                // Version 4 step. It rewrites stored customers into the Customer2
                                // layout and turns the skin's numeric lastModifiedDate into an ISO
                                // UTC string.
                                if (PersistenceStorageUpgrader.getIntOrDefault("version", hashMap) == 4) {
                                    // Customers are stored as one JSON object keyed by an
                                    // identifier. The keys are kept, and each value is converted.
                                    final JSONObject parseObject2 = JsonUtils.parseObject((String)Utilities.b(String.class, hashMap.get("customers")));
                                    if (parseObject2 != null) {
                                        final JSONObject customers = new JSONObject();
                                        final Iterator<String> keys = parseObject2.keys();
                                        while (keys.hasNext()) {
                                            final String key = keys.next();
                                            final JSONObject customerJson = JsonUtils.getObjectOrNull(key, parseObject2);
                                            // Entries whose value is not a JSON object are dropped
                                            // instead of converted.
                                            if (customerJson == null) {
                                                continue;
                                            }
                                            // A customer without "numericID" gets an empty string
                                            // id.
                                            final Customer2 customer = new Customer2(JsonUtils.optStringOrDefault(customerJson, "numericID", ""));
                                            customer.firstName = JsonUtils.getStringOrDefault(customerJson, "firstName", null);
                                            customer.guest = JsonUtils.optBooleanOrDefault("guest", customerJson);
                                            customer.lastName = JsonUtils.getStringOrDefault(customerJson, "lastName", null);
                                            customer.password = JsonUtils.getStringOrDefault(customerJson, "password", null);
                                            customer.social = JsonUtils.optBooleanOrDefault("social", customerJson);
                                            customer.username = JsonUtils.getStringOrDefault(customerJson, "userName", null);
                                            customer.validating = JsonUtils.optBooleanOrDefault("validating", customerJson);
                                            customer.webToken = JsonUtils.getStringOrDefault(customerJson, "webToken", null);
                                            // Each customer is serialised through
                                            // JsonUtils.buildObject with a QueueRequestBlock. A
                                            // null result is stored as an empty object, so the key
                                            // still appears.
                                            final JSONObject object3 = JsonUtils.buildObject(new QueueRequestBlock(customer, 2));
                                            JsonUtils.putSafely(customers, key, (object3 == null) ? new JSONObject() : object3);
                                        }
                                        final String customersString = customers.toString();
                                        hashMap.put("customers", (customersString == null) ? "" : customersString);
                                    }
                                    final JSONObject parseObject3 = JsonUtils.parseObject((String)Utilities.b(String.class, hashMap.get("app_skin")));
                                    if (parseObject3 != null) {
                                        // Only a numeric lastModifiedDate is converted. For
                                        // example, 0 becomes the UTC time of the epoch start, and
                                        // a non-numeric or absent value is left untouched.
                                        final Number lastModified = JsonUtils.getNumberOrNull("lastModifiedDate", parseObject3);
                                        Long lastModifiedMillis;
                                        if (lastModified == null) {
                                            lastModifiedMillis = null;
                                        }
                                        else {
                                            lastModifiedMillis = lastModified.longValue();
                                        }
                                        if (lastModifiedMillis != null) {
                                            final int flags = IsoDateConverter.DEFAULT_FLAGS;
                                            JsonUtils.putSafely(parseObject3, "lastModifiedDate", IsoDateConverter.formatUtc(new Date(lastModifiedMillis.longValue()), false));
                                        }
                                        final String appSkinString = parseObject3.toString();
                                        hashMap.put("app_skin", (appSkinString == null) ? "" : appSkinString);
                                    }
                                    // Version 5 is set even when neither customers nor the skin
                                    // were present.
                                    hashMap.put("version", 5);
                                }
                            }
                            case 5: {
                                // Version 5 step. It flattens the skin into "app_skin.*" keys,
                                // moves logo files into preferences as Base64, and rewrites
                                // history, favourites and session codes into new JSON shapes.
                                if (PersistenceStorageUpgrader.getIntOrDefault("version", hashMap) == 5) {
                                    final HashMap hashMap4 = new HashMap();
                                    hashMap4.put("app_skin_installed_notification_needed", "app_skin.installed_notification_needed");
                                    hashMap4.put("app_skin_localized_strings", "app_skin.localized_strings");
                                    hashMap4.put("mandatoryCompanySelection", "company_selection_mandatory");
                                    hashMap4.put("customer_registration_mandatory", "customer_sign_up_mandatory");
                                    // Four more keys are renamed. This runs before the skin split
                                    // so the renamed "app_skin_*" entries are not confused with
                                    // the new dotted keys.
                                    PersistenceStorageUpgrader.renameKeys(hashMap, hashMap4);
                                    // The skin object is split into company code, last modified
                                    // date and theme attributes, each under its own key. Fields
                                    // that are missing are simply not written.
                                    final JSONObject object4 = JsonUtils.parseObject((String)Utilities.b(String.class, hashMap.get("app_skin")));
                                    if (object4 != null) {
                                        final String companyCode = JsonUtils.getStringOrDefault(object4, "companyCode", null);
                                        if (companyCode != null) {
                                            hashMap.put("app_skin.company_code", companyCode);
                                        }
                                        final String lastModifiedDate = JsonUtils.getStringOrDefault(object4, "lastModifiedDate", null);
                                        if (lastModifiedDate != null) {
                                            hashMap.put("app_skin.last_modified_date", lastModifiedDate);
                                        }
                                        final JSONObject attributes = JsonUtils.getObjectOrNull("attributes", object4);
                                        if (attributes != null) {
                                            hashMap.put("app_skin.theme", attributes.toString());
                                        }
                                        // The combined "app_skin" entry is removed only when it
                                        // parsed. An unparsable value stays under the old key.
                                        hashMap.remove("app_skin");
                                    }
                                    // The logo files live in a private app directory (mode 0).
                                    // Their contents are embedded into the map so the directory
                                    // can be removed afterwards.
                                    final File dir = BaseApplication.getAppContext().getDir("CustomLayout", 0);
                                    if (dir.exists()) {
                                        final File file = new File(dir, "BackgroundLogo.png");
                                        byte[] readBytes;
                                        if (file.exists()) {
                                            readBytes = FileUtils.readBytes(file);
                                        }
                                        else {
                                            readBytes = null;
                                        }
                                        if (readBytes != null) {
                                            // Flag 0 is Base64.DEFAULT, which inserts line breaks
                                            // in long output. Readers of these keys must decode
                                            // with a compatible mode.
                                            final String encodeToString = Base64.encodeToString(readBytes, 0);
                                            if (encodeToString != null) {
                                                hashMap.put("app_skin.theme.background_logo_image", encodeToString);
                                            }
                                        }
                                        final File file2 = new File(dir, "Logo.png");
                                        byte[] readBytes2;
                                        if (file2.exists()) {
                                            readBytes2 = FileUtils.readBytes(file2);
                                        }
                                        else {
                                            readBytes2 = null;
                                        }
                                        if (readBytes2 != null) {
                                            final String encodeToString2 = Base64.encodeToString(readBytes2, 0);
                                            if (encodeToString2 != null) {
                                                hashMap.put("app_skin.theme.logo_image", encodeToString2);
                                            }
                                        }
                                        // The directory is deleted only after both logos are read.
                                        // A missing or unreadable logo is skipped without stopping
                                        // the deletion.
                                        FileUtils.deleteRecursively(dir);
                                    }
                                    // The history array is converted to the new field names with
                                    // ISO local dates. Entries lacking a company name, a numeric
                                    // date or an operator name are dropped.
                                    final JSONArray parseArray = JsonUtils.parseArray((String)Utilities.b(String.class, hashMap.get("history")));
                                    if (parseArray != null) {
                                        final int length = parseArray.length();
                                        final ArrayList<ScheduledEvent> list = new ArrayList<ScheduledEvent>(length);
                                        for (int i = 0; i < length; ++i) {
                                            final JSONObject itemJson = JsonUtils.getObjectAtOrNull(parseArray, i);
                                            ScheduledEvent event = null;
                                            if (itemJson != null) {
                                                final String companyName = JsonUtils.getStringOrDefault(itemJson, "companyName", null);
                                                if (companyName != null) {
                                                    final Number dateNumber = JsonUtils.getNumberOrNull("date", itemJson);
                                                    Long dateMillis;
                                                    if (dateNumber == null) {
                                                        dateMillis = null;
                                                    }
                                                    else {
                                                        dateMillis = dateNumber.longValue();
                                                    }
                                                    if (dateMillis != null) {
                                                        final String operatorName = JsonUtils.getStringOrDefault(itemJson, "operatorName", null);
                                                        if (operatorName != null) {
                                                            String userName = JsonUtils.getStringOrDefault(itemJson, "userName", null);
                                                            if (userName == null) {
                                                                // A missing user name becomes an empty string rather
                                                                // than causing the entry to be dropped.
                                                                userName = "";
                                                            }
                                                            event = new ScheduledEvent(new Date(dateMillis.longValue()), userName, companyName, operatorName);
                                                        }
                                                    }
                                                }
                                            }
                                            if (event != null) {
                                                list.add(event);
                                            }
                                        }
                                        // Each kept event is written as an object with
                                        // company_name, customer_name, date and expert_name. The
                                        // date is formatted as a local ISO string.
                                        final JSONArray historyArray = new JSONArray();
                                        final Iterator<ScheduledEvent> iterator = list.iterator();
                                        while (iterator.hasNext()) {
                                            final ScheduledEvent event = iterator.next();
                                            JSONObject eventJson;
                                            try {
                                                eventJson = new JSONObject();
                                                eventJson.put("company_name", (Object)event.id);
                                                eventJson.put("customer_name", (Object)event.name);
                                                eventJson.put("date", (Object)IsoDateConverter.formatLocal(event.date, false));
                                                eventJson.put("expert_name", (Object)event.location);
                                            }
                                            catch (JSONException ex) {
                                                AppLog.error("JSON", "Failed to prepare new JSON object.");
                                                eventJson = null;
                                            }
                                            // If building the object fails, an empty object is
                                            // written, so there is still one element per kept
                                            // event.
                                            if (eventJson == null) {
                                                eventJson = new JSONObject();
                                            }
                                            historyArray.put((Object)eventJson);
                                        }
                                        hashMap.put("history", historyArray.toString());
                                    }
                                    // Each favourite is stored as a JSON string inside the outer
                                    // object, and each one is parsed into a nested object under
                                    // the same key.
                                    final JSONObject object5 = JsonUtils.parseObject((String)Utilities.b(String.class, hashMap.get("favorited_companies")));
                                    if (object5 != null) {
                                        final JSONObject favorites = new JSONObject();
                                        final Iterator<String> iterator3 = object5.keys();
                                        while (iterator3.hasNext()) {
                                            final String key = iterator3.next();
                                            JsonUtils.putSafely(favorites, key, JsonUtils.parseObject(JsonUtils.getStringOrDefault(object5, key, null)));
                                        }
                                        hashMap.put("favorited_companies", favorites);
                                    }
                                    // The last validated session code, stored as a JSON object, is
                                    // reduced to the code that ErrorInfo2 extracts from it.
                                    final JSONObject sessionCodeJson = JsonUtils.parseObject((String)Utilities.b(String.class, hashMap.get("customer_last_validated_session_code")));
                                    if (sessionCodeJson != null) {
                                        hashMap.put("customer_last_validated_session_code", new ErrorInfo2(sessionCodeJson).getCode());
                                    }
                                    // The recent session codes are rebuilt as SessionCode objects
                                    // and re-serialised with toJson.
                                    final JSONArray parseArray2 = JsonUtils.parseArray((String)Utilities.b(String.class, hashMap.get("expert.last_session_codes")));
                                    if (parseArray2 != null) {
                                        final int length2 = parseArray2.length();
                                        final ArrayList<SessionCode> list2 = new ArrayList<SessionCode>(length2);
                                        for (int j = 0; j < length2; ++j) {
                                            final JSONObject codeJson = JsonUtils.getObjectAtOrNull(parseArray2, j);
                                            SessionCode sessionCode;
                                            if (codeJson == null) {
                                                sessionCode = null;
                                            }
                                            else {
                                                final String code = JsonUtils.getStringOrDefault(codeJson, "code", null);
                                                // Entries without a "code" string are dropped, while
                                                // a missing displayName is passed on as null.
                                                if (code == null) {
                                                    sessionCode = null;
                                                }
                                                else {
                                                    final String displayName = JsonUtils.getStringOrDefault(codeJson, "displayName", null);
                                                    // The date is set to the current time, since no
                                                    // stored date is read from the old entry.
                                                    sessionCode = new SessionCode(code, new Date(), displayName);
                                                }
                                            }
                                            if (sessionCode != null) {
                                                list2.add(sessionCode);
                                            }
                                        }
                                        final JSONArray codesArray = new JSONArray();
                                        final Iterator<SessionCode> iterator5 = list2.iterator();
                                        while (iterator5.hasNext()) {
                                            codesArray.put((Object)iterator5.next().toJson());
                                        }
                                        hashMap.put("expert.last_session_codes", codesArray.toString());
                                    }
                                    // Version 6 is set regardless of which of the values above
                                    // were present.
                                    hashMap.put("version", 6);
                                }
                            }
                            case 6: {
                                // Version 6 step. It removes one obsolete flag and reaches the
                                // current version 7. The break ends the fall-through chain here.
                                if (PersistenceStorageUpgrader.getIntOrDefault("version", hashMap) == 6) {
                                    hashMap.remove("firebase_dynamic_link_data_fetched");
                                    hashMap.put("version", 7);
                                }
                                break;
                            }
                            // A stored version outside 0 to 6 runs no step at all, but the code
                            // after the switch still logs an upgrade and marks the map changed.
                            default: {
                                break;
                            }
                        }
                        // Both versions are logged with Locale.US formatting, so the digits do not
                        // depend on the device locale.
                        AppLog.info("PersistenceStorageUpgrader", String.format(Locale.US, "Storage upgraded. [newVersion = '%s'; oldVersion = '%s']", 7, oldVersion));
                        // Any upgrade attempt forces a write, even when a step found nothing to
                        // convert.
                        changed = true;
                    }
                    // The map was cleared at the start, so after this it holds exactly the
                    // upgraded preference entries.
                    map.putAll(hashMap);
                }
                AppLog.info("PersistenceStorage", "Storage loaded.");
                // The map is written back only when it changed. If the write fails, the storage is
                // marked dirty, and the map is still returned for in-memory use.
                if (changed && !StorageManager.writeToPrefs(map)) {
                    StorageManager.setDirty(true);
                }
                return map;
            }
            // Id 2 builds a new syncer for chat channels on each call.
            case 2: {
                return new ChatChannelsSyncer();
            }
            // Every id other than 0 and 2 lands here, including the fixed ids 18 and 22.
            default: {
                return new ChatRoomsSyncer();
            }
        }
    }
    
    /**
     * Acts as a storage condition by delegating to PersistenceHelper. Id 12 sets the last launch
     * app version, id 20 clears favourited companies, and any other id marks the install referrer
     * data as fetched. The helper's boolean result is returned unchanged.
     */
    @Override
    public final boolean matches(final Storage storage) {
        switch (this.id) {
            // The default is listed first but is still chosen only when no case matches.
            default: {
                return PersistenceHelper.setInstallReferrerDataFetched(storage);
            }
            case 12: {
                return PersistenceHelper.setLastLaunchAppVersion(storage);
            }
            case 20: {
                return PersistenceHelper.clearFavoritedCompanies(storage);
            }
        }
    }
}
