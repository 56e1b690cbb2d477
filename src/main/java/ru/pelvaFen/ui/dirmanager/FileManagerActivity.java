/*
 * Keeps the shown folder in mDir and its sub-folder names in mNames, which backs the list adapter.
 * showDir is the one place both change, and every step goes through it: a tap, "..", or the
 * permission result. Only directories are listed, sorted, with ".." first whenever a parent
 * exists.
 */
package ru.pelvaFen.ui.dirmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.activities.BaseActivity;

/**
 * Folder browser. Starts at the external storage root, a tap opens a folder, the ".." row goes to
 * the parent, and the button returns the current folder in "selected_dir".
 */
public class FileManagerActivity extends BaseActivity {
    private static final String UP = "..";
    private static final int REQUEST_STORAGE = 1;

    /**
     * Initialised before onCreate, so the first showDir opens the external storage root.
     */
    File mDir = Environment.getExternalStorageDirectory();
    List<String> mNames = new ArrayList<>();
    ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        setupToolbar(findViewById(R.id.toolbar));

        ListView list = findViewById(R.id.list_dirs);
        // The adapter must exist before the first showDir, which calls notifyDataSetChanged on it.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mNames.get(position);
                // ".." is listed only when mDir has a parent, so getParentFile is never null here.
                showDir(UP.equals(name) ? mDir.getParentFile() : new File(mDir, name));
            }
        });

        findViewById(R.id.btn_select_dir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("selected_dir", mDir.getAbsolutePath()));
                finish();
            }
        });

        // Android 6 to 9 need the storage permission at run time to list folders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        // This runs even while the permission dialog is showing; without access, listFiles gives
        // null and only ".." appears until a grant refreshes the list.
        showDir(mDir);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant relists the same folder; a denial leaves the list as it is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDir(mDir);
        }
    }

    private void showDir(File dir) {
        mDir = dir;
        getSupportActionBar().setSubtitle(dir.getPath());
        mNames.clear();
        // The file-system root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            mNames.add(UP);
        }
        // listFiles returns null for an unreadable folder, which leaves at most "..".
        File[] dirs = dir.listFiles();
        if (dirs != null) {
            // File order compares path strings, so on Android names sort case-sensitively, with
            // "Zeta" before "alpha".
            Arrays.sort(dirs);
            for (File file : dirs) {
                if (file.isDirectory()) {
                    mNames.add(file.getName());
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
