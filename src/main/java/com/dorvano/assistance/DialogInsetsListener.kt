package com.dorvano.assistance

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.syvonia.jfkit.utilities.Observers
import d4.MessageBatch
import d4.MessageBatchListener
import v3.ListenerEvent

/**
 * Each callback casts target to the type stored by one constructor, so an instance must only
 * receive the callback that matches how it was built; any other callback throws
 * ClassCastException.
 */
class DialogInsetsListener : Observers.NotificationBlock, OnApplyWindowInsetsListener, ListenerEvent {

    @JvmField
    val offset: Float

    @JvmField
    val target: Any

    constructor(offset: Float, target: Dialog) {
        this.offset = offset
        this.target = target
    }

    constructor(target: AssistanceStatus, offset: Float, callbackQueue: Float) {
        this.target = target
        this.offset = offset
    }

    constructor(target: MessageBatch, offset: Float) {
        this.target = target
        this.offset = offset
    }

    public override fun onApplyWindowInsets(onApplyWindowInsetsListener: View, ignoredForNonEntitlement: WindowInsetsCompat): WindowInsetsCompat {
        val dialog = target as Dialog

        // 519 = status bars | navigation bars | display cutout
        val windowInsets = ignoredForNonEntitlement.a.f(519)

        val windowParams = onApplyWindowInsetsListener.layoutParams as WindowManager.LayoutParams

        // The offset is truncated toward zero by toInt(), so an offset of 12.7 adds 12 pixels to
        // the inset.
        windowParams.y = windowInsets.b + offset.toInt()

        // The window only moves once the params are written back; a dialog without a window is
        // left unchanged.
        dialog.window?.attributes = windowParams

        return WindowInsetsCompat.b_3
    }

    public override fun dispatch(observer: Any) {
        (observer as MessageBatchListener).onValueChanged(target as MessageBatch, offset)
    }

    public override fun apply(observer: Any) {
        (observer as CallListener).onVolumeChanged(target as AssistanceStatus, offset)
    }
}
