package com.dorvano.client.glasses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The start command (not a test: surefire's default includes skip it). It starts the backend stand-in of stubs/ if it
 * is in the build, then, under Robolectric as Android would, creates the application and the launcher activity named in
 * the manifest, prints the visible views (class, id name, text, enabled) and saves a PNG of the screen (drawn with native
 * graphics on x86_64, see the profile start-native-graphics in pom.xml; elsewhere the PNG holds legacy graphics' drawing).
 * <pre>mvn -q test -Dtest=AppLauncher [-Dshot=/abs/path.png]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Runs before Robolectric creates the application, so that a missing class is named plainly. */
    @BeforeClass
    public static void checkBuild() throws Exception {
        Element manifest = manifest();
        String launcher = launcherName(manifest);
        for (String name : new String[] {launcher, applicationName(manifest)}) {
            try {
                Class.forName(name, false, AppLauncher.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                Assert.fail("The launcher " + launcher + " is not in the build yet: " + name
                        + " is excluded in pom.xml or missing.");
            }
        }
    }

    @Test
    public void launch() throws Exception {
        startBackend();
        // The app's own server-host setting points it at this machine (the stand-in on localhost:443).
        com.dorvano.persistence.PersistentStorage.putValue("localhost", "settings.server_host");
        Class<?> activityClass = Class.forName(launcherName(manifest()));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application " + RuntimeEnvironment.getApplication().getClass().getName());
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) activityClass, intent).setup().get();
        // The app connects to the backend on its own threads: give their replies time to reach the main thread.
        // Runs the main thread's tasks a bounded number at a time, as a task may post itself again.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            for (int task = 0; task < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("activity " + activity.getClass().getName());
        print(decor, 0);
        File shot = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
        shot.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + shot + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** The backend stand-in (stubs/backend, test sources) runs in this JVM, and the app's JVM trusts its certificate. */
    private static void startBackend() throws Exception {
        Class<?> server;
        try {
            server = Class.forName("stubs.backend.BackendServer");
        } catch (ClassNotFoundException e) {
            System.out.println("backend stand-in: not in the build");
            return;
        }
        server.getMethod("start").invoke(null);
        File trust = (File) server.getMethod("trustStore").invoke(null);
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", (String) server.getField("STORE_PASSWORD").get(null));
        System.out.println("backend stand-in: started");
    }

    /** The manifest that the build hands to Robolectric. */
    private static Element manifest() throws Exception {
        Properties config = new Properties();
        try (InputStream in = AppLauncher.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest"))).getDocumentElement();
    }

    private static String applicationName(Element manifest) {
        String name = ((Element) manifest.getElementsByTagName("application").item(0)).getAttributeNS(ANDROID_NS, "name");
        return name.isEmpty() ? "android.app.Application" : name.startsWith(".") ? manifest.getAttribute("package") + name : name;
    }

    /** The activity with MAIN/LAUNCHER in the manifest. */
    private static String launcherName(Element manifest) {
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttributeNS(ANDROID_NS, "name"))) {
                    String name = activity.getAttributeNS(ANDROID_NS, "name");
                    return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
                }
            }
        }
        throw new AssertionError("The manifest names no launcher activity.");
    }

    private static void print(View view, int depth) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(view.isEnabled() ? "" : " (disabled)");
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
