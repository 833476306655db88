package com.dorvano.client.application;

import app.callbacks.AppLog;
import app.device.IsoDateConverter;
import app.device.JsonUtils;
import app.dispatch.FlagSupplier;
import app.dispatch.HashUtils;
import app.dispatch.InvitationCallback;
import errors.ErrorCode;
import errors.Errors;
import app.callback2.FlagCallback;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.data.LocaleTag;
import com.dorvano.network.socket.JsonFieldResolver;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.persistence.StringBlock;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Skin state lives in static fields. The setters persist a value and notify observers only when it
 * differs from the current one; loadSkin assigns the fields directly, so nothing is written back
 * and no observer hears of it.
 */
public abstract class AppSkin {

    private static String companyCode;

    private static boolean companySelectionMandatory;
    private static Date lastModifiedDate;
    private static boolean skinEnabled;

    private static StyleProfile theme;

    private static final String TAG = "AppSkin";

    private static final Map<String, EntryKey> localizedStrings = new HashMap<>();
    private static final Observers<Object> observers = new Observers<>();
    private static final OperationQueue operationQueue = OperationQueue.n(1, "AppSkin");

    // ---------------------------------------
    // region Initialization
    // ---------------------------------------

    static {
        Utilities.i(StorageManager.getString("app_skin.company_code"), new FlagSupplier(27), null);
    }

    // endregion

    // ---------------------------------------
    // region Public methods
    // ---------------------------------------

    /**
     * Checks if the specified app skin is up to date by comparing the modified date.
     * @param errorHook - the error hook, if an error occurred
     * @param dateHook - the hook containing the modified date from server
     * @param companyCode - the expected company code used to compare, if changed
     * @param resultHook - the result hook
     */
    public static void checkSkinUpToDate(Hook errorHook, Hook dateHook, String companyCode, Hook resultHook) {
        // An error left by an earlier step ends the check here, and resultHook is never set.
        if (errorHook.a() != null) {
            return;
        }

        Date remoteModifiedDate = (Date)dateHook.a();
        // A missing remote date is recorded as MISSING_DATA and no result is set, so later steps
        // see an error, not "no update".
        if (remoteModifiedDate == null) {
            errorHook.b(Errors.create(ErrorCode.MISSING_DATA, "Missing last modified date."));
            return;
        }

        Object[] objArr = new Object[2];
        objArr[0] = companyCode;
        String str = getCompanyCode();
        objArr[1] = str;
        AppLog.info(TAG, String.format(Locale.US, "Checking app skin company code. [new = '%s'; old = '%s']", objArr));
        // A null stored code or a changed company always counts as needing an update, whatever the
        // dates.
        if (str == null || !str.equals(companyCode)) {
            resultHook.b(Boolean.valueOf(true));
        } else {
            Date oldLastModifiedDate;
            // Reads under the class lock, the same lock the synchronized setters hold while
            // writing.
            synchronized (AppSkin.class) {
                oldLastModifiedDate = lastModifiedDate;
            }
            Object[] objArr2 = new Object[2];
            objArr2[0] = IsoDateConverter.formatUtc(remoteModifiedDate, true);
            objArr2[1] = IsoDateConverter.formatUtc(oldLastModifiedDate, true);
            AppLog.info(TAG, String.format(Locale.US, "Checking app skin last modified date. [new = '%s'; old = '%s']", objArr2));
            // An update is needed only when no date is stored or the remote date is strictly
            // later. Equal dates, e.g. 10:00 remote and 10:00 stored, give false.
            resultHook.b(Boolean.valueOf(oldLastModifiedDate == null || remoteModifiedDate.after(oldLastModifiedDate)));
        }
    }

    /**
     * Loads the app skin from local storage and sets the specified company code.
     *
     * @param companyCode - the company code for the app skin to load
     */
    public static void loadSkin(String companyCode) {

        // region Company code

        AppSkin.companyCode = companyCode;

        // endregion

        // region Company selection flag

        companySelectionMandatory = StorageManager.getBoolean("company_selection_mandatory", false);

        // endregion

        // region Last modified date

        AppSkin.lastModifiedDate = IsoDateConverter.parseIso8601(StorageManager.getString("app_skin.last_modified_date"));

        // endregion

        // region Localized strings

        Map<String, EntryKey> localizedStrings = AppSkin.localizedStrings;
        // Entries are collected apart and merged at the end, so a malformed entry cannot leave
        // half an entry in the shared map.
        Map<String, EntryKey> newLocalizedStrings = new HashMap<>();
        JSONObject jsonObject = StorageManager.getJson("app_skin.localized_strings");
        if (jsonObject != null) {
            //noinspection ConstantConditions
            for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
                // A key whose value is not an object, or that LocaleTag cannot parse, is skipped
                // silently.
                String code = i.next();
                JSONObject accessor = JsonUtils.getObjectOrNull(code, jsonObject);
                if (accessor == null) {
                    continue;
                }

                LocaleTag localeTag = LocaleTag.parse(code);
                if (localeTag == null) {
                    continue;
                }

                EntryKey localizedString = new SimpleEntryKey();
                // Stored keys map as "button" to code, "text" to label and "title" to value.
                // persistLocalizedStrings writes the same keys, so change both together.
                localizedString.code = JsonUtils.getStringOrDefault(accessor, "button", null);
                localizedString.type = localeTag;
                localizedString.label = JsonUtils.getStringOrDefault(accessor, "text", null);
                localizedString.value = JsonUtils.getStringOrDefault(accessor, "title", null);

                newLocalizedStrings.put(code, localizedString);
            }
        }
        // putAll merges. Codes already in memory but absent from storage stay, and loaded codes
        // replace entries with the same code.
        localizedStrings.putAll(newLocalizedStrings);

