/*
 * Common AppCompat base; setupToolbar installs the layout's toolbar as the action bar, so
 * subclasses can then use getSupportActionBar.
 */
package ru.pelvaFen.ui.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The activity that the app's screens extend.
 */
public class BaseActivity extends AppCompatActivity {
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
