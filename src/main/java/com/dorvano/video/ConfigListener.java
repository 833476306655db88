/*
 * Declares an empty public interface, with no methods or constants at all.
 */
package com.dorvano.video;

public interface ConfigListener {

}
