/*
 * Each test builds EditorActivity under Robolectric, with FakeMediaStore standing in for the media
 * provider and scanner, and drives it through its buttons. Activities the editor starts, such as
 * AddTextActivity and GridActivity, are built from the recorded intents, and their results are fed
 * back with receiveResult. State is read from the ViewFlipper's displayed child and from pixels of
 * a drawing of the photo editor view. Save and share tests inspect the files in Pictures/app_name
 * and the rows that the scanner recorded.
 */
package com.fensalia.makeme.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.photostuff.MakeMeRobot_sdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The editor as MainActivity starts it, on a blue 400x300 photo. Its view shows the photo at 0.8
 * scale around the view's centre, where new layers appear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeMediaStore.class)
public class EditorActivityTest {
    /**
     * Asset paths as ImageAdapter.getItem builds them: the pack folder, "/" and the file name.
     * addImage compares these against the grid's items.
     */
    private static final String SQUARE = "imagePacks/heads/square_head.png";
    private static final String ROUND = "imagePacks/heads/round_head.png";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo is written as a PNG to a temporary file, and its path is passed under
        // IMAGE_PATH_KEY, as MainActivity passes it.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = temp.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent().putExtra(MainActivity.IMAGE_PATH_KEY, file.getPath());
        // setup() takes the activity through create, start and resume, so the editor is live
        // before each test.
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private int row() {
        return ((ViewFlipper) editor.findViewById(R.id.editor_viewflipper)).getDisplayedChild();
    }

    private View photoEditor() {
        return editor.findViewById(R.id.photo_editor);
    }

    /** What the editor view shows. */
    private Bitmap shot() {
        View view = photoEditor();
        // Drawing the view into a bitmap of the view's own size captures the photo, its scaled
        // offset, and every layer, pending ones included.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The colour shown dx, dy from the centre of the editor view. */
    private static int pixel(Bitmap shot, int dx, int dy) {
        // Offsets are taken from the view's centre, because the photo is centred there and new
        // layers appear at the photo's centre.
        return shot.getPixel(shot.getWidth() / 2 + dx, shot.getHeight() / 2 + dy);
    }

    private int pixel(int dx, int dy) {
        return pixel(shot(), dx, dy);
    }

    /** Whether colour is the square head's red, give or take JPEG's loss. */
    private static boolean isSquareRed(int colour) {
        return Color.red(colour) > 180 && Color.blue(colour) < 90;
    }

    private boolean showsText() {
        Bitmap shot = shot();
        // Scans 81 pixels along the centre line for pure white. A text layer is drawn as a white
        // fill with a black stroke, centred there, while the photo is blue, so any exact white
        // means that text is shown.
        for (int dx = -40; dx <= 40; dx++) {
            if (pixel(shot, dx, 0) == Color.WHITE) {
                return true;
            }
        }
        return false;
    }

    private void addText(String text) {
        click(editor, R.id.editor_button_add_text);
        // getNextStartedActivity removes the intent it returns. The same intent is later passed to
        // receiveResult so that the result matches the request.
        Intent request = shadowOf(editor).getNextStartedActivity();
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, request).setup().get();
        ((EditText) addText.findViewById(R.id.add_text_edittext)).setText(text);
        click(addText, R.id.add_text_button);
        // Hands AddTextActivity's result code and intent back to the editor, as if that activity
        // had returned.
        shadowOf(editor).receiveResult(request, shadowOf(addText).getResultCode(), shadowOf(addText).getResultIntent());
    }

