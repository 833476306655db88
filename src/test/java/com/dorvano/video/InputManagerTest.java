package com.dorvano.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 24 on a plain phone: InputManager picks the camera before a call starts, from the phone's
 * own Camera2 cameras (the switch in a call: CallVideoSourcesTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InputManagerTest {

    /** The assistance screen hands itself to InputManager as its host. */
    public static class HostActivity extends Activity implements ActivityHost2 {
    }

    private HostActivity host;

    @Before
    public void setUp() {
        // InputManager keeps its camera choice for the process; each test starts from none.
        for (String field : new String[]{"lastUsedCamera", "internalCameraCount", "externalCameraCount", "backCameraCount", "cachedCameraCount"}) {
            ReflectionHelpers.setStaticField(InputManager.class, field, -1);
        }
        host = Robolectric.buildActivity(HostActivity.class).create().get();
    }

    @Test
    public void aPhoneWithBackAndFrontCamerasStartsOnTheFrontOneAndKeepsRequestsUntilStarted() {
        // The host phone has a back camera "0" and a front camera "1".
        InputManager.onActivityCreate(host);

        assertEquals(1, InputManager.getActiveOrPendingCamera());
        assertEquals(2, InputManager.getCameraCount());
        assertEquals(1, InputManager.getBackCameraCount());
        assertTrue(InputManager.cameraExists(1));
        assertFalse(InputManager.cameraExists(2));
        assertFalse(InputManager.cameraExists(InputManager.CAMERA_INVALID));
        // An Iristick index (backend 2) without that backend counts against the phone's cameras.
        assertFalse(InputManager.cameraExists(InputManager.CAMERA_IRISTICK));

        // Before the activity starts, a choice is only stored and nobody is called back.
        final Object[] event = new Object[2];
        InputManager.setActiveCamera(InputManager.CAMERA_BACK, (camera, message) -> {
            event[0] = camera;
            event[1] = message;
        });
        assertNull(event[0]);
        assertEquals(InputManager.CAMERA_BACK, InputManager.getActiveOrPendingCamera());
        assertEquals(-1, InputManager.getActiveCamera());

        // Cycling is refused with the current camera while no activity runs.
        InputManager.cycleActiveCamera((camera, message) -> {
            event[0] = camera;
            event[1] = message;
        });
        assertEquals(InputManager.CAMERA_BACK, event[0]);
        assertEquals("activity is gone", event[1]);
    }

    @Test
    public void theMoverioAudioGainGrantWithNoHeadsetAttachedIsTakenWithoutACrash() {
        InputManager.onActivityCreate(host);
        InputManager.onActivityStart(host);

        // The host hands on the answer to the Moverio library's audio gain request (code 4147),
        // which arrives here with no Moverio headset attached.
        InputManager.onRequestPermissionsResult(4147, new String[]{host.getPackageName() + ".permission.AUDIO_GAIN"},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, InputManager.getActiveOrPendingCamera());
        InputManager.onActivityStop(host);
    }
}
