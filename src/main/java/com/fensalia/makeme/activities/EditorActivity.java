/*
 * Hosts the photo editing screen for the image path passed from MainActivity. A ViewFlipper
 * switches three button panels: main actions, confirm/cancel for a pending edit, and a row of
 * image-pack buttons built from asset folders. Adding text or a pack image goes out to
 * AddTextActivity or GridActivity for a result; onActivityResult then adds the layer to
 * MyPhotoEditor and shows the confirm/cancel panel. Save and share both write a new JPEG through
 * ExtStorage and register it with the gallery. The content URI from that scan is kept so an
 * unchanged image can be shared again without another save.
 */
package com.fensalia.makeme.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.am.wrapper.Wrapper;
import com.photostuff.MakeMeRobot_sdk.R;
import com.fensalia.makeme.utils.ExtStorage;
import com.fensalia.makeme.utils.GalleryUtil;
import com.fensalia.makeme.utils.PublishTools;
import com.fensalia.makeme.views.MyPhotoEditor;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class EditorActivity extends Activity implements View.OnClickListener {

    private static final String TAG = EditorActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult tells the two returns apart by
     * these values.
     */
    private static final int SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE = 0;
    private static final int ADD_TEXT_REQUEST_CODE = 1;

    /**
     * Appended to a pack's folder name to find its pressed-state drawable; for example, pack
     * robots looks for drawable robots_press.
     */
    private static final String BUTTONS_PRESSED_SUFFIX = "_press";

    /**
     * Asset folder whose subfolders are the image packs; each subfolder name also names that
     * pack's button drawables.
     */
    private static final String IMAGE_PACKS_DIR = "imagePacks";

    /**
     * Indices passed to setDisplayedChild, so they must match the order of the flipper's children
     * in the layout; onBackPressed and onClick switch panels by them.
     */
    private static final int BUTTONS_MAIN_VIEW_ID = 0;
    private static final int BUTTONS_CONFIRM_CANCEL_ID = 1;
    private static final int BUTTONS_ADD_IMAGE_ID = 2;

    /**
     * Uses the full class name, unlike the package-based keys of the other activities;
     * GridActivity reads the pack folder with it.
     */
    static final String PACK_FOLDER_KEY = EditorActivity.class.getName() + ".packFolderKey";
    /**
     * Used both to encode saved files and to build the share MIME type, so the two agree.
     */
    private static final Bitmap.CompressFormat formatToSave = Bitmap.CompressFormat.JPEG;

    private MyPhotoEditor myPhotoEditor;

    private ViewFlipper viewflipper;

    /**
     * Set only from media scanner callbacks after a successful save. It stays null until the first
     * scan completes, and shareImage checks that it still points to an existing file before
     * reusing it.
     */
    private Uri lastSavedImageMediaUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_editor);

        PublishTools.setupAdHolder(this);

        myPhotoEditor = (MyPhotoEditor) findViewById(R.id.photo_editor);
        String imagePath = getIntent().getStringExtra(MainActivity.IMAGE_PATH_KEY);

        // Without a path there is nothing to edit, so the activity closes. The flipper and buttons
        // are not set up in this branch, and Wrapper.onCreate is skipped.
        if (imagePath == null) {
            Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            myPhotoEditor.setImagePath(imagePath);

            viewflipper = (ViewFlipper) findViewById(R.id.editor_viewflipper);
            // Panels slide in from the left and out to the right whenever setDisplayedChild
            // changes the shown child.
            viewflipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
            viewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));

            findViewById(R.id.editor_button_add_image).setOnClickListener(this);
            findViewById(R.id.editor_button_add_text).setOnClickListener(this);

            findViewById(R.id.editor_button_cancel).setOnClickListener(this);
            findViewById(R.id.editor_button_confirm).setOnClickListener(this);

            findViewById(R.id.editor_button_move).setOnClickListener(this);

            findViewById(R.id.editor_button_save).setOnClickListener(this);
            findViewById(R.id.editor_button_share).setOnClickListener(this);

            addButtons();
            Wrapper.onCreate(this);
        }
    }

    /**
     * TargetApi silences the lint warning for setBackground; the runtime SDK check below still
     * picks setBackgroundDrawable on older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addButtons() {
        LinearLayout addImageButtonsLayout = (LinearLayout) findViewById(R.id.add_image_layout);
        final Resources resources = getResources();

        try {
            // Each name returned here is a pack folder. An empty list yields no buttons, and an
            // IOException skips them all, only printing the trace.
            final String[] imagePacks = getAssets().list(IMAGE_PACKS_DIR);

            // One square LayoutParams is shared by every button, with width and height both taken
            // from editor_btn_side and truncated to whole pixels by the cast.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.editor_btn_side),
                    (int) getResources().getDimension(R.dimen.editor_btn_side));

            for (int i = 0; i < imagePacks.length; i++) {
                StateListDrawable buttonDrawable = new StateListDrawable();
                final String packName = imagePacks[i];

                // pressed state
                int drawablePressedID = resources.getIdentifier(packName + BUTTONS_PRESSED_SUFFIX,
                        "drawable", getPackageName()
                );
                // getIdentifier returns 0 when no resource matches; a missing pressed drawable
                // just leaves the button without a pressed look.
                if (drawablePressedID != 0) {
                    Drawable drawablePressed = resources.getDrawable(drawablePressedID);
                    buttonDrawable.addState(
                            new int[]{android.R.attr.state_pressed},
                            drawablePressed
                    );
                } else {
                    Log.d(TAG, packName + BUTTONS_PRESSED_SUFFIX + " drawable not found");
                }

                // default state
                int drawableNormalID = resources.getIdentifier(packName,
                        "drawable", getPackageName()
                );
                // A pack without its normal drawable gets no button at all, even if its pressed
                // drawable exists.
                if (drawableNormalID == 0) {
                    Log.d(TAG, packName + " drawable not found");
                } else {
                    Drawable drawableNormal = resources.getDrawable(drawableNormalID);
                    // StateListDrawable uses the first state that matches, so the wildcard must
                    // come after the pressed state; added first, it would hide the pressed image.
                    buttonDrawable.addState(StateSet.WILD_CARD, drawableNormal);

                    Button addImageButton = new Button(this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        addImageButton.setBackground(buttonDrawable);
                    } else {
                        addImageButton.setBackgroundDrawable(buttonDrawable);
                    }

                    addImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EditorActivity.this, GridActivity.class);
                            // Passes the asset-relative folder; with a slash separator, pack
                            // robots gives imagePacks/robots.
                            intent.putExtra(PACK_FOLDER_KEY, IMAGE_PACKS_DIR + File.separator + packName);
                            startActivityForResult(intent, SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE);
                        }
                    });
                    addImageButtonsLayout.addView(addImageButton, layoutParams);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Wrapper.onBackPressed(this);
        // Back walks the panels. From main it leaves the activity, and from the pack row it
        // returns to main. During a pending edit it cancels that edit as the cancel button does.
        // Wrapper is notified first in every case.
        switch (viewflipper.getDisplayedChild()) {
            case BUTTONS_MAIN_VIEW_ID:
                super.onBackPressed();
                break;
            case BUTTONS_ADD_IMAGE_ID:
                viewflipper.setDisplayedChild(BUTTONS_MAIN_VIEW_ID);
                break;
            case BUTTONS_CONFIRM_CANCEL_ID:
                cancelButtonAction();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_button_move:
                // Moving starts a pending edit, so the confirm/cancel panel is shown before
                // myPhotoEditor.move() is called.
                viewflipper.setDisplayedChild(BUTTONS_CONFIRM_CANCEL_ID);
                myPhotoEditor.move();
                break;
            case R.id.editor_button_add_image:
                viewflipper.setDisplayedChild(BUTTONS_ADD_IMAGE_ID);
                break;
            case R.id.editor_button_add_text:
                // The entered text comes back to onActivityResult under ADD_TEXT_REQUEST_CODE.
                Intent intent = new Intent(this, AddTextActivity.class);
                startActivityForResult(intent, ADD_TEXT_REQUEST_CODE);
                break;
            case R.id.editor_button_share:
                shareImage();
                break;
            case R.id.editor_button_save:
                saveImage();
                break;
            case R.id.editor_button_confirm:
                viewflipper.setDisplayedChild(BUTTONS_MAIN_VIEW_ID);
                myPhotoEditor.confirm();
                break;
            case R.id.editor_button_cancel:
                cancelButtonAction();
                break;
        }
    }

    /**
     * Shared by the cancel button and by the back key while the confirm/cancel panel is shown.
     */
    private void cancelButtonAction() {
        viewflipper.setDisplayedChild(BUTTONS_MAIN_VIEW_ID);
        myPhotoEditor.cancel();
    }

    private void saveImage() {
        try {
            // An IOException or NullPointerException from creating the file or saving it lands in
            // the catch below and shows the no-file message.
            File file = ExtStorage.getOutputPictureFile(
                    getString(R.string.app_name),
                    formatToSave
            );

            boolean saved = myPhotoEditor.saveImage(file, formatToSave);

            if (saved) {
                // The gallery scan runs asynchronously; its callback stores the content URI that a
                // later share can reuse.
                GalleryUtil.addPic(this, file, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        EditorActivity.this.lastSavedImageMediaUri = uri;
                    }
                });
                // The toast shows only the last folder and the file name; for example, file x.jpg
                // in folder Pics shows Pics/x.jpg.
                Toast.makeText(this, getString(R.string.image_was_saved_message,
                                file.getParentFile().getName()
                                        + File.separator
                                        + file.getName()
                        ),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
                // A failed save removes the new file; the result of the delete is not checked.
                file.delete();
            }
        } catch (IOException | NullPointerException e) {
            Toast.makeText(this,
                    R.string.no_file_created_message,
                    Toast.LENGTH_SHORT
            ).show();
            e.printStackTrace();
        }
    }

    private void shareImage() {
        // reuse the last saved file when nothing changed since it was saved
        if (!myPhotoEditor.isChanged() && GalleryUtil.isContentUriFileExists(getContentResolver(), lastSavedImageMediaUri)) {
            shareImage(lastSavedImageMediaUri);
        } else {
            // Otherwise the image is written anew, and sharing waits for the scan callback, since
            // the share uses the content URI the scan returns and not the file path.
            try {
                File file = ExtStorage.getOutputPictureFile(
                        getString(R.string.app_name),
                        formatToSave
                );

                boolean saved = myPhotoEditor.saveImage(file, formatToSave);

                if (saved) {
                    GalleryUtil.addPic(this, file, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            EditorActivity.this.lastSavedImageMediaUri = uri;
                            EditorActivity.this.shareImage(uri);
                        }
                    });
                } else {
                    Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
                    file.delete();
                }
            } catch (IOException | NullPointerException e) {
                // Unlike saveImage, failures here show the generic error message.
                Toast.makeText(this,
                        R.string.something_went_wrong_sorry_message,
                        Toast.LENGTH_SHORT
                ).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Only null counts as a failure and shows a toast; an empty string passes.
     */
    private boolean isResultOk(String string) {
        boolean result = true;

        if (string == null) {
            Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK change nothing and are only logged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_TEXT_REQUEST_CODE:
                    String text = data.getStringExtra(AddTextActivity.TEXT_KEY);
                    if (isResultOk(text)) {
                        // The new layer is a pending edit, so the confirm/cancel panel is shown
                        // before it is added; confirm or cancel then settles it.
                        viewflipper.setDisplayedChild(BUTTONS_CONFIRM_CANCEL_ID);

                        myPhotoEditor.addTextLayer(text);
                    }
                    break;
                case SELECT_IMAGE_FROM_ASSETS_REQUEST_CODE:
                    // Reads GridActivity's key, which holds the asset path of the tapped grid
                    // item.
                    String assetPath = data.getStringExtra(GridActivity.IMAGE_PATH_KEY);
                    if (isResultOk(assetPath)) {
                        viewflipper.setDisplayedChild(BUTTONS_CONFIRM_CANCEL_ID);
                        myPhotoEditor.addLayerFromAsset(assetPath);
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d("activityResult", "User cancelled the image capture");
        } else {
            Log.d("activityResult", "Image capture failed");
        }
    }

    private void shareImage(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // JPEG gives image/jpeg; Locale.US keeps the lowercasing the same whatever the device
        // language.
        shareIntent.setType("image/" + formatToSave.name().toLowerCase(Locale.US));
        // The chooser lets the user pick the receiving app and is titled with
        // what_to_use_for_share.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.what_to_use_for_share)));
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Wrapper.onConfigurationChanged(this,newConfig);
    }
}
