package com.epson.moverio.hardware.usb;

/**
 * Carries one packet; length travels separately from data and is passed on unchanged.
 */
public class PacketDeliveryTask implements Runnable {

	public final CameraHost.UsbDeviceEvents source;
	public final byte[] data;
	public final long timestamp;
	public final int length;

	/**
	 * Constructor.
	 *
	 * @param source     the {@link CameraHost.UsbDeviceEvents} instance
	 * @param data       the packet data
	 * @param timestamp  the timestamp
	 * @param length     the packet length
	 */
	public PacketDeliveryTask(CameraHost.UsbDeviceEvents source, final byte[] data, final long timestamp, final int length) {
		this.source = source;
		this.data = data;
		this.timestamp = timestamp;
		this.length = length;
	}

	@Override
	public void run() {
		// The packet is delivered first, and the pending flag is set to true only afterwards.
		CameraHost.deliverPacket(source.host, data, timestamp, length);
		CameraHost.setPending(source.host, true);
	}
}
