package alerts;

/**
 * Builds an alert only when DialogManager is about to show it.
 */
public interface DialogBuilderFactory {
    AlertDialogModel build();
}
