/*
 * Delivers a profile update in two steps, numbered in reverse of DataForwardBlock. The
 * ProfileInfo-only constructor gives kind 1, which calls observe on an ExpertCoreManager with a
 * kind 0 copy. Kind 0 calls onStatusChanged on the ManagerListener3 it is handed.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ProfileInfo;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

@SuppressWarnings("ClassCanBeRecord")
public final class DataUpdateBlock implements Observers.NotificationBlock, Executor.ExecutorBlock {

    public final int kind;
    public final ProfileInfo data;

    @Override
    public final void a_4(Object object) {
        switch (kind) {
            default: {
                ExpertCoreManager manager = (ExpertCoreManager) object;
                manager.observe(new DataUpdateBlock(manager, data));
                return;
            }
            case 0:
                ((ManagerListener3) object).onStatusChanged(data);
                return;
        }
    }

    public DataUpdateBlock(ExpertCoreManager manager, ProfileInfo data) {
        this.kind = 0;
        this.data = data;
    }

    public DataUpdateBlock(ProfileInfo data) {
        this.kind = 1;
        this.data = data;
    }

}
