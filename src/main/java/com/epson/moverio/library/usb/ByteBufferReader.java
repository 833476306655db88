/*
 * Little-endian wrapper around a heap ByteBuffer of fixed size, read sequentially through
 * readBytes and readLong; the public buffer field lets callers fill or rewind it directly.
 */
package com.epson.moverio.library.usb;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Mini wrapper around a little-endian ByteBuffer.
 */
public class ByteBufferReader {
	public ByteBuffer buffer;
	
	public ByteBufferReader(int size) {
		this.buffer = ByteBuffer.allocate(size);
		((Buffer) this.buffer).mark();
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public void readBytes(byte[] dst) {
		this.buffer.get(dst);
	}
	
	public long readLong() {
		return this.buffer.getLong();
	}
}
