/*
 * Acts as one React Native package whose variant number picks which native library it exposes.
 * Every override switches on the variant, which is fixed in the constructor. Skia supplies its own
 * view managers and eager module list. The module info provider is either fixed or, for
 * AsyncStorage, loaded by reflection. getModule builds a module only when the requested name
 * matches that variant's library. Variants outside 0 to 4 fall to the default branches, which
 * serve the permissions module.
 */
package app.packages;

import com.ReactNativeBlobUtil.ReactNativeBlobUtil;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.imagepicker.ImagePickerModule;
import com.reactnativecommunity.asyncstorage.AsyncStorageModule;
import com.reactnativecommunity.netinfo.NetInfoModule;
import com.shopify.reactnative.skia.RNSkiaModule;
import com.shopify.reactnative.skia.SkiaPictureViewManager;
import com.shopify.reactnative.skia.WebGPUViewManager;
import com.zoontek.rnpermissions.RNPermissionsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// One package class serving several libraries; the variant selects which one.
public final class AppReactPackage extends BaseReactPackage {

    /**
     * Variant codes run from 0 to 4; any other int, such as 5, reaches the default branch of every
     * switch.
     */
    private static final int RNBU = 0;
    private static final int IMAGE_PICKER = 1;
    private static final int SKIA = 2;
    private static final int ASYNC_STORAGE = 3;
    private static final int NET_INFO = 4;

    public final int variant;

    public AppReactPackage(int variant) {
        this.variant = variant;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Skia returns two view managers, AsyncStorage explicitly returns none, and every other
        // variant defers to the base class.
        return switch (variant) {
            case SKIA -> Arrays.asList(
                    new SkiaPictureViewManager(),
                    new WebGPUViewManager()
            );
            case ASYNC_STORAGE -> Collections.emptyList();
            default -> super.createViewManagers(reactContext);
        };
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return switch (variant) {
            case SKIA -> Arrays.asList(
                    new RNSkiaModule(reactContext)
            );
            default -> super.createNativeModules(reactContext);
        };
    }

    @Override
    public final ReactModuleInfoProvider getReactModuleInfoProvider() {
          // AsyncStorage tries its generated info provider first. Other variants pass a fixed
          // number to ModuleInfoProvider, and for NET_INFO that number is 3 rather than its
          // variant code 4.
          return switch (variant) {
            case ASYNC_STORAGE -> {
                ReactModuleInfoProvider infoProvider;
                try {
                    // A loaded class that is not a ReactModuleInfoProvider fails the cast with
                    // ClassCastException, which neither catch handles.
                    infoProvider = (ReactModuleInfoProvider) Class.forName(
                            "com.reactnativecommunity.asyncstorage.AsyncStoragePackage$$ReactModuleInfoProvider"
                    ).newInstance();
                } catch (ClassNotFoundException ignored) {
                    // Generated provider is missing: fall back to the bundled one
                    infoProvider = new ModuleInfoProvider(4);
                } catch (InstantiationException | IllegalAccessException e) {
                   // When the class exists but cannot be constructed, the error is rethrown
                   // unchecked instead of using the fallback provider.
                   throw new RuntimeException("No ReactModuleInfoProvider for com.reactnativecommunity.asyncstorage.AsyncStoragePackage$$ReactModuleInfoProvider", e);
                }
                yield infoProvider;
            }

            case RNBU -> new ModuleInfoProvider(0);
            case IMAGE_PICKER -> new ModuleInfoProvider(1);
            case SKIA -> new ModuleInfoProvider(2);
            case NET_INFO -> new ModuleInfoProvider(3);

            default -> new ModuleInfoProvider(6);
        };
    }

    @Override
    public final NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // An unmatched name returns null instead of throwing. A null name throws
        // NullPointerException in every branch, either from equals or from switching on null.
        return switch (variant) {
            case RNBU -> name.equals("ReactNativeBlobUtil")
                    ? new ReactNativeBlobUtil(reactContext)
                    : null;

            case IMAGE_PICKER -> name.equals("ImagePicker")
                    ? new ImagePickerModule(reactContext)
                    : null;

            case SKIA -> switch (name) {
                case "RNSkiaModule" -> new RNSkiaModule(reactContext);
                default -> null;
            };

            case ASYNC_STORAGE -> switch (name) {
                case "RNCAsyncStorage" -> new AsyncStorageModule(reactContext);
                default -> null;
            };

            case NET_INFO -> name.equals("RNCNetInfo")
                    ? new NetInfoModule(reactContext)
                    : null;

            default -> name.equals("RNPermissions")
                    ? new RNPermissionsModule(reactContext)
                    : null;
        };
    }

}
