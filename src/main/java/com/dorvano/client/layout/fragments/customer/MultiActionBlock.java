/*
 * Implements several callback interfaces in one class, with the constructor's kind picking what
 * each callback does. a_4 acts on the object it is given, which by kind is a core manager, a
 * server connection manager, a fragment or a layout host. j builds an observer for a fragment,
 * build makes a CustomerCoreManager, get waits for a pending deep link and i logs install-referrer
 * failures. The a_4 and j branches cast their argument without checking, so each kind must be
 * paired with an argument of the matching type.
 */
package com.dorvano.client.layout.fragments.customer;

import android.net.Uri;
import android.os.SystemClock;

import app.callbacks.AppLog;
import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask;
import app.auth.CustomerNetworkManager;
import errors.ErrorCode;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.fragments.expert.ChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ChatRoomObserver;
import com.dorvano.client.layout.fragments.expert.ChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.ChannelEventObserver;
import com.dorvano.client.layout.fragments.expert.ChatChannelsObserver;
import com.dorvano.client.layout.fragments.expert.ChatRoomEventObserver;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSessionObserver;
import com.dorvano.client.layout.fragments.expert.OperatorObserver;
import com.dorvano.client.layout.fragments.expert.SignalObserver;
import com.dorvano.client.layout.fragments.expert.adapters.DeferredActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.ItemActionHandler;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.utilities.BranchDeepLinks;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.persistence.ChatRoomsSyncer;
import com.dorvano.persistence.PersistenceFactory;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.TimeInterval;
import com.syvonia.jfkit.utilities.Utilities;

