/*
 * Runs one of two pieces of work, chosen by the constructor that built it. The first handles a
 * failed deep-link company request. It hands the timer to ActivityRunnable with code 1 on the main
 * thread, logs an error saying whether setting or updating the company failed, and then runs the
 * DeepLinkBlock. The second runs a PersistTask and then queues a PayloadTask carrying the
 * agreement data on an executor.
 */
package com.dorvano.client.layout.activities;

import android.os.CountDownTimer;

import app.auth.PersistTask;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.MainThreadHandlers;
import app.dispatch.HashUtils;

import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.data.AgreementData;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

public final class CompanyUpdateBlock implements Blocks.Block
{
    /**
     * Holds the countdown timer for type 0 and the PersistTask for type 1.
     */
    public final Object timer;
    /**
     * Holds the log-tag supplier for type 0 and the executor for type 1.
     */
    public final Object logTag;
    public final boolean isUpdate;
    public final String companyCode;
    /**
     * Holds the DeepLinkBlock for type 0 and the agreement data for type 1.
     */
    public final Object callback;
    public final int type;


    public CompanyUpdateBlock(CountDownTimer timer, LogTagSupplier logTag, boolean isUpdate,
                              String companyCode, Throwable failure, DeepLinkBlock callback)
    {
        this.type = 0;
        this.timer = timer;
        this.logTag = logTag;
        this.isUpdate = isUpdate;
        this.companyCode = companyCode;
        this.callback = callback;
    }


    public CompanyUpdateBlock(PersistTask handler, Executor watcher, AgreementData data,
                              String companyCode, boolean isUpdate)
    {
        this.type = 1;
        this.timer = handler;
        this.logTag = watcher;
        this.callback = data;
        this.companyCode = companyCode;
        this.isUpdate = isUpdate;
    }


    @Override
    public void b()
    {
        switch (type) {
            case 0: {
                CountDownTimer timer = (CountDownTimer) this.timer;
                LogTagSupplier logTag = (LogTagSupplier) this.logTag;
                DeepLinkBlock callback = (DeepLinkBlock) this.callback;

                // The timer is handed to the main thread before the error is logged and the
                // callback runs, the same order as the success path in CompanyDeepLinkBlock.
                MainThreadHandlers.runOnMainThread(new ActivityRunnable(1, timer));

                // log.
                AppLog.errorTagged(logTag, HashUtils.concat(
                        "Failed to ", isUpdate? "update" : "set", " default company from Deep Link: request failed. [companyCode = '", companyCode, "']"));

                // run callback.
                callback.b();
            } break;

            default: {
                PersistTask handler = (PersistTask) this.timer;
                Executor watcher = (Executor) this.logTag;
                AgreementData data = (AgreementData) this.callback;

                // The persist task is called directly and has returned before the payload task is
                // queued.
                handler.run();

                watcher.b(new PayloadTask(data, companyCode, isUpdate), null);
            } break;
        }
    }
}
