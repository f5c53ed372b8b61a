/*
 * Drives MainActivity under Robolectric, with FakeMediaStore as the media provider and scanner and
 * with external storage mounted. The take-photo button depends on both a camera and an app that
 * handles image capture. Taking a photo reserves a file in Pictures/app_name and passes it to the
 * camera app as a file URI. A successful capture or pick opens EditorActivity with the photo's
 * file path; a cancelled capture deletes the reserved file.
 */
package com.fensalia.makeme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.photostuff.MakeMeRobot_sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Registering FakeMediaStore as a shadow makes MediaScannerConnection.scanFile record rows that
 * the provider can later return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeMediaStore.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Clears the recorded paths, so that index 0 is the first file this test scans.
        FakeMediaStore.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void addCameraAndCameraApp(Activity activity) {
        // Registers one camera, so the device reports a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Capture";
        // Lets the package manager resolve an ACTION_IMAGE_CAPTURE intent to this fake camera app.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    @Test
    public void startScreenHidesTakePhotoWithoutCamera() {
        MainActivity main = start();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_button_take_photo).getVisibility());
        // The ad holder is laid out with the banner height that PublishTools gives it.
        assertEquals(50, main.findViewById(R.id.ad_holder).getHeight());

        addCameraAndCameraApp(main);
        // Visibility is read from a newly started activity, after the camera and the app are
        // registered.
        assertEquals(View.VISIBLE, start().findViewById(R.id.main_button_take_photo).getVisibility());
    }

    /** Clicks take photo and returns the file that the camera app is to write. */
    private static File takePhoto(MainActivity main) {
        main.findViewById(R.id.main_button_take_photo).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", output.getScheme());
        File file = new File(output.getPath());
        // The file already exists before any camera writes to it, because it is created when the
        // capture is requested.
        assertTrue(file.exists());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.app_name)), file.getParentFile());
        return file;
    }

    @Test
    public void takenPhotoIsScannedAndOpensEditor() {
        MainActivity main = start();
        addCameraAndCameraApp(main);
        File file = takePhoto(main);

        // The result carries no data, because the image is expected at the EXTRA_OUTPUT path.
        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);

        // The captured file is passed to the scanner, so the gallery can list it.
        assertEquals(file.getPath(), FakeMediaStore.paths.get(0));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(main, EditorActivity.class), editor.getComponent());
        assertEquals(file.getPath(), editor.getStringExtra(MainActivity.IMAGE_PATH_KEY));
    }

    @Test
    public void cancelledCaptureDeletesReservedFile() {
        MainActivity main = start();
        addCameraAndCameraApp(main);
        File file = takePhoto(main);

        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);

        // A cancelled capture removes the empty reserved file and opens nothing.
        assertFalse(file.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void takePhotoWithoutCameraAppOnlyToasts() {
        MainActivity main = start();
        // A camera with no app to handle capture leads only to a toast.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        main.findViewById(R.id.main_button_take_photo).performClick();

        assertEquals(main.getString(R.string.no_camera_app_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void selectedPhotoOpensEditorWithItsFilePath() {
        MainActivity main = start();
        main.findViewById(R.id.main_button_select_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The picked URI is row 0. MainActivity has to resolve it to its _data path through the
        // provider's query.
        Uri picked = FakeMediaStore.add("/sdcard/DCIM/picked.jpg");

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(main, EditorActivity.class), editor.getComponent());
        assertEquals("/sdcard/DCIM/picked.jpg", editor.getStringExtra(MainActivity.IMAGE_PATH_KEY));
    }
}
