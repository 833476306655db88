/*
 * Tracks which listed USB device, if any, is attached, and fans attach and detach broadcasts out
 * to shared callbacks. findConnectedDevice matches attached devices against the ids in
 * UsbCdcProperty and keeps the first match in device; the constructor, getProductId and each
 * received broadcast refresh it. Owners and callbacks live in static collections shared by every
 * manager. Each manager owns at most one receiver, registered by register and removed by
 * unregister only when the last owner anywhere leaves.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UsbDeviceManager {
    
    /**
     * Maps each owner to a two-flag array, both false on registration; registering the same owner
     * again resets its flags.
     */
    protected static HashMap<Object, Boolean[]> registrations = new HashMap<>();
    /**
     * Static, created by the first constructor call and shared by every later manager.
     */
    protected static ArrayList<UsbDeviceStateCallback> callbacks = null;
    
    /**
     * Each entry pairs one vendor id with the product ids accepted under it. Several entries share
     * a vendor id, and declaration order sets which entry is tried first.
     */
    public enum UsbCdcProperty {
        /**
         * BT-35E
         */
        USB_CDC_PROPERTY_BT35E(0x0, 0x1BCF, new int[]{ 0x2CAC }, "BT-35E"),
        /**
         * BT-30C
         */
        USB_CDC_PROPERTY_BT30C(0x1, 0x04B8, new int[]{ 0x1201 }, "BT-30C"), 
        /**
         * BT-40
         */
        USB_CDC_PROPERTY_BT40(0x2, 0x04B8, new int[]{ 0x0C10, 0x0C11, 0x0335 }, "BT-40"), 
        /**
         * BT-45C
         */
        USB_CDC_PROPERTY_BT45C(0x3, 0x04B8, new int[]{ 0x1202, 0x0C13, 0x0C12, 0x0336 }, "BT-45C"), 
        /**
         * Debug model
         */
        USB_CDC_PROPERTY_DEBUG(0x4, 0x0429, new int[]{ 0x0126, 0x0128, 0x012A }, "Debug device");
        
        private int vendorId;
        private int[] productIds;
        
        /**
         * Construct usb hid table.
         */
        UsbCdcProperty(int id, int vendorId, int[] productIds, String name) {
            this.vendorId = vendorId;
            this.productIds = productIds;
        }
    }
    
    /**
     * The {@link android.hardware.usb.UsbManager} of USB device.
     */
    private UsbManager usbManager = null;
    private Context context = null;
    public UsbDevice device = null;
    private BroadcastReceiver receiver = null;
    private WeakReference receiverRef = null;
    private final String tag = "b";
    
    public UsbDeviceManager(Context context) {
        
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if(callbacks == null) {
            callbacks = new ArrayList<>();
        }
        
        findConnectedDevice();
    }
    
    static void refresh(UsbDeviceManager value) {
        
        value.findConnectedDevice();
    }
    
    static String getTag(UsbDeviceManager value) {
        
        return value.tag;
    }
    
    static boolean isSupportedDevice(UsbDeviceManager value, UsbDevice device2) {
        
        return value.isSupported(device2);
    }
    
    public void register(Object owner) {
        
        registrations.put(owner, new Boolean[]{ false, false });
        
        // The receiver belongs to this manager, so this check only prevents a second registration
        // by the same manager; the owner is recorded either way.
        if(receiver != null && receiverRef.get() != null) {
            Log.w(tag, "Already register usb receiver.");
            return;
        }
        
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        receiver = new UsbDeviceStateReceiver(this);
        context.registerReceiver(receiver, filter);
        receiverRef = new WeakReference(receiver);
    }

    public boolean registerCallback(UsbDeviceStateCallback cb) {
        
        String message = null;
        
        if(cb == null) {
            message = "Cannot register UsbDeviceStateCallback. This is null.";
            Log.w(tag, message);
            return false;
        }
        
        // contains uses equals, so a callback equal to one already present is refused with false,
        // as is null.
        if(callbacks.contains(cb)) {
            message = "Already register UsbDeviceStateCallback.";
            Log.w(tag, message);
            return false;
        }
        
        callbacks.add(cb);
        
        return true;
    }
    
    public void findConnectedDevice() {
        
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice tmpDevice = null;

        // Entries are tried in declaration order, and for each entry every attached device is
        // checked. The first match wins, so a device of an earlier entry beats one of a later
        // entry; among devices of the same entry, the pick follows the device map's iteration
        // order.
        for(UsbCdcProperty property : UsbCdcProperty.values()) {
            while(deviceIterator.hasNext()) {
                tmpDevice = deviceIterator.next();
                if(property.vendorId == tmpDevice.getVendorId()) {
                    for(int pid : property.productIds) {
                        if(pid == tmpDevice.getProductId()) {
                            device = tmpDevice;
                            
                            return;
                        }
                    }
                }
            }
            
            // The inner while drains the iterator, so a fresh one is needed before the next entry
            // is tried.
            deviceIterator = deviceList.values().iterator();
        }
        
        // Nothing matched, so any device found earlier is forgotten.
        device = null;
    }
    
    private boolean isSupported(UsbDevice aDevice) {
        
        boolean result = false;
        
        if(aDevice != null) {
            // A vendor match alone is not enough: when the product id is missing from one entry's
            // list, the loop moves on to later entries with the same vendor id. Null input returns
            // false.
            for(UsbCdcProperty property : UsbCdcProperty.values()) {
                if(property.vendorId == aDevice.getVendorId()) {
                    int productId[] = property.productIds;
                    for(int pid : productId) {
                        if(pid == aDevice.getProductId()) {
                            result = true;
                            
                            return result;
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Refreshes device and returns -1 when none is attached. Otherwise, because
     * findConnectedDevice keeps only matching devices, the search returns that device's own
     * product id.
     */
    public int getProductId() {
        
        int result = -1;
        findConnectedDevice();
        if(device == null) {
            Log.e(tag, "Not found USB Device.");
            return result;
        }
        
        for(UsbCdcProperty property : UsbCdcProperty.values()) {
            if(property.vendorId == device.getVendorId()) {
                for(int pid : property.productIds) {
                    if(pid == device.getProductId()) {
                        result = pid;
                        
                        return result;
                    }
                }
            }
        }
        
        return result;
    }

    
    public void unregister(Object owner) {
        
        registrations.remove(owner);
        
        // Teardown happens only when no owner of any manager remains, and it removes only this
        // manager's receiver.
        if(!registrations.isEmpty()) {
            Log.d(tag, "It ended normally. However UsbCdcControl is still in use.");
            return;
        }
        
        if(receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        
        UsbDeviceStateCallback callback = null;
        // Empties the static list, including callbacks added through other managers. With [A, B],
        // i=0 finds A at j=0 and removes it; i drops to -1 and returns to 0, and B is then removed
        // the same way.
        for(int i = 0; i < callbacks.size(); i++) {
            callback = callbacks.get(i);
            for(int j = 0; j < callbacks.size(); j++) {
                if(callbacks.get(j).equals(callback)) {
                    callbacks.remove(j);
                    i--;
                    break;
                }
            }
        }
    }
}
