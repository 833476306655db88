/*
 * Shows one chat channel's messages to an expert and sends typed text and pictures into it. The
 * channel comes in as a Parcelable argument from newInstance and is read again by getChannel on
 * each use. Messages are loaded from ChatChannelsStore on start and on every store change, then
 * handed to the single ChatAdapter. Text messages are appended locally as NOT_SENT and saved
 * asynchronously. Pictures pass through chains of BlockOperations on messageQueue or pictureQueue,
 * which share values through one-element arrays. Listeners are registered in onStart or onResume
 * and removed in the matching onStop or onPause.
 */
package com.dorvano.client.layout.fragments.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.DialogManager;
import com.dorvano.core.managers.ManagerObserver;
import app.dialogs.LabeledBlock;
import api.ApiProvider;
import app.dispatch.InvitationCallback;
import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.drawings.shapes.flat.ActionBlock;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.ChatAdapter;
import com.dorvano.client.layout.fragments.expert.adapters.ChatAdapterHost;
import com.dorvano.core.managers.ChannelInfoRequestBlock;
import com.dorvano.core.managers.ChatChannelBlock3;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContentType;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageState;
import com.dorvano.persistence.PhotoImporter;
import com.dorvano.persistence.PhotoPickCompletion;
import com.dorvano.persistence.PhotoPickerOptions;
import com.dorvano.persistence.ChatChannelsObserver;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Images;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;
import androidx.exifinterface.media.ExifInterface;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.auth.ExpertNetworkManager;
import app.chat.IndicatorFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpertChatChannelFragment extends IndicatorFragment implements ChatChannelsObserver, ChatAdapterHost
{
	/**
	 * Both codes are passed to startActivityForResult and matched in onActivityResult, which also
	 * handles request code 101, so a new code must differ from 1, 2 and 101.
	 */
	static final int
		REQUEST_CAMERA = 1,
		REQUEST_ATTACHMENT = 2
	;

	protected static final int HISTORY_PAGE_SIZE = 2000;

	/**
	 * The channel is stored under the key "channel", and getChannel reads that same key, so the
	 * two must change together.
	 */
	public static ExpertChatChannelFragment newInstance(final ChatChannel channel)
	{
		ExpertChatChannelFragment fragment = new ExpertChatChannelFragment();
		Bundle args = new Bundle();
		args.putParcelable("channel", channel);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Used for both sides of the Geometry.Size given when sendPicture builds the thumbnail.
	 */
	private static final int THUMBNAIL_SIZE = 256;

	/**
	 * Writes the EXIF "DateTime" tag of the camera file in EXIF's colon-separated layout, and
	 * Locale.US keeps the digits ASCII whatever the device locale.
	 */
	private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

	/**
	 * Set to true on the first prepareLayout call, so the peer-writing container is hidden only on
	 * that first call for this fragment instance.
	 */
	private boolean peerWritingHidden;

	private RecyclerView messageList;
	private ViewGroup peerWritingContainer;
	private TextView peerWritingLabel;
	private EditText messageInput;
	private ImageButton sendButton;
	private final View.OnFocusChangeListener focusChangeListener = (view, hasFocus) ->
		onMessageFieldFocusChanged(this, view, hasFocus);

	/**
	 * Set by launchCamera just before the camera starts, and read in onActivityResult for
	 * REQUEST_CAMERA to find the picture the camera wrote.
	 */
	private File pendingCameraFile;

	private final TextWatcher messageTextWatcher = new ChatInputWatcher(this);

	/**
	 * The mode number tells ChatActionClickListener which button it serves: 0 is the send button,
	 * 1 the picture button and 2 the upload button, as wired in prepareLayout.
	 */
	private final View.OnClickListener
		sendClickListener = new ChatActionClickListener(this, 0),
		pictureClickListener = new ChatActionClickListener(this, 1),
		uploadClickListener = new ChatActionClickListener(this, 2)
	;

	/**
	 * One adapter serves the whole fragment lifetime. Its host is set in prepareLayout and cleared
	 * in onDestroyView.
	 */
	private final ChatAdapter messageAdapter = new ChatAdapter();

	/**
	 * sendPicture uses messageQueue when a thumbnail is present and pictureQueue otherwise, while
	 * the camera and upload chains use pictureQueue.
	 */
	private final OperationQueue messageQueue = OperationQueue.n(1, "ExpertChatChannelFragment.messages");
	private final OperationQueue pictureQueue = OperationQueue.n(1, "ExpertChatChannelFragment.pictures");

	/**
	 * onStart and onStop both get the status listener from this field, and onResume and onPause do
	 * the same with messageObserverLazy.
	 */
	private final ParameterizedLazy<ExpertSessionObserver, ExpertChatChannelFragment> channelObserverLazy =
		ParameterizedLazy.b(new MultiActionBlock(6));

	private final ParameterizedLazy<ManagerObserver, ExpertChatChannelFragment> messageObserverLazy =
		ParameterizedLazy.b(new MultiActionBlock(7));

	/**
	 * Returns null when the fragment has no arguments, and every caller here checks for null
	 * before using the channel.
	 */
	public final ChatChannel getChannel()
	{
		Bundle arguments = getArguments();
		return arguments != null ? (ChatChannel)arguments.getParcelable("channel") : null;
	}

	public static void setChannelList(final ExpertChatChannelFragment fragment, final List<ChatMessage> list, final long loaded)
	{
		fragment.messageAdapter.setMessageList(list, loaded);
	}

	public static void onMessageFieldFocusChanged(final ExpertChatChannelFragment fragment, final View view, final boolean hasFocus)
	{
		if (view == fragment.messageInput && hasFocus)
		{
			fragment.messageAdapter.scrollToBottom();
		}
	}

	/**
	 * Does nothing when cameraDetected is false. Otherwise EXTRA_OUTPUT makes the camera app write
	 * the full picture to the given file, and the file is recorded before the activity starts so
	 * the result handler can find it.
	 */
	public static void launchCamera(final ExpertChatChannelFragment fragment,
	                                final androidx.fragment.app.FragmentActivity activity, final Intent intent, final File file, final boolean cameraDetected)
	{
		if (cameraDetected)
		{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageStore.getImageUri(activity, file));

			fragment.pendingCameraFile = file;

			fragment.startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	// attempt to read orientation from camera image file
	public static void readCameraImageOrientation(final ExpertChatChannelFragment fragment,
	                                              final File file, final LogTagSupplier logTag, final Bitmap[] bitmapArray, final int[] orientationArray)
	{

		// Results go out through the one-element arrays because this runs inside a BlockOperation
		// lambda. A slot that no step fills keeps its earlier value, which is null and 0 as set in
		// onActivityResult.
		FileInputStream stream = null;
		try
		{
			stream = new FileInputStream(file);
		}
		catch (final FileNotFoundException ignored)
		{
			// sorry, can't use this
			AppLog.errorTagged(logTag, "Failed to open input stream for temporary image.");
		}

		if (stream != null)
		{
			// decodeStream may give null for data it can't decode, and the EXIF step below still
			// runs in that case.
			bitmapArray[0] = BitmapFactory.decodeStream(stream);

			try
			{
				stream.close();
			}
			catch (final IOException ignored) { AppLog.warnTagged(logTag, "Failed to close input stream for temporary image."); }

			ExifInterface exif = null;
			// The file's DateTime tag is rewritten with the current time before the orientation is
			// read. If the constructor throws, exif stays null and orientationArray is left
			// untouched. If only saveAttributes throws, exif is set and the orientation is still
			// read.
			try
			{
				exif = new ExifInterface(file.getPath());
				exif.setAttribute("DateTime", fragment.timestampFormat.format(new Date()));
				exif.saveAttributes();
			}
			catch (final IOException ignored)
			{
				AppLog.errorTagged(logTag, "Failed to read EXIF interface for temporary image.");
			}

			if (exif != null)
			{
				// Maps the EXIF orientation to clockwise degrees: 6 gives 90, 3 gives 180 and 8
				// gives 270. Any other value gives 0, and a missing tag (default 0) also logs a
				// warning. For example, a shot tagged 6 leaves orientationArray[0] at 90.
				int rotateImage = 0, orientation = exif.getAttributeInt("Orientation", 0);

				// determine rotation to reorient image
				switch (orientation)
				{
					case 0:
					{
						AppLog.warnTagged(fragment, "Failed to get orientation attribute for temporary image.");
						break;
					}
					case 6:
					{
						rotateImage = 90;
						break;
					}
					case 3:
					{
						rotateImage = 180;
						break;
					}
					case 8:
					{
						rotateImage = 270;
						break;
					}
				}
				orientationArray[0] = rotateImage;
			}
		}
	}

	/**
	 * Every newline is removed before sendText trims the text, so "hi\nthere" is sent as
	 * "hithere". The field is cleared even when nothing ends up being sent.
	 */
	public static void sendTypedMessage(final ExpertChatChannelFragment fragment)
	{
		String previousMessage = fragment.messageInput.getText().toString();
		previousMessage = previousMessage.replace("\n", "");
		fragment.messageInput.setText("");
		fragment.sendText(previousMessage);
	}

	/**
	 * Silently does nothing for blank text, a missing channel or an empty channel id.
	 */
	public final void sendText(final String text)
	{
		String messageText = text.trim();
		if(!TextUtils.isEmpty(messageText))
		{
			ChatChannel channel = getChannel();
			if (channel != null)
			{
				final String channelID = channel.getChannelId();
				if (!TextUtils.isEmpty(channelID))
				{
					final ChatAdapter adapter = messageAdapter;
					ChatMessage message = new ChatMessage();
					// The sender is the author set on the adapter in prepareLayout.
					message.setSender(adapter.getCurrentUser());
					// The identifier is the package name plus the creation time in milliseconds,
					// e.g. "com.dorvano.client.glasses.12345".
					message.setIdentifier(String.format(Locale.getDefault(), "%s.%d", "com.dorvano.client.glasses",
					                                    message.getDate().getTime()));
					message.setChannelId(channelID);
					// The message is only added to the local list and stored here, and this method
					// makes no network call.
					message.setState(MessageState.NOT_SENT);
					message.setText(messageText);
					message.setContentType(ContentType.TEXT);

					// A new list holding the old messages plus the new one is handed over, rather
					// than adding to the list returned by getMessages.
					List<ChatMessage> messages = new ArrayList<>(adapter.getMessages());
					messages.add(message);
					adapter.setMessageList(messages);

					// No completion is passed, so a failed save is not reported from here.
					ChatChannelsStore.saveMessageAsync(message, null);
				}
			}
		}
	}

	/**
	 * Returns null until prepareLayout finds R.id.text_view.
	 */
	public static EditText getMessageField(final ExpertChatChannelFragment fragment)
	{
		return fragment.messageInput;
	}

	public final void sendPicture(final Bitmap bitmap)
	{

		ChatChannel channel = getChannel();
		if (channel != null)
		{
			final String channelID = channel.getChannelId();
			if (!TextUtils.isEmpty(channelID))
			{
				// build thumbnail
				Hook<Bitmap> thumbHook = new Hook<>();
				try
				{
					// An OutOfMemoryError while building the thumbnail is caught and logged, and
					// the check below then picks the route for the picture.
					thumbHook.b(Images.a(bitmap,
					                     new Geometry.Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), false));
				}
				catch (final OutOfMemoryError ignored) { AppLog.errorTagged(this, "Failed to create picture thumbnail."); }
				// Two routes follow. One queues ChatBlock mode 2 with the bitmap on pictureQueue,
				// and the other builds an IMAGE message and queues ChainBlock on messageQueue with
				// the bitmap, identifier, message, thumbnail hook and adapter.
				if (thumbHook.a() == null)
				{
					// no thumbnail available, hand the picture over to the picture queue
					pictureQueue.e(new ChatBlock(this,
					                             2, bitmap));
				}
				else
				{
					final ChatAdapter adapter = messageAdapter;
					ChatMessage message = new ChatMessage();
					message.setSender(adapter.getCurrentUser());
					// Built the same way as in sendText, and passed to ChainBlock separately as
					// well as set on the message.
					final String identifier = String.format(Locale.getDefault(), "%s.%d", "com.dorvano.client.glasses",
					                                        message.getDate().getTime());
					message.setIdentifier(identifier);
					message.setChannelId(channelID);
					message.setState(MessageState.NOT_SENT);
					message.setContentType(ContentType.IMAGE);

					// prepare message blocks
					messageQueue.e(new ChainBlock(this,
					                              bitmap, identifier, message, thumbHook, adapter, 0));
				}
			}
		}
	}

	/**
	 * layerIndex is used as a rotation in degrees. Three operations are passed as a list in this
	 * order: ChatBlock mode 1 on the bitmap, then the rotation, then ChatBlock mode 4. With
	 * layerIndex 90, the bitmap is turned 90 degrees before the mode 4 block gets it, and with 0
	 * or a null bitmap the rotation step changes nothing.
	 */
	public final void uploadPictures(final int layerIndex, final Bitmap bitmap)
	{
		// Lambdas can capture only effectively final locals, so the bitmap sits in a one-element
		// array that each step can replace for the next.
		Bitmap[] bitmaps = {bitmap};

		LogTagSupplier logTag = getLogTag();

		BlockOperation uploadOp = new BlockOperation(new ChatBlock(bitmaps, 1, logTag));

		BlockOperation sendOp = new BlockOperation(() -> {
			// Turns the picture upright by the rotation read from its file, in degrees.
			if (layerIndex != 0 && bitmaps[0] != null)
			{
				bitmaps[0] = Images.rotateImage(bitmaps[0], layerIndex);
			}
		});

		BlockOperation addLayerOp = new BlockOperation(new ChatBlock(this,
		                                                             4, bitmaps));
		pictureQueue.f(Arrays.<Operation>asList(uploadOp, sendOp,
		                                        addLayerOp), false);
	}

	public final void fetchChannelInfo()
	{
		ChatChannel channel = getChannel();
		// Nothing is requested when there is no channel.
		if (channel == null) { return; }

		LogTagSupplier logTag = getLogTag();
		// The weak reference lets the fragment be collected while the request is still pending.
		WeakReference<ExpertChatChannelFragment> weakSelf = new WeakReference<>(this);
		ServerConnectionManager manager = ExpertCoreManager.getInstance();
		Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new CaseBlock(4, logTag), new InvitationCallback(11, logTag, weakSelf, channel));
		Executor executor = manager.getExecutor();
		executor.b(new ChatChannelBlock3(0, channel, completion, executor), new SimpleCompletionHandler(completion, 1));
	}

	/**
	 * Only shows the alert when the fragment is added, the channel id matches and a context
	 * exists.
	 */
	public final void showChannelError(final int messageResource, final String channelID)
	{
		if (isAdded())
		{
			ChatChannel channel = getChannel();
			// additional check will ensure we receive the error that's being
			// intended for the current conversation
			if (channel != null && TextUtils.equals(channel.getChannelId(), channelID))
			{
				Context context = getContext();
				if (context != null)
				{
					WeakReference<ExpertChatChannelFragment> weakSelf = new WeakReference<>(this);

					// The OK button runs ActionBlock mode 5 through a weak reference to this
					// fragment.
					LabeledBlock ok = new LabeledBlock(getString(R.string.general_ok),
					                                   new ActionBlock(weakSelf, 5));

					DialogManager.showAlert(getString(messageResource),
					                            null, ok, null, null, 0);
				}
			}
		}
	}

	/*
		Start of Fragment virtual function overrides
	 */

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result is ignored, and any code other than OK or CANCELED shows the generic
		// alert at the end, whatever the request code.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == REQUEST_CAMERA)
			{
				File file = pendingCameraFile;
				// A missing or nonexistent file is skipped with no message to the user.
				if (file != null && file.exists())
				{
					Bitmap[] bitmaps = {null};
					int[] orientations = {0};
					LogTagSupplier logTag = getLogTag();

					BlockOperation fileOp = new BlockOperation(new ChatBlock(file, 3, logTag));

					BlockOperation readOp = new BlockOperation(() -> readCameraImageOrientation(this, file, logTag, bitmaps, orientations));

					BlockOperation sendOp = new BlockOperation(new SwitchedBlock(6, this, bitmaps,
					                                                            orientations));
					// The list order, not the order of declaration, sets the sequence: readOp
					// reads the file first, then ChatBlock mode 3 gets the file, then
					// SwitchedBlock mode 6 gets the filled bitmap and orientation arrays.
					pictureQueue.f(Arrays.<Operation>asList(readOp, fileOp, sendOp), false);
				}
			}
			else if (requestCode == REQUEST_ATTACHMENT)
			{
				if (getContext() != null)
				{
					PhotoPickerOptions options = new PhotoPickerOptions();
					// The picked image is passed to PhotoImporter with default picker options, and
					// the result goes to ChannelCallbacks mode 1.
					PhotoImporter.getInstance()
						.handleImagePickResult(getContext(), resultCode, data, options, new PhotoPickCompletion(new ChannelCallbacks(this, 1)));
				}
			}
			else if (requestCode == 101)
			{
				// resolve the file path of the picked image document
				Context context = getActivity();
				// Takes the part after the colon of the document id as the MediaStore row id, so
				// "image:42" gives "42", and an id with no colon is used as it is. If no row
				// matches, path becomes the empty string.
				String documentId = DocumentsContract.getDocumentId(data.getData());
				String imageId = documentId.contains(":") ? documentId.split(":")[1] : documentId;
				String[] projection = {"_data"};
				Cursor cursor = context.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?", new String[]{imageId}, null);
				int columnIndex = cursor.getColumnIndex(projection[0]);
				String path = cursor.moveToFirst() ? cursor.getString(columnIndex) : "";
				cursor.close();
				new File(path);
			}
		}
		else if (resultCode != Activity.RESULT_CANCELED)
		{
			Context context = getContext();
			if (context != null)
			{
				DialogManager.showAlert(context.getString(R.string.general_error),
				                            context.getString(R.string.chat_message_alert_picture_not_loaded_text),
				                            new LabeledBlock(context.getString(R.string.general_ok), null), null, null, 0);
			}
		}
	}

	@Override
	public final void prepareLayout(final View view, final Bundle savedInstanceState)
	{
		super.prepareLayout(view, savedInstanceState);

		// Navigation stays hidden while this fragment's layout is shown.
		setNavigationVisible(false);

		// configure ChatAdapter
		MessageAuthor author = new MessageAuthor();
		Expert expert = PersistenceHelper.getDefaultExpert();
		if (expert != null)
		{
			author.setIdentifier(expert.id);
			author.setFirstName(expert.firstName);
			author.setLastName(expert.lastName);
			author.setOperator(true);
		}

		final ChatAdapter adapter = messageAdapter;

		adapter.setCurrentUser(author);
		adapter.setHost(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		// Items stack from the bottom, so a short list sits against the input area with the newest
		// message last.
		layoutManager.setStackFromEnd(true);

		ViewGroup container;

		final RecyclerView messageList = this.messageList = view.findViewById(R.id.list_view);

		messageList.setAdapter(adapter);
		messageList.setHasFixedSize(false);
		messageList.setItemAnimator(new DefaultItemAnimator());
		messageList.setLayoutManager(layoutManager);

		EditText messageField = view.findViewById(R.id.text_view);
		// Without a text field, messageInput stays unset and no text or focus listeners are
		// attached.
		if (messageField != null)
		{
			messageField.addTextChangedListener(messageTextWatcher);
			messageField.setOnFocusChangeListener(focusChangeListener);
			this.messageInput = messageField;
		}

		ImageButton button = view.findViewById(R.id.send_button);
		this.sendButton = button;

		if (button != null) { button.setOnClickListener(sendClickListener); }

		// The same local is reused for the upload and picture buttons, and each listener is
		// attached only when its view exists.
		if ((button = view.findViewById(R.id.upload_button)) != null)
		{
			button.setOnClickListener(uploadClickListener);
		}
		if ((button = view.findViewById(R.id.picture_button)) != null)
		{
			button.setOnClickListener(pictureClickListener);
		}
		this.peerWritingContainer = container = view.findViewById(R.id.peer_writing_container);
		this.peerWritingLabel = view.findViewById(R.id.peer_writing_label);
		if (!peerWritingHidden)
		{
			peerWritingHidden = true;

			// Hiding needs the fragment to be added, but the flag is set either way, so a call
			// made before the fragment is added never hides the container.
			if (isAdded())
			{
				if (container != null) { container.setVisibility(View.GONE); }
			}
		}
	}

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		// Permission results go straight to PermissionsHelper, which handles them by request code.
		PermissionsHelper.onPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onDestroyView()
	{
		ChatAdapter adapter = messageAdapter;
		// The adapter's host is cleared before the view is torn down.
		adapter.setHost(null);
		super.onDestroyView();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.assistant_info, menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// True is returned for every item, and also when the channel is missing, so the event is
		// always consumed here.
		if (item.getItemId() == R.id.info_top_right_button)
		{
			ChatChannel channel = getChannel();
			if (channel != null)
			{
				// Expects the core manager's client to be an ExpertNetworkManager, since it is
				// cast to one below.
				ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getClient();
				// ChannelCallbacks modes 3 and 4 are the two halves of the completion.
				Blocks.Completion completionBlock = new Blocks.Completion<>(new ChannelCallbacks(this, 3), new ChannelCallbacks(this, 4));
				ExpertNetworkManager networkManager = (ExpertNetworkManager) apiProvider;
				String channelID = channel.getChannelId();
				// An empty channel id completes at once with a MISSING_DATA error, and no request
				// is made.
				if (TextUtils.isEmpty(channelID))
				{
					completionBlock.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
					return true;
				}
				LogTagSupplier logTag = networkManager.getLogTag();
				AppLog.infoTagged(logTag, "Fetching chat channel info. [channelID = '" + channelID + "']");
				networkManager.getExecutor().b(new ChannelInfoRequestBlock(channelID, logTag, completionBlock, 12),
				                               new SpeechResponseBlock(1, completionBlock));
			}
		}
		return true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call, Android would not call onCreateOptionsMenu and the info button would
		// never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public final void onPause()
	{
		// Removes the observer added in onResume and clears the customer name that onResume set on
		// ExpertActivity.
		ExpertCoreManager.getInstance().removeObserver(messageObserverLazy.a(this));

		Context context = getActivity();
		Object activity = Utilities.b(ExpertActivity.class, context);
		if (activity != null)
		{
			((ExpertActivity) activity).setCustomerName(null);
		}
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		ServerConnectionManager manager = ExpertCoreManager.getInstance();
		manager.addObserver(messageObserverLazy.a(this));

		String channelID = null;
		final ChatChannel channel = getChannel();
		if (channel != null)
		{
			channelID = channel.getChannelId();
			Context context = getActivity();
			Object activity = Utilities.b(ExpertActivity.class, context);
			if (activity != null)
			{
				((ExpertActivity) activity).setCustomerName(channel.getTopic());
			}
		}

		// check if the channel still exists within the server connection manager
		if (channelID == null || ExpertCoreManager.getInstance().findChannelById(channelID) == null) { showChannelError(R.string.channel_enter_failed, channelID); }
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		ExpertSessionObserver observer = channelObserverLazy.a(this);

		UserStatus.addListener(observer);

		// The store observer and the status listener are added here and removed in onStop, so
		// messages stored while the channel is shown (a peer's, a synced one) reload the list.
		ChatChannelsStore.addObserver(this);
		final ChatChannel channel = getChannel();
		if (channel != null)
		{
			String channelID = channel.getChannelId();
			// Uses the same load call and ChannelCallbacks mode 2 as onChanged, so the first load
			// and later reloads share one path.
			ChatChannelsStore.loadMessagesAsync(1000, new ChannelCallbacks(this, 2), channelID, true, false);
		}

		// Channel info is fetched only while the expert is connected.
		if (UserStatus.isExpertConnected())
		{
			fetchChannelInfo();
		}
	}

	@Override
	public final void onStop()
	{
		super.onStop();

		ExpertSessionObserver observer = channelObserverLazy.a(this);

		// Removes exactly the listener and store observer that onStart added.
		UserStatus.removeListener(observer);
		ChatChannelsStore.removeObserver(this);

		// The channel is synced after the fragment stops, through CaseBlock mode 5 and
		// ChannelCallbacks mode 0.
		ExpertCoreManager.getInstance().syncCurrentChannel(new Blocks.SimpleCompletion(new CaseBlock(5, this), new ChannelCallbacks(this, 0)));
	}

	@Override
	public final String getLogTagPrefix()
	{
		return "ExpertChatChannelFragment";
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.expert_chat_channel_fragment, container, false);
	}

	/*
		Start of ChatChannelsObserver method implementations
	 */

	@Override
	public final void onChanged()
	{
		final ChatChannel channel = getChannel();
		if (channel != null)
		{
			String channelID = channel.getChannelId();
			// Each store change repeats the onStart load for this channel.
			ChatChannelsStore.loadMessagesAsync(1000, new ChannelCallbacks(this, 2), channelID, true, false);
		}
	}
}
