package com.dorvano.assistance.speech;

import android.text.TextUtils;

import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.auth.FileUploadBlock;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.dispatch.DispatchTask;

import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.data.TranslateTextRequest;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;

import java.io.File;
import java.io.IOException;

/**
 * Block that requests a text to speech conversion for a {@link SpeechController speech controller}.
 */
public final class SpeechSynthesisBlock implements Blocks.Block {
    public final SpeechController owner;
    public final Hook hook;
    public final TranslationLanguage audio;
    public final TranslationLanguage language;
    public final String text;
    public final long time;

    /**
     * Initializes a new instance of {@link SpeechSynthesisBlock}.
     * @param owner The {@link SpeechController speech controller} that invoked this block.
     * @param hook A {@link Hook hook} holding the {@link AsynchronousBlockOperation operation} running this block.
     * @param text The text to convert.
     * @param settings The first {@link TranslationLanguage language} of the request.
     * @param voice The second {@link TranslationLanguage language} of the request.
     * @param time Value passed on to the completion block.
     */
    public SpeechSynthesisBlock(SpeechController owner, Hook hook, String text,
            TranslationLanguage settings, TranslationLanguage voice, long time) {
        this.owner = owner;
        this.hook = hook;
        this.text = text;
        this.audio = settings;
        this.language = voice;
        this.time = time;
    }

    @Override
    public final void b() {
        // The suffix is "voice.wav" from index 5, which is ".wav", so the
        // temporary file name ends in ".wav" right after the generated digits.
        String suffix = "voice.wav".substring(5);
        File temp;
        try {
            // The file is created in the default temporary directory. The converted audio is
            // written into it, and the same file is handed to the completion block.
            temp = File.createTempFile("voice", suffix);
        }
        catch (IOException e) {
            AppLog.errorWithTag("Files", "Failed to create temporary file. [prefix = 'voice'; suffix = '" + suffix + "']");
            temp = null;
        }
        // Without a file there is nothing to write the audio into, so the operation held by the
        // hook goes to AsynchronousBlockOperation.w and no request is sent.
        if (temp == null) {
            AsynchronousBlockOperation.w((AsynchronousBlockOperation) hook.a());
            return;
        }
        // This is built only once the file exists. The completion block and the dispatcher share
        // this one task.
        DispatchTask completion = new DispatchTask(temp, 8, hook);
        TranslateTextRequest translation = new TranslateTextRequest(text, audio, language);
        Blocks.SimpleCompletion success = new Blocks.SimpleCompletion(new SpeechCompletionBlock(owner,
                temp, time, completion), new BlockDispatcher(owner, 4, completion));
        // Expert mode takes the credentials from the current expert, and any other mode takes them
        // from the customer data. Each branch either sends one upload request or reports exactly
        // one error.
        if (PersistenceHelper.isExpertModeActive()) {
            ExpertCoreManager manager = ExpertCoreManager.getInstance();
            Expert expert = manager.getCurrentExpert();
            if (expert == null) {
                AppLog.errorTagged(owner, "Failed to execute text to speech conversion: missing expert.");
                // Failures are reported through the same completion as a successful upload, with
                // code -1 and domain "Speech".
                success.d(new Error(-1, "Speech", "Missing expert.", null), false);
            }
            else {
                String code = expert.name;
                String callback = expert.webToken;
                // Both values must be non-empty, since the upload needs the pair. Null and "" both
                // count as missing.
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(callback)) {
                    // The token itself is kept out of the log.
                    AppLog.errorTagged(owner, "Failed to execute text to speech conversion: missing expert info. [email = '" + code
                            + "'; webToken = '" + (TextUtils.isEmpty(callback) ? callback : "<hidden>") + "']");
                    success.d(new Error(-1, "Speech", "Missing expert info.", null), false);
                }
                else ((ExpertNetworkManager) manager.getClient()).getExecutor().b(new
                        FileUploadBlock(code, callback, translation,
                        temp, success, 1),
                        new SimpleCompletionHandler(success, 1));
            }
        }
        else {
            CustomerCoreManager manager = CustomerCoreManager.getInstance();
            Customer2 customer = manager.getCustomerData();
            if (customer == null) {
                AppLog.errorTagged(owner, "Failed to execute text to speech conversion: missing customer.");
                success.d(new Error(-1, "Speech", "Missing customer.", null), false);
            }
            else {
                // The customer's code is sent in the place the expert branch fills with the email.
                String email = customer.code;
                String webToken = customer.webToken;
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(webToken)) {
                    // The token itself is kept out of the log.
                    AppLog.errorTagged(owner, "Failed to execute text to speech conversion: missing customer info. [code = '" + email
                            + "'; webToken = '" + (TextUtils.isEmpty(webToken) ? webToken : "<hidden>") + "']");
                    // No request is sent on this path. The created file is handed only to the
                    // completion and is not deleted here.
                    success.d(new Error(-1, "Speech", "Missing customer info.", null), false);
                }
                else ((CustomerNetworkManager) manager.getClient()).getExecutor().b(new FileUploadBlock(email,
                        webToken, translation, temp, success,
                        0), new SimpleCompletionHandler(success, 1));
            }
        }
    }
}
