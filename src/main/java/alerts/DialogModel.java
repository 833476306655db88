package alerts;

import com.syvonia.jfkit.core.operations.Operation;

import java.util.List;

/**
 * What DialogManager shows: a title, a message, a timeout in milliseconds (0 keeps the dialog until
 * a button closes it) and operations to run ahead of the dialogs still waiting.
 */
public abstract class DialogModel {
    public String title;
    public String message;
    public int blockIndex;
    public List<Operation> operations;
}
