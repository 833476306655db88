/*
 * Callback object for an ExpertCoreManager, whose mode chooses what a_4 does with its value. In
 * modes 0 to 2 the value is a ManagerListener3, and only mode 1 notifies it, by reporting that the
 * owner's session changed. Any other mode treats the value as the translation-language list and
 * passes it to the owner's static update. A failure in any mode goes to the owner's
 * onTranslationLanguagesFailed.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;

import java.util.List;

public final class ManagerCallback implements Observers.NotificationBlock,
        Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final ExpertCoreManager owner;
    public final int mode;

    /**
     * The channel argument is not stored; this constructor always sets mode 1, the session-change
     * notification.
     */
    public ManagerCallback(ExpertCoreManager owner, ChatChannel user)
    {
        this.mode = 1;
        this.owner = owner;
    }

    public ManagerCallback(ExpertCoreManager owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * The two middle arguments are ignored, and only the owner and the mode are kept.
     */
    public ManagerCallback(ExpertCoreManager owner, Object discarded, Object discarded2, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void a_4(Object value)
    {
        switch (mode)
        {
            case 0:
            {
                ManagerListener3 listener = (ManagerListener3) value;
                ExpertCoreManager owner = this.owner;
                // In modes 0 and 2, getClass on the owner and on the listener only makes a null
                // value throw; no listener method is called.
                owner.getClass();
                listener.getClass();
                break;
            }
            case 1:
            {
                ManagerListener3 listener = (ManagerListener3) value;
                ExpertCoreManager owner = this.owner;
                owner.getClass();
                listener.onSessionChanged(owner);
                break;
            }
            case 2:
            {
                ManagerListener3 listener = (ManagerListener3) value;
                ExpertCoreManager owner = this.owner;
                owner.getClass();
                listener.getClass();
                break;
            }
            default:
            {
                // Every mode below 0 or above 2 lands here, and the value is cast to a raw List.
                ExpertCoreManager.onTranslationLanguagesUpdated(this.owner, (List) value);
                break;
            }
        }
    }

    @Override
    public void i(Throwable failure)
    {
        owner.onTranslationLanguagesFailed();
    }
}
