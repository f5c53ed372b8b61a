/*
 * Entry screen that gets a photo from a camera app or from the gallery picker and opens
 * EditorActivity with its file path. For the camera, an output file is prepared first and its path
 * kept in mImagePath. That field is saved and restored with instance state, so it survives
 * recreation while the camera app runs. onActivityResult registers a captured photo with the
 * gallery or turns a picked image's URI into a path, then starts the editor. A camera result other
 * than RESULT_OK deletes the prepared file.
 */
package com.fensalia.makeme.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.am.wrapper.Wrapper;
import com.photostuff.MakeMeRobot_sdk.R;
import com.fensalia.makeme.utils.ExtStorage;
import com.fensalia.makeme.utils.GalleryUtil;
import com.fensalia.makeme.utils.PublishTools;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity{
    /**
     * CAPTURE shares the value 1 with EditorActivity's text request code; this causes no clash,
     * because each activity receives only the results of requests it started.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 2;

    /**
     * Serves both as the saved-state key for mImagePath and as the extra name EditorActivity
     * reads.
     */
    static final String IMAGE_PATH_KEY = MainActivity.class.getPackage().getName() + ".imagePath";
    private static final Bitmap.CompressFormat cameraFileFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Path of the camera output file or the picked image. It is null until a photo is requested,
     * or after a restore with no saved path.
     */
    private String mImagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        PublishTools.setupAdHolder(this);

        // With no camera on the device, the take-photo button is hidden; INVISIBLE keeps its space
        // in the layout.
        if(Camera.getNumberOfCameras() == 0){
            findViewById(R.id.main_button_take_photo).setVisibility(View.INVISIBLE);
        }
        Wrapper.onCreate(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(IMAGE_PATH_KEY, mImagePath);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mImagePath = savedInstanceState.getString(IMAGE_PATH_KEY);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Public with a single View argument, the form a layout's onClick attribute needs.
     */
    public void takePhotoClick(View view) {
        dispatchTakePictureIntent();
    }
    public void selectPhotoClick(View view) {
        dispatchSelectPictureIntent();
    }

    protected void dispatchSelectPictureIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        startActivityForResult(intent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    protected void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no installed app handles image capture, so nothing
        // would receive the intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.no_camera_app_message, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The file URI tells the camera app where to write. Its path is stored before
                // launching, so the result handler knows which file to use or delete.
                Uri output = Uri.fromFile(ExtStorage.getOutputPictureFile(
                                getString(R.string.app_name),
                                cameraFileFormat
                        )
                );
                mImagePath = output.getPath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            } catch (IOException | NullPointerException e) {
                Toast.makeText(this,
                        R.string.no_file_created_message,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The camera app writes a captured photo to the prepared file, so only gallery
            // registration is needed here; a picked image instead has its path looked up from the
            // returned URI.
            if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                GalleryUtil.addPic(this, mImagePath);
            }
            if(requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE) {
                mImagePath = GalleryUtil.getPathFromImageMedia(getContentResolver(), data);
            }

            // Any RESULT_OK ends in the editor; a null path is caught there with an error toast.
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra(IMAGE_PATH_KEY, mImagePath);
            startActivity(intent);

            Log.d("activityResult", mImagePath);
        } else {
            // Only a cancelled or failed capture removes the prepared file; deleted is false when
            // no file exists at the path.
            if(requestCode ==CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                File file = new File(mImagePath);
                boolean deleted = file.delete();
                Log.d("file", "deleted = " + deleted);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Wrapper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Wrapper.onResume(this);
    }

    @Override
    protected void onStop() {
        Wrapper.onStop(this);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Wrapper.onDestroy(this);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        Wrapper.onPause(this);
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        Wrapper.onBackPressed(this);
        super.onBackPressed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Wrapper.onConfigurationChanged(this,newConfig);
    }
}
