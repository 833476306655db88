package analytics;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.callbacks.AppLog;

/**
 * The chat's file button (ClickListener 5) ends here once the host is told that the customer leaves
 * for a picker: the customer picks a document, which comes back to the fragment's onActivityResult
 * as request 101 and is sent as a chat file.
 */
public final class Analytics {

    /** The request whose result the customer chat room sends as a file message. */
    public static final int REQUEST_CODE_FILE = 101;

    private Analytics() {
    }

    public static void record(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE_FILE);
        } catch (RuntimeException e) {
            AppLog.error("Analytics", "Failed to open the file picker.");
        }
    }
}
