/*
 * Builds a fresh map for the React Native bridge on each call, holding exactly one module
 * description. The int given at construction picks the library, and put turns a name and a module
 * class into the map entry.
 */
package app.packages;

import com.ReactNativeBlobUtil.ReactNativeBlobUtil;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.imagepicker.ImagePickerModule;
import com.reactnativecommunity.asyncstorage.AsyncStorageModule;
import com.reactnativecommunity.netinfo.NetInfoModule;
import com.shopify.reactnative.skia.RNSkiaModule;
import com.zoontek.rnpermissions.RNPermissionsModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares the native module of one library served by AppReactPackage; the kind selects it, and
 * any kind outside 0 to 4 declares RNPermissions. Each name must match the one getModule checks.
 */
public final class ModuleInfoProvider implements ReactModuleInfoProvider {

    public final int kind;

    public ModuleInfoProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Map<String, ReactModuleInfo> getReactModuleInfos() {
        Map<String, ReactModuleInfo> map = new HashMap<>();
        // Kind 2, for example, yields only the entry "RNSkiaModule" for RNSkiaModule's class. A
        // negative kind, or 5 and above, falls to the default branch.
        switch (kind) {
            case 0 -> put(map, "ReactNativeBlobUtil", ReactNativeBlobUtil.class);
            case 1 -> put(map, "ImagePicker", ImagePickerModule.class);
            case 2 -> put(map, "RNSkiaModule", RNSkiaModule.class);
            case 3 -> put(map, "RNCNetInfo", NetInfoModule.class);
            case 4 -> put(map, "RNCAsyncStorage", AsyncStorageModule.class);
            default -> put(map, "RNPermissions", RNPermissionsModule.class);
        }
        return map;
    }

    private static void put(Map<String, ReactModuleInfo> map, String name, Class<?> moduleClass) {
        // The same string is both the map key and the module info's own name. The class goes in by
        // its fully qualified name, and all four flags are false.
        map.put(name, new ReactModuleInfo(name, moduleClass.getName(), false, false, false, false));
    }
}
