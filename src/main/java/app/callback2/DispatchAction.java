package app.callback2;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageWriter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.assistance.drawings.shapes.flat.FlatImage;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.dependencies.webrtc.views.BoardElement;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DispatchBlock;
import com.dorvano.core.deeplinks.OperationRunnable;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.ChatChannel;
import com.dorvano.video.InputManager;
import com.facebook.imagepipeline.decoder.DecodeException;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.layout.OptionalView;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;

import bitmaps.BitmapSizes;

import cameraimages.ImageBuffer;
import cameraimages.ImageInfo;

import cameraoptions.CaptureOption;

import camerasupport.CameraState;
import camerasupport.CaptureControl;
import camerasupport.StringFormatter;
import camerasupport.ZslControl;

import captureconfig.CaptureResults;
import captureconfig.ImageHolder;
import captureconfig.InvitationPlatform;
import captureconfig.RequestBuilder;
import captureconfig.ResultPart;

import common.Logger;
import common.SampleSizeCalculator;

import concurrent.ResultFutures;

import app.device.IsoDateConverter;

import decoding.ImageDecoderDelegate;

import app.dialogs.DispatchAdapter;
import app.dialogs.LabeledBlock;

import downsampling.DownsampleMode;

import app.selsano.SelsaNoTool;
import app.selsano.Shape3DCreatorV2;

import errors.ErrorCode;
import errors.ErrorFactory;

import exposure.AutoExposureState;

import formats.ImageFormatInfo;
import formats.ImageFormats;

import futures.FutureCombiner;
import futures.ListTransform;

import app.hud.AssistanceHudWidgets;

import imagedata.DecodeQuality;
import imagedata.DecodedImage;
import imagedata.EncodedImageData;

import imageoptions.DecodeSettings;
import imageoptions.RotationSettings;
import imageoptions.TargetSize;

import imagerequest.ImageRequestSpec;

import layers.DrawingCommand;
import layers.LayerShape;
import layers.ShapeWithRef;

import leaks.ReleaseHandler;

import logformat.FormatLog;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import mapping.RectMapper;

import messages.PriorityMessage;

import app.auth.DeferredTask;
import app.auth.ExpertNetworkManager;

import playercommon.ChannelTarget;
import playercommon.Holder;

import playerutil.ResultConsumer;

import queues.MessageQueue;

import references.ImageReference;

import release.Releaser;

import requests.RequestHolder;

import uris.UriChecks;

import zsl.ZslImageSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Each instance serves one of several callback interfaces, and the meaning of first, second and
 * index depends on which method is called. Only consume reads kind, so the other methods ignore
 * it.
 */
