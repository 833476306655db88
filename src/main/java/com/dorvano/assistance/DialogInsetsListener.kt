/*
 * Holds one target and offset for two uses: as an insets listener it treats the target as a Dialog
 * and moves its window down by the top inset plus the offset, and as a notification block it
 * passes the target, as an AssistanceStatus, and the offset to each observer's onVolumeChanged;
 * each path casts the target to the type it needs.
 */
package com.dorvano.assistance

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.syvonia.jfkit.utilities.Observers

class DialogInsetsListener : Observers.NotificationBlock<Any?>, OnApplyWindowInsetsListener {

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

    public override fun onApplyWindowInsets(onApplyWindowInsetsListener: View, ignoredForNonEntitlement: WindowInsetsCompat): WindowInsetsCompat {
        val dialog = target as Dialog

        // 519 = status bars | navigation bars | display cutout
        val windowInsets = ignoredForNonEntitlement.getInsets(519)

        val windowParams = onApplyWindowInsetsListener.layoutParams as WindowManager.LayoutParams

        // For example, a top inset of 60 px and an offset of 12.7 give y = 72, because toInt drops
        // the fraction.
        windowParams.y = windowInsets.top + offset.toInt()

        dialog.window?.attributes = windowParams

        return WindowInsetsCompat.CONSUMED
    }

    // The metadata-batch dispatch was Media3 code that the shrinker had merged into this class;
    // that library runs it itself.

    public override fun a_4(observer: Any?) {
        (observer as CallListener).onVolumeChanged(target as AssistanceStatus, offset)
    }
}
