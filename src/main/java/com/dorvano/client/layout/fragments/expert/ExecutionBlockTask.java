/*
 * Block that carries one customer update and runs with either an ExpertChatRoomFragment or an
 * ExpertNetworkManager as its argument. Type 0 posts the update to the chat room screen on the UI
 * thread. Other types forward it through the core manager's executor as a DataForwardBlock.
 */
package com.dorvano.client.layout.fragments.expert;

import app.auth.ExpertNetworkListener;
import app.auth.ExpertNetworkManager;
import com.dorvano.core.managers.DataForwardBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;

import java.util.Objects;

public final class ExecutionBlockTask implements BaseObserver.ExecutionBlock, Executor.ExecutorBlock
{
    public final int type;
    public final ChatRoomCustomerUpdate data;

    public ExecutionBlockTask(ChatRoomCustomerUpdate data, int type)
    {
        this.type = type;
        this.data = data;
    }

    @Override
    public final void a_4(Object object)
    {
        int type = this.type;
        ChatRoomCustomerUpdate data = this.data;
        switch (type)
        {
            case 0:
            {
                ExpertChatRoomFragment screen = (ExpertChatRoomFragment) object;
                String id = data.getCustomerId();
                String id_2 = screen.getCustomerCode();
                // Objects.equals treats two null ids as equal, so an update with no customer id
                // reaches a screen with no code. Ids "c1" and "c2" do not match, so that update is
                // skipped.
                if (Objects.equals(id, id_2))
                {
                    screen.runOnUiThread(new ChannelTask(screen, data, 5));
                }
                break;
            }
            default:
            {
                // The owner is cast to ExpertCoreManager before use. A null owner drops the
                // update.
                ExpertNetworkListener listener = ((ExpertNetworkManager) object).getOwner();
                if (listener != null)
                {
                    ((ExpertCoreManager) listener).getExecutor().a(new DataForwardBlock(data));
                }
                break;
            }
        }
    }
}
