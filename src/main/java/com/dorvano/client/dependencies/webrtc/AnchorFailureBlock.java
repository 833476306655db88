/*
 * Reports a failed 3D anchor request back to an AssistanceProtocolHandler that is held only
 * weakly. The handler reference, shape id, 2D point and mode are fixed at construction. When the
 * failure callback i runs, mode 0 logs a preparation failure and sends an anchor3D error. Every
 * other mode logs a 2D-to-3D conversion failure and sends an anchor3D response with a null anchor.
 * If no handler is obtained from the weak reference, nothing is logged or sent.
 */
package com.dorvano.client.dependencies.webrtc;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class AnchorFailureBlock implements Blocks.FailureBlock
{
    public final Geometry.Point anchorPoint;
    /**
     * Selects the failure path in i: 0 for preparation failures, any other value for conversion
     * failures.
     */
    public final int mode;
    public final WeakReference targetRef;
    public final String shapeId;

    public AnchorFailureBlock(WeakReference targetRef, String shapeId, Geometry.Point point, int mode)
    {
        super();

        this.mode = mode;
        this.targetRef = targetRef;
        this.shapeId = shapeId;
        this.anchorPoint = point;
    }

    @Override
    public final void i(Throwable error)
    {
        switch (this.mode)
        {
            case 0:
            {
                Geometry.Point anchorPoint = this.anchorPoint;
                String shapeId = this.shapeId;
                WeakReference targetRef = this.targetRef;

                Object target = Utilities.p(targetRef);

                // A null target ends the callback silently, so a handler that has gone away is
                // never logged against or messaged.
                if (target == null)
                {
                    return;
                }

                AssistanceProtocolHandler weakTarget = (AssistanceProtocolHandler) target;

                Object[] logArgs = {"aranchor3drequest", shapeId, anchorPoint};

                AppLog.errorTagged(weakTarget, String.format(Locale.US, "Failed to prepare anchor3D. [command = '%s'; shapeID = '%s'; anchor2D = '%s']", logArgs));

                weakTarget.sendAnchor3DError(shapeId,"Failed to prepare anchor3D.");

                return;
            }
            default:
            {
                Geometry.Point anchorPoint = this.anchorPoint;
                String shapeId = this.shapeId;
                WeakReference targetRef = this.targetRef;

                Object target = Utilities.p(targetRef);

                if (target == null)
                {
                    return;
                }
                AssistanceProtocolHandler weakTarget = (AssistanceProtocolHandler) target;

                Object[] logArgs = {"aranchor3drequest", shapeId, anchorPoint};

                AppLog.errorTagged(weakTarget, String.format(Locale.US, "Failed to convert point 2D to 3D. [command = '%s'; shapeID = '%s'; anchor2D = '%s']", logArgs));

                // This path answers with a response carrying a null anchor rather than with an
                // error message.
                weakTarget.sendAnchor3DResponse(shapeId,null);
            }
        }
    }
}
