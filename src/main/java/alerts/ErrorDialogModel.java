package alerts;

/**
 * An alert whose title and message come from an error.
 */
public final class ErrorDialogModel extends AlertDialogModel {
    public final Throwable error;

    public ErrorDialogModel(Throwable error) {
        this.error = error;
    }
}
