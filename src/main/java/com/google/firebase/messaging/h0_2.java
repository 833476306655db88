/*
 * Holds an Intent together with a new jg.h_2 made per instance.
 */
package com.google.firebase.messaging;

import android.content.Intent;

public final class h0_2 {
    public final Intent a;

    public final jg.h_2 b = new jg.h_2();

    public h0_2(Intent intent) {
        // Stored as passed, without a null check.
        this.a = intent;
    }
}
