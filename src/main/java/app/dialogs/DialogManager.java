/*
 * Queues dialog requests on one shared OperationQueue and shows them later on the activity that
 * getCurrentActivity returns. The enqueue-style methods fill a model or take a factory, wrap it in
 * a DialogTask and pass it to enqueue, which ties an AsynchronousBlockOperation to a Hook before
 * queueing it. The run methods pair a model with its operation and go through showOnActivity,
 * which posts a TaskRunner to the activity's UI thread with the same arguments presentDialog
 * takes. presentDialog picks a layout from the listener's kind and wraps buttons together with a
 * CameraCountCallback over the operation. The static activity list is only touched in methods
 * synchronized on the class.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.TaskRunner;

import com.dorvano.client.glasses.R;
import com.dorvano.network.socket.DialogCallback;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Utilities;

import alerts.AlertDialogModel;
import alerts.ChoiceDialogModel;
import alerts.DialogBuilderFactory;
import alerts.DialogModel;
import alerts.ErrorDialogModel;
import alerts.InputDialogModel;
import alerts.OptionsDialogModel;

import app.dispatch.StringUtils;

import androidx.appcompat.app.AlertDialog;

import helpers.ActivityRunnable;

import pairs.OperationPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class DialogManager extends BaseLoggable {

    private static final String           TAG             = "DialogManager";
    /**
     * INPUT_PRIORITY, CHOICE_PRIORITY, DEFAULT_PRIORITY, queuePriority and defaultStyle all
     * resolve to NORMAL, and operationPriority resolves to HIGH, so every alias follows the three
     * base constants defined here.
     */
    public static final Operation.QueuePriority     NORMAL_PRIORITY = Operation.QueuePriority.NORMAL;
    public static final Operation.QueuePriority     VERY_HIGH_PRIORITY = Operation.QueuePriority.VERY_HIGH;
    public static final Operation.QueuePriority     HIGH_PRIORITY   = Operation.QueuePriority.HIGH;
    public static final Operation.QueuePriority     INPUT_PRIORITY  = NORMAL_PRIORITY;
    public static final Operation.QueuePriority     CHOICE_PRIORITY = INPUT_PRIORITY;
    public static final Operation.QueuePriority     DEFAULT_PRIORITY = NORMAL_PRIORITY;
    public static final Operation.QueuePriority     queuePriority = NORMAL_PRIORITY;
    public static final Operation.QueuePriority     operationPriority = HIGH_PRIORITY;
    public static final Operation.QueuePriority     defaultStyle = NORMAL_PRIORITY;
    /**
     * Registered activities, appended by registerActivity and stripped by unregisterActivity; add
     * does not check for an existing entry, so the same activity can appear more than once.
     */
    private static final List<BaseActivity> activeDialogs   = new ArrayList<>();
    /**
     * Single static queue that enqueue, enqueueOperation and presentDialog all feed;
     * OperationQueue.n receives 1 and TAG when it is created.
     */
    private static final OperationQueue queue = OperationQueue.n(1, TAG);
    static
    {
        // Each call to q in this class passes whether activeDialogs is empty at that moment: true
        // here at class load, false right after registerActivity adds, and the list's emptiness
        // after unregisterActivity removes.
        queue.q(true);
    }

    /**
     * Synchronized on the class like registerActivity and unregisterActivity, so the list is not
     * read while another thread changes it; showOnActivity treats a null result as having no
     * activity to show on.
     */
    public static synchronized BaseActivity getCurrentActivity()
    {
        return (BaseActivity) Utilities.f(activeDialogs);
    }

    /**
     * Same as showAlert and showMessage without a priority: all three go to enqueueDialog at
     * NORMAL_PRIORITY.
     */
    public static void showDialog(final String title, final String message, final LabeledBlock positive, final LabeledBlock negative, final LabeledBlock neutral, final int blockIndex)
    {
        enqueueDialog(title, message, positive, negative, neutral, blockIndex, NORMAL_PRIORITY);
    }

    /**
     * Only builds and queues the model; nothing is shown until the queue runs the DialogTask. Any
     * of the three buttons may be null, and with all three null splitBlocks treats the dialog as
     * having no buttons.
     */
    public static void enqueueDialog(final String title, final String message, final LabeledBlock positive, final LabeledBlock negative, final LabeledBlock neutral, final int blockIndex, final Operation.QueuePriority priority)
    {
        final AlertDialogModel alert = new AlertDialogModel();
        alert.message = message;
        alert.neutralButton = neutral;
        alert.negativeButton = negative;
        alert.positiveButton = positive;
        alert.blockIndex = blockIndex;
        alert.title = title;
        enqueue(new DialogTask(alert, 1), priority);
    }

    /**
     * Only this overload lets the caller pick the priority; it adds nothing beyond enqueueDialog.
     */
    public static void showAlert(final String title, final String message, final LabeledBlock positive, final LabeledBlock negative, final LabeledBlock neutral, final int blockIndex, final Operation.QueuePriority priority)
    {
        enqueueDialog(title, message, positive, negative, neutral, blockIndex, priority);
    }

    public static void showAlert(final String title, final String message, final LabeledBlock positive, final LabeledBlock negative, final LabeledBlock neutral, final int blockIndex)
    {
        enqueueDialog(title, message, positive, negative, neutral, blockIndex, NORMAL_PRIORITY);
    }

    public static void showMessage(final String title, final String message, final LabeledBlock positive, final LabeledBlock negative, final LabeledBlock neutral, final int blockIndex)
    {
        enqueueDialog(title, message, positive, negative, neutral, blockIndex, NORMAL_PRIORITY);
    }

    /**
     * show and schedule are both plain pass-throughs to enqueue with the caller's priority.
     */
    public static void show(final Blocks.BlockWithOptionalObject run, final Operation.QueuePriority priority)
    {
        enqueue(run, priority);
    }

    public static void schedule(final Blocks.BlockWithOptionalObject run, final Operation.QueuePriority priority)
    {
        enqueue(run, priority);
    }

    /**
     * The factory is queued as a DialogTask at NORMAL_PRIORITY; unlike enqueueDialog, no priority
     * can be passed.
     */
    public static void enqueueRequest(final DialogBuilderFactory request)
    {
        final Operation.QueuePriority priority = NORMAL_PRIORITY;
        enqueue(new DialogTask(request, 0), priority);
    }

    /**
     * Adds the operation to the queue directly, skipping the Hook and the s(priority) call that
     * enqueue performs, so the operation keeps whatever setup the caller gave it.
     */
    public static void enqueueOperation(final Operation operation)
    {
        queue.d(operation, false);
    }

    /**
     * Shows an alert model with listener kind 1, the AlertDialogModel branch of presentDialog. A
     * null model skips the dialog and hands the operation to finishOperation, which also tolerates
     * a null operation.
     */
    public static void runDialogOperation(final AlertDialogModel model, final AsynchronousBlockOperation operation)
    {
        if (model != null)
        {
            final DialogListener action = new DialogListener(operation, 1);
            final Blocks.Block finish = new CameraChangeCallback(model, 0, operation);
            showOnActivity(model, action, finish);
        }
        else
        {
            finishOperation(operation);
        }
    }

    /**
     * The DialogCallback built from finish is what receives a_4 with a reason string on each early
     * exit: here when there is no activity, and in presentDialog when the activity is not resumed
     * or is finishing.
     */
    public static void showOnActivity(final DialogModel request, final DialogListener start, final Blocks.Block finish)
    {

        final DialogCallback callback = new DialogCallback(finish);
        final Activity activity = getCurrentActivity();

        if (activity == null)
        {
            callback.a_4("null activity");
        }
        else
        {
            // runOnUiThread runs the TaskRunner at once if already on the activity's main thread
            // and otherwise posts it there, so view and dialog work happens on that thread.
            activity.runOnUiThread(new TaskRunner(activity, callback, request, start, 15));
        }
    }

    /**
     * Shows a queued model with the dialog kind that its class takes in presentDialog; a model that
     * cannot be shown yet is queued again.
     */
    public static void runModel(final DialogModel model, final AsynchronousBlockOperation operation)
    {
        // The instanceof tests run in this order and the first match wins; any other DialogModel,
        // including a plain AlertDialogModel, gets kind 1. Kind 4 has no case of its own in
        // presentDialog and lands in its default branch, which casts to ErrorDialogModel.
        final int kind = model instanceof ChoiceDialogModel ? 0 : model instanceof OptionsDialogModel ? 2
                : model instanceof InputDialogModel ? 3 : model instanceof ErrorDialogModel ? 4 : 1;
        showOnActivity(model, new DialogListener(operation, kind), new CameraChangeCallback(model, 0, operation));
    }

    /**
     * Input dialogs never get a negative button here and always start with blockIndex 0, so
     * splitBlocks leaves both timer blocks null whenever a button is present. INPUT_PRIORITY
     * resolves to NORMAL.
     */
    public static void enqueueInputDialog(final String title, final String message, final List<TextConfigurer> textConfigurers, final LabeledTextBlock positive, final LabeledTextBlock neutral)
    {
        final Operation.QueuePriority priority = INPUT_PRIORITY;
        final InputDialogModel request = new InputDialogModel(textConfigurers);
        request.message = message;
        request.neutralButton = neutral;
        request.negativeButton = null;
        request.positiveButton = positive;
        request.blockIndex = 0;
        request.title = title;
        enqueue(new DialogTask(request, 0), priority);
    }

    /**
     * Same route as runModel for an input model: kind 3 selects the EditText branch of
     * presentDialog.
     */
    public static void runInputDialog(final InputDialogModel model, final AsynchronousBlockOperation operation)
    {
        final DialogListener action = new DialogListener(operation, 3);
        final Blocks.Block finish = new CameraChangeCallback(model, 0, operation);
        showOnActivity(model, action, finish);
    }

    /**
     * Choice dialogs carry no message and no negative button; the options list is stored as given,
     * and presentDialog later drops null entries when wrapping it.
     */
    public static void enqueueChoiceDialog(final String title, final LabeledBlock positive, final List<LabeledBlock> options)
    {
        final Operation.QueuePriority priority = CHOICE_PRIORITY;
        final ChoiceDialogModel choice = new ChoiceDialogModel();
        choice.positiveButton = positive;
        choice.negativeButton = null;
        choice.message = null;
        choice.options = options;
        choice.blockIndex = 0;
        choice.title = title;
        enqueue(new DialogTask(choice, 0), priority);
    }

    /**
     * Called with the class lock held; duplicates are kept, so registering the same activity twice
     * leaves two entries.
     */
    public static synchronized void registerActivity(final BaseActivity activity)
    {
        activeDialogs.add(activity);
        queue.q(false);
    }

    /**
     * removeAll with a singleton drops every copy, so an activity registered twice is fully
     * removed by one call.
     */
    public static synchronized void unregisterActivity(final BaseActivity activity)
    {
        final List<BaseActivity> activities = activeDialogs;
        activities.removeAll(Collections.singleton(activity));
        queue.q(activities.isEmpty());
    }

    /**
     * Wraps run in an AsynchronousBlockOperation whose block and the HookBlock passed to r both
     * capture one Hook, then queues it. The operation and the blocks it carries refer to each
     * other, which one constructor call cannot set up, so the Hook is made first and handed the
     * operation afterwards.
     */
    public static void enqueue(final Blocks.BlockWithOptionalObject run, final Operation.QueuePriority priority)
    {
        final Hook finish = new Hook<>();
        final AsynchronousBlockOperation op = new AsynchronousBlockOperation(new CameraChangeCallback(run, 27, finish));
        op.r(new com.dorvano.client.layout.fragments.customer.HookBlock(finish, 18));
        op.s(priority);
        finish.b(op);
        queue.d(op, false);
    }

    /**
     * Null-tolerant, so runDialogOperation can pass whatever operation it was given.
     */
    public static void finishOperation(final AsynchronousBlockOperation op)
    {
        if (op != null)
        {
            op.f();
        }
    }

    /**
     * Chooses which of the two blocks later passed with i to createTimer or showAlert carries
     * block. Without buttons, block goes first whatever i is: (false, 7, b) gives (b, null). With
     * buttons, (true, 0, b) gives (null, null) and (true, 7, b) gives (null, b).
     */
    public static OperationPair splitBlocks(final boolean hasButtons, final int i, final Blocks.Block block)
    {
        Blocks.Block success = block;
        Blocks.Block error = null;

        // With buttons the block is only kept in the second slot, and only when i is positive
        if (hasButtons)
        {
            if (i > 0)
            {
                error = block;
            }

            success = null;
        }


        return new OperationPair(success, error);
    }

    /**
     * Builds and shows the dialog for one queued request. The activity must be resumed and not
     * finishing; otherwise the callback gets a reason string and no dialog is built. Extra
     * operations carried by the request are queued first, then start.kind selects one of five
     * layouts: 0 choice, 1 alert, 2 icon options, 3 text input, and anything else error.
     */
    public static void presentDialog(final BaseActivity activity, final DialogCallback callback, final DialogModel request, final DialogListener start)
    {
        if (activity.isResumed())
        {
            if (activity.isFinishing())
            {
                callback.a_4("activity finished");
            }
            else
            {
                // The request's own operations are each given VERY_HIGH_PRIORITY through s and
                // handed to queue.f together before the dialog is built; an empty or null list is
                // skipped.
                final List<Operation> ops = request.operations;

                if ((ops != null) && !ops.isEmpty())
                {
                    for (final Operation operation : ops)
                    {
                        operation.s(VERY_HIGH_PRIORITY);
                    }

                    queue.f(ops, false);
                }

                switch (start.kind)
                {
                    case 0:
                    {
                        final ChoiceDialogModel model = (ChoiceDialogModel) request;
                        final AsynchronousBlockOperation op = start.operation;
                        // One block0 is shared by every button and option of this dialog, and
                        // wrapLabeledBlock returns null for a null button, so a missing button
                        // stays missing.
                        final CameraCountCallback block0 = new CameraCountCallback(op, 0);
                        final LabeledBlock dPos = wrapLabeledBlock(block0, model.positiveButton);
                        final LabeledBlock dNeg = wrapLabeledBlock(block0, model.negativeButton);
                        List<LabeledBlock> dNeut = model.options;

                        if (dNeut != null)
                        {
                            final int size = dNeut.size();

                            if (size != 0)
                            {
                                final List<LabeledBlock> wrappedOptions = new ArrayList<>(size);

                                for (final LabeledBlock option : dNeut)
                                {
                                    final LabeledBlock wrapped = wrapLabeledBlock(block0, option);

                                    // Null options are dropped because wrapLabeledBlock returns
                                    // null for them; options [a, null, b] become [a', b'].
                                    if (wrapped != null)
                                    {
                                        wrappedOptions.add(wrapped);
                                    }
                                }

                                dNeut = wrappedOptions;
                            }
                        }

                        // Any non-null button or at least one surviving option counts as having
                        // buttons for splitBlocks; an options list emptied by dropping nulls does
                        // not count.
                        final boolean multi = (dPos != null) || (dNeg != null) || ((dNeut != null) && !dNeut.isEmpty());
                        final int i = model.blockIndex;
                        final OperationPair blocks = splitBlocks(multi, i, block0);

                        final CharSequence title = model.title;
                        final CharSequence message = model.message;
                        final Blocks.Block first = (Blocks.Block) blocks.first;
                        final Blocks.Block last = (Blocks.Block) blocks.second;
                        final AlertDialog.Builder builder = NetworkConfig.createBuilder(activity, title, message);
                        // The timer is created before the dialog exists, so it gets this hook, and
                        // hook.b receives the dialog only after builder.create().
                        final Hook hook = new Hook<>();
                        com.dorvano.roots.BaseApplication.getInstance();
                        tracing.PerformanceTrace.getInstance();
                        // For the choice layout the first button slot is left null, the negative
                        // and positive wrappers fill the next two, the wrapped options go last,
                        // and android.R.string.cancel is passed where the options layout passes
                        // ok.
                        NetworkConfig.setButtons(builder, null, dNeg, dPos, dNeut, android.R.string.cancel);
                        final CountDownTimer countdown = NetworkConfig.createTimer(builder, first, i, last, hook);
                        final AlertDialog dialog = builder.create();
                        hook.b(dialog);
                        NetworkConfig.show(dialog, countdown);
                        break;
                    }

                    case 1:
                    {
                        final AlertDialogModel model = (AlertDialogModel) request;
                        final AsynchronousBlockOperation op = start.operation;
                        // The alert layout hands the activity, texts, wrapped buttons and the
                        // splitBlocks pair to NetworkConfig.showAlert instead of building an
                        // AlertDialog.Builder here.
                        final CameraCountCallback block0 = new CameraCountCallback(op, 1);
                        final LabeledBlock dPos = wrapLabeledBlock(block0, model.positiveButton);
                        final LabeledBlock dNeg = wrapLabeledBlock(block0, model.negativeButton);
                        final LabeledBlock dNeut = wrapLabeledBlock(block0, model.neutralButton);
                        final boolean multi = (dPos != null) || (dNeg != null) || (dNeut != null);
                        final int i = model.blockIndex;
                        final OperationPair blocks = splitBlocks(multi, i, block0);

                        final CharSequence title = model.title;
                        final CharSequence message = model.message;
                        final Blocks.Block first = (Blocks.Block) blocks.first;
                        final Blocks.Block last = (Blocks.Block) blocks.second;
                        NetworkConfig.showAlert(activity, title, message, dPos, dNeg, dNeut, first, i, last);
                        break;
                    }

                    case 2:
                    {
                        final OptionsDialogModel model = (OptionsDialogModel) request;
                        final AsynchronousBlockOperation op = start.operation;
                        final CameraCountCallback block0 = new CameraCountCallback(op, 4);
                        final LabeledBlock dPos = wrapLabeledBlock(block0, model.positiveButton);
                        final LabeledBlock dNeg = wrapLabeledBlock(block0, model.negativeButton);
                        final LabeledBlock dNeut = wrapLabeledBlock(block0, model.neutralButton);
                        final boolean multi0 = (dPos != null) || (dNeg != null) || (dNeut != null);
                        final int i = model.blockIndex;
                        List<DialogOption> dialogOptions = model.options;

                        if (dialogOptions != null)
                        {
                            final int size = dialogOptions.size();

                            if (size != 0)
                            {
                                final List<DialogOption> oo = new ArrayList<>(size);

                                // Options take block0 through an ActivityRunnable rather than
                                // wrapLabeledBlock, so only enabled options are rewrapped;
                                // disabled ones are kept as the same object.
                                for (final DialogOption option : dialogOptions)
                                {
                                    if (option.isEnabled())
                                    {
                                        final DialogOption converted = new DialogOption(option.getText(), option.getIcon(), new ActivityRunnable(option, 27, block0));
                                        oo.add(converted);
                                    }
                                    else
                                    {
                                        oo.add(option);
                                    }
                                }

                                dialogOptions = oo;
                            }
                        }

                        // Either a non-null button or at least one enabled option makes
                        // splitBlocks treat the dialog as having buttons.
                        final boolean multi1 = (dialogOptions != null) && dialogOptions.stream().anyMatch(DialogOption::isEnabled);
                        final OperationPair blocks = splitBlocks(multi0 || multi1, i, block0);

                        final CharSequence title = model.title;
                        final CharSequence msg = model.message;
                        final Blocks.Block first = (Blocks.Block) blocks.first;
                        final Blocks.Block last = (Blocks.Block) blocks.second;
                        final AlertDialog.Builder builder = NetworkConfig.createBuilder(activity, title, msg);
                        final Hook hook = new Hook<>();
                        com.dorvano.roots.BaseApplication.getInstance();
                        tracing.PerformanceTrace.getInstance();
                        // Buttons go in positive, negative, neutral order with no list in the
                        // fourth slot, since options are shown in a custom view below.
                        NetworkConfig.setButtons(builder, dPos, dNeg, dNeut, null, android.R.string.ok);

                        // Each option becomes a clickable row of a square icon, sized from
                        // Utilities.g(context, 24), and its text inside a vertical layout set as
                        // the dialog's custom view; an empty list adds no view.
                        if (dialogOptions != null)
                        {
                            final int size = dialogOptions.size();

                            if (size != 0)
                            {
                                final Context context = builder.getContext();
                                final LinearLayout layout = new LinearLayout(context);
                                layout.setOrientation(LinearLayout.VERTICAL);

                                // setPaddingRelative applies the rounded value to start and end,
                                // so the sides swap correctly in right-to-left layouts.
                                final int px20 = Math.round(Utilities.g(context, 20));
                                layout.setPaddingRelative(px20, 0, px20, 0);

                                final TypedValue outValue = new TypedValue();
                                // Resolving selectableItemBackground from the dialog's theme gives
                                // each row the platform's pressed-state background instead of a
                                // fixed drawable.
                                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                                final int px24 = Math.round(Utilities.g(context, 24));
                                final int px12 = Math.round(Utilities.g(context, 12));

                                for (int i1 = 0; i1 < size; i1++)
                                {
                                    final DialogOption option = dialogOptions.get(i1);

                                    final LinearLayout row = new LinearLayout(context);
                                    row.setOrientation(LinearLayout.HORIZONTAL);
                                    row.setGravity(Gravity.CENTER_VERTICAL);
                                    row.setPadding(0, px12, 0, px12);
                                    row.setBackgroundResource(outValue.resourceId);
                                    row.setClickable(true);

                                    final ImageView image = new ImageView(context);
                                    image.setImageBitmap(option.getIcon());

                                    final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(px24, px24);
                                    imageParams.setMarginEnd(px12);
                                    image.setLayoutParams(imageParams);
                                    row.addView(image);

                                    final TextView text = new TextView(context);
                                    text.setText(option.getText());
                                    text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    row.addView(text);

                                    final Runnable action = option.getAction();
                                    // The listener gets the hook, not the dialog, because the
                                    // dialog is only created after the rows; hook.b receives it
                                    // after builder.create().
                                    row.setOnClickListener(new com.dorvano.client.layout.fragments.expert.adapters.sections.SectionClickListener(2, action, option, hook));

                                    layout.addView(row);
                                }

                                builder.setView(layout);
                            }
                        }

                        final CountDownTimer timer = NetworkConfig.createTimer(builder, first, i, last, hook);
                        final AlertDialog dialog = builder.create();
                        hook.b(dialog);
                        NetworkConfig.show(dialog, timer);
                        break;
                    }

                    case 3:
                    {
                        final InputDialogModel model = (InputDialogModel) request;
                        final AsynchronousBlockOperation op = start.operation;
                        // The input layout wraps buttons with wrapTextBlock, so each button's
                        // block is typed over EditText and built around the same block0.
                        final CameraCountCallback block0 = new CameraCountCallback(op, 3);
                        final LabeledTextBlock dPos = wrapTextBlock(block0, model.positiveButton);
                        final LabeledTextBlock dNeg = wrapTextBlock(block0, model.negativeButton);
                        final LabeledTextBlock dNeut = wrapTextBlock(block0, model.neutralButton);
                        final boolean multi0 = (dPos != null) || (dNeg != null) || (dNeut != null);
                        final int i = model.blockIndex;
                        final OperationPair blocks = splitBlocks(multi0, i, block0);

                        final CharSequence title = model.title;
                        final CharSequence message = model.message;
                        final List<TextConfigurer> configurers = model.textConfigurers;
                        final Blocks.Block first = (Blocks.Block) blocks.first;
                        final Blocks.Block last = (Blocks.Block) blocks.second;
                        final AlertDialog.Builder builder = NetworkConfig.createBuilder(activity, title, message);
                        final Hook hook = new Hook<>();
                        com.dorvano.roots.BaseApplication.getInstance();
                        tracing.PerformanceTrace.getInstance();

                        // configurers is read without a null check, so an InputDialogModel must
                        // carry a list; an empty list adds no custom view and leaves texts empty.
                        final int size = configurers.size();
                        final EditText[] texts = new EditText[size];

                        if (size > 0)
                        {
                            final Context context = builder.getContext();
                            final LinearLayout layout = new LinearLayout(context);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            final int px20 = Math.round(Utilities.g(context, 20));
                            layout.setPaddingRelative(px20, 0, px20, 0);

                            for (int i1 = 0; i1 < size; i1++)
                            {
                                final TextConfigurer configurer = configurers.get(i1);
                                // setSingleLine is applied before configure, so a configurer can
                                // still change it; texts keeps the fields in the configurers'
                                // order, the same array passed to each createTextListener call.
                                final EditText edit = new EditText(context);
                                edit.setSingleLine();
                                configurer.configure(edit);
                                layout.addView(edit);

                                texts[i1] = edit;
                            }

                            builder.setView(layout);
                        }

                        // Each flag records whether a button was set, so the fallback below runs
                        // only when all three are null; enqueueInputDialog itself never supplies a
                        // negative button.
                        boolean filled0;

                        // Positive
                        if (dPos == null)
                        {
                            filled0 = false;
                        }
                        else
                        {
                            final String title0 = dPos.label;
                            builder.getContext();
                            // All three listeners get the same texts array, so each button's
                            // listener is built over every field.
                            final DialogInterface.OnClickListener listener = NetworkConfig.createTextListener(dPos, texts);
                            builder.setPositiveButton(title0, listener);
                            filled0 = true;
                        }

                        // Negative
                        boolean filled1;

                        if (dNeg == null)
                        {
                            filled1 = false;
                        }
                        else
                        {
                            final String title0 = dNeg.label;
                            builder.getContext();
                            final DialogInterface.OnClickListener listener = NetworkConfig.createTextListener(dNeg, texts);
                            builder.setNegativeButton(title0, listener);
                            filled1 = true;
                        }

                        // Neutral
                        boolean filled2;

                        if (dNeut == null)
                        {
                            filled2 = false;
                        }
                        else
                        {
                            final String title0 = dNeut.label;
                            builder.getContext();
                            final DialogInterface.OnClickListener listener = NetworkConfig.createTextListener(dNeut, texts);
                            builder.setNeutralButton(title0, listener);
                            filled2 = true;
                        }

                        if (!filled0 && !filled1 && !filled2)
                        {
                            // Runs only when all three flags are false, e.g. an input dialog
                            // queued with both positive and neutral null.
                            NetworkConfig.setDefaultButton(builder, android.R.string.ok);
                        }

                        final CountDownTimer timer = NetworkConfig.createTimer(builder, first, i, last, hook);
                        final AlertDialog dialog = builder.create();
                        hook.b(dialog);
                        NetworkConfig.show(dialog, timer);
                        break;
                    }

                    default:
                    {
                        // Error layout: the title comes from the throwable's localized message and
                        // the body from the failure reason and recovery suggestion of a jfkit
                        // Error, with a generic fallback when both are missing. Reached by kind 4
                        // from runModel and by any kind outside 0 to 3.
                        final AsynchronousBlockOperation op = start.operation;
                        final ErrorDialogModel model = (ErrorDialogModel) request;
                        final CameraCountCallback block0 = new CameraCountCallback(op, 2);
                        final LabeledBlock dPos = wrapLabeledBlock(block0, model.positiveButton);
                        final LabeledBlock dNeg = wrapLabeledBlock(block0, model.negativeButton);
                        final LabeledBlock dNeut = wrapLabeledBlock(block0, model.neutralButton);
                        final boolean multi = (dPos != null) || (dNeg != null) || (dNeut != null);
                        final int i = model.blockIndex;
                        final OperationPair blocks = splitBlocks(multi, i, block0);

                        final Throwable error = model.error;
                        final Blocks.Block first = (Blocks.Block) blocks.first;
                        final Blocks.Block last = (Blocks.Block) blocks.second;
                        String title = error.getLocalizedMessage();

                        com.syvonia.jfkit.data.Error error0 = null;
                        String message = null;

                        // Only a com.syvonia.jfkit.data.Error carries these extra strings; any
                        // other Throwable leaves message null.
                        if (error instanceof com.syvonia.jfkit.data.Error)
                        {
                            error0 = (com.syvonia.jfkit.data.Error) error;
                            String message0 = error0.f("localizedFailureReason");
                            String message1 = error0.f("localizedRecoverySuggestion");
                            String reason;

                            // Both present are joined with one space: "Disk full" and "Free some
                            // space" give "Disk full Free some space"; one alone is used as is.
                            if ((message0 != null) && (message1 != null))
                            {
                                reason = StringUtils.concat(message0, " ", message1);
                            }
                            else if (message0 != null)
                            {
                                reason = message0;
                            }
                            else if (message1 != null)
                            {
                                reason = message1;
                            }
                            else
                            {
                                reason = null;
                            }

                            // An empty combined reason keeps message null, which matters for the
                            // fallback test below.
                            if (!TextUtils.isEmpty(reason))
                            {
                                message = reason;
                            }

                        }


                        // The fallback needs both an empty title and a null message; an empty
                        // title with a reason set keeps the empty title and shows only the reason.
                        if (TextUtils.isEmpty(title) && (message == null))
                        {
                            title = activity.getString(R.string.general_error);

                            if (error0 != null)
                            {
                                // Only for a jfkit Error is a body built, from d() and b() under
                                // Domain and Code labels; any other Throwable gets the generic
                                // title with no message.
                                message = String.format(Locale.getDefault(), "Domain: %s\nCode: %d", error0.d(), error0.b());
                            }
                        }

                        NetworkConfig.showAlert(activity, title, message, dPos, dNeg, dNeut, first, i, last);
                        break;
                    }
                }
            }
        }
        else
        {
            callback.a_4("activity not resumed");
        }
    }

    /**
     * Returns a new LabeledBlock with the same label whose block is a CameraChangeCallback over
     * the original and finish; a null input returns null, so missing buttons stay missing through
     * presentDialog's counts.
     */
    public static LabeledBlock wrapLabeledBlock(final Blocks.Block finish, final LabeledBlock labeled)
    {
        if (labeled != null)
        {
            final String title = labeled.label;
            final Blocks.Block block = new CameraChangeCallback(labeled, 3, finish);
            return new LabeledBlock(title, block);
        }

        return labeled;
    }

    /**
     * Same as wrapLabeledBlock for text buttons, building a TextBlockWrapper over the original and
     * finish; null stays null.
     */
    public static LabeledTextBlock wrapTextBlock(final CameraCountCallback finish, final LabeledTextBlock labeled)
    {
        if (labeled != null)
        {
            final String title = labeled.label;
            final Blocks.BlockWithArray<EditText> block = new TextBlockWrapper(labeled, 28, finish);
            return new LabeledTextBlock(title, block);
        }

        return labeled;
    }
}
