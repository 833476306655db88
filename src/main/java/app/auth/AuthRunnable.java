package app.auth;

import com.dorvano.core.managers.ActionBlock;
import com.dorvano.network.socket.SocketCommand;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

/**
 * Run on a customer network manager: takes the customer out of the company queue, then runs the
 * block.
 */
public final class AuthRunnable implements Executor.ExecutorBlock {
    public final int kind;
    public final Blocks.Block block;

    public AuthRunnable(int kind, Blocks.Block block) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final void a_4(Object manager) {
        // The request carries only its message id.
        ((CustomerNetworkManager) manager).createSocketHandler().sendRequest(SocketCommand.CUSTOMER_ASSISTANCE_EXIT_QUEUE, new ActionBlock(20), block);
    }
}
