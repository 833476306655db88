package com.dorvano.client.layout.activities;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;

import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.data.Expert;
import com.dorvano.data.ServerEnvironment;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;

import app.chat.IndicatorFragment;
import app.callback2.FlagCallback;

/**
 * Applies a settings-screen choice: the server host, the environment and three flags. Kind 0
 * passes everything to CustomerActivity.connectToServer. Other kinds, for ExpertActivity, store
 * each flag and the environment through StorageManager.checkCondition. If the entered host matches
 * the stored one, the settings screen is closed. Otherwise the current expert is captured and
 * ExpertCoreManager is asked to connect to the new host, with completion blocks bound to the
 * activity.
 */
public final class ServerSettingsBlock implements BaseObserver.ExecutionBlock {
    public final ServerEnvironment environment;
    public final SettingsFragment settings;
    public final boolean marketingEnabled;
    public final boolean locationSharingEnabled;
    public final boolean arCoreEnabled;
    public final String host;
    public final int kind;

    public ServerSettingsBlock(SettingsFragment settings, String host, ServerEnvironment environment, boolean marketingEnabled,
                        boolean locationSharingEnabled, boolean arCoreEnabled, int kind) {
        this.kind = kind;
        this.settings = settings;
        this.host = host;
        this.environment = environment;
        this.marketingEnabled = marketingEnabled;
        this.locationSharingEnabled = locationSharingEnabled;
        this.arCoreEnabled = arCoreEnabled;
    }

    @Override
    public final void a_4(Object o) {
        switch (this.kind) {
            case 0: {
                CustomerActivity activity = (CustomerActivity) o;
                SettingsFragment settings = this.settings;
                String host = this.host;
                ServerEnvironment environment = this.environment;
                boolean locationSharingEnabled = this.locationSharingEnabled;
                boolean arCoreEnabled = this.arCoreEnabled;
                boolean marketingEnabled = this.marketingEnabled;

                // The customer path does no storage or host comparison here and leaves all of it
                // to connectToServer.
                CustomerActivity.connectToServer(activity, settings, host, environment, marketingEnabled,
                        locationSharingEnabled, arCoreEnabled);
                break;
            }

            default:
                ExpertActivity activity = (ExpertActivity) o;
                int unsetState = ExpertActivity.UNSET_STATE;
                int defaultState = PersistenceHelper.DEFAULT_STATE;

                // Each flag is stored with its own FlagCallback kind: 14 for
                // locationSharingEnabled, 19 for marketingEnabled, 20 for arCoreEnabled. The kind
                // numbers must not be swapped.
                StorageManager.checkCondition(
                        new FlagCallback(this.locationSharingEnabled, 14)
                );
                StorageManager.checkCondition(
                        new FlagCallback(this.marketingEnabled, 19)
                );
                StorageManager.checkCondition(
                        new FlagCallback(this.arCoreEnabled, 20)
                );

                ServerEnvironment env = this.environment;
                // A null environment is stored as PRODUCTION, so a value is always written.
                if (env == null) {
                    env = ServerEnvironment.PRODUCTION;
                }

                StorageManager.checkCondition(
                        new NotificationDispatcher(11, env)
                );

                // Compare against the stored host without its scheme.
                String connectedHost = StorageManager.getString("settings.server_host");
                if (connectedHost == null) {
                    connectedHost = "";
                }

                int protoSep = connectedHost.indexOf("://");
                if (protoSep > -1) {
                    connectedHost = connectedHost.substring(protoSep + 3);
                }

                String enteredHost = this.host;
                IndicatorFragment indicatee = this.settings;

                // Plain case-sensitive equality. An unchanged host pops the back stack to the
                // settings fragment and skips reconnecting.
                if (enteredHost.equals(connectedHost)) {
                    activity.backStack.popUntil(indicatee, true);
                } else {
                    // The settings fragment's indicator is hidden before connecting.
                    indicatee.setIndicatorVisible(false);
                    // The expert is read before connectToHost, so the completion block is given
                    // the pre-connection expert.
                    Expert expert = ExpertCoreManager.getInstance().getCurrentExpert();
                    // The completion gets three blocks: an ActivityActionBlock2 of kind 4 with the
                    // old expert, ExpertCallbacks of kind 5, and an ActivityActionBlock2 of kind 5
                    // with the settings fragment.
                    ExpertCoreManager.getInstance()
                            .connectToHost(
                                    enteredHost,
                                    new Blocks.SimpleCompletion(
                                            new ActivityActionBlock2(
                                                    activity,
                                                    4,
                                                    expert),
                                            new ExpertCallbacks(
                                                    activity,
                                                    5),
                                            new ActivityActionBlock2(
                                                    activity,
                                                    5,
                                                    indicatee))
                            );
                }
        }
    }
}
