/*
 * Finds an attached sensor-hub USB device by its vendor and product ID pair, opens it, claims its
 * HID interfaces and talks to it through HID class control requests and endpoint reads. Clients
 * call registerUser first, which records them in the static users map and registers one broadcast
 * receiver for permission, attach and detach events. initUsbHidDevice then opens the device and
 * enables one sensor type through startSensorHid, which builds the report with buildSensorRequest
 * and sends it with controlRequest. The users, permissionCallbacks and deviceStateCallbacks
 * collections are static, so all instances share them, and shared teardown happens only when the
 * last user leaves.
 */
package com.epson.moverio.hardware.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UsbHidControl {
  public final String TAG = "g";

  public Context context = null;
  public UsbManager usbManager = null;
  public UsbDevice device = null;
  public UsbDeviceConnection connection = null;
  /**
   * initUsbHidDevice sets these to the first and second interrupt endpoints found on HID
   * interfaces, and closeDevice resets both to null.
   */
  public UsbEndpoint interruptEndpoint = null;
  public UsbEndpoint interruptEndpoint2= null;

  /**
   * registerUser skips a second registration only while receiver is non-null and receiverRef still
   * reaches it.
   */
  public BroadcastReceiver receiver = null;
  public WeakReference receiverRef = null;
  /**
   * Maps each registered user to two flags. closeDevice keeps the connection open while any user,
   * from any instance, has flag 0 set. Registering the same object again only replaces its flags.
   */
  public static HashMap<Object,Boolean[]> users = new HashMap<Object,Boolean[]>();
  /**
   * Holds at most one callback per owner object, because addPermissionCallback ignores a repeat
   * owner.
   */
  public static HashMap<Object, PermissionGrantResultCallback> permissionCallbacks = new HashMap<Object, PermissionGrantResultCallback>();
  public HashMap<Integer,Boolean> sensorStates = new HashMap<Integer, Boolean>();

  /**
   * Static, created by the first constructor call and shared by every later instance.
   */
  public static ArrayList<UsbDeviceStateCallback> deviceStateCallbacks;

  /**
   * Each constant is matched against a device by its vendorId and productId pair. Every pair here
   * is distinct, so a device matches at most one constant. The constant order decides which device
   * findDevice picks when several are attached.
   */
  public enum UsbHidProperty{
    USB_HID_PROPERTY_BT35E(0, 0x0483, 0x5750, "BT-35E",new int[]{1,2,4,5,9,10,11}),
    USB_HID_PROPERTY_BT30C(1, 0x04B8, 0x0C0C, "BT-30C",new int[]{1,2,4,9,10,11}),
    USB_HID_PROPERTY_BT40(2, 0x04B8, 0x0D12, "BT-40", new int[]{1,2,4,5,9,10,11,15,35,16,14,30,29,8193}),
    USB_HID_PROPERTY_BT45C(2, 0x04B8, 0x0C0E, "BT-45C", new int[]{1,2,4,5,9,10,11,15,35,16,14,30,29,8193}),
    USB_HID_PROPERTY_DEBUG(2, 0x04B8, 0x0C0F, "Debug device", new int[]{1,2,4,5,9,10,11,15,35,16,14,30,29,8193});

    public int vendorId;
    public int productId;
    public String productName;
    /**
     * Every type listed here has a case in buildSensorRequest. getSensorTypes hands out this array
     * itself, so callers must not change it.
     */
    public int[] sensorTypes;

    UsbHidProperty(int index, int vendorIdx, int productIdx,String name, int[] sensors) {
      vendorId = vendorIdx;
      productId = productIdx;
      productName = name;
      sensorTypes = sensors;
    }
  }

  static {
    if(null == permissionCallbacks){
      permissionCallbacks = new HashMap<Object, PermissionGrantResultCallback>();
    }
  }

  /**
   * @param context application base context.
   */
  public UsbHidControl(Context context) {
    this.context = context;
    // usbManager has to be set before findDevice runs below, because findDevice reads the device
    // list from it.
    usbManager  = (UsbManager)context.getSystemService(Context.USB_SERVICE);
    // Creates the shared list once, see the field above.
    if(deviceStateCallbacks == null){
      deviceStateCallbacks = new ArrayList<UsbDeviceStateCallback>();
    }
    //find device.
    findDevice();
  }

  /**
   * Register to use this class.
   * When use this class, call this method. When exit application, call unregisterUser().
   * @param object
   */
  @SuppressWarnings("unchecked")
  public void registerUser(Object object){
    // Fresh {false,false} flags are stored even for an object already present, so re-registering
    // resets that user's state.
    users.put(object, new Boolean[]{false,false});
    //register broadcast receiver.
    if(receiver != null && receiverRef.get() != null){
      Log.w(TAG, "Already register usb receiver.");
      return;
    }
    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    //add receiver
    receiver = new UsbEventReceiver(this);
    context.registerReceiver(receiver, filter);
    receiverRef = new WeakReference(receiver);
  }

  /**
  * Unregister not to use.
  */
  public void unregisterUser(Object object){
    // closeDevice runs before the removal because it writes this user's flags into users. Removing
    // first would let closeDevice add the entry back.
    closeDevice(object);
    users.remove(object);
    if(!users.isEmpty()){
      Log.d(TAG, "It ended normally. However UsbHidControl is still in use.");
      return;
    }
    // Only the last user leaving tears down shared state. The receiver is unregistered and the
    // static device-state callback list is emptied.
    if(null != receiver){
      context.unregisterReceiver(receiver);
      receiver = null;
    }
    // Each pass removes exactly one element, since the callback at index i is found at index i or
    // earlier, so after size passes the list is empty.
    for(int i = deviceStateCallbacks.size() - 1; i >= 0; i--){
      UsbDeviceStateCallback callback = deviceStateCallbacks.get(i);
      for(int j = 0; j < deviceStateCallbacks.size(); j++) {
        if (deviceStateCallbacks.get(j).equals(callback)) {
          deviceStateCallbacks.remove(j);
          break;
        }
      }
    }
  }

  @Override
  public void finalize() throws Throwable{
    try {
      super.finalize();
    } finally {
      // The loop iterates over a copy of the keys, because unregisterUser removes entries from
      // users. As users is static, this also unregisters users added through other instances.
      for(Object key : new ArrayList<Object>(users.keySet())){
        unregisterUser(key);
      }
    }
  }

  public final void findDevice(){
    device = null;
    HashMap<String, UsbDevice> deviceMap = usbManager.getDeviceList();
    Iterator<UsbDevice> deviceIterator = deviceMap.values().iterator();
    UsbHidProperty[] properties = UsbHidProperty.values();
    // The first property with a connected device wins.
    search:
    for(UsbHidProperty hidProperty : properties) {
      while (deviceIterator.hasNext()) {
        UsbDevice usbDevice = deviceIterator.next();
        if (hidProperty.vendorId == usbDevice.getVendorId() && hidProperty.productId == usbDevice.getProductId()) {
          device = usbDevice;
          break search;
        }
      }
      deviceIterator = deviceMap.values().iterator();
    }
  }

  /**
   *  Don't call here. At the time of BroadCastReceiver is made the same in the code.
   */
  public static void updateDevice(UsbHidControl controller){
    controller.findDevice();
  }

  /* Accessors used by the event receiver. */

  public static String getTag(UsbHidControl controller){
    return controller.TAG;
  }

  public static HashMap<Integer,Boolean> getSensorStates(UsbHidControl controller){
    return controller.sensorStates;
  }

  /**
   * Opens the device through initUsbHidDevice and passes on its IOException.
   */
  public static boolean initDevice(UsbHidControl controller, int index) throws IOException {
    return controller.initUsbHidDevice(index);
  }

  public static boolean checkSupportedDevice(UsbHidControl controller, UsbDevice usbDevice){
    return controller.isSupportedDevice(usbDevice);
  }

  /**
   * check whether connect Sensor HUB Device.
   * @return true: connected, false: not connected.
   */
  public boolean isDeviceConnected(){
    // Rescans on every call and overwrites device with the result, or with null.
    findDevice();
    return (device != null);
  }

  /**
   * get available sensor types.
   * @return sensor types.
   */
  public int[] getSensorTypes(){
    // Rescans first and returns null when no supported device is attached. Otherwise it returns
    // the matching constant's array, or null if no constant matches.
    findDevice();
    if(device == null){
      Log.e(TAG, "Not found USB Device.");
      return null;
    }
    int[] types = null;
    UsbHidProperty[] properties = UsbHidProperty.values();
    for(UsbHidProperty hidProperty : properties) {
      if (hidProperty.vendorId == device.getVendorId() && hidProperty.productId == device.getProductId()) {
        types = hidProperty.sensorTypes;
      }
    }
    return types;
  }

  /**
   * get product name
   * @return product name.
   */
  public String getProductName(){
    // Unlike getSensorTypes, this does not rescan. It returns null after closeDevice has cleared
    // device, until findDevice runs again.
    if(device == null){
      Log.e(TAG, "Not found USB Device.");
      return null;
    }
    String productName = null;
    UsbHidProperty[] properties = UsbHidProperty.values();
    for(UsbHidProperty hidProperty : properties) {
      if (hidProperty.vendorId == device.getVendorId() && hidProperty.productId == device.getProductId()) {
        productName = hidProperty.productName;
      }
    }
    return productName;
  }

  /**
   * check whether this device is supported.
   * @param usbDevice
   * @return exist: true, no exist:false.
   */
  public final boolean isSupportedDevice(UsbDevice usbDevice){
    boolean result = false;
    if(usbDevice != null) {
      UsbHidProperty[] properties = UsbHidProperty.values();
      for(UsbHidProperty hidProperty : properties) {
        if (hidProperty.vendorId == usbDevice.getVendorId() && hidProperty.productId == usbDevice.getProductId()) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * buildSensorRequest
   * @param sensor_type
   * @param enable true: open, false: close.
   */
  public final byte[] buildSensorRequest(int sensor_type, boolean enable) {
    // Only byte 0 (set per sensor type) and byte 3 (enable or disable) are changed from this
    // template. Example: type 4 with enable true gives byte 0 = 0x03 and byte 3 = 0x02.
    byte[] sensorHubRequest = new byte[]{
      0x00, 0x02, 0x00, 0x00,
      0x02, 0x0A, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00
    };

    switch (sensor_type) {
      case 1:
        sensorHubRequest[0] = 0x01;
        break;
      case 2:
        sensorHubRequest[0] = 0x05;
        break;
      case 4:
        sensorHubRequest[0] = 0x03;
        break;
      case 5:
        sensorHubRequest[0] = 0x09;
        break;
      case 10:
        sensorHubRequest[0] = 0x0B;
        break;
      case 11:
        sensorHubRequest[0] = 0x07;
        break;
      // Types 29 and 30 produce the same byte 0, so enabling either sends an identical request.
      case 29:
      case 30:
        sensorHubRequest[0] = 0x17;
        break;
      case 8193:
        sensorHubRequest[0] = 0x19;
        break;
      case 15:
        sensorHubRequest[0] = 0x0F;
        break;
      case 16:
        sensorHubRequest[0] = 0x13;
        break;
      case 14:
        sensorHubRequest[0] = 0x15;
        break;
      case 35:
        sensorHubRequest[0] = 0x11;
        break;
      case 9:
        sensorHubRequest[0] = 0x0D;
        break;
      // An unknown type is only logged. Byte 0 stays 0x00 and the request is still returned.
      default:
        Log.w(TAG, "Unknown sensor type.(#" + sensor_type + ")");
        break;
    }
    if (enable) {
      sensorHubRequest[3] = 0x02; //ENABLE
    } else {
      sensorHubRequest[3] = 0x06; //DISABLE
    }
    return sensorHubRequest;
  }

  /**
   * open device and claim its HID interfaces.
   * @param index sensor type to start.
   * @return exist device: true, no exist device: false.
   */
  @SuppressWarnings("static-access")
  public final boolean initUsbHidDevice(int index) throws IOException {
    if(device == null || usbManager == null){
      Log.e(TAG,"Not found USB Device or Manager.");
      return false;
    }

    UsbInterface usbInterface = null;
    // The connection is kept in a field for controlRequest and readEndpoint. It stays open until
    // closeDevice runs or a claim below fails.
    connection = usbManager.openDevice(device);
    if (connection == null) {
      Log.e(TAG,"Could not connect UsbHidDevice.");
      return false;
    }

    //get interface and set endpoint.
    for (int i = 0; i < device.getInterfaceCount(); i++) {
      usbInterface = device.getInterface(i);
      if(UsbConstants.USB_CLASS_HID == usbInterface.getInterfaceClass()) {
        for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
          UsbEndpoint endpoint = usbInterface.getEndpoint(j);
          switch (endpoint.getType()) {
            case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
              break;
            case UsbConstants.USB_ENDPOINT_XFER_ISOC:
              break;
            case UsbConstants.USB_ENDPOINT_XFER_BULK:
              break;
            case UsbConstants.USB_ENDPOINT_XFER_INT:
              if(interruptEndpoint == null){
                this.interruptEndpoint = endpoint;
              }else if(interruptEndpoint2 == null){
                this.interruptEndpoint2 = endpoint;
              }else{
                Log.w(TAG,"Unknown usb hid endpoint. Manage up to 2 usb hid endpoint.");
              }
              break;
            default:
              Log.e(TAG, "Unknown.....");
              break;
          }
        }
      }
    }

    // Each interface is found by endpoint address and claimed with force set to true, which lets
    // Android detach a kernel driver bound to it. Any failure closes and clears the connection
    // before rethrowing, so a failed init leaves connection null.
    try {
      UsbInterface intf;
      if ((intf = findInterfaceForEndpoint(interruptEndpoint)) == null) {
        throw new IllegalArgumentException("Device has no HID interface");
      }
      if (interruptEndpoint == null) {
        throw new IllegalArgumentException("Device has no INTERRUPT IN endpoint (type USB_ENDPOINT_XFER_INT, direction USB_DIR_IN");
      }
      if (!connection.claimInterface(intf, true)) {
        throw new IOException("Failed to claim HID interface");
      }

      if(interruptEndpoint2 != null){
        UsbInterface uInterface = null;
        if ((uInterface = findInterfaceForEndpoint(interruptEndpoint2)) == null) {
          throw new IllegalArgumentException("Device has no HID interface");
        }
        if (interruptEndpoint2 == null) {
          throw new IllegalArgumentException("Device has no INTERRUPT IN endpoint (type USB_ENDPOINT_XFER_INT, direction USB_DIR_IN");
        }
        if (!connection.claimInterface(uInterface, true)) {
          throw new IOException("Failed to claim HID interface");
        }
      }
    } catch (IOException | RuntimeException e) {
      connection.close();
      connection = null;
      throw e;
    }

    //setup
    if(startSensorHid(index) < 0){
      Log.w(TAG,"Execution of initUsbHidDevice was successful. But execution of startSensorHid was failure.");
    }
    return true;
  }

  /**
   * startSensorHid
   * @param index sensor type to start.
   * @return On failure, a negative number is returned.
   */
  public int startSensorHid(int index) {
    // device must be non-null here, because a switch on a null String throws NullPointerException.
    // initUsbHidDevice checks this before calling.
    String name = getProductName();

    // The first two names send nothing and reach the final return of -1, which initUsbHidDevice
    // logs as a start failure.
    switch (name){
      case "BT-35E":
      case "BT-30C":
        break;
      case "BT-40":
      case "BT-45C":
      case "Debug device":
        byte[] sensorHubRequest = buildSensorRequest(index, true);
        byte input[] = new byte[15];
        // Sends GET_REPORT (0xA1, 0x01), then SET_REPORT (0x21, 0x09) with the request, then
        // GET_REPORT again, all to interface 0. wValue puts report type 3 (feature) in the high
        // byte and byte 0 as the report ID. For sensor type 1 this gives (0x03 << 8) | 0x01 =
        // 0x0301. The first negative result stops the sequence and is returned.
        int ret = controlRequest(0xA1, 0x1, (0x03 << 8) | sensorHubRequest[0], 0x00, input);
        if (ret < 0) {
          return ret;
        }
        ret = controlRequest(0x21, 0x9, (0x03 << 8) | sensorHubRequest[0], 0x00, sensorHubRequest);
        if (ret < 0) {
          return ret;
        }
        ret = controlRequest(0xA1, 0x1, (0x03 << 8) | sensorHubRequest[0], 0x00, input);
        return ret;
      default:
        Log.w(TAG,"Unknown product name.");
        break;
    }
    return -1;
  }

  /**
   * return result from usb device.
   * @param requestType
   * @param request
   * @param value
   * @param index
   * @param buffer
   * @return If it fails, it is return a negative number.
   */
  public final int controlRequest(int requestType, int request, int value, int index, byte[] buffer) {
    // Without an open connection nothing is sent and -1 is returned, the same sign as a failed
    // transfer.
    if(null == connection){
      Log.w(TAG, "Usb hid device connection is nothing.");
      return -1;
    }
    // Blocks for up to 500 ms and always passes the full array length. The result is the byte
    // count, or a negative value on failure.
    int ret = connection.controlTransfer(requestType, request, value, index, buffer, buffer.length, 500);
    // Bit 7 of requestType sets the direction, so 0xA1 logs as GET and 0x21 as SET.
    Log.d(TAG, "# CONTROL REQUEST:" + (((requestType & 0x80) > 0)? "GET" : "SET") + ":ret=" + ret + ", " + String.format("0x%02x, 0x%02x, 0x%04x, 0x%04x", requestType, request, value, index));
    if (ret >= 0) {
      StringBuilder sb = new StringBuilder(buffer.length * 2);
      for (byte b: buffer) {
        sb.append(String.format("%02x ", b&0xff));
      }
      Log.d(TAG, sb.toString());
    }
    else {
      Log.w(TAG, "controlTransfer is failure. (" + ret + ")");
    }
    return ret;
  }


  /**
   * @param endpoint usb's endpoint.
   * @return usb's interface.
   */
  public final UsbInterface findInterfaceForEndpoint(UsbEndpoint endpoint) {
    // Returns the first interface that owns an endpoint with the same address. Both device and
    // endpoint must be non-null.
    for(int i=0; i<device.getInterfaceCount(); i++) {
      UsbInterface intf = device.getInterface(i);
      for(int j=0; j<intf.getEndpointCount(); j++) {
        if(intf.getEndpoint(j).getAddress() == endpoint.getAddress()) {
          return intf;
        }
      }
    }
    return null;
  }

  /**
   * get usb data.
   * @return get data.
   */
  public final byte[] readEndpoint(UsbEndpoint endpoint) {
    byte[] read = new byte[64];

    if(connection != null && endpoint != null) {
      // The endpoint's interval value is used as the timeout. A positive count is copied into an
      // array of exactly that length, so 20 bytes read give a 20-byte result. A zero or negative
      // count returns null.
      int ret = connection.bulkTransfer(endpoint, read, read.length, endpoint.getInterval());
      if (ret > 0) {
        byte[] dst = new byte[ret];
        System.arraycopy(read, 0, dst, 0, ret);
        return dst;
      }else{
        Log.w(TAG, "no data::EndPoint:#" + endpoint.getEndpointNumber());
      }
    }
    return null;
  }

  /**
   * release device.
   */
  public void closeDevice(Object object){
    // Marks this caller inactive, adding it to users if it is absent. It then keeps the connection
    // while any other user still has flag 0 set.
    Log.d(TAG,"closeUsbCdcDevice2(" + object.getClass().getName() + ")");
    users.put(object,new Boolean[]{false,false});
    for(Map.Entry<Object,Boolean[]> entry : users.entrySet()){
      if(entry.getValue()[0]){
        Log.d(TAG, "It ended normally. However UsbHidControl is still in use.");
        return;
      }
    }
    // After the last active user leaves, the endpoints and device are dropped. getProductName then
    // returns null, and initUsbHidDevice fails until findDevice runs again.
    interruptEndpoint = null;
    interruptEndpoint2= null;
    device = null;
    if(connection != null) {
      connection.close();
      connection = null;
    }
  }

  /**
   * @param permissionCallback PermissionGrantResultCallback class variable.
   */
  public void addPermissionCallback(Object object, PermissionGrantResultCallback permissionCallback) {
    //set permissionCallback
    if(permissionCallback == null){
      Log.w(TAG,"Cannot register PermissionGrantResultCallback. This is null.");
      return;
    }
    // An owner keeps its first callback. To replace it, call removePermissionCallback first.
    if(permissionCallbacks.containsKey(object)){
      Log.w(TAG, "Already register PermissionGrantResultCallback.");
      return;
    }
    //register permission callback.
    permissionCallbacks.put(object,permissionCallback);
  }

  /**
   * @param object owner of the registered PermissionGrantResultCallback.
   */
  public void removePermissionCallback(Object object) {
    permissionCallbacks.remove(object);
  }

  /**
   * Returns true only for a newly added callback. Null, or a callback already in the list by
   * equals, returns false. The list is static and is emptied when the last user unregisters.
   */
  public boolean addDeviceStateCallback(UsbDeviceStateCallback deviceStateCallback) {
    if(deviceStateCallback == null){
      Log.w(TAG,"Cannot register UsbDeviceStateCallback. This is null.");
      return false;
    }
    if(deviceStateCallbacks.contains(deviceStateCallback)){
      Log.w(TAG, "Already register UsbDeviceStateCallback.");
      return false;
    }
    //set deviceStateCallback.
    deviceStateCallbacks.add(deviceStateCallback);
    return true;
  }

  /* static */
  private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
}
