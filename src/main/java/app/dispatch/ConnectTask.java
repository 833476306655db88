package app.dispatch;

import android.widget.TextView;

import app.auth.CustomerNetworkManager;
import app.auth.NetworkManager;
import app.auth.SendBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.responses.SignInResult;

import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.databinding.ProgressPanelBaseBinding;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.layout.fragments.customer.SuccessMessageBlock;
import com.dorvano.core.managers.AssistanceBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.CustomerWrapper;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.LogFailureBlock;
import com.dorvano.core.managers.SignInSuccessBlock;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Executor step of the connection flows, selected by {@code kind}: 16 denies an assistance start,
 * 17 ends the session check of a server host switch when there is no session to check, 24 signs
 * the current customer in again after a reconnection and 26 signs an expert in. Kinds 5 and 6 are
 * the outcome of anchoring a drawn shape (success gets the 3D point, failure the error), 10 logs a
 * failed import of picked content. Kind 7 is the HUD's toast dismissal (accept): the toast leaves
 * the panel, then its completion runs.
 */
public final class ConnectTask implements Executor.ExecutorBlock, Consumer {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ConnectTask(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void a_4(Object object) {
        switch (this.kind) {
            case 16: {
                // The denial goes out on the network client's own executor, which hands it the
                // client.
                NetworkManager client = (NetworkManager) this.first;
                String userCode = (String) this.second;
                LogTagSupplier logTag = (LogTagSupplier) this.third;
                Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                        new SuccessMessageBlock(logTag, userCode, 4), new LogFailureBlock(logTag, 1));
                client.getExecutor().b(new AssistanceBlock(userCode, completion, 2), null);
                return;
            }
            case 17: {
                Hook flag = (Hook) this.third;
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) flag.a());
                return;
            }
            case 24: {
                // SwitchedBlock 15: the wrapper's customer signs in again (guest or member); the
                // signed-in customer becomes current (BlockDispatcher 25) before the completion.
                Customer2 customer = CustomerWrapper.getCustomer((CustomerWrapper) this.first);
                Blocks.Completion completion = (Blocks.Completion) this.third;
                CustomerCoreManager manager = (CustomerCoreManager) object;
                CustomerNetworkManager client = (CustomerNetworkManager) manager.getClient();
                SignInSuccessBlock signedIn = new SignInSuccessBlock(manager.getLogTag(), (Executor) this.second, completion, 0);
                SpeechResponseBlock failure = new SpeechResponseBlock(1, completion);
                if (customer.guest) {
                    client.loginGuest(customer, false, new Blocks.Completion<>(signedIn, failure));
                } else {
                    // The member sign-in answers a SignInResult that holds the customer.
                    Blocks.SuccessBlock<Object> member = result -> signedIn.a_4(((SignInResult) result).getCustomer());
                    Blocks.Completion memberCompletion = new Blocks.Completion<>(member, failure);
                    client.getExecutor().b(new SendBlock(client.getLogTag(), customer.username, customer.password, memberCompletion, 0), failure);
                }
                return;
            }
            case 26: {
                // SwitchedBlock 17: logon with the expert's name and password on the network
                // client; the signed-in expert becomes current (BlockDispatcher 28) before the
                // completion gets it.
                Expert expert = (Expert) this.first;
                Blocks.Completion completion = (Blocks.Completion) this.third;
                ExpertCoreManager manager = (ExpertCoreManager) object;
                NetworkManager client = manager.getClient();
                Blocks.Completion signIn = new Blocks.Completion<>(
                        new SignInSuccessBlock(manager.getLogTag(), (Executor) this.second, completion, 1),
                        new SpeechResponseBlock(1, completion));
                client.getExecutor().b(new SendBlock(client.getLogTag(), expert.name, expert.password, signIn, 2), new SpeechResponseBlock(1, signIn));
                return;
            }
            case 5: {
                // CommandHandler2 (ardrawshaperequest): the shape anchored at the 3D point is drawn
                // and sent back.
                AssistanceProtocolHandler handler = (AssistanceProtocolHandler) ((WeakReference) this.first).get();
                BaseShape shape = (BaseShape) this.second;
                shape.setPosition3D((Geometry.Point3D) object);
                ((WebRtcActivity) this.third).addShape(shape);
                if (handler != null) {
                    handler.sendShape(shape, "ardrawshaperesponse");
                }
                return;
            }
            case 6: {
                // Like the missing-bounds branch of CommandHandler2: logged, then sent unanchored.
                AssistanceProtocolHandler handler = (AssistanceProtocolHandler) ((WeakReference) this.first).get();
                if (handler != null) {
                    AppLog.errorFormatted(handler, "Failed to convert point 2D to 3D. [command = '%s'; jsonObject = '%s']", new Object[]{"ardrawshaperequest", this.second});
                    handler.sendShape((BaseShape) this.third, "ardrawshaperesponse");
                }
                return;
            }
            case 10: {
                // QueuePinFailureBlock 2 (via o_2 12): the picked content could not be copied.
                ChatRoomMessage message = (ChatRoomMessage) this.second;
                AppLog.errorTagged(this.first, "Failed to copy picked content. [uri = '" + this.third + "'; identifier = '" + message.getMessageId() + "'; error = '" + object + "']");
                return;
            }
            default:
                throw new IllegalStateException("ConnectTask kind " + this.kind + " is no executor step.");
        }
    }

    @Override
    public void accept(Object binding) {
        ((ProgressPanelBaseBinding) binding).secondRow.removeView((TextView) this.second);
        Runnable complete = (Runnable) this.third;
        if (complete != null) {
            complete.run();
        }
    }
}
