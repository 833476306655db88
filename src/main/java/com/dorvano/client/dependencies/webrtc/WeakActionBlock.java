/*
 * Bundles several callbacks that act on a weakly held target, chosen by mode. As a success block,
 * mode 0 passes the received DrawingCommand to AssistanceProtocolHandler.respondAnchor3Drequest,
 * and any other mode sends the received Point3D as an anchor3D response. As a timer task, mode 2
 * calls takeShapeModel, mode 3 fails a pending anchor request, and any other mode removes the
 * shape from a ShapeManager target. Each path does nothing when the weak reference yields null.
 */
package com.dorvano.client.dependencies.webrtc;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Timers;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import commands.DrawingCommand;
import shapes.ShapeManager;
import app.device.MainThreadHandlers;

public final class WeakActionBlock implements Blocks.SuccessBlock, Timers.TaskBlock
{
    public final int mode;
    /**
     * Its referent must match the path taken, or the cast fails. It must be an
     * AssistanceProtocolHandler for a_4 and for b in modes 2 and 3, and a ShapeManager for b in
     * any other mode.
     */
    public final WeakReference targetRef;
    public final String shapeId;

    public WeakActionBlock(WeakReference targetRef, String shapeId, int mode)
    {
        super();

        this.mode = mode;
        this.targetRef = targetRef;
        this.shapeId = shapeId;
    }

    @Override
    public void a_4(Object value)
    {
        switch (this.mode)
        {
            case 0:
            {
                DrawingCommand command = (DrawingCommand) value;

                Object target = Utilities.p(this.targetRef);
                if (target == null) { return; }

                AssistanceProtocolHandler weakTarget = (AssistanceProtocolHandler) target;

                AssistanceProtocolHandler.respondAnchor3Drequest(this.shapeId, command, (AssistanceProtocolHandler) weakTarget);

                return;
            }
            default:
            {
                Geometry.Point3D anchor3D = (Geometry.Point3D) value;

                Object target = Utilities.p(this.targetRef);
                if (target == null) { return; }

                AssistanceProtocolHandler weakTarget = (AssistanceProtocolHandler) target;

                weakTarget.sendAnchor3DResponse(this.shapeId, anchor3D);

                return;
            }
        }
    }

    @Override
    public void b()
    {
        switch (this.mode)
        {
            case 2:
            {
                Object target = Utilities.p(this.targetRef);
                if (target == null) { return; }

                AssistanceProtocolHandler weakTarget = (AssistanceProtocolHandler) target;

                weakTarget.takeShapeModel(this.shapeId);

                return;
            }
            case 3:
            {
                Object target = Utilities.p(this.targetRef);
                if (target == null) { return; }

                AssistanceProtocolHandler weakTarget = (AssistanceProtocolHandler) target;

                String shapeId = this.shapeId;

                // The deferred runnable is handed to the main thread before the pending completion
                // for the same shape is looked up.
                MainThreadHandlers.runOnMainThread(new DeferredCallRunnable(weakTarget, shapeId, 0));

                Blocks.Completion compeltion = weakTarget.takePendingAnchor(shapeId);

                // A pending anchor request is failed when its timer expires.
                if (compeltion != null)
                {
                    // The pending request is failed with code Integer.MAX_VALUE and no message
                    // text.
                    com.syvonia.jfkit.data.Error error = new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE,"AssistanceProtocolHandler", null, null);

                    compeltion.b(error, false);
                }
                return;
            }
        }

        // Modes 0 and 1, and any value other than 2 or 3, reach this removal.
        Object target = Utilities.p(this.targetRef);
        if (target == null)
        {
            return;
        }

        ShapeManager weakTarget = (ShapeManager) target;

        weakTarget.removeShape(this.shapeId);
    }
}
