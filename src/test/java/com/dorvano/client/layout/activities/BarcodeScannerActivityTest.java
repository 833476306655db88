package com.dorvano.client.layout.activities;

import static com.dorvano.client.layout.activities.CustomerActivityTest.clickDrawerEntry;
import static com.dorvano.client.layout.activities.CustomerActivityTest.launch;
import static com.dorvano.client.layout.activities.CustomerActivityTest.top;
import static com.dorvano.testing.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.CustomerScreensTest;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.PersistentStorage;
import com.dorvano.testing.AppTests;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.camera.ShadowCameraSession;

/**
 * The drawer's QR code scanners, from the launcher, reading what the phone's camera (its stand-in, stubs/camera)
 * shows through the app's own analyzer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BarcodeScannerActivityTest {

    @Before
    public void freshApp() throws Exception {
        AppTests.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The camera sees nothing once a test is over. */
    @After
    public void coverTheCamera() {
        System.clearProperty(ShadowCameraSession.PICTURE);
    }

    /** Taps the drawer entry of a scanner, and starts the scanner that it asks for as the system does. */
    private static <T extends BarcodeScannerActivity> ActivityController<T> openScanner(CustomerActivity activity, int label,
            Class<T> scanner) throws InterruptedException {
        clickDrawerEntry(activity, label);
        ShadowActivity.IntentForResult[] started = {null};
        // The start asked for the notification permission before.
        waitFor("the scanner", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent() != null);
        assertEquals(scanner.getName(), started[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(scanner, started[0].intent).setup();
    }

    /** Points the camera at the picture. */
    private static void showToCamera(Bitmap picture) throws IOException {
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowCameraSession.PICTURE, file.getPath());
    }

    /** Waits for the scanner to finish with what the camera shows, and hands its result back, as the system does. */
    private static void finishScan(CustomerActivity activity, ActivityController<? extends BarcodeScannerActivity> scanner)
            throws InterruptedException {
        waitFor("the scan", scanner.get()::isFinishing);
        shadowOf(activity).receiveResult(scanner.getIntent(), shadowOf(scanner.get()).getResultCode(),
                shadowOf(scanner.get()).getResultIntent());
        scanner.pause().stop().destroy();
    }

    /** A QR code of the text, drawn with ZXing, the library that the app draws its own with. */
    private static Bitmap qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void theCompanyScannerRefusesACodeOfNoCompanyAndSelectsTheCompanyOfItsCode() throws Exception {
        // No company picked yet.
        PersistentStorage.putValue(null, "default_company");
        CustomerActivity activity = launch();
        waitFor("the customer home", () -> top(activity) instanceof CustomerHomeFragment);
        ActivityController<CompanyQRCodeScannerActivity> scanner =
                openScanner(activity, R.string.customer_menu_company_qr_code, CompanyQRCodeScannerActivity.class);
        showToCamera(qrCode("Hello"));
        String notValid = activity.getString(R.string.barcode_scanner_text_qrcode_not_valid);
        waitFor("the refusal", () -> AppTests.withText(scanner.get().getWindow().getDecorView(), notValid) != null);
        // A code of a company without its QR code is refused too, once the camera's blank view has taken the refusal away.
        showToCamera(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        waitFor("no refusal", () -> AppTests.withText(scanner.get().getWindow().getDecorView(), notValid) == null);
        showToCamera(qrCode("https://localhost/?c=PINCO"));
        waitFor("the second refusal", () -> AppTests.withText(scanner.get().getWindow().getDecorView(), notValid) != null);

        showToCamera(qrCode("https://localhost/?c=DEMO&qr=desk-1"));
        finishScan(activity, scanner);
        // As when DEMO is picked on the company screen: its skin, its queues, under them the home with its welcome
        // text; the code itself shows as no message.
        waitFor("DEMO's queues", () -> "DEMO".equals(PersistenceHelper.getDefaultCompanyCode())
                && top(activity) instanceof CustomerQueueSelectionFragment);
        waitFor("the skinned top bar", () -> ((ColorDrawable) activity.findViewById(R.id.topBar).getBackground()).getColor()
                == Color.parseColor("#1565C0"));
        assertNull(ShadowToast.getLatestToast());
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("DEMO's welcome text on the home", () -> top(activity) instanceof CustomerHomeFragment
                && AppTests.withText(top(activity).requireView(), "Welcome to Demo Repairs.") != null);

        // The home has DEMO's queue button, and the queue entered from it carries the code's QR value to the server.
        assertTrue(activity.findViewById(R.id.queue_button).isShown());
        CustomerScreensTest.enterFirstQueueGroup(activity);
        assertTrue(BackendServer.queuedQrCodes("DEMO").contains("desk-1"));

        // Once left, and DEMO picked on the company screen, the queue entered carries no code.
        AppTests.click(activity.findViewById(R.id.close_button));
        waitFor("the home again", () -> top(activity) instanceof CustomerHomeFragment);
        CustomerScreensTest.selectCompany(activity, "demo", "DEMO");
        CustomerScreensTest.enterFirstQueueGroup(activity);
        assertFalse(BackendServer.queuedQrCodes("DEMO").contains("desk-1"));
    }

    @Test
    public void anIdentityThatAnotherGuestSharesIsImportedByTheIdentityScanner() throws Exception {
        CustomerActivity first = launch();
        waitFor("the first guest's home", () -> top(first) instanceof CustomerHomeFragment);
        String shared = PersistenceHelper.getDefaultCustomer().code;
        clickDrawerEntry(first, R.string.customer_menu_identity_sharing);
        ImageView code = first.findViewById(R.id.image_view);
        waitFor("the identity's QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap seen = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        code.draw(new Canvas(seen));

        // Another guest: the app of a new install, which has no customer yet.
        PersistentStorage.putValue(null, "default_customer");
        AppTests.freshApp();
        CustomerActivity activity = launch();
        waitFor("the other guest's home", () -> top(activity) instanceof CustomerHomeFragment);
        assertNotEquals(shared, PersistenceHelper.getDefaultCustomer().code);
        ActivityController<CustomerIdentityScannerActivity> scanner =
                openScanner(activity, R.string.customer_menu_identity_scanner, CustomerIdentityScannerActivity.class);
        showToCamera(seen);
        finishScan(activity, scanner);
        waitFor("the shared identity signed in", () -> UserStatus.isCustomerConnected()
                && shared.equals(PersistenceHelper.getDefaultCustomer().code) && top(activity) instanceof CustomerHomeFragment);
    }
}
