/*
 * Registers a fake MediaStore provider and builds a single-pick PickConfig from a caller activity.
 * It takes the intent that build started and launches PhotoPickerActivity with it. Then it taps
 * the second grid cell and checks the result the picker sets.
 */
package com.belroto.core.photopickerlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.belroto.core.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The picker lists the device's images and returns the tapped one under request code 10607. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickConfigTest {

    /** The device's MediaStore with two images, newest first. */
    public static class Images extends ContentProvider {
        /**
         * Returning true marks the provider as successfully created.
         */
        public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort order and returns the same two rows with only the
         * DATA column, so the grid shows new.jpg then old.jpg.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/new.jpg"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/old.jpg"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void tappedImageComesBackUnderTheRequestCode() {
        // Registered under MediaStore's authority, so the picker's image queries reach this
        // provider.
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new PickConfig.Builder(caller).pickMode(PickConfig.MODE_SINGLE_PICK).spanCount(3).toolbarColor("#3B5998").build();
        // Robolectric records the started activity instead of running it; its request code must be
        // 10607.
        ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10607, opened.requestCode);

        // Launches the picker by hand with the recorded intent, so it gets the options set on the
        // builder.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, opened.intent).setup().get();
        // Runs posted work so the images are loaded and the grid is laid out before a cell is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.pickerGrid);
        // Position 1 is old.jpg, so the grid has no extra cell before the images.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        // In single-pick mode the one tapped path comes back as a one-element list under
        // extra_string_array_list.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/old.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("extra_string_array_list"));
    }
}
