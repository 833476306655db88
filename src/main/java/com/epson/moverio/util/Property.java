package com.epson.moverio.util;

import android.content.Context;

import com.epson.moverio.system.DeviceInfoProvider;

import java.util.List;

public class Property {

    public static class Product {

        public final static String PROPERTY_SYSTEM_VERSION_UNKNOWN = "Unknown";
        public final static String PROPERTY_PRODUCT_NAME_UNKNOWN = "Unknown";
        public final static String PROPERTY_MODEL_TYPE_UNKNOWN = "Unknown";
        public final static String PROPERTY_MODEL_TYPE_STANDALONE = "Standalone";
        public final static String PROPERTY_MODEL_TYPE_IF = "Interface";

        public SystemInfoHolder systemInfo = null;

        public Context context = null;

        public Product(Context context)
        {
            this.context = context;
            // Each Product builds its own SystemInfoHolder, and with it a separate DeviceInfoProvider.
            systemInfo = new SystemInfoHolder(context);
        }

        /**
         * @return whether the headset serial number can be acquired for this product
         * @deprecated
         */
        @Deprecated
        public boolean isHeadsetSerialNumberAcquisitionSupported(){
            // Only BT-40, BT-45C and the debug device return true; BT-30C, BT-35E and any other
            // name return false. A null name throws NullPointerException in the switch.
            String productName = DeviceInfoProvider.getProductName();
            switch (productName) {
                case "BT-30C":
                case "BT-35E":
                    // They do not obtain serial numbers
                    return false;
                case "BT-40":
                case "BT-45C":
                case "Debug device":
                    return true;
                default:
                    return false;
            }
        }

        /**
         * @return system ver, or null if unknown
         * @deprecated
         */
        @Deprecated
        public String getHeadsetSystemVersion() {
            String systemVer = systemInfo.deviceManager.getFirmwareVersion();

            // The "Unknown" marker becomes null, so callers need to check for null only.
            if (PROPERTY_SYSTEM_VERSION_UNKNOWN.equals(systemVer)) {
                return null;
            }
            return systemVer;
        }

        /**
         * @return serial number, or null if unknown
         * @deprecated
         */
        @Deprecated
        public String getHeadsetSerialNumber(){
            String productSerial = systemInfo.deviceManager.getSerialNumber();

            // The serial number is compared with the version constant; both constants hold the
            // same "Unknown" text.
            if (PROPERTY_SYSTEM_VERSION_UNKNOWN.equals(productSerial)) {
                return null;
            }
            return productSerial;
        }

        /**
         * This method is to get the product name of the headset.
         * @return product name, or null if it is not a listed product.
         */
        public String getHeadsetProductName() {
            String productName = DeviceInfoProvider.getProductName();

            // The default case placed first still applies only to names not listed below, so only
            // those five names are returned.
            switch (productName) {
                default:
                    return null;
                case "BT-30C":
                case "BT-35E":
                case "BT-40":
                case "BT-45C":
                case "Debug device":
                    return productName;
            }
        }

        /**
         * This method is to get the model type.
         * @return model type, or null if unknown
         */
        public String getModelType() {
            String modelType = DeviceInfoProvider.getModelType();

            // "Unknown" becomes null; "Standalone", "Interface" or any other text is returned
            // unchanged.
            if (PROPERTY_MODEL_TYPE_UNKNOWN.equals(modelType)) {
                return null;
            }
            return modelType;
        }
    }

    public static class BasicFunctionSdk {

        public SdkInfo sdkInfo = null;

        public Context context = null;

        public BasicFunctionSdk(Context context)
        {
            this.context = context;
            sdkInfo = new SdkInfo(context);
        }

        /**
         * This method is get the SDK version of BasicFuntionSDK
         * @return version
         */
        public String getSdkVersion() {
            return sdkInfo.getSdkVersion();
        }

        /**
         * This method is get the SDK name of BasicFuntionSDK
         * @return name
         */
        public String getSdkName() {
            return sdkInfo.getSdkName();
        }

        /**
         * This is get the supported product list for BasicFunctionSDK.
         * @return supported product names
         */
        public List<String> getSupportedProductList(){
            // The manager's own list field is returned, not a copy.
            return sdkInfo.deviceManager.supportedProducts;
        }
    }
}
