/*
 * Robolectric tests of the Register Device tab's barcode scanner and of the camera permission
 * flow. registerTab() fakes a back camera with orientation 90, grants CAMERA and waits for the
 * scanner view to open it. scan() then feeds that camera a synthetic NV21 preview frame holding a
 * QR code and idles the main looper so the result reaches the labels. Tests read the shown MAC and
 * button text, or the next started intent through click(). The permission test instead calls
 * onRequestPermissionsResult by hand with granted and denied answers.
 */
package com.cisco.sereno;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cisco.sereno.BarcodeScanner.ZXingScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends Session {

    /** Logs in with the camera allowed, opens Register Device, starts the preview as surfaceChanged would. */
    private MainActivity registerTab() {
        // scan() relies on orientation 90 when it rotates the code into the landscape frame.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        MainActivity main = login();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // A non-null camera wrapper means the scanner has opened the camera; scan() later takes
        // the same camera from it.
        await(() -> ReflectionHelpers.getField(scanner(main), "mCameraWrapper") != null);
        ReflectionHelpers.<CameraPreview>getField(scanner(main), "mPreview").showCameraPreview();
        return main;
    }

    private static ZXingScannerView scanner(MainActivity main) {
        // The scanner view is the first child of the square border layout.
        return (ZXingScannerView) ((ViewGroup) main.findViewById(R.id.squareBarcodeBorder)).getChildAt(0);
    }

    /** The camera delivers a landscape NV21 frame with a QR code of the text in the framing rect. */
    private static void scan(MainActivity main, String text) throws Exception {
        ZXingScannerView v = scanner(main);
        Camera cam = ReflectionHelpers.<CameraWrapper>getField(v, "mCameraWrapper").mCamera;
        Camera.Size s = cam.getParameters().getPreviewSize();
        // Height and width are passed in swapped order, giving the framing rect for the portrait
        // view of this landscape frame.
        Rect r = v.getFramingRectInPreview(s.height, s.width);
        // A square code fits inside the framing rect whatever its aspect ratio.
        int side = Math.min(r.width(), r.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size Y plane plus interleaved V and U at a quarter size each, hence
        // width*height*3/2 bytes; e.g. 640x480 needs 460800.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // Setting every byte to 255 makes the luma plane white, so only the code's dark modules
        // stand out.
        Arrays.fill(nv21, (byte) 255);
        // Module (i, j) goes to luma row s.height-1-r.left-i and column r.top+j, a 90-degree turn
        // that undoes orientation 90. For example, i=0, j=0 lands at row s.height-1-r.left, column
        // r.top.
        for (int i = 0; i < side; i++)
            for (int j = 0; j < side; j++)
                if (qr.get(i, j)) nv21[r.top + j + (s.height - 1 - r.left - i) * s.width] = 0;
        shadowOf(cam).invokePreviewCallback(nv21);
        // Idling lets the decoded result reach the views on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity consumes the start record and returns null if nothing was
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scannedLabelShowsTheMacAndCancelResets() throws Exception {
        MainActivity main = registerTab();
        // A JSON label's DM field, given with colons and capitals, is shown lowercased in dotted
        // groups of four.
        scan(main, "{\"DM\":\"A0:F8:49:7C:10:99\",\"SN\":\"X1\"}");
        assertEquals("a0f8.497c.1099", shown(main, R.id.scanRPDResult));
        assertEquals("Add RPD", shown(main, R.id.proceedButton));
        click(main, R.id.cancelButton);
        assertEquals("", shown(main, R.id.scanRPDResult));
        assertEquals("Add Manually", shown(main, R.id.proceedButton));
        // A second label format, with $-separated VN, DM and SN fields, gives the same dotted MAC.
        scan(main, "VN:Acme.$DM:A0F8497C1098.$SN:X2");
        assertEquals("a0f8.497c.1098", shown(main, R.id.scanRPDResult));
        click(main, R.id.cancelButton);
        // Text in neither format is reported by a toast and leaves the manual-add state unchanged.
        scan(main, "hello");
        assertEquals("Scan result: hello is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals("Add Manually", shown(main, R.id.proceedButton));
    }

    @Test
    public void addButtonOpensAssignWithTheMacOrManually() throws Exception {
        MainActivity main = registerTab();
        // Without a scan, the proceed button opens AssignRPDActivity marked for manual entry.
        Intent manual = click(main, R.id.proceedButton);
        assertEquals(AssignRPDActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals("Add Manually", manual.getStringExtra("Method"));
        scan(main, "{\"DM\":\"a0f8497c1099\"}");
        // After a scan, the proceed button passes the dotted MAC instead and no Method extra.
        Intent scanned = click(main, R.id.proceedButton);
        assertEquals("a0f8.497c.1099", scanned.getStringExtra("MAC"));
        assertNull(scanned.getStringExtra("Method"));
    }

    @Test
    public void cameraPermissionAnswers() {
        // Logging in without CAMERA granted makes the main screen ask for it.
        MainActivity main = login();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);
        // Answers are delivered by calling the callback directly, reusing the recorded request
        // code.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertEquals("Camera permission granted", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_DENIED});
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast());
        // A plain denial shows only a toast, not a rationale dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The permission dialog pauses and resumes the screen: that is no reason to ask again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // Once the platform says a rationale should be shown, a denial opens a dialog whose
        // positive button asks again with the same code and permission.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertArrayEquals(asked.requestedPermissions, again.requestedPermissions);
        assertEquals(asked.requestCode, again.requestCode);
    }
}
