/*
 * Stand-in for an absent type of the Epson Moverio USB library: the sink a stream hands its
 * frames to (a recorder).
 */
package com.epson.moverio.library.usb;

public interface ConnectionState {
}
