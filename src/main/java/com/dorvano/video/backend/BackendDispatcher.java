/*
 * Wraps an integer opcode and a target object as a Runnable. On run it casts the target to the
 * type that matches the opcode and calls that type's static runDeferred method. The opcode and the
 * target type must agree, or the cast throws ClassCastException.
 */
package com.dorvano.video.backend;

public final class BackendDispatcher implements Runnable {
    public final int opcode;
    public final Object target;

    public BackendDispatcher(int opcode, Object target) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Object tgt = this.target;
        switch (opcode) {
            case 0:
                Camera2FBBackend$1.runDeferred((Camera2FBBackend$1) tgt);
                break;
            case 1:
                Camera2OESBackend$1.runDeferred((Camera2OESBackend$1) tgt);
                break;
            case 2:
                MoverioBackend.runDeferred((MoverioBackend) tgt);
                break;
            case 3:
                UsbUvcBackend.runDeferred((UsbUvcBackend) tgt);
                break;
            // Any other opcode, including a negative one, needs a target that is itself a Runnable
            // and simply runs it.
            default:
                ((Runnable) tgt).run();
        }
    }
}
