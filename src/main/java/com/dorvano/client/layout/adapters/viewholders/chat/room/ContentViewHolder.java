/*
 * Message row for two content kinds. Variant 1 inflates the workflow layout and shows a workflow's
 * state, and any other variant inflates the image layout and shows the item's bitmap. The base
 * constructor calls getSecondaryClickView and bindContent, and setItem calls bindContent again
 * when the item changes; both methods pick their branch from the binding's type.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import chat.ChatMessageItem;

import com.dorvano.client.databinding.AbstractTitleImageBinding;
import com.dorvano.client.databinding.ImageAuthorBaseBinding;
import com.dorvano.client.databinding.MessageContentBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;

public final class ContentViewHolder
extends MessageViewHolder
{
	/**
	 * Kept as passed. Only the value 1 chooses the workflow layout, so 0, 2 or -1 all give the
	 * image row.
	 */
	public final int variant;

	// The base constructor binds before the variant field is assigned, so the kind is read from the binding.
	private int currentVariant()
{
		return (binding instanceof MessageContentBinding) ? 0 : 1;
	}

	@Override
	public final void bindContent()
{
		switch (currentVariant())
		{
			// Workflow row. A new workflow takes precedence over an execution, so an item that has
			// both shows the new-workflow state.
			default:
			{
				AbstractTitleImageBinding b =
				(AbstractTitleImageBinding)binding;

				bindMessageHeader(b.contentQuote);
				bindMessageHeader(b.contentMetadata);
				bindQuote(b.metadataRow);

				ChatMessageItem item =
				getItem();

				if (item != null)
				{
					Workflow wfa =
					item.workflowData;

					if (wfa != null)
					{
						AbstractTitleImageBinding b_ =
						(AbstractTitleImageBinding)binding;

						b_.imageView.setImageResource(R.drawable.row_chat_content_workflow_image_new);
						b_.titleLabel.setText(R.string.chat_message_row_workflow_new);
						b_.textLabel.setText(wfa.name);

						return;
					}

					WorkflowExecution wfb =
					item.workflowExecution;

					if (wfb != null)
					{
						AbstractTitleImageBinding b_ =
						(AbstractTitleImageBinding)binding;

						b_.textLabel.setText(wfb.workflow.name);

						boolean submitted =
						wfb.submitted;

						// A submitted execution shows the done image and title, and an unsubmitted
						// one shows the started ones.
						if (submitted)
						{
							b_.imageView.setImageResource(R.drawable.row_chat_content_workflow_image_done);
							b_.titleLabel.setText(R.string.chat_message_row_workflow_done);
						}
						else
						{
							b_.imageView.setImageResource(R.drawable.row_chat_content_workflow_image_started);
							b_.titleLabel.setText(R.string.chat_message_row_workflow_started);
						}

						return;
					}
				}

				// Reached when the item is null or has neither workflow. All three views are
				// cleared, so a reused row shows nothing stale.
				b.imageView.setImageBitmap(null);
				b.titleLabel.setText(null);
				b.textLabel.setText(null);
			}
			break;

			case 0:
			{
				MessageContentBinding b =
				(MessageContentBinding)binding;

				bindMessageHeader(b.metadataBinding);
				bindMessageHeader(b.metadataBinding2);
				bindQuote(b.quoteBinding);

				ChatMessageItem item =
				getItem();

				// A null item clears the image instead of leaving the previous bitmap in place.
				Bitmap image;

				if (item == null)
				{
					image = null;
				}
				else
				{
					Bitmap imageData =
					item.image;

					image = imageData;
				}

				b.imageView.setImageBitmap(image);
			}
		}
	}

	/**
	 * Returns the quote container for the image row and the metadataRow container for the workflow
	 * row; the base constructor gives it the secondary click listener.
	 */
	@Override
	public final ConstraintLayout getSecondaryClickView()
{
		switch (currentVariant())
		{
			case 0:
			{
				MessageContentBinding b =
				(MessageContentBinding)binding;

				ImageAuthorBaseBinding q =
				b.quoteBinding;

				ConstraintLayout v =
				q.containerLayout;

				return v;
			}

			default:
			{
				AbstractTitleImageBinding b =
				(AbstractTitleImageBinding)binding;

				ImageAuthorBaseBinding q =
				b.metadataRow;

				ConstraintLayout v =
				q.containerLayout;

				return v;
			}
		}
	}

	public ContentViewHolder(
		ViewGroup parent,
		int variant)
	{
		super(parent,
			(variant == 1)
			?
			R.layout.row_chat_room_message_content_workflow
			:
			R.layout.row_chat_room_message_content_image);

		this.variant = variant;

		// Outline clipping applies only to the image row, whose binding is a
		// MessageContentBinding.
		if (variant != 1)
		{
			MessageContentBinding b =
			(MessageContentBinding)binding;

			b.imageView.setClipToOutline(true);
		}
	}
}