        // endregion

        // region Enabled flag

        skinEnabled = PersistenceHelper.isCustomerSignUpMandatory();

        // endregion

        // region Theme

        StyleProfile theme;
        // A missing theme gives a default StyleProfile, never a null theme.
        jsonObject = StorageManager.getJson("app_skin.theme");
        if (jsonObject == null) {
            theme = new StyleProfile();
        } else {
            // Each absent colour key leaves its field null.
            Integer backgroundColor = JsonUtils.getIntOrNull("backgroundColor", jsonObject);
            Integer boxBackgroundColor = JsonUtils.getIntOrNull("boxBackgroundColor", jsonObject);
            Integer buttonBackgroundColor = JsonUtils.getIntOrNull("buttonBackgroundColor", jsonObject);
            Integer buttonTextColor = JsonUtils.getIntOrNull("buttonTextColor", jsonObject);
            Integer statusBarBackgroundColor = JsonUtils.getIntOrNull("statusBarBackgroundColor", jsonObject);
            Integer textColor = JsonUtils.getIntOrNull("textColor", jsonObject);
            Integer titleTextColor = JsonUtils.getIntOrNull("titleTextColor", jsonObject);
            Integer topBarBackgroundColor = JsonUtils.getIntOrNull("topBarBackgroundColor", jsonObject);

            Image backgroundImage = new Image(new UiActionDispatcher(0), null);
            Image iconImage = new Image(new UiActionDispatcher(1), null);

            theme = new StyleProfile();
            // Colour keys land in fields whose names do not match them: boxBackgroundColor in
            // margin, buttonBackgroundColor in spacing, textColor in height, and so on. Changing
            // this mapping changes how stored themes are read.
            theme.colorPrimary = backgroundColor;
            theme.backgroundImage = backgroundImage;
            theme.margin = boxBackgroundColor;
            theme.spacing = buttonBackgroundColor;
            theme.radius = buttonTextColor;
            theme.iconImage = iconImage;
            theme.width = statusBarBackgroundColor;
            theme.height = textColor;
            theme.offsetX = titleTextColor;
            theme.offsetY = topBarBackgroundColor;
        }
        // Replaced without persisting or notifying, like the other fields loaded here.
        AppSkin.theme = theme;

