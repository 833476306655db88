/*
 * Success block that writes one mode-specific log line through HashUtils.logFormatted under the
 * caller's tag, then calls completion.b(false). The line is built from a fixed prefix, the code
 * and a fixed suffix. ChatActionBlock uses modes 0, 2, 3, 5 and 6, for queue-PIN acceptance,
 * channel deletion, chat-room exit, channel entry and channel exit.
 */
package app.auth;

import androidx.annotation.NonNull;

import app.callbacks.LogTagSupplier;
import app.dispatch.HashUtils;

import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

public final class LogBlock implements Blocks.Block {

    // Selects which message is logged before completing.
    public final int mode;

    @NonNull public final LogTagSupplier logTag;
    /**
     * Holds whatever identifier the caller wants logged: a company code, a customer code, a
     * channel id, or a whole "roomID = '...'" query.
     */
    @NonNull public final String code;
    @NonNull public final Blocks.SimpleCompletion completion;

    public LogBlock(@NonNull final LogTagSupplier logTag, @NonNull final String code, @NonNull final Blocks.SimpleCompletion completion, final int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.code = code;
        this.completion = completion;
    }


    /**
     * Modes 1 and 7 log the same writing-notification text but label the value as a company code
     * or a customer code. Any mode outside 0 to 7 logs "Quitted chat channel.". Each branch ends
     * with completion.b(false), so the completion runs only after the log line.
     */
    @Override
    public final void b() {
        switch (this.mode) {
            case 7: {
                final Locale locale = Locale.US;
                HashUtils.logFormatted("Chat room writing message notification sent. [customerCode = '", code, "']", this.logTag);
                this.completion.b(false);
            } break;
            case 6: {
                final Locale locale2 = Locale.US;
                HashUtils.logFormatted("Exited from chat channel. [", code, "]", this.logTag);
                this.completion.b(false);
            } break;
            case 5: {
                final Locale locale3 = Locale.US;
                HashUtils.logFormatted("Entered in chat channel. [", code, "]", this.logTag);
                this.completion.b(false);
            } break;
            case 4: {
                final Locale locale4 = Locale.US;
                HashUtils.logFormatted("Joined chat channel. [channelID = '", code, "']", this.logTag);
                this.completion.b(false);
            } break;
            case 3: {
                final Locale locale5 = Locale.US;
                HashUtils.logFormatted("Exited from chat room. [", code, "]", this.logTag);
                this.completion.b(false);
            } break;
            case 2: {
                final Locale locale6 = Locale.US;
                HashUtils.logFormatted("Chat channel deleted. [", code, "]", this.logTag);
                this.completion.b(false);
            } break;
            case 1: {
                final Locale locale7 = Locale.US;
                HashUtils.logFormatted("Chat room writing message notification sent. [companyCode = '", code, "']", this.logTag);
                this.completion.b(false);
            } break;
            case 0: {
                final Locale locale8 = Locale.US;
                HashUtils.logFormatted("Queue PIN accepted. [companyCode = '", code, "']", this.logTag);
                this.completion.b(false);
            } break;
            default: {
                final Locale locale9 = Locale.US;
                HashUtils.logFormatted("Quitted chat channel. [channelID = '", code, "']", this.logTag);
                this.completion.b(false);
            }
        }
    }

}
