package com.google.firebase.messaging;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkListener;
import app.auth.ManagerBlock;
import app.auth.NetworkManager;
import app.factory.IndexedFactory;
import app.rtc.RtcClient;
import com.dorvano.core.managers.CustomerCoreManager;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

// The app's own callbacks that the shrinker had placed in this package; the behaviour is selected
// by a. The Firebase, Play services, Media3 and React Native callbacks merged into the same class
// are run by those libraries themselves.
public final  class i_2 implements
        Observers.NotificationBlock,
        Utilities.IfLetBlock,
        Executor.ExecutorBlock {
    /**
     * Selects which branch each callback takes; unlisted values fall through to the default
     * branch.
     */
    public final int a;

    public i_2(int type) {
        this.a = type;
    }

    @Override
    public void a_4(Object o) {
        switch(this.a) {
            case 5:
                Observers.a((Observers)o);
                return;

            case 28: {
                // The block runs only when the manager currently has an owner.
                NetworkManager manager = (CustomerNetworkManager)o;
                Executor.ExecutorBlock block = new ManagerBlock(0, manager);
                ExpertNetworkListener listener = manager.getOwner();
                if (listener != null) {
                    block.a_4(listener);
                }
                return;
            }

            default: {
                ExpertNetworkListener listener = ((CustomerNetworkManager)o).getOwner();
                if (listener != null) {
                    // Assumes the owner is a CustomerCoreManager; the cast fails otherwise.
                    RtcClient marker = ((CustomerCoreManager)listener).getDelegate();
                    if (marker != null) {
                        marker.runOnListener(new IndexedFactory(15));
                    }
                }
                return;
            }
        }
    }
}
