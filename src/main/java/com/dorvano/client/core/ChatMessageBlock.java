/*
 * Serves two callbacks from one held object whose type depends on the caller. g treats it as a
 * ChatAlertController and passes the first field's text to its notifier. a treats it as a
 * ChatRoomMessage and appends that message's translation to the given text.
 */
package com.dorvano.client.core;

import android.text.TextUtils;
import android.widget.EditText;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.LocaleTag;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

public final class ChatMessageBlock implements Blocks.BlockWithArray, Utilities.IfLetGetBlock {
    public final Object stateHolder;

    public ChatMessageBlock(final Object message) {
        this.stateHolder = message;
    }

    @Override
    public void g(Object[] values) {
        String text = ((EditText[]) values)[0].getText().toString();
        ChatAlertController controller = (ChatAlertController) stateHolder;
        controller.stateHolder.displayText(text);
    }

    @Override
    public Object a(Object text) {
        ChatRoomMessage self = (ChatRoomMessage) this.stateHolder;
        String foregroundText = (String) text;
        LocaleTag from = self.getTranslationFrom();
        LocaleTag to = self.getTranslationTo();
        String backgroundText = self.getTranslatedText();
        boolean canTranslate = from != null
                && to != null
                && !TextUtils.isEmpty(backgroundText);

        // Appends only when both locales and a non-empty translation exist; e.g. "Hi" from en to
        // de with "Hallo" becomes "(en) Hi\n(de) Hallo".
        if (canTranslate) {
            //Original
            String fromLanguage = from.language;
            //Translation
            String toLanguage = to.language;
            foregroundText = "(" + fromLanguage + ") " + foregroundText + "\n(" + toLanguage + ") " + backgroundText;
        }

        return foregroundText;
    }
}
