/*
 * Sends a text-to-speech request together with a file through the HTTP client of a customer
 * network manager (kind 0) or an expert one (any other kind). Token and user serve as the
 * authentication.
 */
package app.auth;

import com.dorvano.data.TranslateTextRequest;
import com.dorvano.network.http.AuthInfo;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;

import java.io.File;

public final class FileUploadBlock implements Executor.ExecutorBlock {
    public final String token;
    public final String user;
    public final File file;
    public final Blocks.SimpleCompletion completion;
    public final TranslateTextRequest request;
    public final int kind;

    public FileUploadBlock(String str, String str2, TranslateTextRequest translateTextRequest, File file, Blocks.SimpleCompletion simpleCompletion, int i) {
        this.kind = i;
        this.token = str;
        this.user = str2;
        this.request = translateTextRequest;
        this.file = file;
        this.completion = simpleCompletion;
    }

    @Override
    public final void a_4(Object obj) {
        // The argument must match the kind, or the cast throws. The completion is handed to the
        // controller unchanged, so results and errors reach the caller directly.
        switch (this.kind) {
            case 0:
                ((com.dorvano.network.http.CustomerFrontEndController) ((CustomerNetworkManager) obj).getHttpClient()).sendTextToSpeech(new AuthInfo(this.token, this.user), this.request, this.file, this.completion);
                break;
            default:
                ((com.dorvano.network.http.ExpertFrontEndController) ((ExpertNetworkManager) obj).getHttpClient()).sendTextToSpeech(new AuthInfo(this.token, this.user), this.request, this.file, this.completion);
                break;
        }
    }
}
