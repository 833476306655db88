/*
 * Runs one USB video-class streaming interface: start5 parses the interface's unit and control
 * descriptors, start6 configures a format and launches a producer thread and a DeliveryThread, and
 * stop2/stop tear them down. Frames move through a fixed pool of queueDepth Frame objects. A
 * producer takes a frame from freeFrames, fills it and puts it on filledFrames. The producer is
 * CaptureThread for direct capture, or the H.264 decoder calling FrameWriter.onFrame, fed by
 * ReadThread. DeliveryThread hands each filled frame to the listener, optionally to the recorder,
 * and returns it to freeFrames. start6 and stop2 are serialized on lock, and the threads run only
 * while the volatile streaming flag is true.
 */
package com.epson.moverio.library.usb;

import com.epson.moverio.hardware.usb.CameraHost.HostListener;
import com.epson.moverio.library.CameraControl.ErrorCallback2;
import com.epson.moverio.library.ErrorCode;
import com.epson.moverio.library.LibraryException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class UvcVideoStream extends UsbInterfaceStream {
	/**
	 * The code of each constant is passed to the native layer when start6 configures streaming.
	 */
	public enum StreamFormat {
		UNCOMPRESSED(1),
		MJPEG(2),
		H264(3);

		public int code;
		StreamFormat(int code) {
			this.code = code;
		}
	}

	/**
	 * Describes one stream mode; start6 stores a copy, so a caller changing its instance
	 * afterwards does not affect the running stream.
	 */
	public static final class VideoFormat {
		public StreamFormat format;
		public PixelFormat pixelFormat = PixelFormat.UNKNOWN;
		public int width;
		public int height;
		public int frameInterval;
		public short flags;
		public int stride;
		public int maxFrameSize;

		/**
		 * Leaves the pixel format UNKNOWN and the flags, stride and maxFrameSize at zero.
		 */
		public VideoFormat(StreamFormat format,int width, int height,int frameInterval) {
			this(format, PixelFormat.UNKNOWN, width, height, frameInterval, (short) 0, 0, 0);
		}

		public VideoFormat(StreamFormat format, PixelFormat pixelFormat, int width, int height, int frameInterval, short flags, int stride, int maxFrameSize) {
			this.format = format;
			this.pixelFormat = pixelFormat;
			this.width = width;
			this.height = height;
			this.frameInterval = frameInterval;
			this.flags = flags;
			this.stride = stride;
			this.maxFrameSize = maxFrameSize;
		}

		public int getFrameInterval() {return frameInterval;}

		public final VideoFormat copy() {
			return new VideoFormat(format, pixelFormat, width, height, frameInterval, flags, stride, maxFrameSize);
		}

		/**
		 * Equality ignores flags, stride and maxFrameSize, so two formats that differ only in
		 * those fields compare equal.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof VideoFormat)) return super.equals(obj);
			VideoFormat other = (VideoFormat) obj;

			return other.format == format &&
					other.pixelFormat == pixelFormat &&
					other.width == width &&
					other.height == height &&
					other.frameInterval == frameInterval;
		}

		/**
		 * Only the stream format and size appear, e.g. "MJPEG/1280x720"; pixel format and interval
		 * are omitted.
		 */
		public String toString() {
			return format + "/" + width + "x" + height;
		}
	}

	/**
	 * UnitDescriptor picks the constant whose descriptorSubtype equals the subtype byte read from
	 * the descriptor buffer.
	 */
	public enum UnitType {
		InputTerminal(0x02),
		ProcessingUnit(0x05),
		ExtensionUnit(0x06);

		public int descriptorSubtype;

		UnitType(int descriptorSubtype) {
			this.descriptorSubtype = descriptorSubtype;
		}
	}

	/**
	 * findControl maps a selector read for an InputTerminal unit to the constant with the same
	 * selector value.
	 */
	public static enum CameraControl implements ControlId {
		SCANNING_MODE(0x01),
		AUTO_EXPOSURE_MODE(0x02),
		AUTO_EXPOSURE_PRIORITY(0x03),
		EXPOSURE_TIME_ABSOLUTE(0x04),
		EXPOSURE_TIME_RELATIVE(0x05),
		FOCUS_ABSOLUTE(0x06),
		FOCUS_RELATIVE(0x07),
		FOCUS_AUTO(0x08),
		IRIS_ABSOLUTE(0x09),
		IRIS_RELATIVE(0x0A),
		ZOOM_ABSOLUTE(0x0B),
		ZOOM_RELATIVE(0x0C),
		PAN_TILT_ABSOLUTE(0x0D),
		PAN_TILT_RELATIVE(0x0E),
		ROLL_ABSOLUTE(0x0F),
		ROLL_RELATIVE(0x10),
		PRIVACY(0x11);

		public int selector;
		CameraControl(int selector) {this.selector = selector;}
	}

	public static enum ProcessingControl implements ControlId {
		BACKLIGHT_COMPENSATION(0x01),
		BRIGHTNESS(0x02),
		CONTRAST(0x03),
		GAIN(0x04),
		POWER_LINE_FREQUENCY(0x05),
		HUE(0x06),
		SATURATION(0x07),
		SHARPNESS(0x08),
		GAMMA(0x09),
		WHITE_BALANCE_TEMPERATURE(0x0A),
		WHITE_BALANCE_TEMPERATURE_AUTO(0x0B),
		WHITE_BALANCE_COMPONENT(0x0C),
		WHITE_BALANCE_COMPONENT_AUTO(0x0D),
		DIGITAL_MULTIPLIER(0x0E),
		DIGITAL_MULTIPLIER_LIMIT(0x0F),
		HUE_AUTO(0x10);

		public int selector;
		ProcessingControl(int selector) {this.selector = selector;}
	}

	/**
	 * findControl creates a new instance on each call, so findDescriptor's reference comparison
	 * never matches two separately created instances, even with the same id.
	 */
	public static final class ExtensionControl implements ControlId {
		public int id;
		public ExtensionControl(int id) {
			this.id = id;
		}
		public String toString() {return Integer.toString(id);}
	}

	public enum ExternalQuirk {
		UVCFUNC_EXTERNAL_NONE,

		UVCFUNC_EXTERNAL_FCB,

		UVCFUNC_EXTERNAL_MCSW225,

		UVCFUNC_EXTERNAL_MCSE291,
	}

	public interface ControlId {
	}

	/**
	 * The code is passed to the native layer together with the stream format code in start6.
	 */
	public enum PixelFormat {
		UNKNOWN(0),
		YUY2(1),
		UYVY(2),
		RGB565(3),
		GRAY8(4),
		GRAY10(5),
		I420(6),
		USER_UE(100);

		public int code;

		private PixelFormat(int code) {
			this.code = code;
		}
	}

	public UsbFormatUtils.PixelFormat colorFormat = null;
	public int decoderMode = 0;
	public boolean decodeSync = true;
	public UsbTask controller = null;
	public List<UnitDescriptor> unitDescriptors;
	public VideoFormat format;
	/**
	 * Exists only between start6 and stop2, and only for H.264 with the frame queue enabled.
	 */
	public H264Decoder decoder;
	public ConnectionState codec;
	/**
	 * Volatile because every worker thread polls it to decide when to exit, while start6 and stop2
	 * set it on another thread.
	 */
	public volatile boolean streaming;
	/**
	 * Number of Frame objects in circulation and the capacity of both queues; it must be set
	 * before start6 to take effect.
	 */
	public int queueDepth;
	public int width;
	public int height;
	public Callback2 callback;

	public Thread readThread;
	public Thread deliveryThread;
	public Thread auxThread;

	public int formatWidthOverride = 0;
	public int formatHeightOverride = 0;
	public int widthOverride = 0;

	public byte[] readBuffer;
	public boolean useDeviceSize;
	public boolean forwardFrames;
	public boolean frameQueueEnabled;
	/**
	 * Together these always hold the same pool of frames: a frame is in freeFrames, in
	 * filledFrames, or in the hands of exactly one thread.
	 */
	public ArrayBlockingQueue<Frame> freeFrames, filledFrames;
	/**
	 * Snapshot handoff: FrameWriter copies one decoded frame here, sets snapshotReady and notifies
	 * snapshotLock; no further snapshot is taken until snapshotReady is cleared again.
	 */
	public Frame snapshotFrame;
	public Object snapshotLock = null;
	public boolean snapshotReady = false;
	public boolean paused, closing;
	public boolean timestamped;
	public Object lock = new Object();

	/**
	 * Defaults: two pooled frames, device-reported sizes, frames forwarded to the listener, and no
	 * timestamps.
	 */
	public UvcVideoStream(UsbDeviceHandle device, int interfaceNumber) {
		super(device, interfaceNumber);
		forwardFrames = true;
		frameQueueEnabled = true;
		paused = false;
		closing = false;
		queueDepth = 2;
		useDeviceSize = true;
		// Format map, allocated but never kept.
		new HashMap<StreamFormat, List<VideoFormat>>(2);
		timestamped = false;
	}

	@Override
	public void create(long[] handles, long parent, int idx) throws UsbException {
		UsbJNI.a(UsbJNI.n500(handles, parent, idx));
	}

	@Override
	public void destroy(long handle) {
		UsbJNI.e(handle);
	}

	@Override
	public void start5() throws UsbException {
		// Fills a 10000-byte reader from the native handle and parses it: a one-byte unit count
		// followed by that many serialized units.
		final ByteBufferReader reader = new ByteBufferReader(10000);
		UsbJNI.b(nativeHandle, reader.buffer.array());

		// Read unit descriptors.
		int units = reader.buffer.get();
		unitDescriptors = new ArrayList<UnitDescriptor>(units);
		for(int i = 0;i < units;++i)
			unitDescriptors.add(new UnitDescriptor(reader));

		// Picks at most one controller task, which stop() runs once during teardown; the two
		// product/vendor id checks apply only when the first native test is false.
		if (UsbJNI.h(nativeHandle)) {
			controller = new ResetTask(this);
		}
		else if(device.getProductId() == 0xf111 && device.getVendorId() == 0x2580) {
			controller = new FlushTask(this);
		}
		else if(device.getProductId() == 0xf200 && device.getVendorId() == 0x2580) {
			controller = new DeviceQuirkTask(this);
		}
	}

	@Override
	public StreamType getType() {
		return StreamType.VIDEO;
	}

	/**
	 * Overrides apply only when useDeviceSize is false and the override is positive; e.g. with
	 * formatWidthOverride 640 the result is 640, otherwise it is format.width, or 0 before any
	 * format is set.
	 */
	public int getFormatWidth() {
		if (!useDeviceSize && formatWidthOverride > 0) return formatWidthOverride;
		return format == null ? 0 : format.width;
	}

	public int getWidth() {
		return (useDeviceSize || widthOverride <= 0) ? width : widthOverride;
	}

	public int getFormatHeight() {
		if (!useDeviceSize && formatHeightOverride > 0) return formatHeightOverride;
		return format == null ? 0 : format.height;
	}

	/**
	 * Returns the enum constant for camera and processing units, or null for an unknown selector;
	 * extension units accept any selector. Any other unit type reaches the
	 * IllegalArgumentException.
	 */
	public final ControlId findControl(UnitDescriptor unit, int selector) {
		switch(unit.type) {
			case InputTerminal:
				for(CameraControl c : CameraControl.values()) {
					if(c.selector == selector) return c;
				}
				return null;
			case ProcessingUnit:
				for(ProcessingControl c : ProcessingControl.values()) {
					if(c.selector == selector) return c;
				}
				return null;
			case ExtensionUnit:
				return new ExtensionControl(selector);
		}
		throw new IllegalArgumentException();
	}

	public final class ControlDescriptor {
		public final UnitDescriptor unit;
		public final long selector;
		public final ControlId control;
		public long minValue;
		public long maxValue;
		public long value;
		public long defaultValue;
		public long stepValue;
		public ControlId[] linkedControls;

		/**
		 * Field order in the buffer: selector as a long, a one-byte selector for findControl,
		 * three skipped bytes around four longs (minimum, maximum, step, default), one skipped
		 * byte, then two linked-control selector bytes.
		 */
		public ControlDescriptor(UnitDescriptor unit, ByteBufferReader buffer) {
			this.unit = unit;
			this.selector = buffer.readLong();
			this.control = findControl(unit, buffer.buffer.get());

			buffer.buffer.getShort();
			buffer.buffer.get();
			minValue = buffer.buffer.getLong();
			maxValue = buffer.buffer.getLong();
			stepValue = buffer.buffer.getLong();
			defaultValue = buffer.buffer.getLong();

			buffer.buffer.get();
			int l1 = buffer.buffer.get();
			int l2 = buffer.buffer.get();
			// A second link is recorded only when a first one exists; zero or negative (signed
			// byte) values mean no link.
			if(l1 > 0) {
				linkedControls = new ControlId[l2 > 0 ? 2 : 1];
				linkedControls[0] = findControl(unit, l1);
				if(l2 > 0) {
					linkedControls[1] = findControl(unit, l2);
				}
			}
		}

		/**
		 * Refreshes the cached value from the device and returns it.
		 */
		public long readValue() throws UsbException {
			long[] v = new long[1];
			UsbJNI.a(nativeHandle, unit.handle, selector ,v);
			value = v[0];
			return value;
		}

		/**
		 * After the write, the cached value of each linked control found in the same unit is
		 * re-read, and this.value is set only if the native write did not throw.
		 */
		public void setValue(long value) throws UsbException {
			UsbJNI.a(nativeHandle, unit.handle, selector ,value);

			if(linkedControls != null) {
				for(ControlId lc : linkedControls) {
					final ControlDescriptor ld = unit.findDescriptor(lc);
					if(ld != null) {
						int[] v = new int[1];
						UsbJNI.a(nativeHandle, ld.unit.handle, ld.selector, v);
						ld.value = v[0];
					}
				}
			}
			this.value = value;
		}
	}

	public final class UnitDescriptor {
		public long handle;
		public UnitType type;
		public List<ControlDescriptor> controls;

		/**
		 * Layout: handle as a long, one subtype byte, a 16-byte GUID that is read and discarded, a
		 * short control count, then that many control records; type stays null if no UnitType
		 * matches the subtype.
		 */
		public UnitDescriptor(ByteBufferReader buffer) {
			final byte[] b = new byte[16];

			this.handle = buffer.readLong();

			byte t = buffer.buffer.get();
			UnitType st = null;
			for(UnitType ut : UnitType.values()) {
				if(ut.descriptorSubtype == t) {
					st = ut;
					break;
				}
			}
			this.type = st;

			buffer.readBytes(b);// Unit GUID

			// Read controls.
			short n = buffer.buffer.getShort();
			controls = new ArrayList<ControlDescriptor>(n);
			for(int i = 0;i < n;++i)
				controls.add(new ControlDescriptor(this, buffer));
		}

		public UnitType getUnitType() {
			return type;
		}

		/**
		 * Matches by reference, which for the enum controls means the same constant.
		 */
		public ControlDescriptor findDescriptor(ControlId control) {
			if(control == null) return null;
			for(final ControlDescriptor d : controls)
				if(d.control == control)
					return d;
			return null;
		}
	}

	/**
	 * Preconditions: not already streaming, non-null callback and format fields, and an output
	 * size at least as large as the format's size; otherwise it throws before any native call.
	 */
	public void start6(VideoFormat format, int width, int height, boolean frameQueueEnabled, Callback2 callback) throws UsbException {
		synchronized (lock) {
			if (streaming) throw new UsbException(UsbErrorCode.STREAMING_STARTED);
			if (callback == null || format == null || format.format == null || format.pixelFormat == null) throw new IllegalArgumentException();
			if (width < format.width || height < format.height) throw new IllegalArgumentException();

			// Both queues are recreated with the current queueDepth, so changes to queueDepth
			// apply from the next start.
			freeFrames = new ArrayBlockingQueue<Frame>(queueDepth);
			filledFrames = new ArrayBlockingQueue<Frame>(queueDepth);
			this.frameQueueEnabled = frameQueueEnabled;

			// H.264 is never captured into the frame queue by the native side.
			boolean capture = frameQueueEnabled;
			if(isH264Format(format)) {
				capture = false;
			}

			UsbJNI.a(nativeHandle, format.format.code, format.pixelFormat.code, format.width, format.height, width, height, format.frameInterval, capture);
			this.width = width;
			this.height = height;
			this.format = format.copy();
			this.callback = callback;
			// streaming must be true before the threads start, because each loop exits as soon as
			// it reads false.
			streaming = true;

			if(isH264Format(format) && this.frameQueueEnabled) {
				readThread = new ReadThread();

				// Configure decoder.
				readBuffer = new byte[format.width * format.height * 2 / 5];
				final FrameWriter writer = new FrameWriter(format.width, format.height, this.width, this.height, decodeSync);

				decoder = new H264Decoder(this, writer, decodeSync);
				try {
					if(decoderMode != 0) {
						decoder.mode = decoderMode;
						decoder.applyMode();
					}
					decoder.start3();
				} catch (IOException e) {
					throw new UsbException(UsbErrorCode.ERROR_DECODE, "Decoder start error.", e);
				}

				// Grow the output size to the decoder's size.
				final int w = decoder.width;
				final int h = decoder.height;
				// The output size only grows here, so a decoder reporting 1280x736 for a 1280x720
				// request yields 1280x736 frames.
				if(w > this.width) this.width = w;
				if(h > this.height) this.height = h;

				// Ensure buffer allocation is big enough.
				writer.resize(this.width, this.height);
			} else {
				readThread = new CaptureThread();
			}

			// Pool frames are sized from the output size and colorFormat when queuing is enabled,
			// otherwise from the format (width*height*2).
			for (int i = 0;i < queueDepth;++i) {
				final Frame f;
				if(this.frameQueueEnabled)
					f = new Frame(true, this.width, this.height, colorFormat);
				else
					f = new Frame(true, format);
				freeFrames.add(f);
			}

			readThread.start();

			// Start delivery thread.
			deliveryThread = new DeliveryThread();
			deliveryThread.start();
		}
	}

	/**
	 * Clearing streaming first makes every loop exit within one 100 ms poll and suppresses error
	 * callbacks from the shutdown itself.
	 */
	public void stop2() {
		synchronized (lock) {
			streaming = false;
			codec = null;

			if(nativeHandle != 0) UsbJNI.g(nativeHandle);
			// The read thread is joined before the decoder is stopped, so ReadThread no longer
			// calls decoder.queueInput once the decoder is torn down.
			if (readThread != null) {
				readThread.interrupt();
				try {
					readThread.join();
				} catch (InterruptedException e) {
				}
				readThread = null;
			}
			if(decoder != null) {
				decoder.stop();
				decoder = null;
				readBuffer = null;
			}

			if(nativeHandle != 0) UsbJNI.f(nativeHandle);

			if (deliveryThread != null) {
				deliveryThread.interrupt();
				try {
					deliveryThread.join();
				} catch (InterruptedException e) {
				}
				deliveryThread = null;
			}
			if (auxThread != null) {
				auxThread.interrupt();
				try {
					auxThread.join();
				} catch (InterruptedException e) {
				}
				auxThread = null;
			}

			if (freeFrames != null) {
				// Clear ArrayBlockingQueue.
				while (freeFrames.iterator().hasNext())
					freeFrames.remove(freeFrames.iterator().next());
				freeFrames = null;
			}
			if (filledFrames != null) {
				// Clear ArrayBlockingQueue.
				while (filledFrames.iterator().hasNext())
					filledFrames.remove(filledFrames.iterator().next());
				filledFrames = null;
			}

			// Cleared last, after every thread has been joined, so no worker can dereference a
			// null callback.
			callback = null;
		}
	}

	/**
	 * Beyond stop2, drops all parsed unit descriptors, zeroing their handles, and runs the
	 * controller task once before dispose().
	 */
	@Override
	public void stop() {
		stop2();

		if(unitDescriptors != null) {
			for (int i = 0;i < unitDescriptors.size();++i) {
				final UnitDescriptor descriptor = unitDescriptors.get(i);
				descriptor.handle = 0;
				descriptor.controls.removeAll(descriptor.controls);
			}
		    unitDescriptors.removeAll(unitDescriptors);
			unitDescriptors = null;
		}

		if(controller != null) {
			controller.run();
			controller = null;
		}

		dispose();
	}

	/**
	 * Throws UNSUPPORTED_OPERATION unless a stream is running with a known format.
	 */
	public boolean isH264Enabled() throws UsbException {
		if(!streaming || format == null) throw new UsbException(UsbErrorCode.UNSUPPORTED_OPERATION);
		return isH264Format(format);
	}

	public final boolean isH264Format(VideoFormat format) {
		return format.format == StreamFormat.H264;
	}

	/**
	 * Feeds compressed data to the decoder; decoded output comes back through FrameWriter.onFrame.
	 */
	public class ReadThread extends Thread {
		public void run() {
			try {
				while (streaming) {
					final int n = UsbJNI.a(nativeHandle, readBuffer);
					decoder.queueInput(readBuffer, n);
				}
			} catch(Throwable t) {
				// Errors are reported only while streaming and never for interruption, so failures
				// caused by stop2 are silent; the callback must be an ErrorCallback2 for this
				// cast.
				if(streaming && !(t instanceof InterruptedException)) {
					((ErrorCallback2) callback).onError(t);
				}
			}
		}
	}

	/**
	 * Two bytes per pixel; e.g. 640x480 gives 614400 bytes.
	 */
	public static int calculateFrameSize(int width,	int height) {
		return width * height * 2;
	}

	public class CaptureThread extends Thread {
		public void run() {
			try {
				while (streaming) {
					// The 100 ms timeout lets the loop re-check streaming even when DeliveryThread
					// holds every frame.
					Frame buffer = freeFrames.poll(100L, TimeUnit.MILLISECONDS);
					if (buffer != null) {
						buffer.length = UsbJNI.a(nativeHandle, buffer.data);
						if (timestamped)
							buffer.timestamp = UsbJNI.i(nativeHandle);

						// Submit raw frames to the recorder while recording.
						if (codec != null &&
								!UsbFormatUtils.isUsbSupported() &&
								useDeviceSize &&
								frameQueueEnabled &&
								((UsbRecorder) codec).recording) {
							submitFrame(UvcVideoStream.this, buffer);
						}

						// Recorder submission here happens only when useDeviceSize is true;
						// DeliveryThread handles the useDeviceSize false case, so the two paths do
						// not both submit a frame.
						filledFrames.add(buffer);
					}
				}
			} catch(Throwable t) {
				if(streaming && !(t instanceof InterruptedException)) {
					((ErrorCallback2) callback).onError(t);
				}
			}
		}
	}

	/**
	 * Receives decoded H.264 frames; with passthrough (decodeSync) the bytes are copied as-is,
	 * otherwise they go through convertBuffer and a native conversion.
	 */
	public class FrameWriter implements H264Decoder.FrameCallback {
		public byte[] convertBuffer = null;
		public int colorFormatId = 0;
		public int sourceWidth, sourceHeight;
		public int destWidth, destHeight;
		public boolean passthrough;

		public FrameWriter(int srcWidth, int srcHeight, int destWidth, int destHeight, boolean passthrough) {
			sourceWidth = srcWidth;
			sourceHeight = srcHeight;
			this.destWidth = destWidth;
			this.destHeight = destHeight;
			this.passthrough = passthrough;
			// The conversion buffer holds 1.5 bytes per pixel; e.g. 1280x720 gives 1382400 bytes.
			if(!passthrough) convertBuffer = new byte[destWidth * destHeight * 3 / 2];
		}

		/**
		 * Reallocates only when a dimension grows, but always records the new size.
		 */
		public final void resize(int width, int height) {
			if(!passthrough) {
				if(width > destWidth || height > destHeight) {
					convertBuffer = new byte[width * height * 3 / 2];
				}
			}
			destWidth = width;
			destHeight = height;
		}

		/**
		 * Blocks, polling every 100 ms, until a free frame is available or streaming stops; it
		 * consumes at most one frame per call.
		 */
		public void onFrame(ByteBuffer data, int length) {
			if(!streaming || data == null) return;
			while(streaming) {
				Frame b = null;
				try {
					b = freeFrames.poll(100, TimeUnit.MILLISECONDS);
					if(b == null) continue;
					// Data longer than the frame's array is truncated to the frame's capacity.
					if(length > b.data.length) length = b.data.length;
					b.length = length;

					if(passthrough) {
						data.get(b.data, 0, length);
					} else {
						if(colorFormatId == 0) {
							// Chosen once per writer from the decoder's detected format: planar
							// I420 maps to YUV420P, anything else to YUV420SP.
							colorFormatId = (H264Decoder.ColorFormat.I420 == decoder.detectedFormat ? UsbFormatUtils.PixelFormat.YUV420P : UsbFormatUtils.PixelFormat.YUV420SP).code;
						}

						// Handle dynamic stride changes.
						int w = decoder.width;
						int h = decoder.height;
						if(w > destWidth || h > destHeight) {
							resize(w, h);
						}

						data.get(convertBuffer, 0, b.length);
						UsbJNI.a(UsbJNI.n209(colorFormatId, sourceWidth, sourceHeight, w, h, convertBuffer, destWidth, destHeight, b.data));
					}

					if(codec != null &&
							!UsbFormatUtils.isUsbSupported() &&
							useDeviceSize &&
							frameQueueEnabled &&
							((UsbRecorder) codec).recording &&
							decodeSync) {// Submit to the recorder while recording.
						submitFrame(UvcVideoStream.this, b);
					}
					else if(snapshotFrame != null && snapshotLock != null && !snapshotReady) {
						// Save to temporary snapshot buffer.
						synchronized(snapshotLock) {
							// Runs only when this frame was not submitted to the recorder;
							// notifyAll wakes whatever thread is waiting on snapshotLock.
							ByteBuffer.wrap(b.data).get(snapshotFrame.data, 0, b.length);
							snapshotReady = true;
							snapshotLock.notifyAll();
						}
					}

					filledFrames.add(b);
					break;
				} catch(Throwable t) {
					// The frame goes back to the free pool on failure so the pool keeps queueDepth
					// frames.
					if(b != null) freeFrames.add(b);
					if(streaming && !(t instanceof InterruptedException)) {
						((ErrorCallback2) callback).onError(t);
					}
					break;
				}
			}
		}
	}

	/**
	 * Signals the recorder only when writeVideoFrame reports true; an IllegalStateException is
	 * reported as CANNOT_USE_CODEC through the callback instead of propagating.
	 */
	public static void submitFrame(UvcVideoStream streamer, Frame b) throws UsbException {
		final UsbRecorder c = (UsbRecorder)streamer.codec;
		try {
			if (c.writeVideoFrame(b.getData(), b.getLength()))
				c.signalVideoFrame();
		} catch (IllegalStateException e) {
			((ErrorCallback2) streamer.callback).onError(new UsbException(UsbErrorCode.CANNOT_USE_CODEC));
		}
	}

	public final class Frame {
		public byte[] data;
		public int length;
		public long timestamp = -1;

		/**
		 * Every listed stream format uses the two-bytes-per-pixel size.
		 */
		public Frame(boolean video, VideoFormat format) {
			int bufferSize;
			switch (format.format) {
				case UNCOMPRESSED:
				case MJPEG:
				case H264:
					bufferSize = calculateFrameSize(format.width, format.height);
					break;
				default:
					bufferSize = 0;
					break;
			}
			data = new byte[bufferSize];
		}

		public Frame(boolean video, int width, int height, UsbFormatUtils.PixelFormat format) {
			int bufferSize = 0;
			if(format != null) {
				switch (format) {
					case BMP24:
						// Padded 24-bit rows plus the 54-byte BMP header.
						bufferSize = (width % 4 + width * 3) * height + 54;
						break;
					case YUV420SP:
					case YVU420SP:
						// e.g. 640x480 gives 460800 bytes; formats without a case, or a null
						// format, fall back to calculateFrameSize.
						bufferSize = width * height * 3 / 2;
						break;
					default:
						bufferSize = 0;
						break;
				}
			}
			data = new byte[bufferSize == 0 ? calculateFrameSize(width, height) : bufferSize];
		}

		public byte[] getData() { return data; }

		public int getLength() { return length; }
	}

	/**
	 * Consumer half of the pool: forwards each filled frame, optionally records it, and always
	 * returns it to freeFrames unless an exception ends the loop.
	 */
	public class DeliveryThread extends Thread {
		public void run() {
			try {
				while (streaming) {
					final Frame buffer = filledFrames.poll(100L, TimeUnit.MILLISECONDS);
					if (buffer != null) {
						if (forwardFrames) {
							((ErrorCallback2) callback).result.info = buffer;
							try {
								((HostListener)((ErrorCallback2) callback).outer.listener).onFrame(((ErrorCallback2) callback).result);
							} catch (LibraryException e) {
								// Converting to UsbException ends this thread through the outer
								// catch, which reports it to the callback.
								throw new UsbException(ErrorCode.toUsbCode(e.error));
							}
						}
						// streaming is re-checked because the listener call may have run while
						// stop2 was in progress.
						if (streaming &&
								codec != null &&
								frameQueueEnabled &&
								!useDeviceSize &&
								((UsbRecorder) codec).recording) {
							if (UsbFormatUtils.isUsbSupported())
								UsbJNI.c(nativeHandle, buffer.data);
							else if (!isH264Enabled() || decodeSync)
								submitFrame(UvcVideoStream.this, buffer);
						}

						freeFrames.add(buffer);
					}
				}
			} catch(Throwable t) {
				if(streaming && !(t instanceof InterruptedException)) {
					((ErrorCallback2) callback).onError(t);
				}
			}
		}
	}

	/**
	 * start6 requires a non-null instance, and the worker threads cast it to ErrorCallback2.
	 */
	public interface Callback2 {
		void onError(Throwable exception);
	}
}
