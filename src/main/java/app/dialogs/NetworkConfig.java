package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import java.util.List;

/**
 * Builds and shows the AlertDialogs of DialogManager. A dialog without buttons runs its finish
 * block when it is dismissed; a dialog with a timeout (in milliseconds) closes itself and runs the
 * timeout block when the time is up.
 */
public final class NetworkConfig {

    private NetworkConfig() {
    }

    public static AlertDialog.Builder createBuilder(Context context, CharSequence title, CharSequence message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    private static DialogInterface.OnClickListener listener(LabeledBlock button) {
        return (dialog, which) -> {
            if (button.block != null) {
                button.block.b();
            }
        };
    }

    /**
     * Sets the given buttons and list entries; when there are none, one button with the default
     * label only closes the dialog.
     */
    public static void setButtons(AlertDialog.Builder builder, LabeledBlock positive, LabeledBlock negative,
                                  LabeledBlock neutral, List<LabeledBlock> items, int defaultLabel) {
        boolean any = false;
        if (positive != null) {
            builder.setPositiveButton(positive.label, listener(positive));
            any = true;
        }
        if (negative != null) {
            builder.setNegativeButton(negative.label, listener(negative));
            any = true;
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral.label, listener(neutral));
            any = true;
        }
        if (items != null && !items.isEmpty()) {
            CharSequence[] labels = new CharSequence[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = items.get(i).label;
            }
            builder.setItems(labels, (dialog, which) -> listener(items.get(which)).onClick(dialog, which));
            any = true;
        }
        if (!any) {
            setDefaultButton(builder, defaultLabel);
        }
    }

    public static void setDefaultButton(AlertDialog.Builder builder, int label) {
        builder.setPositiveButton(label, null);
    }

    public static DialogInterface.OnClickListener createTextListener(LabeledTextBlock button, EditText[] texts) {
        return (dialog, which) -> button.blocks.g(texts);
    }

    /**
     * Returns the timer that closes the dialog held by the hook after timeout milliseconds, or
     * null when there is no timeout block.
     */
    public static CountDownTimer createTimer(AlertDialog.Builder builder, Blocks.Block dismissBlock, int timeout,
                                             Blocks.Block timeoutBlock, Hook hook) {
        if (dismissBlock != null) {
            builder.setOnDismissListener(dialog -> dismissBlock.b());
        }
        else {
            // Only a button or the timeout may close a dialog that has buttons, since they finish it.
            builder.setCancelable(false);
        }
        if (timeout <= 0 || timeoutBlock == null) {
            return null;
        }
        return new CountDownTimer(timeout, timeout) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                AlertDialog dialog = (AlertDialog) hook.a();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    timeoutBlock.b();
                }
            }
        };
    }

    public static void show(AlertDialog dialog, CountDownTimer timer) {
        dialog.show();
        if (timer != null) {
            timer.start();
        }
    }

    public static void showAlert(Context context, CharSequence title, CharSequence message, LabeledBlock positive,
                                 LabeledBlock negative, LabeledBlock neutral, Blocks.Block dismissBlock, int timeout,
                                 Blocks.Block timeoutBlock) {
        AlertDialog.Builder builder = createBuilder(context, title, message);
        Hook<AlertDialog> hook = new Hook<>();
        setButtons(builder, positive, negative, neutral, null, android.R.string.ok);
        CountDownTimer timer = createTimer(builder, dismissBlock, timeout, timeoutBlock, hook);
        AlertDialog dialog = builder.create();
        hook.b(dialog);
        show(dialog, timer);
    }
}
