/*
 * Seeds external storage with two folders (one nested) and a plain file, then opens the directory
 * picker under Robolectric. It checks that the list shows only folders, in name order, under a
 * leading "..". It also checks that tapping a row enters or leaves a folder, and that the select
 * button returns the current folder as "selected_dir" with RESULT_OK.
 */
package ru.pelvaFen.ui.dirmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.R;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    /**
     * Reads every row back through the adapter, casting each item to String, so the assertions
     * compare exactly what the list shows.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Clicks by label; indexOf gives -1 for a label that is not listed, so only tap rows the
     * previous assertion has shown.
     */
    private static void tap(ListView list, String row) {
        list.performItemClick(null, rows(list).indexOf(row), 0);
    }

    @Test
    public void browsesFoldersAndReturnsTheChosenOne() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Walls/Sea").mkdirs();
        new File(root, "Art").mkdirs();
        new File(root, "note.txt").createNewFile();

        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_dirs);
        assertEquals(List.of("..", "Art", "Walls"), rows(list));

        tap(list, "Walls");
        assertEquals(List.of("..", "Sea"), rows(list));
        tap(list, "..");
        assertEquals(List.of("..", "Art", "Walls"), rows(list));

        tap(list, "Walls");
        activity.findViewById(R.id.btn_select_dir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(root, "Walls").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("selected_dir"));
    }
}
