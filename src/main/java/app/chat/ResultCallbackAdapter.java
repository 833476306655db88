/*
 * Routes the save request's success and failure callbacks through a Consumer of Runnable: neither
 * callback touches the fragment directly, and each wraps its work in a Runnable and hands it to
 * the consumer, which decides where and when it runs.
 */
package app.chat;

import com.dorvano.data.TranslationSettings;
import com.syvonia.jfkit.data.Blocks;

import java.util.function.Consumer;

public final class ResultCallbackAdapter implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final Consumer<Runnable> consumer;
    public final ExpertChatRoomTranslationSettingsFragment fragment;

    public ResultCallbackAdapter(ExpertChatRoomTranslationSettingsFragment expertChatRoomTranslationSettingsFragment, Consumer<Runnable> consumerAdapter) {
        this.fragment = expertChatRoomTranslationSettingsFragment;
        this.consumer = consumerAdapter;
    }

    @Override // com.syvonia.jfkit.data.Blocks.SuccessBlock
    public void a_4(Object obj) {
        // A success value that isn't TranslationSettings throws ClassCastException here, before
        // the consumer receives anything.
        this.consumer.accept(new DispatchRunnable(this.fragment, 1, (TranslationSettings) obj));
    }

    @Override // com.syvonia.jfkit.data.Blocks.FailureBlock
    public void i(Throwable th) {
        // The message is read only when the consumer runs the lambda, and it can be null if the
        // throwable has none.
        this.consumer.accept(() -> this.fragment.showSaveError(th.getLocalizedMessage()));
    }
}
