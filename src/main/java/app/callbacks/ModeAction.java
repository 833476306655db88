/*
 * Pairs one string value with an integer mode and serves several callback interfaces, each
 * switching on mode. a_4 posts a runnable to a fragment's UI thread. writeFields adds fields to a
 * socket message. map fills in a channel id on a result. matches applies a persistence helper to a
 * store. j builds a log tag. Each method handles its own mode values, and any other mode falls to
 * that method's default branch, so the mode must suit the interface the instance is passed as.
 */
package app.callbacks;

import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ChannelNoticeTask;
import com.dorvano.client.layout.fragments.expert.ChannelNotifyRunnable;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.network.socket.ResultMapper;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.persistence.Storage;
import com.dorvano.persistence.StorageCondition;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.ObjectIdentifier;
import com.syvonia.jfkit.utilities.ParameterizedLazy;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModeAction implements ParameterizedLazy.Builder, BaseObserver.ExecutionBlock, SocketMessageWriter, ResultMapper, StorageCondition {
    /**
     * No switch has a case 0, so LogTagSupplier's mode 0 would reach every default branch; j
     * ignores mode.
     */
    public final int mode;
    /**
     * Payload for every branch, e.g. search text in mode 8, a channel id in modes 10 and 12, an
     * email in 18 and a push token in 19.
     */
    public final String value;

    public ModeAction(String value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void a_4(Object obj) {
        // obj must be the fragment type the mode expects, or the cast throws ClassCastException.
        // Modes 1 and 2 take an ExpertSelectionFragment, 3 to 5 an ExpertChatChannelFragment, and
        // 6 and all other modes a ChannelInfoFragment. The trailing number differs by mode, e.g. 1
        // for mode 1 and 0 for mode 2.
        switch (mode) {
            case 1:
                com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment fragment1 = (com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment) obj;
                fragment1.runOnUiThread(new com.dorvano.client.layout.fragments.expert.ChannelNoticeTask2(fragment1, this.value, 1));
                break;
            case 2:
                com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment fragment = (com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment) obj;
                fragment.runOnUiThread(new com.dorvano.client.layout.fragments.expert.ChannelNoticeTask2(fragment, this.value, 0));
                break;
            case 3:
                ExpertChatChannelFragment fragment5 = (ExpertChatChannelFragment) obj;
                fragment5.runOnUiThread(new ChannelNotifyRunnable(fragment5, this.value, 0));
                break;
            case 4:
                ExpertChatChannelFragment fragment4 = (ExpertChatChannelFragment) obj;
                fragment4.runOnUiThread(new ChannelNotifyRunnable(fragment4, this.value, 2));
                break;
            case 5:
                ExpertChatChannelFragment fragment3 = (ExpertChatChannelFragment) obj;
                fragment3.runOnUiThread(new ChannelNotifyRunnable(fragment3, this.value, 1));
                break;
            case 6:
                ChannelInfoFragment fragment2 = (ChannelInfoFragment) obj;
                fragment2.runOnUiThread(new ChannelNoticeTask(fragment2, this.value, 1));
                break;
            default:
                ChannelInfoFragment fragment6 = (ChannelInfoFragment) obj;
                fragment6.runOnUiThread(new ChannelNoticeTask(fragment6, this.value, 0));
                break;
        }
    }

    @Override
    public void writeFields(String messageId, JSONObject data) throws JSONException {
        // put replaces an existing key. Modes 10 and 12 write messageId through
        // SocketEmitter.putMessageId, and 11 and 13 put it directly as msgid. The remaining modes
        // ignore messageId; mode 20 puts value as msgid instead.
        switch (mode) {
            case 8:
                data.put("search", value);
                break;
            case 9:
                data.put("numeriqid", value);
                break;
            case 10:
                com.dorvano.network.socket.SocketEmitter.putMessageId(messageId, data);
                data.put("channelid", value);
                break;
            case 11:
                data.put("msgid", messageId);
                data.put("pattern", value);
                break;
            case 12:
                com.dorvano.network.socket.SocketEmitter.putMessageId(messageId, data);
                data.put("channelid", value);
                break;
            case 13:
                data.put("msgid", messageId);
                data.put("pattern", value);
                data.put("public", true);
                break;
            case 17:
                data.put("username", value);
                break;
            case 18:
                // Country and language come from the device's default locale at call time, e.g.
                // en-US gives US and en.
                Locale locale = Locale.getDefault();
                data.put("country", locale.getCountry());
                data.put("language", locale.getLanguage());
                com.dorvano.roots.BaseApplication.getInstance();
                data.put("appid", "com.dorvano.client.glasses");
                data.put("email", value);
                break;
            case 19:
                com.dorvano.roots.BaseApplication.getInstance();
                data.put("appid", "com.dorvano.client.glasses");
                data.put("platform", "android");
                data.put("pushtoken", value);
                data.put("ringing", true);
                break;
            case 20:
                data.put("msgid", value);
                break;
            default:
                // putOpt skips the key when value is null instead of throwing.
                data.putOpt("operatorName", value);
                break;
        }
    }

    @Override
    public Object map(Object result) {
        // result must be a ChatChannelInvitedOrKickedOrUpdatedData. Mode 15 always rebuilds it
        // with value as the channel id and the old errors. Every other mode rebuilds it only when
        // the channel id is null, and otherwise returns it unchanged.
        int mode = this.mode;
        ChatChannelInvitedOrKickedOrUpdatedData result2 = (ChatChannelInvitedOrKickedOrUpdatedData) result;
        switch (mode) {
            case 14:
                return result2.getChannelId() == null ? new ChatChannelInvitedOrKickedOrUpdatedData(value, result2.getErrors()) : result2;
            case 15:
                return new ChatChannelInvitedOrKickedOrUpdatedData(value, result2.getErrors());
            default:
                return result2.getChannelId() == null ? new ChatChannelInvitedOrKickedOrUpdatedData(value, result2.getErrors()) : result2;
        }
    }

    @Override
    public boolean matches(Storage store) {
        // Returns the result of the PersistenceHelper call chosen by mode, given value and the
        // store; modes outside 22 to 28 set the workflows token.
        switch (mode) {
            case 22:
                return com.dorvano.persistence.PersistenceHelper.setExpertCustomerInvitationPlatform(value, store);
            case 23:
                return com.dorvano.persistence.PersistenceHelper.setExpertCustomerInvitationExpiration(value, store);
            case 24:
                return com.dorvano.persistence.PersistenceHelper.setExpertCustomerInvitationPhonePrefix(value, store);
            case 25:
                return com.dorvano.persistence.PersistenceHelper.setExpertCustomerInvitationVisibility(value, store);
            case 26:
                return com.dorvano.persistence.PersistenceHelper.removeFavoritedCompany(value, store);
            case 27:
                return com.dorvano.persistence.PersistenceHelper.setServiceQubeLinkedCompanyCode(value, store);
            case 28:
                return com.dorvano.persistence.PersistenceHelper.removeCustomer(value, store);
            default:
                return com.dorvano.persistence.PersistenceHelper.setWorkflowsJwtToken(value, store);
        }
    }

    @Override
    public Object j(Object logTag) {
        // logTag must be a LogTagSupplier; the result is value followed by its identifier in angle
        // brackets, e.g. Chat and 42 give Chat<42>.
        long obj = ObjectIdentifier.a((LogTagSupplier) logTag);
        int i = AppLog.NONE;
        Locale locale = Locale.US;

        //noinspection StringBufferMayBeStringBuilder
        return new StringBuffer().append(value).append("<").append(obj).append(">").toString();
    }
}
