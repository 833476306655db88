/*
 * Packs four values and a flag into one object that can act as any of seven callback interfaces.
 * Each interface method casts the fields back to the types that one constructor stores. The
 * callbacks build a received-message alert, retry a company lookup after a failure, send an SMS
 * sign-up request, fill the sign-up JSON payload, forward a media load error, place drawn text and
 * handle a timer's end. An instance works only through the method matching its constructor; a
 * mismatched pairing throws ClassCastException at the casts for non-null fields.
 */
package com.dorvano.client.core;

import android.os.CountDownTimer;

import app.auth.CustomerNetworkManager;
import app.auth.SignInBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.device.HmacSigner;
import app.selsano.SelsaNoTool;
import app.selsano.Shape3DCreatorV2;
import app.selsano.Shape3DTextBlock;
import app.selsano.ShapeCreatorListener;

import com.dorvano.assistance.drawings.shapes.flat.TextShape;
import com.dorvano.client.layout.activities.PayloadTask;
import com.dorvano.client.layout.activities.TaggedBlock;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.core.managers.ChatChannelBlock2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.roots.BaseApplication;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import app.responses.SignUpResult;
import commands.DrawingCommand;
import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback whose fields hold different values depending on the constructor used.
 */
public final class CompositeCallback implements
        DialogBuilderFactory,
        Timers.OnFinishBlock,
        Blocks.FailureBlock,
        SocketMessageWriter,
        ShapeCreatorListener,
        Executor.ExecutorBlock,
        androidx.media3.common.util.Consumer {
    public final Object firstName;
    public final Object username;
    public final Object lastName;
    public final Object password;
    public final boolean marketing;

    /**
     * Sign-up request form used by a_4: firstName holds the email, username the hash, password the
     * log source and lastName the completion callback.
     */
    public CompositeCallback(

            final String firstName,
            final String username,
            boolean marketing,
            final LogTagSupplier context,
            final Blocks.Completion callback

    ) {
        this.firstName = firstName;
        this.username = username;
        this.marketing = marketing;
        this.password = context;
        this.lastName = callback;
    }

    /**
     * Payload form used by writeFields, where each field holds the string of its own name.
     */
    public CompositeCallback(
            boolean marketing,
            final String firstName,
            final String username,
            final String lastName,
            final String password) {
        this.marketing = marketing;
        this.firstName = firstName;
        this.username = username;
        this.lastName = lastName;
        this.password = password;
    }

    /**
     * Timer form used by f: the TaggedBlock, log source, error message and follow-up
     * DeepLinkBlock.
     */
    public CompositeCallback(
            TaggedBlock callback,
            LogTagSupplier context,
            boolean marketing,
            String username,
            DeepLinkBlock newCallback) {
        this.firstName = callback;
        this.password = context;
        this.marketing = marketing;
        this.username = username;
        this.lastName = newCallback;
    }

    /**
     * Failure form used by i; the flag is passed on as fetchCompanyInfo's last argument.
     */
    public CompositeCallback(CustomerHomeFragment fragment, LogTagSupplier context, String operatorId, Company
            company, boolean requested) {
        this.firstName = fragment;
        this.password = context;
        this.lastName = operatorId;
        this.username = company;
        this.marketing = requested;
    }

    /**
     * Drawing form used by onCreatorChanged: the flag chooses flat text over 3D text, and username
     * holds the anchor point.
     */
    public CompositeCallback(final Shape3DCreatorV2 shape3DCreatorV2, final boolean textAnchored, Geometry.Point
            point, String id, DrawingCommand drawingCommand) {
        this.firstName = shape3DCreatorV2;
        this.marketing = textAnchored;
        this.username = point;
        this.lastName = id;
        this.password = drawingCommand;
    }

    /**
     * Untyped form used by build and accept, which cast the values to their own types.
     */
    public CompositeCallback(Object firstName, Object username, Object lastName, Object password, boolean
            marketing) {
        this.firstName = firstName;
        this.username = username;
        this.lastName = lastName;
        this.password = password;
        this.marketing = marketing;
    }

    @Override
    public AlertDialogModel build() {
        MessageNotifier self = (MessageNotifier) firstName;
        Company company = (Company) username;
        ChatRoomMessage message = (ChatRoomMessage) this.lastName;
        LogTagSupplier source = (LogTagSupplier) this.password;
        boolean openChat = marketing;
        // Building the alert is left entirely to MessageNotifier.handleReceivedMessage, with the
        // flag as its openChat argument.
        return MessageNotifier.handleReceivedMessage(self, company, message, source, openChat);
    }

    @Override
    public void i(Throwable throwableHidden) {
        CustomerHomeFragment self = (CustomerHomeFragment) firstName;
        LogTagSupplier source = (LogTagSupplier) this.password;
        String operatorId = (String) this.lastName;
        Company company = (Company) this.username;
        boolean requested = marketing;
        // The operator id is logged before any check, so every failure is recorded even when no
        // retry follows.
        AppLog.errorTagged(source, String.format(Locale.US, "Failed to fetch company info. [%s]", operatorId));

        Throwable cause;

        // The retry needs two levels of cause: the throwable's cause and then that cause's own
        // cause each go through Utilities.b against Error, and a null at either level ends the
        // handler.
        cause = (com.syvonia.jfkit.data.Error) Utilities.b(com.syvonia.jfkit.data.Error.class,
                throwableHidden.getCause());
        if (cause == null) {
            return;
        }

        cause = (com.syvonia.jfkit.data.Error) Utilities.b(com.syvonia.jfkit.data.Error.class, cause.getCause());
        if (cause == null) {
            return;
        }

        // Only an inner Error whose b() returns 3 retries fetchCompanyInfo, with null as its
        // second argument.
        if (((com.syvonia.jfkit.data.Error) cause).b() == 3) {
            self.fetchCompanyInfo(company, null, requested);
        }
    }

    @Override
    public void a_4(Object signInResult) {
        String email = (String) firstName;
        String hash = (String) username;
        LogTagSupplier source = (LogTagSupplier) password;
        Blocks.Completion callback = (Blocks.Completion) lastName;

        // The sign-in result must be a CustomerNetworkManager. Its socket handler sends the SMS
        // sign-up command with a PayloadTask built from the flag, hash and email, and the reply is
        // read as SignUpResult. The completion pairs a SignInBlock and a ChatChannelBlock2 that
        // share the source and callback.
        SocketEmitter sh = ((CustomerNetworkManager) signInResult).createSocketHandler();
        Blocks.Completion completion = new Blocks.Completion<>(
                new SignInBlock(source, callback, 3),
                new ChatChannelBlock2(email, source, callback, 2));
        sh.sendRequestWithOptions(
                SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SMS,
                new PayloadTask(marketing, hash, email, 3),
                SignUpResult.class,
                null,
                completion
        );

    }

    @Override
    public void accept(Object object) {
        // Forwards the stored load error to the given listener, using the dispatcher's window
        // index and media period id, with the flag as the cancelled argument.
        MediaSourceEventListener.EventDispatcher holder = (MediaSourceEventListener.EventDispatcher) firstName;
        LoadEventInfo state = (LoadEventInfo) this.username;
        MediaLoadData options = (MediaLoadData) this.lastName;
        IOException error = (IOException) this.password;
        boolean isCancelled = marketing;
        ((MediaSourceEventListener) object).onLoadError(holder.windowIndex, holder.mediaPeriodId, state, options, error,
                isCancelled);
    }

    @Override
    public void writeFields(String channel, JSONObject result) throws JSONException {
        String firstName = (String) this.firstName;
        String username = (String) this.username;
        String lastName = (String) this.lastName;
        String password = (String) this.password;
        // Country and language come from the default locale, e.g. en_US gives "US" and "en".
        Locale locale = Locale.getDefault();
        result.put("country", locale.getCountry());
        result.put("language", locale.getLanguage());
        BaseApplication.getInstance();
        result.put("appid", "com.dorvano.client.glasses");
        result.put("marketing", marketing);
        // putOpt skips null names, so an absent first or last name leaves its key out; put with a
        // null password likewise leaves no password key.
        result.putOpt("firstname", firstName);
        // hashid is the username passed through HmacSigner.sign, and the username is also sent as
        // is.
        result.put("hashid", HmacSigner.sign(username));
        result.putOpt("lastname", lastName);
        result.put("password", password);
        result.put("username", username);
    }

    @Override
    public void onCreatorChanged(final SelsaNoTool selsaNoTool, final String newText) {
        Shape3DCreatorV2 shape3DCreatorV2 = (Shape3DCreatorV2) firstName;
        boolean textAnchored = marketing;

        Geometry.Point from = (Geometry.Point) username;
        String id = (String) lastName;
        DrawingCommand drawingCommand = (DrawingCommand) password;

        // Anchored text becomes a flat TextShape that is added and finished at once; otherwise a
        // Shape3DTextBlock is posted to the tool.
        if (textAnchored) {
            // Flat text
            TextShape textShape;
            textShape = (TextShape) selsaNoTool.addShape(new TextShape(id));
            textShape.setAnchor(from, true);
            // The fill colour moves to the stroke and the fill is cleared, so only the stroke
            // carries the former fill colour.
            textShape.setStrokeColor(textShape.getRawFillColor());
            textShape.setFillColor(null);

            AppLog.debugTagged(shape3DCreatorV2,
                    String.format(Locale.US, "Drawn flat text. [id = '%s'; position = '%s'; text = '%s']",
                            id, from, newText)
            );
            textShape.setText(newText);
            selsaNoTool.onShapeFinished(textShape);
        } else {
            selsaNoTool.postBlock(new Shape3DTextBlock(shape3DCreatorV2, selsaNoTool, drawingCommand, newText,
                    id, from));
        }
    }

    @Override
    public void f(CountDownTimer timer) {
        TaggedBlock self = (TaggedBlock) firstName;
        LogTagSupplier source = (LogTagSupplier) this.password;
        String errorMessage = (String) this.username;
        DeepLinkBlock appTag = (DeepLinkBlock) this.lastName;
        // When the timer finishes, a new DeepLinkBlock wrapping source, flag, error message and
        // the stored DeepLinkBlock is handed to the TaggedBlock's a_4.
        self.a_4(new DeepLinkBlock(source, marketing, errorMessage, appTag));
    }
}