    /** Opens the first pack's grid and chooses assetPath there. */
    private void addImage(String assetPath) {
        click(editor, R.id.editor_button_add_image);
        assertEquals(2, row());
        ((LinearLayout) editor.findViewById(R.id.add_image_layout)).getChildAt(0).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, request).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.grid_images_view);
        assertEquals(3, gridView.getCount());
        for (int i = 0; i < gridView.getCount(); i++) {
            // Passing a null convertView forces a new cell for every position, and each cell must
            // have decoded its asset.
            assertNotNull(((ImageView) gridView.getAdapter().getView(i, null, gridView)).getDrawable());
            if (assetPath.equals(gridView.getItemAtPosition(i))) {
                // Clicking with a null view at position i and id i; ImageAdapter's item id equals
                // the position.
                gridView.performItemClick(null, i, i);
            }
        }
        shadowOf(editor).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // Row 1 means the chosen image is now a pending layer, waiting to be confirmed or
        // cancelled.
        assertEquals(1, row());
    }

    private void drag(int dx) {
        View view = photoEditor();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN records the touch point in MyPhotoEditor, MOVE shifts a pending layer by dx divided
        // by the scale, and UP only updates the point. At 0.8 scale, a drag of 60 view pixels
        // moves the layer 75 photo pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private File[] savedFiles() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                editor.getString(R.string.app_name));
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist, which counts here as no saved
        // files.
        return files == null ? new File[0] : files;
    }

    @Test
    public void openingWithoutPathFinishes() {
        // Without an IMAGE_PATH_KEY extra, the editor shows a toast and finishes.
        EditorActivity noPath = Robolectric.buildActivity(EditorActivity.class, new Intent()).setup().get();
        assertEquals(noPath.getString(R.string.something_went_wrong_sorry_message), ShadowToast.getTextOfLatestToast());
        assertTrue(noPath.isFinishing());
    }

    @Test
    public void addedTextIsPendingUntilConfirmedOrCancelled() {
        click(editor, R.id.editor_button_add_text);
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // With the text field left empty, AddTextActivity shows a toast and stays open.
        click(addText, R.id.add_text_button);
        assertEquals(addText.getString(R.string.text_can_t_be_empty_message), ShadowToast.getTextOfLatestToast());
        assertFalse(addText.isFinishing());

        addText("Hi");
        assertEquals(1, row());
        assertTrue(showsText());
        // Cancelling a new layer removes it completely, so no white is shown afterwards.
        click(editor, R.id.editor_button_cancel);
        assertEquals(0, row());
        assertFalse(showsText());

        addText("Hi");
        click(editor, R.id.editor_button_confirm);
        assertEquals(0, row());
        assertTrue(showsText());
    }

    @Test
    public void chosenPackImageShowsAsPendingLayer() {
        assertEquals(2, ((LinearLayout) editor.findViewById(R.id.add_image_layout)).getChildCount());
        addImage(SQUARE);
        assertTrue(isSquareRed(pixel(0, 0)));
    }

    @Test
    public void gridWithoutFolderFinishesWithoutResult() {
        Intent noFolder = new Intent().putExtra(EditorActivity.PACK_FOLDER_KEY, (String) null);
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, noFolder).setup().get();
        assertEquals(grid.getString(R.string.something_went_wrong_sorry_message), ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
    }

    @Test
    public void moveDragsTopLayerUntilConfirmedOrCancelled() {
        // With no layers, move has nothing to pick up, and confirm still returns the editor to row
        // 0.
        click(editor, R.id.editor_button_move);
        drag(60);
        click(editor, R.id.editor_button_confirm);
        assertEquals(0, row());

        addImage(SQUARE);
        click(editor, R.id.editor_button_confirm);

        click(editor, R.id.editor_button_move);
        assertEquals(1, row());
        drag(60);
        assertTrue(isSquareRed(pixel(60, 0)));
        assertFalse(isSquareRed(pixel(0, 0)));
        click(editor, R.id.editor_button_cancel);
        // Cancelling a move puts the layer back at the bounds it had before the move.
        assertTrue(isSquareRed(pixel(0, 0)));

        click(editor, R.id.editor_button_move);
        drag(60);
        click(editor, R.id.editor_button_confirm);
        assertEquals(0, row());
        assertTrue(isSquareRed(pixel(60, 0)));
        assertFalse(isSquareRed(pixel(0, 0)));
    }

    @Test
    public void backLeavesSubRowsThenScreen() {
        // Back from the add-image row returns to row 0 without leaving the screen.
        click(editor, R.id.editor_button_add_image);
        editor.onBackPressed();
        assertEquals(0, row());

        addText("Hi");
        // Back while text is pending drops it, as cancel does.
        editor.onBackPressed();
        assertEquals(0, row());
        assertFalse(showsText());
        assertFalse(editor.isFinishing());

        // Only back on row 0 finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesPhotoWithConfirmedLayersOnly() {
        addImage(SQUARE);
        click(editor, R.id.editor_button_confirm);
        // The round head is cancelled, so the save must not contain it.
        addImage(ROUND);
        click(editor, R.id.editor_button_cancel);

        click(editor, R.id.editor_button_save);

        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        // The saved file was passed to the scanner, which recorded it as this test's first row.
        assertEquals(saved[0].getPath(), FakeMediaStore.paths.get(0));
        assertEquals(editor.getString(R.string.image_was_saved_message,
                editor.getString(R.string.app_name) + "/" + saved[0].getName()), ShadowToast.getTextOfLatestToast());
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The file has the photo's own size, 400 wide, not the size of the view.
        assertEquals(400, image.getWidth());
        // At (200, 150), the centre of the photo, where the square head was confirmed.
        assertTrue(isSquareRed(image.getPixel(200, 150)));
        // A corner outside the layer stays blue, within a delta of 8.
        assertEquals(255, Color.blue(image.getPixel(10, 10)), 8);
    }

    @Test
    public void shareSavesChangedImageAndReusesItWhileUnchangedAndThere() {
        addImage(SQUARE);
        click(editor, R.id.editor_button_confirm);

        // The first share saves the changed image and sends the content URI that the scanner
        // returned for it.
        click(editor, R.id.editor_button_share);
        Uri shared = sharedUri();
        assertEquals("content", shared.getScheme());
        assertEquals(1, savedFiles().length);

        // With nothing changed and the file still present, sharing again sends the same URI and
        // writes no second file.
        click(editor, R.id.editor_button_share);
        assertEquals(shared, sharedUri());
        assertEquals(1, savedFiles().length);

        // Once the file is deleted, the next share saves again. The scanner adds a new row with
        // the next id, so the URI differs.
        assertTrue(savedFiles()[0].delete());
        click(editor, R.id.editor_button_share);
        assertFalse(shared.equals(sharedUri()));
        assertEquals(1, savedFiles().length);
    }

    private Uri sharedUri() {
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, which carries the image in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void saveWithoutMountedStorageToasts() {
        // With external storage unmounted, no output file can be created, so save shows the
        // no-file toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(editor, R.id.editor_button_save);
        assertEquals(editor.getString(R.string.no_file_created_message), ShadowToast.getTextOfLatestToast());
    }
}
