/*
 * Inflates the launcher layout, installs its toolbar and starts SettingsAutoWallpaperActivity when
 * the auto-wallpaper button is tapped; it keeps no state.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.pelvaFen.R;

/**
 * The launcher screen. It leads to the settings of the automatic wallpaper change.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(findViewById(R.id.toolbar));

        findViewById(R.id.btn_auto_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is needed because inside the anonymous listener a plain this
                // is the listener.
                startActivity(new Intent(MainActivity.this, SettingsAutoWallpaperActivity.class));
            }
        });
    }
}
