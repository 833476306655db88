/*
 * Starts a skin update check in one of two ways, chosen by the constructor. Hook-first arguments
 * give kind 0, which hands the hooks to AppSkin.checkSkinUpToDate, while String-first arguments
 * give kind 1, which logs and submits the request itself through the customer network manager's
 * executor. Both kinds hold the same four values.
 */
package com.dorvano.client.application;

import app.auth.CustomerNetworkManager;
import app.callbacks.AppLog;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ServerHostBlock;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.Locale;

public final class AppSkinUpdateChecker implements Blocks.Block {
    /**
     * Fixed by the constructor; any value other than 0 takes the direct network path.
     */
    public final int kind;
    public final Hook onSuccess;
    public final Hook onFailure;
    public final String companyCode;
    public final Hook onDone;

    public AppSkinUpdateChecker(Hook onSuccess, Hook onFailure, String companyCode, Hook onDone) {
        this.kind = 0;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.companyCode = companyCode;
        this.onDone = onDone;
    }

    @Override
    public void b() {
        Hook done;
        Hook failure;
        Hook success;
        String code;
        switch (this.kind) {
            case 0:
                done = this.onDone;
                failure = this.onFailure;
                success = this.onSuccess;
                code = this.companyCode;
                AppSkin.checkSkinUpToDate(success, failure, code, done);
                return;
            default:
                success = this.onSuccess;
                failure = this.onFailure;
                code = this.companyCode;
                done = this.onDone;
                AppLog.info("AppSkin", String.format(Locale.US, "Checking app skin updates availability. [companyCode = '%s']", new Object[]{code}));
                CustomerNetworkManager networkManager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
                // Each result hook gets its own AppSkinCheckCallback, and the done hook is wrapped
                // in HookBlock kind 1, which completes the AsynchronousBlockOperation that the
                // hook returns.
                Blocks.Completion completion = new Blocks.Completion(new AppSkinCheckCallback(success), new AppSkinCheckCallback(failure), new HookBlock(done, 1));
                // The same Completion is passed to both submitted blocks.
                networkManager.getExecutor().b(new ServerHostBlock(code, completion, 4), new SpeechResponseBlock(1, completion));
        }
    }

    public AppSkinUpdateChecker(String companyCode, Hook onSuccess, Hook onFailure, Hook onDone) {
        this.kind = 1;
        this.companyCode = companyCode;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onDone = onDone;
    }
}
