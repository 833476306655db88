package com.google.firebase.messaging;

import shapes.ShapeManager;

// Runs one of several small actions on the held object, chosen by the action index a. The
// actions of Firebase, Media3, CameraX, React Native and other libraries that the shrinker had
// merged into this class are run by those libraries themselves.
public final class PointerRefreshTask implements Runnable {
    /**
     * Selects the branch in run().
     */
    public final int a;
    public final Object b_3;

    @Override
    public final void run() {
        switch (a) {
            case 9:
                ShapeManager.refreshFlags(
                        (ShapeManager) b_3);
                break;
        }
    }

    public PointerRefreshTask(int action, Object target) {
        this.a = action;
        this.b_3 = target;
    }
}