public final class DispatchAction
        implements ResultConsumer,
        Utilities.IfLetGetBlock,
        DialogBuilderFactory,
        Executor.ExecutorBlock,
        com.facebook.imagepipeline.producers.b0_2,
        Utilities.IfLetBlock,
        OptionalView.Builder,
        RectMapper,
        ListTransform {

    /**
     * Only consume reads this. The value 3 fetches chat messages and any other value converts a
     * flat symbol to a 3D layer.
     */
    public final int kind;
    public final int index;
    public final Object first, second;

    /**
     * The Holder arguments are the pair that attachTo passes on to the target. kind is 0 here,
     * which consume treats as the default branch.
     */
    public DispatchAction(int index, Holder first, Holder second) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    public DispatchAction(Object first, int index, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.index = index;
        this.second = second;
    }

    public DispatchAction(Object first, Object second, int index, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public void consume(Object o) {
        switch (this.kind) {
            case 3: {
                ChatChannel channel = (ChatChannel) this.first;
                Blocks.SimpleCompletion simpleCompletion = (Blocks.SimpleCompletion) this.second;
                // The client must be an ExpertNetworkManager, or this cast throws
                // ClassCastException.
                ExpertNetworkManager networkManager = (ExpertNetworkManager) ((ExpertCoreManager) o).getClient();
                Blocks.Completion completion = new Blocks.Completion<>(new SimpleCompletionHandler(simpleCompletion, 11),
                        new SimpleCompletionHandler(simpleCompletion, 12));

                String s = channel.getChannelId();
                // A null or empty channel id fails the completion with MISSING_DATA and submits no
                // task.
                if (TextUtils.isEmpty(s)) {
                    completion.executeFailure(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    // The same details string goes to both the log line and the task, so the two
                    // always match. With id "abc" and index 20 it reads "channelID = 'abc';
                    // beforeDate = '...'; count = '20'".
                    StringBuilder builder = StringFormatter.builderOf("channelID = '", s, "'; beforeDate = '",
                            IsoDateConverter.formatUtc(null, false), "'; count = '");
                    // In this branch index is the number of messages to fetch.
                    int count = this.index;
                    String details = StringFormatter.append(builder, count, "'");

                    LogTagSupplier logTag = networkManager.getLogTag();
                    AppLog.info(logTag, "Fetching chat channel messages. [" + details + "]");
                    networkManager.getExecutor().submit(new DeferredTask(logTag, s, details, completion, count),
                            new SpeechResponseBlock(1, completion));
                }
                return;
            }

            default: {
                SelsaNoTool tool = (Shape3DCreatorV2) this.first;
                FlatImage flatImage = (FlatImage) this.second;
                DrawingCommand command = (DrawingCommand) o;
                // Only symbolic images copy their raw fill colour onto the command. Other commands
                // keep the colour they already carry.
                if (flatImage.isSymbolic()) {
                    Shape3DCreatorV2.applyShapeColor(command, flatImage.getRawFillColor());
                }

                String id3 = flatImage.id;
                AppLog.debug(tool, "Converted flat symbol to 3D symbol. [id = '" + id3 + "']");

                // The layer is keyed by the flat image's id together with index.
                ShapeWithRef shape = new LayerShape(id3, this.index);
                shape.command = command;
                tool.addLayer(shape);
                return;
            }
        }
    }

    /**
     * Builds one capture result per part, in the same order as parts, and pushes all of them to
     * the control before returning the combined futures.
     */
    @Override
    public wh.p_2 apply(Object o) {
        CameraState cameraState = (CameraState) this.first;
        ArrayList parts = (ArrayList) this.second;

        CaptureControl control = cameraState.control;
        ArrayList list = new ArrayList<>();
        ArrayList results = new ArrayList<>();
        Iterator iterator = parts.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            ResultPart part = (ResultPart) element;
            CaptureResults capResult = new CaptureResults(part);

            int state = part.state;
            ImageHolder imageHolder = null;

            // Attach a buffered ZSL image when one is available
            zsl: {
                // Only state 5 tries the zero-shutter-lag buffer. An empty ring buffer is logged
                // and then handled like a missing image.
                if (state == 5) {
                    ZslControl zslControl = control.zslControl;
                    if (!zslControl.disabled && !zslControl.closed) {
                        ImageBuffer buffered;
                        try {
                            buffered = (ImageBuffer) zslControl.imageRingBuffer.dequeue();
                        } catch (NoSuchElementException e) {
                            Logger.warn("ZslControlImpl", "dequeueImageFromBuffer no such element");
                            buffered = null;
                        }

                        if (buffered != null) {
                            ZslControl writerControl = control.zslControl;
                            Image image = buffered.getImage();
                            ImageWriter writer = writerControl.imageWriter;
                            if (writer != null && image != null) {
                                try {
                                    // If the writer rejects the image, the break leaves
                                    // imageHolder null and this part falls through to template
                                    // selection.
                                    writer.queueInputImage(image);
                                } catch (IllegalStateException e) {
                                    Logger.warn("ZslControlImpl",
                                            "enqueueImageToImageWriter throws IllegalStateException = " + e.getMessage());
                                    break zsl;
                                }

                                ImageInfo info = buffered.getInfo();
                                // A holder is taken only from ZslImageSource info. Other info also
                                // leads to template selection, even though the image was already
                                // queued to the writer.
                                if (info instanceof ZslImageSource) {
                                    imageHolder = ((ZslImageSource) info).result;
                                }
                            }
                        }
                    }
                }
            }

            if (imageHolder != null) {
                capResult.cameraResult = imageHolder;
            } else {
                int templateType;

                // Template 3 without keepTemplate always becomes 4. Otherwise states other than -1
                // and 5 keep the result's own template, and -1 or 5 select 2.
                if (cameraState.templateType == 3 && !cameraState.keepTemplate) {
                    templateType = 4;
                } else if (state != -1 && state != 5) {
                    templateType = -1;
                } else {
                    templateType = 2;
                }

                if (templateType != -1) {
                    capResult.templateType = templateType;
                }
            }

            AutoExposureState aeState = cameraState.aeState;
            // This tests the instance's index, not the loop position, so the AE option is added to
            // every part or to none.
            if (aeState.supported && index == 0 && aeState.active) {
                RequestBuilder options = RequestBuilder.create();
                CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
                // 3 is CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH.
                Integer aeMode = 3;
                options.insertOption(CaptureOption.keyFor(key), aeMode);
                capResult.addOption(new CaptureOption(InvitationPlatform.from(options)));
            }

            // Each future is already complete. list and results stay index-aligned with parts.
            list.add(ResultFutures.immediate(new DispatchAdapter(cameraState, capResult)));
            results.add(capResult.build());
        }

        // The control receives the built results before the caller gets the combined future.
        control.applyResults(results);

        return FutureCombiner.combine(list);
    }

    /**
     * Inserts the message one slot after index, so index 2 puts it at position 3.
     */
    @Override
    public Object invoke() {
        RequestHolder holder = (RequestHolder) this.first;
        PriorityMessage message = (PriorityMessage) this.second;

        ((MessageQueue) holder.queue).insert(message, this.index + 1, false);
        return null;
    }

    /**
     * index is a string resource id used for the title. The dialog has only a positive OK button,
     * and that button runs the operation through DispatchBlock mode 1.
     */
    @Override
    public AlertDialogModel build() {
        Context activity = (CustomerActivity) this.first;
        OperationRunnable operation = (OperationRunnable) this.second;

        AlertDialogModel model = new AlertDialogModel();

        model.title = activity.getString(this.index);
        model.positive = new LabeledBlock(activity.getString(com.dorvano.client.glasses.R.string.general_ok),
                new DispatchBlock(1, operation));

        return model;
    }

    /**
     * Passes index and both holders to the target unchanged.
     */
    @Override
    public void attachTo(Object o) {
        Holder firstHolder = (Holder) this.first;
        Holder secondHolder = (Holder) this.second;

        ChannelTarget target = (ChannelTarget) o;
        target.onPositionChanged(this.index, firstHolder, secondHolder);
    }

    /**
     * Wraps another builder and adds a tooltip taken from string resource index. The wrapped
     * builder must return an ImageButton, or the cast throws.
     */
    @Override
    public View createButton(Context context) {
        OptionalView.Builder builder = (OptionalView.Builder) this.first;
        ScreenEdge edge = (ScreenEdge) this.second;

        ImageButton button = (ImageButton) builder.createButton(context);
        AssistanceHudWidgets.setTooltip(button, context.getString(this.index), edge);

        return button;
    }

    /**
     * In this method index is the size limit handed to the sample size calculation. A null image
     * produces no callback at all.
     */
    @Override
    public void o(EncodedImageData image, int status) {
        com.facebook.imagepipeline.producers.o_2 decoder = (com.facebook.imagepipeline.producers.o_2) this.first;
        com.facebook.imagepipeline.producers.p_2 producer = (com.facebook.imagepipeline.producers.p_2) this.second;
        int sizeLimit = this.index;
        com.facebook.imagepipeline.producers.q0_2 context = decoder.c;

        if (image != null) {
            com.facebook.imagepipeline.producers.d_2 producerContext = (com.facebook.imagepipeline.producers.d_2) context;
            ImageRequestSpec request = producerContext.a;
            image.ensureMetadata();
            // ensureMetadata is called before each read of format, width or height so those fields
            // are filled in.
            producerContext.h(image.format.name, "image_format");

            Uri sourceUri = request.sourceUri;
            image.sourceUri = sourceUri != null ? sourceUri.toString() : null;

            // A downsample mode set on the request overrides the producer's default.
            DownsampleMode mode = request.downsampleMode;
            if (mode == null) {
                mode = producer.e;
            }
            boolean alreadyResized = com.facebook.imagepipeline.producers.c_2.l(status, 16);

            // ALWAYS always resamples, and AUTO resamples only when the status does not carry 16.
            // Network URIs are resampled only when producer.f is set.
            if ((mode == DownsampleMode.ALWAYS || mode == DownsampleMode.AUTO && !alreadyResized)
                    && (producer.f || !UriChecks.isNetworkUri(request.sourceUri))) {
                RotationSettings rotation = request.rotationSettings;
                image.sampleSize = SampleSizeCalculator.compute(rotation, request.targetSize, image, sizeLimit);
            }

            int scanNumber = decoder.i;
            String requestedSize = "unknown";
            DecodeSettings settings = decoder.f;
            com.facebook.imagepipeline.producers.r0_2 listener = decoder.e;
            image.ensureMetadata();

            if ((image.format == ImageFormats.ALWAYS_DECODED || !com.facebook.imagepipeline.producers.c_2.b(status))
                    && (!decoder.g && EncodedImageData.isValid(image))) {
                image.ensureMetadata();
                if (Objects.equals(image.format, ImageFormats.SIZE_CHECKED)) {
                    image.ensureMetadata();
                    long width = image.width;
                    image.ensureMetadata();
                    int height = image.height;
                    // Refuse images whose decoded bitmap would exceed 100 MiB
                    if (BitmapSizes.bytesPerPixel(settings.bitmapConfig) * (height * width) > 104857600L) {
                        image.ensureMetadata();
                        int imageWidth = image.width;
                        image.ensureMetadata();
                        int imageHeight = image.height;
                        Bitmap.Config config = settings.bitmapConfig;
                        String message = StringFormatter.formatBuilder("Image is too big to attempt decoding: w = ",
                                imageWidth, ", h = ", imageHeight, ", pixel config = ").append(config)
                                .append(", max bitmap size = 104857600").toString();
                        IllegalStateException error = new IllegalStateException(message);
                        listener.k(context, "DecodeProducer", error, null);
                        decoder.p(true);
                        decoder.b_3.e(error);
                        return;
                    }
                }

                image.ensureMetadata();
                ImageFormatInfo format = image.format;
                String formatName = format.name;
                image.ensureMetadata();
                int encodedWidth = image.width;
                image.ensureMetadata();
                String encodedSize = encodedWidth + "x" + image.height;
                String sampleSize = String.valueOf(image.sampleSize);
                boolean isLast = com.facebook.imagepipeline.producers.c_2.a(status);
                boolean lastAndComplete = isLast && !com.facebook.imagepipeline.producers.c_2.l(status, 8);
                boolean placeholder = com.facebook.imagepipeline.producers.c_2.l(status, 4);

                TargetSize target = producerContext.a.targetSize;
                if (target != null) {
                    requestedSize = target.width + "x" + target.height;
                }

                try {
                    com.facebook.imagepipeline.producers.c0_2 scheduler = decoder.h;
                    long queueTime;
                    // The two scheduler fields are read together under its lock, so the difference
                    // comes from one consistent snapshot.
                    synchronized (scheduler) {
                        queueTime = scheduler.i - scheduler.h;
                    }

                    String uri = ((com.facebook.imagepipeline.producers.d_2) context).a.sourceUri.toString();
                    // Intermediate results take their length and quality from the decoder. A final
                    // complete result or a placeholder decodes the whole byte count at FULL
                    // quality.
                    int length = !lastAndComplete && !placeholder ? decoder.n(image) : image.getByteCount();
                    DecodeQuality quality;
                    if (!lastAndComplete && !placeholder) {
                        quality = decoder.o();
                    } else {
                        quality = DecodeQuality.FULL;
                    }

                    listener.c(context, "DecodeProducer");

                    DecodedImage decoded = null;
                    try {
                        // The decode failure is logged with the leading bytes and the length, then
                        // rethrown so the outer catch reports it like any other exception.
                        try {
                            ImageDecoderDelegate imageDecoder = decoder.j.c;
                            decoded = imageDecoder.decode(image, length, quality, decoder.f);
                        } catch (DecodeException e) {
                            EncodedImageData failedImage = e.a;
                            FormatLog.warn(decoder.d, "%s, {uri: %s, firstEncodedBytes: %s, length: %d}",
                                    e.getMessage(), uri, failedImage.getFirstBytesDescription(),
                                    failedImage.getByteCount());
                            throw e;
                        }

                        if (image.sampleSize != 1) {
                            // Sets 16, the same value tested for alreadyResized, whenever a sample
                            // size other than 1 was applied.
                            status |= 0x10;
                        }
                    } catch (Exception e) {
                        // decoded may still be null here, because the failure can come before or
                        // during decoding.
                        listener.k(context, "DecodeProducer", e, decoder.m(decoded, queueTime, quality, isLast,
                                formatName, encodedSize, requestedSize, sampleSize));
                        decoder.p(true);
                        decoder.b_3.e(e);
                        return;
                    }

                    listener.i(context, "DecodeProducer", decoder.m(decoded, queueTime, quality, isLast, formatName,
                            encodedSize, requestedSize, sampleSize));
                    decoder.q(image, decoded, scanNumber);

                    ReleaseHandler handler = (ReleaseHandler) decoder.j.i.a;
                    ImageReference reference;
                    // A null decoded image is still delivered, but as a null reference.
                    if (decoded == null) {
                        reference = null;
                    } else {
                        Releaser releaser = ImageReference.DEFAULT_RELEASER;
                        handler.prepare();
                        reference = new ImageReference(decoded, releaser, handler, null, true);
                    }

                    // The reference is closed after delivery even if delivery throws, so a
                    // consumer that wants to keep the image must take its own reference.
                    try {
                        decoder.p(com.facebook.imagepipeline.producers.c_2.a(status));
                        decoder.b_3.g(status, reference);
                    } finally {
                        ImageReference.closeSafely(reference);
                    }
                } finally {
                    // The encoded image is closed on every path through this try, including the
                    // failure return above.
                    image.close();
                }
            }
        }
    }

    /**
     * Scales the frame from the board's drawing bounds to the video frame size scaled for the
     * display. For example, on a 1000x500 board with a 1280x720 frame, origin (100, 50) maps to
     * (128, 72).
     */
    @Override
    public Object resolve(Object o) {
        BoardView boardView = (BoardView) this.first;
        Geometry.Rect frame = (Geometry.Rect) this.second;
        BoardElement element = (BoardElement) o;

        Geometry.Size size = boardView.getDrawingBounds().getSize();
        float width = size.getWidth();
        float height = size.getHeight();
        Geometry.Rect rect;
        // Zero-sized bounds give ZERO_RECT instead of dividing by zero, which in float would give
        // Infinity or NaN.
        if (width != 0.0 && height != 0.0) {
            // Map the frame from board coordinates to video frame coordinates
            Context context = boardView.getContext();
            float frameWidth = Utilities.scaleForDisplay(context, InputManager.getFrameWidth());
            float frameHeight = Utilities.scaleForDisplay(context, InputManager.getFrameHeight());
            Geometry.Point origin = frame.getOrigin();
            float x = origin.getX() * frameWidth / width;
            float y = origin.getY() * frameHeight / height;
            Geometry.Size frameSize = frame.getSize();
            float scaledWidth = frameSize.getWidth() * frameWidth / width;
            float scaledHeight = frameSize.getHeight() * frameHeight / height;
            rect = new Geometry.Rect(new Geometry.Point(x, y), new Geometry.Size(scaledWidth, scaledHeight));
        } else {
            rect = Geometry.ZERO_RECT;
        }
        return element.withFrame(rect, this.index);
    }
}
