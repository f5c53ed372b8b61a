/*
 * Shows the images of one asset pack in a grid and returns the tapped image's path to the caller.
 * The pack folder arrives in the launching intent under EditorActivity.PACK_FOLDER_KEY, and
 * ImageAdapter supplies the items. onItemClick puts the chosen path into that same intent under
 * IMAGE_PATH_KEY and sets RESULT_OK before finishing. Leaving with back sets no result, so the
 * caller sees RESULT_CANCELED.
 */
package com.fensalia.makeme.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.am.wrapper.Wrapper;
import com.photostuff.MakeMeRobot_sdk.R;
import com.fensalia.makeme.adapters.ImageAdapter;
import com.fensalia.makeme.utils.PublishTools;

public class GridActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Equals MainActivity.IMAGE_PATH_KEY, since both share a package and suffix, though here it
     * carries an asset path and there a file path.
     */
    public static final String IMAGE_PATH_KEY = GridActivity.class.getPackage().getName() + ".imagePath";

    private ImageAdapter imagesAdapter;

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_grid);

        PublishTools.setupAdHolder(this);

        String packFolder = getIntent().getExtras().getString(EditorActivity.PACK_FOLDER_KEY);

        // Without a pack folder there is nothing to show, so the screen closes before the grid is
        // built and before Wrapper.onCreate runs.
        if(packFolder == null) {
            Toast.makeText(this, R.string.something_went_wrong_sorry_message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initGridView(packFolder);
            Wrapper.onCreate(this);
        }
    }

    private void initGridView(String packFolder) {
        gridView = (GridView) findViewById(R.id.grid_images_view);
        imagesAdapter = new ImageAdapter(this, packFolder);
        gridView.setAdapter(imagesAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's items must be Strings, or this cast throws. EditorActivity passes the
        // value on to MyPhotoEditor.addLayerFromAsset.
        String selectedImagePath = (String) imagesAdapter.getItem(position);
        // Returning the launching intent means the result still carries the pack folder extra as
        // well.
        Intent resultingIntent = getIntent();
        resultingIntent.putExtra(IMAGE_PATH_KEY, selectedImagePath);
        setResult(RESULT_OK, resultingIntent);

        finish();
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
