/*
 * Collects a line of text from the user and hands it back to the activity that started this one
 * for a result. Empty input is refused with a toast, and the screen stays open. Otherwise the text
 * is added to the launching intent under TEXT_KEY and returned with RESULT_OK. Lifecycle and
 * back-key events are forwarded to Wrapper: after the superclass call on create, start and resume,
 * and before it on pause, stop, destroy and back.
 */
package com.fensalia.makeme.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.am.wrapper.Wrapper;
import com.photostuff.MakeMeRobot_sdk.R;
import com.fensalia.makeme.utils.PublishTools;
import com.fensalia.makeme.utils.TypefaceTools;

public class AddTextActivity extends Activity {
    /**
     * Built from the package name, so callers read the result with this constant and not with a
     * literal; EditorActivity reads it in onActivityResult.
     */
    public static final String TEXT_KEY = AddTextActivity.class.getPackage().getName() + ".textToAdd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_add_text);

        TypefaceTools.initialize(this);
        PublishTools.setupAdHolder(this);

        final EditText editText = (EditText) findViewById(R.id.add_text_edittext);

        findViewById(R.id.add_text_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // Only a zero-length string is refused; text made only of spaces is not empty here
                // and is returned as it is.
                if (text.isEmpty()) {
                    Toast.makeText(AddTextActivity.this, R.string.text_can_t_be_empty_message, Toast.LENGTH_SHORT).show();
                } else {
                    // The launching intent is reused as the result, so any extras the caller put
                    // in come back alongside the text.
                    Intent intentStartedThisActivity = getIntent();
                    intentStartedThisActivity.putExtra(TEXT_KEY, text);
                    setResult(RESULT_OK, intentStartedThisActivity);

                    finish();
                }
            }
        });
        Wrapper.onCreate(this);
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
