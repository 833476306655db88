/*
 * Concrete dm.j_2 that only forwards its URI and options to the parent constructor.
 */
package io.socket.engine;

import java.net.URI;

public final class j_2 extends dm.j_2 {
    public j_2(URI uri, dm.i_2 options) {
        super(uri, options);
    }
}