public final class MultiActionBlock
        implements Utilities.IfLetBlock,
        ParameterizedLazy.Builder,
        BaseObserver.ExecutionBlock,
        Blocks.FailureBlock,
        Executor.ExecutorBlock,
        Lazy.Builder,
        ItemActionHandler
{
    /**
     * Selects the branch in a_4 and j; build, get, performAction and i ignore it.
     */
    public final int kind;


    public MultiActionBlock(
            int kind)
    {
        this.kind = kind;
    }


    @Override
    public final void a_4(Object defaultDeferredActionHelper)
    {
        // Every case ends with return or break, and case 0 is last, so no branch runs into
        // another.
        switch(kind)
        {
            default:
            {
                // Any kind without a case, 3 for instance, lands here and clears the workflows JWT
                // token, so its argument must be a CustomerCoreManager.
                CustomerCoreManager customerCoreManager = (CustomerCoreManager) defaultDeferredActionHelper;
                customerCoreManager.setWorkflowsJwtToken(null);
                return;
            }

            case 27:
            {
                CustomerCoreManager customerCoreManager = (CustomerCoreManager) defaultDeferredActionHelper;

                // connect is true only when a customer is set and push is disabled. The same flag
                // goes to the socket emitter and decides whether chat room syncing starts or stops.
                boolean connect = ((customerCoreManager.getCustomer() != null) && (customerCoreManager.isPushEnabled() == false));

                ((CustomerNetworkManager) customerCoreManager.getClient()).createSocketHandler().setConnected(connect);

                // ChatRoomsSyncer runs only while the socket is told to be connected, which keeps
                // the two in step.
                if (connect)
                    ChatRoomsSyncer.start();
                else
                    ChatRoomsSyncer.stop();

                return;
            }

            case 26:
            {
                CustomerCoreManager customerCoreManager = (CustomerCoreManager) defaultDeferredActionHelper;
                CustomerCoreManager.markClosed(customerCoreManager);
                return;
            }

            case 25:
            {
                CustomerCoreManager customerCoreManager = (CustomerCoreManager) defaultDeferredActionHelper;
                // Clearing the customer also turns push off, which matches kind 24, since kind 24
                // never enables push without a customer.
                customerCoreManager.setCustomer(null);
                customerCoreManager.setPushEnabled(false);
                return;
            }

            case 24:
            {
                CustomerCoreManager customerCoreManager = (CustomerCoreManager) defaultDeferredActionHelper;
                // Push is enabled only when a customer is set; with none, this does nothing.
                if (customerCoreManager.getCustomer() != null)
                    customerCoreManager.setPushEnabled(true);

                return;
            }

            case 22:
            {
                ServerConnectionManager serverConnectionManager = (ServerConnectionManager) defaultDeferredActionHelper;
                serverConnectionManager.onShutdown();
                return;
            }

            case 21:
            {
                ServerConnectionManager serverConnectionManager = (ServerConnectionManager) defaultDeferredActionHelper;
                // Kinds 20 and 21 only log the foreground or background change, tagged with the
                // manager.
                AppLog.debugTagged(serverConnectionManager, "onApplicationDidEnterBackground");
                return;
            }

            case 20:
            {
                ServerConnectionManager serverConnectionManager = (ServerConnectionManager) defaultDeferredActionHelper;
                AppLog.debugTagged(serverConnectionManager, "onApplicationDidEnterForeground");
                return;
            }

            case 19:
            {
                ServerConnectionManager serverConnectionManager = (ServerConnectionManager) defaultDeferredActionHelper;
                ServerConnectionManager.replaceNetworkManager(serverConnectionManager);
                return;
            }

            case 18:
            {
                ServerConnectionManager serverConnectionManager = (ServerConnectionManager) defaultDeferredActionHelper;
                // The result handler, ResultHandlerBlock kind 2 bound to this manager, travels in
                // a DispatchTask with code 21 posted to the main thread, so that work runs there
                // even when this is called from another thread.
                ResultHandlerBlock resultHandler = new ResultHandlerBlock(2, serverConnectionManager);
                MainThreadHandlers.runOnMainThread(new DispatchTask(serverConnectionManager, 21, resultHandler));
                return;
            }

            case 15:
            {
                ExpertChatRoomFragment o = (ExpertChatRoomFragment) defaultDeferredActionHelper;

                String customerCode;
                // With no customer code, the room is not entered and nothing else happens.
                if ((customerCode = o.getCustomerCode()) != null)
                {
                    o.enterChatRoom(customerCode);
                }

                return;
            }

            case 12:
            {
                ExpertChatRoomFragment o = (ExpertChatRoomFragment) defaultDeferredActionHelper;
                LayoutCallbacks layoutCallbacks = o.getCustomerHost();
                // Without a host, nothing is built or reported.
                if (layoutCallbacks == null)
                    break;

                // The ErrorInfo2 carries the room's customer code and name to the host's onResult.
                ErrorInfo2 errorInfo = new ErrorInfo2();

                errorInfo.setCode(o.getCustomerCode());
                errorInfo.setDisplayName(o.getCustomerName());

                layoutCallbacks.onResult(errorInfo);

                break;
            }

            case 10:
            {
                ChannelJoinFragment o = (ChannelJoinFragment) defaultDeferredActionHelper;

                // The host is closed before the channel search starts; kind 4 keeps the same order
                // for operators.
                o.closeHost();
                o.searchChannels();

                break;
            }

            case 8:
            {
                ExpertChatChannelFragment o = (ExpertChatChannelFragment) defaultDeferredActionHelper;
                o.fetchChannelInfo();
                break;
            }

            case 4:
            {
                ExpertSelectionFragment o = (ExpertSelectionFragment) defaultDeferredActionHelper;

                o.closeHost();
                o.searchOperators();

                break;
            }

            case 2:
            {
                CustomerWebHomeFragment o = (CustomerWebHomeFragment) defaultDeferredActionHelper;
                // The indicator is shown first. Then six window functions are defined that forward
                // page calls to the window.acty bridge, with object arguments sent as JSON
                // strings.
                o.setIndicatorVisible(true);

                o.evaluateScriptWhenReady("window.ACTYObjCall = function(companycode, companyname) {\n" +
                        "\twindow.acty.onJSCall(JSON.stringify({companycode, companyname}));\n" +
                        "}");
                o.evaluateScriptWhenReady("window.ACTYObjChat = function(companycode, companyname) {\n" +
                        "\twindow.acty.onJSChat(JSON.stringify({companycode, companyname}));\n" +
                        "}");
                o.evaluateScriptWhenReady("window.ACTYObjGetGPS = function() {\n" +
                        "\twindow.acty.onJSFetchGPS();\n" +
                        "}");
                o.evaluateScriptWhenReady("window.ACTYObjOpenWorkInstructions = function() {\n" +
                        "\twindow.acty.onJSOpenWorkInstructions();\n" +
                        "}");
                o.evaluateScriptWhenReady("window.ACTYObjRetry = function() {\n" +
                        "\twindow.acty.onJSRetry();\n" +
                        "}");
                o.evaluateScriptWhenReady("window.ACTYObjSetConfig = function(server, disablemediarec) {\n" +
                        "\twindow.acty.onJSSaveSettings(JSON.stringify({server, disablemediarec}));\n" +
                        "}");

                // When a default_customer value is stored, its code is passed to ACTYObjSetSession
                // inside single quotes, after the definitions above and before refreshHome.
                String customerCode = StorageManager.getString("default_customer");
                if (customerCode != null)
                    o.evaluateScriptWhenReady("ACTYObjSetSession('" + customerCode + "');");
                o.refreshHome();

                break;
            }

            case 1:
            {
                CustomerSignUpFragment o = (CustomerSignUpFragment) defaultDeferredActionHelper;
                LayoutCallbacks layoutCallbacks = o.getCustomerHost();
                // The form is submitted only while the fragment has a host.
                if (layoutCallbacks != null)
                    CustomerSignUpFragment.submitForm(o, layoutCallbacks);

                break;
            }

            case 0:
            {
                // Here the argument itself is the host, not a fragment.
                LayoutCallbacks layoutCallbacks = (LayoutCallbacks) defaultDeferredActionHelper;
                layoutCallbacks.onDismiss();
            }
        }
    }


    @Override
    public final Object build()
    {
        // Each call returns a new CustomerCoreManager; the builder keeps no instance of its own.
        return new CustomerCoreManager();
    }


    @Override
    public final void performAction(Object entry, DeferredActionBlock defaultDeferredActionHelper)
    {
        // The entry is ignored, and the given deferred block runs at once.
        defaultDeferredActionHelper.execute();
    }


    @Override
    public final Object j(Object fragment)
    {
        // Kinds not listed build a ChatRoomObserver, so their argument must be an
        // ExpertChatRoomFragment.
        switch(kind)
        {
            case 13:
                // Kind 13 gets a SignalObserver; each branch below maps one kind to the observer
                // type that matches its fragment class.
                return new SignalObserver((ExpertChatRoomFragment) fragment);

            default:
                return new ChatRoomObserver((ExpertChatRoomFragment) fragment);

            case 11:
                return new ChatChannelsObserver((ExpertChatChannelsFragment) fragment);

            case 9:
                return new OperatorObserver((ChannelInfoFragment) fragment);

            case 7:
                return new ChannelEventObserver((ExpertChatChannelFragment) fragment);

            case 6:
                return new ExpertSessionObserver((ExpertChatChannelFragment) fragment);

            case 5:
                return new ChatRoomEventObserver((ExpertSelectionFragment) fragment);
        }
    }


    public final Object get()
    {
        // The interval is started on entry, and the loop may return null only after it reports
        // nothing remaining.
        TimeInterval timer = new TimeInterval();
        timer.start();

        // Polls for a pending deep link every 100 ms.
        while (true)
        {
            // A link that is found is returned at once, even before the interval runs out.
            Uri deepLink = BranchDeepLinks.consumePendingDeepLink();
            if (deepLink != null)
                return deepLink;

            // While BranchDeepLinks is still checking an intent, polling continues even after the
            // interval ends, so this call can block for longer than the interval.
            if ((!BranchDeepLinks.isCheckingIntent()) && (timer.getRemaining() == 0))
                return null;

            // The sleep blocks the calling thread between checks.
            SystemClock.sleep(100);
        }
    }


    @Override
    public final void i(Throwable throwable)
    {
        // castOrNull yields null for any throwable that is not a jfkit Error, and that case takes
        // the generic error log.
        com.syvonia.jfkit.data.Error error = (com.syvonia.jfkit.data.Error) Utilities.castOrNull(com.syvonia.jfkit.data.Error.class, throwable);

        if (error == null)
        {
            AppLog.error("AppLinks", "Failed to fetch deep link from the PlayStore install referrer.");
        }
        else
        {
            int errorCode = error.getCode();

            // The first three codes each log and then run the same storage check with
            // PersistenceFactory 21. SERVICE_UNAVAILABLE only logs, and any other code does
            // nothing.
            if (errorCode == ErrorCode.FEATURE_UNSUPPORTED.getCode())
            {
                AppLog.warning("AppLinks", "Failed to fetch the PlayStore install referrer: feature unsupported.");
                StorageManager.checkCondition(new PersistenceFactory(21));
            }
            else if (errorCode == ErrorCode.INVALID_DATA.getCode())
            {
                AppLog.warning("AppLinks", "Failed to fetch deep link from the PlayStore install referrer: data is not valid.");
                StorageManager.checkCondition(new PersistenceFactory(21));
            }
            else if (errorCode == ErrorCode.MISSING_DATA.getCode())
            {
                AppLog.info("AppLinks", "No deep link to fetch from the PlayStore install referrer.");
                StorageManager.checkCondition(new PersistenceFactory(21));
            }
            else if (errorCode == ErrorCode.SERVICE_UNAVAILABLE.getCode())
            {
                AppLog.warning("AppLinks", "Failed to fetch the PlayStore install referrer: service unavailable.");
            }
        }
    }
}
