package app.dispatch;

import android.widget.TextView;

import app.auth.NetworkManager;
import app.callbacks.LogTagSupplier;

import com.dorvano.client.databinding.ProgressPanelBaseBinding;
import com.dorvano.client.layout.fragments.customer.SuccessMessageBlock;
import com.dorvano.core.managers.AssistanceBlock;
import com.dorvano.core.managers.LogFailureBlock;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;

import java.util.function.Consumer;

/**
 * Executor step of the connection flows, selected by {@code kind}: 16 denies an assistance start,
 * 17 ends the session check of a server host switch when there is no session to check. Kind 7 is
 * the HUD's toast dismissal (accept): the toast leaves the panel, then its completion runs.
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
            default: {
                Hook flag = (Hook) this.third;
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) flag.a());
                return;
            }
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
