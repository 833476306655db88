/*
 * Runs one upload step when invoked through b. It reads a File from fileHook; if there is one, it
 * builds a three-part completion and runs a MessageSendBlock, carrying the token, device id,
 * personal fields and file, on the network client's executor. Without a file, it passes the
 * operation held by operationHook to AsynchronousBlockOperation.w. The constructor only stores its
 * arguments; every hook must be filled before b runs.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import app.auth.CustomerNetworkManager;
import app.auth.MessageSendBlock;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;

import java.io.File;
import java.util.Date;

public final class FileUploadBlock implements Blocks.Block {

    // ---- Properties -----

    public final Hook fileHook;
    public final Hook operationHook;
    public final String token;
    public final String deviceId;
    public final String email;
    public final Date birthDate;
    public final String firstName;
    public final String lastName;
    public final Hook completionHook;
    /**
     * The sink is handed, together with the file, to the BlockDispatcher inside the completion.
     */
    public final LogTagSupplier documentSink;

    // ---- Constructors -----

    public FileUploadBlock(Hook fileHook, Hook operationHook, String token, String deviceId, String email, Date birthDate, String firstName, String lastName, Hook completionHook, LogTagSupplier documentSink) {
        super();

        this.fileHook = fileHook;
        this.operationHook = operationHook;
        this.token = token;
        this.deviceId = deviceId;
        this.email = email;
        this.birthDate = birthDate;
        this.firstName = firstName;
        this.lastName = lastName;
        this.completionHook = completionHook;
        this.documentSink = documentSink;
    }

    // ---- Overrides -----

    @Override
    public void b() {
        // fileHook must hold a File or null; any other type fails this cast with
        // ClassCastException.
        final File file = (File) this.fileHook.a();
        Hook operationHook = this.operationHook;
        if (file != null) {
            final CustomerCoreManager manager = CustomerCoreManager.getInstance();
            // The core manager's client must be a CustomerNetworkManager, or the cast throws.
            final CustomerNetworkManager client = (CustomerNetworkManager) manager.getClient();

            final Hook completionHook = this.completionHook;
            CustomerNetworkManager provider = (CustomerNetworkManager) client;
            // The completion is built from a HookCallback on completionHook in mode 1, a
            // BlockDispatcher with the document sink and file, and a HookBlock on operationHook in
            // mode 1.
            Blocks.Completion<?> completion = new Blocks.Completion<>(
                new HookCallback(completionHook, 1),
                new BlockDispatcher(this.documentSink, file),
                new HookBlock(operationHook, 1)
            );

            // lastName is passed third and firstName last, an order different from this class's
            // constructor. The same completion object also goes to the SpeechResponseBlock given
            // to execute.
            provider.getExecutor().execute(new MessageSendBlock(
                this.token,
                this.deviceId,
                this.lastName,
                file,
                this.email,
                this.birthDate,
                this.firstName,
                completion
            ), new SpeechResponseBlock(1, completion));
        } else {
            // operationHook must hold an AsynchronousBlockOperation here, or the cast throws.
            AsynchronousBlockOperation.w((AsynchronousBlockOperation) operationHook.a());
        }
    }

}
