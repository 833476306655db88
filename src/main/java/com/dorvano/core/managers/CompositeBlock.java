/*
 * Adapts one small closure to many callback interfaces: each instance holds two untyped values,
 * primary and secondary, plus an integer mode, and casts them to whatever types the invoked
 * callback needs. Only a_4 and writeFields branch on mode; matches, a, e and callWithArgs read
 * primary and secondary the same way whatever the mode. A caller must therefore build an instance
 * whose mode and value types fit the method that will later be invoked, because a mismatch is not
 * caught at construction, only when the cast runs. Most branches unpack the values and forward
 * them to a manager, a completion or a JSON builder.
 */
package com.dorvano.core.managers;

import android.Manifest;
import android.content.Intent;

import androidx.core.graphics.Insets;

import databinding.ActivityLayoutBinding;

import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.Customer2;
import com.dorvano.data.ImageData;
import com.dorvano.data.LocaleTag;
import com.dorvano.data.MessageState2;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.ChatMessageCallback;
import com.dorvano.network.socket.ExpertSocketEmitter;
import com.dorvano.network.socket.SocketCallback;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketManager2;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.network.utilities.ConnectionTransition;
import com.dorvano.network.utilities.ServiceConnectionManager;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.Storage;
import com.dorvano.persistence.StorageCondition;
import com.dorvano.roots.MaxSizeSetter;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import app.auth.ExpertNetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.FileUtils;
import app.device.JsonUtils;
import app.device.ViewUtils;

/**
 * Represents both a Block and a function.
 */
