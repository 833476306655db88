/*
 * Dismiss listener that cancels an optional CountDownTimer and then runs an optional block; both
 * fields may be null and are skipped.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.syvonia.jfkit.data.Blocks;

public final class TimerDismissListener implements DialogInterface.OnDismissListener {

    public final CountDownTimer timer;
    public final Blocks.Block block;

    public TimerDismissListener(
      final CountDownTimer timer, final Blocks.Block block)
    {
        this.timer = timer;
        this.block = block;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog)
    {
        final CountDownTimer timer = this.timer;

        if (timer != null)
        {
            // Cancelling first keeps the countdown from ticking or finishing after the dialog is
            // gone.
            timer.cancel();
        }

        final Blocks.Block block = this.block;

        if (block != null)
        {
            block.b();
        }
    }
}
