/*
 * Writes values through StorageManager and reads them back from the "PersistenceManager" shared
 * preferences, then saves, moves and deletes a picture file through ImageStore. The expert test
 * stores a signed-in expert as JSON and reloads it both through a fresh PersistenceFactory map and
 * through PersistenceHelper. The settings test applies changes, saves only what changed and
 * restores the expert-mode flag in a finally block, because StorageManager's state is static and
 * outlives the test.
 */
package com.dorvano.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.callback2.FlagCallback;

import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.JsonFieldResolver;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The key/value storage behind StorageManager (the "PersistenceManager" preferences) and the
 * picture files of ImageStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PersistenceTest {

    @Test
    public void signedInExpertIsKeptAcrossARestart() throws Exception {
        final Expert expert = new Expert("ada@example.com");
        expert.password = "secret";
        expert.webToken = "token-1";
        expert.customerCode = "E-42";
        expert.firstName = "Ada";
        expert.lastName = "Byron";
        expert.id = "op-7";
        expert.company = new Company("ACME");
        expert.company.name = "Acme";

        // What the sign-in screen stores once the server accepted the expert.
        StorageManager.update(new JsonFieldResolver(Expert.toJson(expert), 9));
        // Writing happens only here; update only marks the change.
        StorageManager.saveIfDirty();

        // A new process loads the saved preferences into a fresh map.
        final Map<String, Object> reloaded = (Map<String, Object>) new PersistenceFactory(0).build();
        final JSONObject stored = new JSONObject((String) reloaded.get("default_expert"));
        assertEquals("ada@example.com", stored.getString("username"));
        assertEquals("token-1", stored.getString("webtoken"));

        // The helper reads the same stored JSON and turns it back into an Expert, including the
        // company's code and name.
        final Expert read = PersistenceHelper.getDefaultExpert();
        assertEquals("ada@example.com", read.name);
        assertEquals("secret", read.password);
        assertEquals("token-1", read.webToken);
        assertEquals("E-42", read.customerCode);
        assertEquals("Ada Byron", read.getDisplayName());
        assertEquals("ACME", read.company.code);
        assertEquals("Acme", read.company.name);
    }

    @Test
    public void settingsAreReadBackAndSaved() {
        final Context context = RuntimeEnvironment.getApplication();

        StorageManager.apply(new StringBlock("localhost", 3));
        assertEquals("localhost", StorageManager.getString("settings.server_host"));
        // An unchanged value is no change, so nothing is marked for saving.
        assertFalse(StorageManager.apply(new StringBlock("localhost", 3)));

        // Records the running app's version under "last_launch_app_version".
        StorageManager.checkCondition(new PersistenceFactory(12));
        assertEquals("9.6.1 (477)", StorageManager.getString("last_launch_app_version"));

        // The finally block switches expert mode back off even if an assertion fails, so later
        // tests start with it off.
        try {
            assertTrue(StorageManager.update(new FlagCallback(true, 18)));
            assertTrue(PersistenceHelper.isExpertModeActive());
            StorageManager.saveIfDirty();

            final SharedPreferences prefs = context.getSharedPreferences("PersistenceManager", Context.MODE_PRIVATE);
            assertEquals("localhost", prefs.getString("settings.server_host", null));
            assertEquals("9.6.1 (477)", prefs.getString("last_launch_app_version", null));
            assertTrue(prefs.getBoolean("expert_mode_active", false));
            // The save also writes a version number, 7, next to the values.
            assertEquals(7, prefs.getInt("version", 0));
        } finally {
            StorageManager.update(new FlagCallback(false, 18));
        }
        assertFalse(PersistenceHelper.isExpertModeActive());
    }

    @Test
    public void imagesAreStoredFoundMovedAndDeleted() {
        final Context context = RuntimeEnvironment.getApplication();
        // A 4×3 bitmap is enough for a file to be written and decoded again.
        final Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);

        ImageStore.saveImage(context, bitmap, "local-1", "chatO2O");
        assertTrue(ImageStore.getImageFile(context, "local-1.png", "chatO2O").exists());
        assertNotNull(ImageStore.loadImage(context, "local-1", "chatO2O"));
        // The same id in a different folder finds nothing, since the folder is part of the file's
        // location.
        assertNull(ImageStore.loadImage(context, "local-1", "chat"));

        // A sent message's picture moves to the id the server gave it.
        ImageStore.copyImage(context, "local-1", "chatO2O", "server-1", "chatO2O");
        // The source file is gone after the copy, so copyImage moves the picture rather than
        // duplicating it.
        assertNull(ImageStore.loadImage(context, "local-1", "chatO2O"));
        assertNotNull(ImageStore.loadImage(context, "server-1", "chatO2O"));

        // Saving a null bitmap deletes the existing file instead of writing one.
        ImageStore.saveImage(context, null, "server-1", "chatO2O");
        assertFalse(ImageStore.getImageFile(context, "server-1.png", "chatO2O").exists());
    }
}
