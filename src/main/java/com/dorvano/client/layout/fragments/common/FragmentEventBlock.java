/*
 * Connects a chat room fragment to its composer views and delivers loaded images to the fragment's
 * chat room host. With kind 0, a_4 takes a ChatComposerBinding, attaches click listeners and a
 * text watcher, and passes individual buttons and the recycler view to the fragment. With any
 * other kind, a_4 treats the value as a Bitmap and forwards it to the host. c handles a finished
 * gallery import and forwards the thumbnail's bitmap on success.
 */
package com.dorvano.client.layout.fragments.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import app.callbacks.AppLog;
import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.persistence.ImageThumbnail;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * Kind 0 wires the chat composer views to the fragment; any other kind hands a bitmap to the chat room host.
 */
public final class FragmentEventBlock implements Utilities.IfLetBlock, Blocks.CompletionBlock
{
    // Instance Variables

    public final int kind;
    /**
     * Held strongly by this block, while every listener attached in kind 0 gets its own
     * WeakReference to the fragment.
     */
    public final BaseChatRoomFragment fragment;

    // Constructors

    public FragmentEventBlock(BaseChatRoomFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    // Methods

    @Override
    public void a_4(Object value)
    {
        int kind = this.kind;
        BaseChatRoomFragment fragment = this.fragment;
        switch (kind)
        {
        case 0:
            ChatComposerBinding binding = (ChatComposerBinding) value;

            View cancelQuoteButton = binding.cancelQuoteButton;
            // The ClickDispatcher kinds 0, 1 and 2 are distinct per view, so each view's click is
            // routed separately; reusing a kind would merge two actions.
            cancelQuoteButton.setOnClickListener(new ClickDispatcher(new WeakReference<>(fragment), 0));

            View quoteLabel = binding.quoteBinding.containerLayout;
            WeakReference<BaseChatRoomFragment> quoteReference = new WeakReference<>(fragment);
            // The quote container is made transparent when wired up, before it gets its click
            // listener.
            quoteLabel.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            quoteLabel.setOnClickListener(new ClickDispatcher(quoteReference, 1));
            fragment.setupRecyclerView(binding.recyclerView);

            // The binding fields are passed to setters with different names as they stand:
            // sendFileButton to setCameraButton, sendTextButton to setGalleryButton,
            // startAssistanceButton to setSendButton, translationSettingsButton to setEmojiButton.
            fragment.setCameraButton(binding.sendFileButton);

            View sendImageButton = binding.sendImageButton;
            sendImageButton.setOnClickListener(new ClickDispatcher(new WeakReference<>(fragment), 2));

            fragment.setGalleryButton(binding.sendTextButton);
            fragment.setSendButton(binding.startAssistanceButton);

            TextView composerInput = binding.textField;
            // The watcher gets both the fragment itself and a weak reference to it.
            composerInput.addTextChangedListener(new InputTextWatcher(fragment, new WeakReference<>(fragment)));

            fragment.setEmojiButton(binding.translationSettingsButton);
            break;
        default:
            Bitmap bitmap = (Bitmap) value;

            ContentListener host = fragment.getChatRoomHost();
            // With no host the bitmap is dropped without logging.
            if (host != null)
            {
                host.onBitmapLoaded(bitmap);
            }
        }
    }

    @Override
    public void c(boolean success, Object object, Throwable error)
    {
        ImageThumbnail thumbnail = (ImageThumbnail) object;
        BaseChatRoomFragment fragment = this.fragment;
        // Both conditions are needed; a success that carries a null thumbnail falls through to the
        // error log like a failure.
        if (success && thumbnail != null)
        {
            ContentListener host = fragment.getChatRoomHost();
            if (host != null)
            {
                host.onBitmapLoaded(thumbnail.getBitmap());
            }
            return;
        }

        // The fragment itself serves as the log tag supplier here.
        AppLog.errorTagged(fragment, "Failed to import photo from gallery.");
    }
}
