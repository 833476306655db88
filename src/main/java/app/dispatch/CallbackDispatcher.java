/*
 * Serves as one callback object for many unrelated call sites. It implements several callback
 * interfaces, and the kind fixed at construction picks the branch each interface method runs;
 * target holds the captured object, which that branch casts to its own expected type. Most
 * branches either act directly on a view, fragment or shape, or wrap the data in a DispatchTask or
 * ChannelTask and post it to the main or UI thread. Each method reads the kind number on its own,
 * and any unmatched value falls to that method's default branch, so a kind and target that do not
 * fit together fail with ClassCastException when the callback fires.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.device.DeviceModel;
import app.device.MainThreadHandlers;
import app.device.ResourceCache;
import app.ui.callbacks.ActionBlock;

import annotations.Annotation;

import chat.ChatMessageItem;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.client.databinding.AbstractExpertSignInBinding;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.client.layout.fragments.ExpertChatRoomTranslationSettingsActivity;
import com.dorvano.client.layout.fragments.common.KeyedUpdate;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.expert.ChannelTask;
import com.dorvano.client.layout.fragments.expert.ChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelCreateFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.LayoutMarker;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.expert.MessageStatusUpdater;
import com.dorvano.client.workflows.WorkflowsActivity;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Expert;
import com.dorvano.data.KeyValuePair;
import com.dorvano.data.MessageState2;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.BaseFragment2;
import com.facebook.react.ReactHost;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import commands.DrawingCommand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shapes.ShapeVisitor;

import tooltips.TooltipHelper;

// Shared callback whose behavior is selected by kind; target holds the captured object.
public final class CallbackDispatcher implements Blocks.FailureBlock, Timers.OnFinishBlock, ShapeVisitor, Blocks.SuccessBlock, Blocks.BlockWithArray, Blocks.BlockWithObject, Utilities.IfLetBlock, BaseObserver.ExecutionBlock {
    /**
     * Read by a_4, visit and i; f and g ignore it, so those two behave the same for every kind.
     */
    public final int kind;
    /**
     * Its type depends on kind, for example an ActionBlock for a_4 kinds 15 and 17 or a float
     * matrix for visit kind 13.
     */
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a_4(Object obj) {
        switch (this.kind) {
            case 15: {
                final ActionBlock actionBlock = (ActionBlock) this.target;
                final DrawingCommand drawingCommand = (DrawingCommand) obj;
                // The command is handed to the main thread as DispatchTask kind 14; that number
                // belongs to DispatchTask's own switch, not to this one.
                MainThreadHandlers.runOnMainThread(new DispatchTask(actionBlock, 14, drawingCommand));
                return;
            }
            case 17: {
                final ActionBlock actionBlock = (ActionBlock) this.target;
                final Geometry.Point3D point3D = (Geometry.Point3D) obj;
                MainThreadHandlers.runOnMainThread(new DispatchTask(actionBlock, 15, point3D));
                return;
            }
            case 18: {
                // Kind 18 acts on the argument, clearing whichever board actions object is passed
                // in, and does not read target.
                BoardActions boardActions = (BoardActions) obj;
                boardActions.clearBoard();
                return;
            }
            case 19: {
                MessageCallbacks viewHolder = (MessageCallbacks) this.target;
                ChatRoomMessage chatRoomMessage = ((ChatMessageItem) obj).message;
                // An item without a message produces no scroll.
                if (chatRoomMessage != null) {
                    viewHolder.scrollToMessage(chatRoomMessage);
                    return;
                }
                return;
            }
            case 20: {
                Fragment fragment = (CustomerIdentitySelectionFragment) this.target;
                MenuItem menuItem = (MenuItem) obj;
                Context context = fragment.getContext();
                // A detached fragment has no context, so the icon is left unchanged.
                if (context != null) {
                    LayoutResources resources = LayoutResources.getInstance();
                    Drawable drawable = ResourceCache.getDrawable(context, R.drawable.layout_navigation_add, true);
                    if (drawable != null) {
                        // mutate gives this drawable its own state, so the color filter does not
                        // tint other users of the same cached drawable.
                        drawable.mutate();
                        drawable.setColorFilter(resources.getTopBarIconColor(context, false), PorterDuff.Mode.SRC_IN);
                    }
                    // If the drawable could not be loaded, the menu item receives null as its
                    // icon.
                    menuItem.setIcon(drawable);
                    return;
                }
                return;
            }
            case 21: {
                CustomerWebHomeFragment customerWebHomeFragment = (CustomerWebHomeFragment) this.target;
                Map map = (Map) obj;
                JSONArray jsonArray = new JSONArray();
                // Each map entry becomes one JSON object, so a map of {A=3} yields
                // [{"company_code":"A","unread_messages":3}]. A failed put is printed and skipped
                // before jsonArray.put, so that entry is missing from the array.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("company_code", entry.getKey());
                        jsonObject.put("unread_messages", entry.getValue());
                        jsonArray.put(jsonObject);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    // This line sits inside the loop, so the full map is logged once per entry.
                    AppLog.debugTagged(customerWebHomeFragment, "Unread: " + map);
                }
                AppLog.debugTagged(customerWebHomeFragment, "Unread Object: " + jsonArray);
                // Backslashes are doubled before single quotes are escaped, so the JSON text stays
                // intact inside the single-quoted script literal. Reversing the order would also
                // double the backslash added for each quote, turning it's into it\\'s instead of
                // it\'s.
                customerWebHomeFragment.evaluateScriptWhenReady("ACTYObjSetUnreadMessages('" + jsonArray.toString().replace("\\", "\\\\").replace("'", "\\'") + "');");
                return;
            }
            case 23: {
                final ExpertCoreManager expertCoreManager = (ExpertCoreManager) this.target;
                BaseFragment2 fragment = (ExpertChatChannelsFragment) obj;
                // The channels fragment arrives as the argument while the core manager is the
                // target; both go to ChannelTask kind 4 on the UI thread.
                fragment.runOnUiThread(new ChannelTask(fragment, expertCoreManager, 4));
                return;
            }
            case 24: {
                final ExpertChatRoomFragment expertChatRoomFragment = (ExpertChatRoomFragment) this.target;
                Fragment fragment = (ExpertChatRoomFragment) obj;
                int noId = ExpertChatRoomFragment.NO_ID;
                Activity activity = fragment.getActivity();
                String customerCode = expertChatRoomFragment.getCustomerCode();
                // Opening the translation settings needs an attached activity, a non-empty
                // customer code and loaded translation languages. If any is missing, a short toast
                // reports the loading error instead, and only when the fragment still has a
                // context.
                if (activity != null && !TextUtils.isEmpty(customerCode) && !ExpertCoreManager.getInstance().isTranslationLanguagesEmpty()) {
                    int noFlags = ExpertChatRoomTranslationSettingsActivity.NO_FLAGS;
                    Intent intent = new Intent(activity, ExpertChatRoomTranslationSettingsActivity.class);
                    intent.putExtra("customer_code", customerCode);
                    activity.startActivity(intent);
                    return;
                }
                if (fragment.getContext() != null) {
                    Toast.makeText(fragment.getContext(), R.string.operator_chat_settings_loading_languages_error, 0).show();
                }
                return;
            }
            case 25: {
                final KeyValuePair keyValuePair = (KeyValuePair) this.target;
                final ExpertChatRoomFragment expertChatRoomFragment = (ExpertChatRoomFragment) obj;
                int noId = ExpertChatRoomFragment.NO_ID;
                String key = keyValuePair.getKey();
                final MessageState2 value = keyValuePair.getValue();
                // The message state and its key come from the captured pair, and the updater is
                // wrapped in a KeyedUpdate carrying the same key.
                final MessageStatusUpdater messageStatusUpdater = new MessageStatusUpdater(expertChatRoomFragment, value, key);
                expertChatRoomFragment.updateMessages(new KeyedUpdate(key, messageStatusUpdater));
                return;
            }
            case 26: {
                BaseFragment2 fragment = (ChatRoomsFragment) this.target;
                ChatMessage2[] messages = (ChatMessage2[]) obj;
                // Sorting a copy leaves the caller's array in its original order, since
                // Collections.sort on the list from Arrays.asList would reorder the array itself.
                ArrayList arrayList = new ArrayList<>(Arrays.asList(messages));
                Collections.sort(arrayList, new SortComparator(5));
                // The sorted list goes to ChannelTask kind 6 on the UI thread.
                fragment.runOnUiThread(new ChannelTask(fragment, arrayList, 6));
                return;
            }
            case 27:
                ((ExpertCustomerInvitationFragment) this.target).shareText((Uri) obj);
                return;
            case 28: {
                final ExpertSignInFragment expertSignInFragment = (ExpertSignInFragment) this.target;
                AbstractExpertSignInBinding binding = (AbstractExpertSignInBinding) obj;
                binding.activityIndicatorView.setText(expertSignInFragment.getString(R.string.general_please_wait_server));
                binding.setActivity((LayoutMarker) expertSignInFragment.requireActivity());
                // The form is prefilled only when a default expert is stored; the email field
                // receives the expert's name.
                Expert defaultExpert = PersistenceHelper.getDefaultExpert();
                if (defaultExpert != null) {
                    binding.emailField.setText(defaultExpert.name);
                    binding.passwordField.setText(defaultExpert.password);
                }
                // The click listener holds the fragment through a weak reference, so the button
                // does not keep a finished fragment alive; ClickListener kind 29 handles the
                // press.
                WeakReference weakReference = new WeakReference(expertSignInFragment);
                View root = binding.signInButton;
                ClickListener clickListener = new ClickListener(weakReference, 29);
                root.setOnClickListener(clickListener);
                // The tooltip is added only when DeviceModel.isWearmlReady is true; the method
                // returns either way.
                if (DeviceModel.isWearmlReady) {
                    TooltipHelper.setTooltip(root, expertSignInFragment.getString(R.string.operator_login_done_button_title), null);
                    return;
                }
                return;
            }
            default:
                // The workflows screen's pause (WorkflowsActivity.onPause) reaches the React host
                // through the library's own call.
                ((ReactHost) obj).onHostPause((WorkflowsActivity) this.target);
                return;
        }
    }

    @Override
    public void visit(Annotation shape, boolean flag) {
        // Kind 13 gives each shape the stored projection matrix, and any other kind treats target
        // as a rectangle and sets it as the bounds. The flag argument is not read.
        switch (this.kind) {
            case 13: {
                float[] matrix = (float[]) this.target;
                BaseShape baseShape = (BaseShape) Utilities.castOrNull(BaseShape.class, shape);
                // Shapes that castOrNull does not turn into a BaseShape are left untouched.
                if (baseShape != null) {
                    baseShape.setProjectionMatrix(matrix);
                    return;
                }
                return;
            }
            default: {
                Geometry.Rect rect = (Geometry.Rect) this.target;
                BaseShape baseShape = (BaseShape) Utilities.castOrNull(BaseShape.class, shape);
                if (baseShape != null) {
                    baseShape.setBounds(rect);
                    return;
                }
                return;
            }
        }
    }

    /**
     * When the timer finishes, the speech-sending flag on the captured assistance status is
     * cleared.
     */
    @Override
    public void f(CountDownTimer countDownTimer) {
        ((AssistanceStatus) this.target).setSpeechSending(false);
    }

    /**
     * Only the first EditText is read, so the array needs at least one element. Empty text is
     * dropped, and anything else goes to the action block.
     */
    @Override
    public void g(Object[] objects) {
        ActionBlock actionBlock = (ActionBlock) this.target;
        EditText[] editTexts = (EditText[]) objects;
        String text = HashUtils.textOf(editTexts[0]);
        if (!TextUtils.isEmpty(text)) {
            actionBlock.a_4(text);
        }
    }

    @Override
    public void i(Throwable error) {
        // Neither branch logs the error itself; kind 1 logs the string supplied by the captured
        // BlockDispatcher under the LogcatMonitor tag.
        switch (this.kind) {
            case 1:
                AppLog.error("LogcatMonitor", (String) ((BlockDispatcher) this.target).get());
                return;
            default: {
                // Any kind other than 1 treats target as the channel-create fragment and logs a
                // fixed message.
                BaseFragment2 fragment = (ExpertChatChannelCreateFragment) this.target;
                AppLog.errorTagged(fragment, "Failed to create chat channel.");
                // The follow-up is posted to the UI thread rather than run in place: the create
                // button follows the name field again.
                fragment.runOnUiThread(() -> ExpertChatChannelCreateFragment.updateCreateButton((ExpertChatChannelCreateFragment) fragment));
                return;
            }
        }
    }

    // The stream-update and request-complete futures, the player-listener events and the URI
    // matching were CameraX, Media3 and React Native code that the shrinker had merged into this
    // class; those libraries run it themselves.

    public CallbackDispatcher(BoardView boardView, boolean flag) {
        // This constructor always sets kind 18, so in a_4 the result takes the board-clearing
        // branch; the flag argument is not stored.
        this.kind = 18;
        this.target = boardView;
    }
}
