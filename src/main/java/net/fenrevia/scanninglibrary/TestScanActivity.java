/*
 * Test screen that wires four buttons to SoundPlayer cues and routes scanner results into an
 * EditText. onCreate calls SoundPlayer.init before any button can be pressed, then starts
 * ScanHelper scanning with this activity. onDestroy stops scanning and releases the sound pool.
 */
package net.fenrevia.scanninglibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.fenrevia.q5.R;

public class TestScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_scan);

        final EditText editText = (EditText) findViewById(R.id.editText);
        Button button = (Button) findViewById(R.id.play);
        Button button1 = (Button) findViewById(R.id.play_error);
        Button button2 = (Button) findViewById(R.id.play_fangxing);
        Button button3 = (Button) findViewById(R.id.play_guojian);


        SoundPlayer.init(this);

        // Besides playing the sound, this turns the text red, and nothing in this class turns it
        // back.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playScanOk();
                editText.setTextColor(Color.parseColor("#ff0000"));
            }
        });

        // Sounds follow the code here, not the button IDs: play_error plays the mix-error cue,
        // play_fangxing the guojian cue and play_guojian the exception cue.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playMixError();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playGuojian();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playException();
            }
        });
        // Focus is requested before scanning starts because the callback drops every result while
        // the field lacks focus.
        editText.requestFocus();
        ScanHelper.startScanning(this, new ScanCallback<String>() {
            @Override
            public void onResult(String result) {
                if (editText.hasFocus()) {
                    editText.setText(result);
                    // Moves the cursor to the end of the scanned text.
                    editText.setSelection(result.length());
                    Toast.makeText(TestScanActivity.this, result, Toast.LENGTH_SHORT).show();
                    SoundPlayer.playScanOk();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering uses the activity that ScanHelper stored when scanning started, not the
        // one passed here.
        ScanHelper.stopScanning(this);
        SoundPlayer.release();
    }

}