        // endregion
    }

    /**
     * Fetches the app skin for the specified company code.
     * @param completion - the completion handler
     */
    public static synchronized void fetchSkin(Blocks.Completion completion, String companyCode) {
        // These hooks carry error and success between the queued steps and the final report.
        Hook error = new Hook();
        Hook success = new Hook();

        List<Operation> operations = new ArrayList<>();
        // A null or empty code queues only the uninstall step, with no check or download.
        if (TextUtils.isEmpty(companyCode)) {
            operations.add(new BlockOperation(new AppSkinUninstaller()));
        } else {

            // region Check update

            Hook result = new Hook();
            Hook urlHook = new Hook();
            // The check step fills result and error. The operation is then stored in urlHook,
            // which is also handed to the block passed to r().
            Operation operation = new AsynchronousBlockOperation(new AppSkinUpdateChecker(companyCode, result, error, urlHook));
            operation.r(new HookBlock(urlHook, 0));
            urlHook.b(operation);
            operations.add(operation);

            // endregion

            // region Validate cache

            Hook asset = new Hook();
            // Same class as the check step, chosen by a different constructor. It reads result and
            // fills asset for the download step.
            operations.add(new BlockOperation(new AppSkinUpdateChecker(error, result, companyCode, asset)));

            // endregion

            // region Download archive

            Hook archive = new Hook();
            InvitationCallback connection = new InvitationCallback(3, companyCode, error, archive);
            HookBlock downloadCompletion = new HookBlock(archive, 2);
            // The download step reads result and asset, fills archive and sets success. The list
            // order is check, validate, download, and each later step reads hooks an earlier one
            // fills.
            Operation op = new AsynchronousBlockOperation(new AppSkinUpdateBlock(error, archive, asset, connection, companyCode, downloadCompletion, success, result));
            op.r(new DeepLinkFetchBlock(archive, error, 0));
            archive.b(op);
            operations.add(op);

            // endregion
        }

        OperationQueue queue = operationQueue;
        queue.g();
        queue.f(operations, false);
        // Without a completion there is nothing to report, so no final step is queued.
        if (completion == null) {
            return;
        }

        // The reporting step reads the shared error and success hooks. It goes to the queue from
        // OperationQueue.h(), not the AppSkin queue.
        Operation finalOperation = new BlockOperation(new SwitchedBlock(error, completion, success));
        finalOperation.a(operations);
        OperationQueue.h().d(finalOperation, false);
    }

    /**
     * Converts the specified object into an app skin color object.
     *
     * @param obj - the object to be converted
     * @return the converted color if successful, otherwise null
     */
    public static Integer parseColor(Object obj) {
        // Accepts an Integer as is, or a string Color.parseColor understands, such as "#RRGGBB" or
        // "#AARRGGBB". Anything else gives null and never throws.
        if (obj == null) {
            return null;
        }

        //noinspection ConstantConditions
        Integer color = Utilities.b(Integer.class, obj);
        if (color != null) {
            return color;
        }

        //noinspection ConstantConditions
        String colorStr = Utilities.b(String.class, obj);
        if (colorStr != null) {
            try {
                return Color.parseColor(colorStr);
            } catch (IllegalArgumentException e) {
                // A malformed colour string is logged and falls through to null.
                HashUtils.logError("Failed to parse color string. [string = '", colorStr, "']", TAG);
            }
        }

        return null;
    }

    /**
     * Gets the code for the company for the selected app skin.
     *
     * @return the company code of the app skin
     */
    public static synchronized String getCompanyCode() {
        return companyCode;
    }

    /**
     * @return the customizable styles of the app skin
     */
    public static synchronized StyleProfile getTheme() {
        return theme;
    }

    /**
     * Parses an app skin entry from the specified JSON object.
     *
     * @param object - the JSON object to extract data from
     * @return the parsed localized string if successful, otherwise null
     */
    public static EntryKey parseLocalizedString(JSONObject object, LocaleTag localeTag) {
        // A null object gives null. Otherwise an entry is always returned, with absent keys left
        // as null fields.
        if (object == null) {
            return null;
        }
        String code = JsonUtils.getStringOrDefault(object, "button", null);
        String label = JsonUtils.getStringOrDefault(object, "text", null);
        String value = JsonUtils.getStringOrDefault(object, "title", null);

        EntryKey localizedString = new EntryKey();
        localizedString.code = code;
        localizedString.type = localeTag;
        localizedString.label = label;
        localizedString.value = value;
        return localizedString;
    }

    // endregion

    // ---------------------------------------
    // region Class methods
    // ---------------------------------------

    /**
     * Updates the app skin with the provided values.
     *
     * @param companyCode - the code of the associated company
     * @param companySelectionMandatory - whether company selection is mandatory
     * @param lastModifiedDate - the last modified date of the remote app skin
     * @param skinEnabled - the enabled flag of the app skin
     * @param theme - customizable style template
     * @param localizedStrings - text localization for app skin
     */
    public static synchronized void updateSkin(String companyCode, boolean companySelectionMandatory, Date lastModifiedDate, boolean skinEnabled, StyleProfile theme, HashMap<String, EntryKey> localizedStrings) {
        // Each part persists and notifies on its own, so one update can raise several
        // notifications in this order.
        setCompanyCode(companyCode);
        // The enclosing method already holds this lock. Java locks are reentrant, so nesting it
        // does not block.
        synchronized (AppSkin.class) {
            if (AppSkin.companySelectionMandatory != companySelectionMandatory) {
                AppSkin.companySelectionMandatory = companySelectionMandatory;
                StorageManager.edit(new FlagCallback(companySelectionMandatory, 15));
                observers.e(new FlagSupplier(29), true);
            }
        }
        setLastModifiedDate(lastModifiedDate);
        setLocalizedStrings(localizedStrings);
        setSkinEnabled(skinEnabled);
        setTheme(theme);
    }

    // endregion

    // ---------------------------------------
    // region Private methods
    // ---------------------------------------

    public static void persistLocalizedStrings(Map<String, EntryKey> localizedStrings) {
        // Null entries are skipped. An entry that fails to build becomes null, and putOpt then
        // leaves that code out.
        JSONObject jsonObject = null;
        try {
            JSONObject newObject = new JSONObject();
            for (String code : localizedStrings.keySet()) {
                EntryKey localizedString = localizedStrings.get(code);
                if (localizedString == null) {
                    continue;
                }

                JSONObject accessor;
                try {
                    accessor = new JSONObject();
                    // putOpt leaves null fields out, which loadSkin reads back as null through its
                    // defaults.
                    accessor.putOpt("button", localizedString.code);
                    accessor.putOpt("text", localizedString.label);
                    accessor.putOpt("title", localizedString.value);
                } catch (JSONException e) {
                    AppLog.error("JSON", "Failed to prepare new JSON object.");
                    accessor = null;
                }

                newObject.putOpt(code, accessor);
            }
            jsonObject = newObject;
        } catch (JSONException e) {
            AppLog.error("JSON", "Failed to prepare new JSON object.");
        }

        StorageManager.edit(new JsonFieldResolver(JsonUtils.copyObject(jsonObject), 17));
    }

    // endregion

    // ---------------------------------------
    // region Setters / Getters
    // ---------------------------------------

    /**
     * Stores the company code of the app skin.
     *
     * @param companyCode - the code of the current active company
     */
    public static synchronized void setCompanyCode(String companyCode) {
        // Equal codes, including both null, skip persisting and notifying.
        if (Objects.equals(AppSkin.companyCode, companyCode)) {
            return;
        }

        AppSkin.companyCode = companyCode;
        StorageManager.edit(new StringBlock(companyCode, 0));
        observers.e(new FlagSupplier(23), true);
    }

    /**
     * Stores the last modified date of the remote app skin, used to determine if there
     * is a newer version available for download.
     *
     * @param date - the last modified date to record
     */
    public static synchronized void setLastModifiedDate(Date date) {
        // An unchanged date, including both null, skips persisting and notifying.
        if (Objects.equals(lastModifiedDate, date)) {
            return;
        }

        AppSkin.lastModifiedDate = date;
        String str = IsoDateConverter.formatUtc(date, true);
        StorageManager.edit(new StringBlock(str, 1));
        observers.e(new FlagSupplier(26), true);
    }

    public static void setLocalizedStrings(Map<String, EntryKey> strings) {
        // Null is treated as an empty map, so it clears all strings when any were set.
        if (strings == null) {
            strings = new HashMap<>();
        }

        Map<String, EntryKey> localizedStrings = AppSkin.localizedStrings;
        // Guarded by the map's own lock, not the class lock the other setters use.
        synchronized (localizedStrings) {
            // The copy is compared by map equality, which uses EntryKey.equals for values.
            Map<String, EntryKey> oldLocalizedStrings = new HashMap<>(localizedStrings);
            if (oldLocalizedStrings.equals(strings)) {
                return;
            }
            localizedStrings.clear();
            localizedStrings.putAll(strings);
            // Persisting inside the lock keeps stored and in-memory strings written in the same
            // order across threads.
            persistLocalizedStrings(strings);
            observers.e(new FlagSupplier(28), true);
        }
    }

    /**
     * Sets the enabled flag of the app skin.
     *
     * @param enabled - is the app skin enabled
     */
    public static synchronized void setSkinEnabled(boolean enabled) {
        if (AppSkin.skinEnabled == enabled) {
            return;
        }

        AppSkin.skinEnabled = enabled;
        StorageManager.edit(new FlagCallback(enabled, 17));
        observers.e(new FlagSupplier(24), true);
    }

    /**
     * Stores customizable styles.
     *
     * @param theme - style profile containing theme information
     */
    public static synchronized void setTheme(StyleProfile theme) {
        // An unchanged theme, by equals or both null, skips persisting and notifying.
        if (Objects.equals(AppSkin.theme, theme)) {
            return;
        }

        AppSkin.theme = theme;
        // A null theme clears the theme JSON and both image slots.
        if (theme == null) {
            StorageManager.edit(new JsonFieldResolver(JsonUtils.copyObject(null), 19));
            StorageManager.edit(new StringBlock(null, 4));
            StorageManager.edit(new StringBlock(null, 5));
        } else {
            JSONObject jsonObject = JsonUtils.buildObject(new AppSkinDataSource(theme));
            StorageManager.edit(new JsonFieldResolver(JsonUtils.copyObject(jsonObject), 19));
            {
                Image image = theme.backgroundImage;
                // A missing image or bitmap stores null, which clears that slot.
                Bitmap bitmap = image == null ? null : image.a();
                String encodedImage = null;
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 0 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
                    encodedImage = Base64.encodeToString(stream.toByteArray(), 0);
                }
                StorageManager.edit(new StringBlock(encodedImage, 4));
            }
            {
                Image image = theme.iconImage;
                Bitmap bitmap = image == null ? null : image.a();
                String encodedImage = null;
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    encodedImage = Base64.encodeToString(stream.toByteArray(), 0);
                }
                StorageManager.edit(new StringBlock(encodedImage, 5));
            }
        }

        observers.e(new FlagSupplier(25), true);
    }

    // endregion
}
