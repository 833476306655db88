package com.dorvano.client.layout.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.ConversationItemBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.helpers.BadgeView;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.UserProfile;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Binds one conversation row: text, date, avatar or initials, status and unread badge.
 */
public final class ContactHistoryViewHolder extends RecyclerView.ViewHolder {

    private final ConversationItemBinding binding;

    final UserListAdapter adapter;

    public ContactHistoryViewHolder(UserListAdapter adapter, ConversationItemBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
        this.binding = binding;
    }

    public static ConversationItemBinding getBinding(ContactHistoryViewHolder holder) {
        return holder.binding;
    }

    public final void bind(ChatMessage2 conversation) {
        // An empty last message leaves the previous text in place on a reused row.
        if (!TextUtils.isEmpty(conversation.getCustomerFullName())) {
            binding.lastMessage.setText(conversation.getCustomerFullName());
        }

        if (!TextUtils.isEmpty(conversation.getSenderEmail())) {
            binding.userDateMessage.setText(conversation.getSenderEmail());
            binding.userDateMessage.setVisibility(View.VISIBLE);
        } else {
            binding.userDateMessage.setVisibility(View.GONE);
        }

        binding.companyText.setText(UserListAdapter.formatDate(adapter, conversation.getTimestamp()));
        binding.operatorUsername.setText(conversation.getMessageId());

        final String userStatus = conversation.getSenderFullName();

        final UserProfile profile = conversation.getSender();
        if (profile != null) {

            // The avatar container is shown when there is a photo or a status to display.
            if (profile.getPhoto() != null || !TextUtils.isEmpty(userStatus)) {
                binding.operatorImageContainer.setVisibility(View.VISIBLE);
            } else {
                binding.operatorImageContainer.setVisibility(View.GONE);
                binding.operatorInitials.setVisibility(View.GONE);
                binding.operatorImage.setVisibility(View.GONE);
            }


            if (profile.getPhoto() != null) {
                Bitmap photo = profile.getPhoto();
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(binding.getRoot().getResources(), photo);
                // Width squared, halved: a 40-pixel-wide photo gives 800.
                float photoRadius = (float) profile.getPhoto().getWidth() * profile.getPhoto().getWidth() / 2.0F;
                drawable.setCornerRadius(photoRadius);

                binding.operatorImage.setImageDrawable(drawable);
                binding.operatorInitials.setVisibility(View.GONE);
                binding.operatorImage.setVisibility(View.VISIBLE);


            } else {
                // Without a photo, a round background with the display name stands in for the
                // image.
                binding.operatorImage.setImageResource(R.drawable.button_bg_round_black);
                binding.operatorInitials.setText(profile.getDisplayName());
                binding.operatorInitials.setVisibility(View.VISIBLE);
                binding.operatorImage.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(userStatus)){
                binding.usernameText.setText(userStatus);
                binding.usernameText.setVisibility(View.VISIBLE);
            } else {
                binding.usernameText.setVisibility(View.GONE);
            }

        } else {
            // Without a profile, neither the avatar nor the status is shown.
            binding.operatorImageContainer.setVisibility(View.GONE);
            binding.usernameText.setVisibility(View.GONE);

        }


        /**
         Unread messages count
         **/
        final BadgeView badgeText = binding.badgeUnread;
        // The unread count is read from getType().
        int unreadCount = conversation.getType();
        // A zero count takes the h() branch; any other count is drawn in bold as badge text.
        if (unreadCount == 0){
            badgeText.hide();
        } else {
            badgeText.setText(String.valueOf(unreadCount));
            badgeText.setTypeface(Typeface.DEFAULT_BOLD);
            badgeText.setBadgePosition(1);
            badgeText.bringToFront();
            badgeText.show();
        }

        binding.executePendingBindings();
        synchronized (binding) {
            return;
        }
    }
}