public final class CompositeBlock implements Executor.ExecutorBlock, Blocks.BlockWithObject, Blocks.SuccessBlock,
        Utilities.IfLetGetBlock, SocketMessageWriter, Utilities.IfLetBlock, Blocks.BlockWithBoolean,
        StorageCondition {

    /**
     * First captured value; its type depends on mode and on which interface method is invoked, for
     * example a HashMap in mode 4 or a File in mode 5.
     */
    public final Object primary;

    /**
     * Selects the branch in a_4 and writeFields; a value without its own case falls to that
     * method's default branch, so a mode meant for writeFields (7 or 8) would take the default
     * branch if a_4 were called.
     */
    public final int mode;

    /**
     * Second captured value, usually a completion or key paired with primary; in a_4 mode 15 reads
     * only this one.
     */
    public final Object secondary;

    public CompositeBlock(final Object primary, final int mode, final Object secondary) {
        super();
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Receives the callback's result as object and combines it with the captured values according
     * to mode.
     */
    @Override
    public void a_4(Object object) {
        switch (this.mode) {
            case 0: {
                final ChatChannelCreatedData data = (ChatChannelCreatedData) this.primary;
                final Blocks.Completion<Throwable> completion = (Blocks.Completion<Throwable>) this.secondary;
                final ExpertCoreManager core = (ExpertCoreManager) object;

                // The received object is the manager; the captured channel data and completion are
                // passed along with it.
                ExpertCoreManager.addChannel(data, completion, core);
                break;
            }
            case 1: {
                final ExpertCoreManager core = (ExpertCoreManager) this.primary;
                final ExpertNetworkManager network = (ExpertNetworkManager) this.secondary;
                // Two managers are involved: primary was captured when the block was built, while
                // object is the one delivering this callback, and the log tag comes from the
                // latter.
                final ExpertCoreManager manager = (ExpertCoreManager) object;
                final LogTagSupplier logging = manager.getLogTag();
                final ClientTaskBlock task = new ClientTaskBlock(2, logging);
                final LogFailureBlock failure = new LogFailureBlock(logging, 4);
                final ActionBlock resume = new ActionBlock(core, 16, network);
                // The completion combines a client task, a failure logger sharing that log tag,
                // and an ActionBlock over the captured core and network manager.
                final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(task, failure, resume);

                manager.syncChannels(false, true, completion);
                break;
            }
            case 2: {
                final Blocks.BlockWithBoolean completion = (Blocks.BlockWithBoolean) this.primary;
                final String key = (String) this.secondary;
                final Map<String, Object> updates = (Map<String, Object>) object;
                // A missing key and an explicit null both yield false, e.g. updates {} with key
                // "x" passes false to completion.e.
                final Boolean value = (Boolean) updates.get(key);
                final boolean result = (value == null) ? Boolean.FALSE : value;

                completion.e(result);
                break;
            }
            case 3: {
                final List<String> permissions = (List<String>) this.primary;
                final Blocks.BlockWithBoolean completion = (Blocks.BlockWithBoolean) this.secondary;
                final Map<String, Boolean> results = (Map<String, Boolean>) object;

                // Stops at the first permission not granted. Example: permissions [CAMERA,
                // RECORD_AUDIO] with results {CAMERA=true} finds RECORD_AUDIO absent, treats it as
                // false, logs the warning and passes false; an empty list passes true.
                for (final String identifier : permissions) {
                    // The write-storage permission is skipped entirely, so its absence or denial
                    // never affects the outcome.
                    if (identifier.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        continue;
                    }

                    final Boolean value = results.get(identifier);
                    final boolean result = (value == null) ? Boolean.FALSE : value;
                    if (!result) {
                        AppLog.warning("Permissions", "Assistance permissions denied.");
                        completion.e(false);
                        return;
                    }
                }

                AppLog.info("Permissions", "Assistance permissions granted.");
                completion.e(true);
                break;
            }
            case 4: {
                final HashMap<String, Object> map = (HashMap<String, Object>) this.primary;
                final String key = (String) this.secondary;
                final ImageData data = (ImageData) object;

                // Stores into the captured map; a second image for the same key replaces the
                // first.
                map.put(key, data);
                break;
            }
            case 5: {
                final File file = (File) this.primary;
                final Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) this.secondary;
                final okhttp3.ResponseBody response = (okhttp3.ResponseBody) object;
                final InputStream input = response.byteStream();
                // Copies the response body stream into the captured file using a fresh 8192-byte
                // buffer; the boolean result selects which completion method runs.
                final boolean result = FileUtils.writeStream(input, file, new byte[8192], null);

                if (result) {
                    completion.b(false);
                } else {
                    // A failed write becomes a FILE_WRITE_ERROR throwable passed to completion.d
                    // instead of calling completion.b.
                    final ErrorCode code = ErrorCode.FILE_WRITE_ERROR;
                    final Throwable error = ErrorFactory.create(code, "Failed to write to the output file.", null);
                    completion.d(error, false);
                }
                break;
            }
            case 11: {
                final ConnectionTransition transition = (ConnectionTransition) this.primary;
                final Blocks.SimpleCompletionBlock messaging = (Blocks.SimpleCompletionBlock) this.secondary;
                final ServiceConnectionManager connection = (ServiceConnectionManager) object;

                // object is the connection manager; it is forwarded with the captured transition
                // and messaging block.
                ServiceConnectionManager.runTransitionAction(transition, messaging, connection);
                break;
            }
            case 12: {
                final JSONArray json = (JSONArray) this.primary;
                final LocaleTag language = (LocaleTag) this.secondary;
                final String translation = (String) object;
                // One entry per translation, appended to the captured array.
                final JSONObject object2 = new JSONObject();

                try {
                    // pass optional values
                    object2.putOpt("country", language.country);
                    object2.putOpt("language", language.language);
                    object2.putOpt("text", translation);
                } catch (final JSONException exception) {
                    final String message = String.format(
                            Locale.US,
                            "Failed to create JSON object. [language = '%s'; translation = '%s]",
                            language,
                            translation);

                    AppLog.error("ChatChannelsStore", message);
                }

                // add object to array
                json.put(object2);
                break;
            }
            case 15: {
                // primary is not read in this branch; only the insets and the binding passed in
                // are used.
                final Insets insets = (Insets) this.secondary;
                final ActivityLayoutBinding layout = (ActivityLayoutBinding) object;

                // Each edge is handled on its own and only when its inset is positive, e.g. insets
                // (left 24, top 0, right 0, bottom 48) adjust only the bottom and left views, with
                // sizes 48 and 24; the second MaxSizeSetter argument differs per edge.
                if (insets.bottom > 0) {
                    final MaxSizeSetter setter = new MaxSizeSetter(insets.bottom, 3);
                    ViewUtils.applyDefaultLayoutParams(layout.bottomInsetView, setter);
                }
                if (insets.left > 0) {
                    final MaxSizeSetter setter = new MaxSizeSetter(insets.left, 2);
                    ViewUtils.applyDefaultLayoutParams(layout.leftInsetView, setter);
                }
                if (insets.right > 0) {
                    final MaxSizeSetter setter = new MaxSizeSetter(insets.right, 0);
                    ViewUtils.applyDefaultLayoutParams(layout.rightInsetView, setter);
                }
                if (insets.top > 0) {
                    final MaxSizeSetter setter = new MaxSizeSetter(insets.top, 1);
                    ViewUtils.applyDefaultLayoutParams(layout.topInsetView, setter);
                }
                break;
            }
            default: {
                // Chains two callbacks: the result goes to next first, then fallback.b runs with
                // no argument; if next throws, fallback is not reached.
                final Blocks.SuccessBlock next = (Blocks.SuccessBlock) this.primary;
                final Blocks.Block fallback = (Blocks.Block) this.secondary;

                next.a_4(object);

                fallback.b();
                break;
            }
        }
    }

    /**
     * Fills the outgoing socket message JSON; msgid is the writer's own message id and is read
     * only by mode 8 and the default branch. The put calls can throw JSONException, which passes
     * on to the caller.
     */
    @Override
    public void writeFields(final String msgid, final JSONObject json) throws JSONException {
        switch (this.mode) {
            case 7: {
                final TranslationSettings settings = (TranslationSettings) this.primary;
                final String numeriqid = (String) this.secondary;
                final TranslationLanguage company = settings.companyLanguage;

                // Language keys are optional: a null company or customer language leaves out both
                // of its keys, while numeriqid and voice_detection are always written.
                if (company != null) {
                    JsonUtils.putSafely(json, "company_lang", company.language.toString());
                    JsonUtils.putSafely(json, "company_bcp47", company.bcp47);
                }

                final TranslationLanguage customer = settings.customerLanguage;

                if (customer != null) {
                    JsonUtils.putSafely(json, "customer_lang", customer.language.toString());
                    JsonUtils.putSafely(json, "customer_bcp47", customer.bcp47);
                }

                json.put("numeriqid", numeriqid);

                json.put("voice_detection", settings.voiceActivityDetectionEnabled);
                break;
            }
            case 8: {
                final String channelid = (String) this.primary;
                final List<String> operators = (List<String>) this.secondary;

                // The message id is added through SocketEmitter before the channel and the
                // operator list, which is converted to a JSON array of emails.
                SocketEmitter.putMessageId(msgid, json);

                json.put("channelid", channelid);
                json.put("operators", ExpertSocketEmitter.toEmailJsonArray(operators));
                break;
            }
            default: {
                final String msgid2 = (String) this.primary;
                final MessageState2 state = (MessageState2) this.secondary;

                // Default reply: msgid is the id passed in by the writer, chatmsgid the captured
                // id of the chat message whose status is reported.
                json.put("msgid", msgid);
                json.put("chatmsgid", msgid2);
                json.put("status", state.status);
                break;
            }
        }
    }

    /**
     * Ignores mode: the condition's result is whatever setting the captured customer as default
     * for the captured company in the given storage returns.
     */
    @Override
    public boolean matches(Storage storage) {
        final Customer2 customer = (Customer2) this.primary;
        final String companyId = (String) this.secondary;

        return PersistenceHelper.setDefaultCustomer(customer, companyId, storage);
    }

    /**
     * Ignores mode. Resolves the owner key of the socket controller and, only when a key exists,
     * builds the chat message callback and the agreement parameter and returns what Utilities.j
     * gives, cast to received-message data; otherwise returns null.
     */
    @Override
    public Object a(Object object) {
        final SocketManager2 manager = (SocketManager2) this.primary;
        final JSONObject json = (JSONObject) this.secondary;
        final SocketCallback callback = (SocketCallback) object;
        // The callback must be the socket controller itself, or this cast throws.
        final AbstractSocketController controller = (AbstractSocketController) callback;
        final String key;

        // A null controller and a controller without an owner both yield a null key, so no
        // callback is created.
        if (controller != null && controller.getOwner() != null) {
            key = controller.getOwner().getKey();
        } else {
            key = null;
        }

        final ChatRoomMessageReceivedData data;
        if (key != null) {
            final ChatMessageCallback block = new ChatMessageCallback(json, callback, manager);
            final Object parameter = AgreementData.fromCustomerSocket(key, json);

            data = (ChatRoomMessageReceivedData) Utilities.j(parameter, block);
        } else {
            data = null;
        }

        return data;
    }

    /**
     * Ignores mode. Folds each boolean into flags[0] with AND, so one false keeps it false, e.g.
     * true, false, true leaves false; the shared array needs at least one element.
     */
    @Override
    public void e(final boolean value) {
        final boolean[] flags = (boolean[]) this.primary;
        final Hook hook = (Hook) this.secondary;

        flags[0] &= value;

        // The hook may yield null, in which case the flag is still updated but no operation is
        // invoked.
        final AsynchronousBlockOperation operation = (AsynchronousBlockOperation) hook.a();
        if (operation != null) {
            operation.f();
        }
    }

    /**
     * Returns the first argument converted by Utilities.b to the captured class, or the captured
     * fallback when the array is null or empty or the conversion yields null; any further elements
     * are ignored.
     */
    public Object callWithArgs(final Object[] array) {
        final Serializable fallback = (Serializable) this.primary;
        final Class<? extends Serializable> cls = (Class<? extends Serializable>) this.secondary;
        final Object argument;

        if ((array != null) && (array.length > 0)) {
            final Object result = Utilities.b(cls, array[0]);
            if (result != null) {
                argument = result;
            } else {
                argument = fallback;
            }
        } else {
            argument = fallback;
        }

        return argument;
    }
}
