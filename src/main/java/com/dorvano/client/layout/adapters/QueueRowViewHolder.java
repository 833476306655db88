/*
 * One customer row in the assistance queue, with a running wait timer and buttons to connect to or
 * kick the customer. The adapter calls bind, setPosition and setPaused each time it binds the row.
 * The timer label is set by bind and then refreshed every second by TimerRefreshRunnable. Clicks
 * reach the customer through a weak reference and the host through the owning adapter, and do
 * nothing if either is gone. The row's position sets the number shown in the voice command
 * tooltips.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;


import api.ApiProvider;
import app.auth.ExpertNetworkManager;
import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.persistence.StringBlock;
import com.syvonia.jfkit.utilities.Utilities;
import app.customerqueue.OldQueuedCustomer;
import app.device.DeviceModel;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import tooltips.TooltipHelper;

public final class QueueRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageButton connectButton;
    private ImageButton kickButton;
    private RelativeLayout kickContainer;
    /**
     * Held weakly; onClick and updateTimer treat a cleared reference as no customer.
     */
    private WeakReference<OldQueuedCustomer> model;
    final AssistanceQueueAdapter owner;
    private boolean paused;
    /**
     * Zero-based row number across both sections with headers left out; the tooltips show it plus
     * one.
     */
    private int position;
    private final TextView timerLabel;
    private final TextView userLabel;

    public QueueRowViewHolder(AssistanceQueueAdapter assistanceQueueAdapter, View view) {
        super(view);
        ImageButton imageButton;
        int i;
        this.owner = assistanceQueueAdapter;
        ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.connect_button);
        // Each of these views may be missing from the layout; only the ones found get this holder
        // as their click listener.
        if (imageButton2 != null) {
            imageButton2.setOnClickListener(this);
            this.connectButton = imageButton2;
        }
        ImageButton imageButton3 = (ImageButton) view.findViewById(R.id.kick_button);
        if (imageButton3 != null) {
            imageButton3.setOnClickListener(this);
            this.kickButton = imageButton3;
        }
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.kick_button_container);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
            this.kickContainer = relativeLayout;
        }
        this.timerLabel = (TextView) view.findViewById(R.id.timer_label);
        this.userLabel = (TextView) view.findViewById(R.id.user_label);
        // paused is still false here, so a new row shows the connect icon until setPaused runs.
        if (this.paused) {
            imageButton = this.connectButton;
            i = R.drawable.paused_button;
        } else {
            imageButton = this.connectButton;
            i = R.drawable.connect_button;
        }
        imageButton.setImageResource(i);
        // Sets the tooltips for position 0 now, because a later setPosition(0) sees no change and
        // skips the update.
        updateButtonLabels();
    }

    @Override
    public final void onClick(View view) {
        AssistanceCallbacks callbacksHost = this.owner.getHost();
        if (callbacksHost != null) {
            OldQueuedCustomer customer = null;
            WeakReference<OldQueuedCustomer> weakReference = this.model;
            if (weakReference != null) {
                customer = weakReference.get();
            }
            if (customer != null) {
                // Connecting goes through the fragment's customer host, with the fallback name as
                // the code and the full name for display. The kick button and its container both
                // send a StringBlock with the fallback name and 11 to the client's executor.
                if (view == this.connectButton) {
                    LayoutCallbacks callbacks = ((ExpertHomeFragment) callbacksHost).getCustomerHost();
                    if (callbacks != null) {
                        ErrorInfo2 functionInfo = new ErrorInfo2();
                        functionInfo.setCode(customer.getFallbackName());
                        functionInfo.setDisplayName(customer.getFullName());
                        callbacks.onResult(functionInfo);
                    }
                } else if (view == this.kickButton || view == this.kickContainer) {
                    ((ExpertNetworkManager) ((ApiProvider) ExpertCoreManager.getInstance().getClient())).getExecutor().execute(new StringBlock(customer.getFallbackName(), 11), null);
                }
            }
        }
    }

    public final void setPosition(int i) {
        // The labels are rebuilt only when the number changes, as happens when the row is rebound
        // at a new position.
        if (this.position != i) {
            this.position = i;
            updateButtonLabels();
        }
    }

    public final void setPaused(boolean paused) {
        ImageButton imageButton;
        int i;
        // The icon is set on every call, even when the flag has not changed.
        this.paused = paused;
        if (paused) {
            imageButton = this.connectButton;
            i = R.drawable.paused_button;
        } else {
            imageButton = this.connectButton;
            i = R.drawable.connect_button;
        }
        imageButton.setImageResource(i);
    }

    public final void bind(OldQueuedCustomer customer) {
        // A null customer clears the label, and updateTimer then shows the placeholder.
        this.model = Utilities.r(customer);
        this.userLabel.setText(customer == null ? "" : customer.getFullName());
        updateTimer();
    }

    /* Shows the time elapsed since the customer's creation date as hh:mm:ss. */
    public final void updateTimer() {
        String str;
        WeakReference<OldQueuedCustomer> weakReference = this.model;
        OldQueuedCustomer customer = null;
        if (weakReference != null) {
            customer = weakReference.get();
        }
        Date createdAt;
        if (customer == null || (createdAt = customer.getCreatedAt()) == null) {
            str = "--:--:--";
        } else {
            // Example: 3,725,000 ms elapsed gives 1 hour and a remainder of 125,000, which is 2
            // minutes and 5 seconds, so the label reads 01:02:05. %02d sets only a minimum width,
            // so 100 hours or more print with three digits.
            long time = System.currentTimeMillis() - createdAt.getTime();
            long hours = time / 3600000;
            long remainder = time % 3600000;
            long minutes = remainder / 60000;
            long seconds = remainder % 60000 / 1000;
            str = String.format(Locale.getDefault(), "%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
        }
        this.timerLabel.setText(str);
    }

    public final void updateButtonLabels() {
        // Tooltips are set only on devices flagged as WearML ready; on other devices this does
        // nothing.
        if (DeviceModel.isWearmlReady) {
            Context context = this.itemView.getContext();
            if (context != null) {
                Object[] objArr = new Object[2];
                Object[] objArr2 = new Object[2];
                // The number shown is one-based: position 0 gives the start command text followed
                // by 1.
                int i = this.position + 1;
                Locale locale = Locale.getDefault();
                // The container's tooltip is cleared, and the connect and kick buttons each get
                // their own, on the right and left edges.
                TooltipHelper.clearTooltip(this.kickContainer);
                ImageButton imageButton = this.connectButton;
                objArr2[0] = context.getString(R.string.voice_command_assistance_start);
                objArr2[1] = Integer.valueOf(i);
                TooltipHelper.setTooltip(imageButton, String.format(locale, "%s %d", objArr2), ScreenEdge.RIGHT);
                ImageButton imageButton2 = this.kickButton;
                objArr[0] = context.getString(R.string.voice_command_assistance_kick);
                objArr[1] = Integer.valueOf(i);
                TooltipHelper.setTooltip(imageButton2, String.format(locale, "%s %d", objArr), ScreenEdge.LEFT);
            }
        }
    }
}
