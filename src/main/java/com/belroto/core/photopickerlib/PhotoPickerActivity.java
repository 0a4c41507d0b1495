/*
 * Reads the paths of all external images into a list once in onCreate, sorted by date added with
 * the newest first, and shows them through an inner adapter in a grid. The toolbar colour and the
 * column count come from intent extras set by PickConfig.Builder. Each bound cell loads its file
 * with Glide, and a tap on a cell ends the activity with a one-entry path list as its result.
 */
package com.belroto.core.photopickerlib;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belroto.core.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The picker screen that PickConfig opens: the device's images, newest first, in a grid. A tap on
 * an image returns its path to the caller.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    private ArrayList<String> paths = new ArrayList<String>();
    private int spanCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_photo_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.pickerToolbar);
        String color = getIntent().getStringExtra(PickConfig.EXTRA_TOOLBAR_COLOR);
        // The Builder's default colour is the empty string, so both a null extra and an empty one
        // fall back to the resource colour; a non-empty value goes to Color.parseColor, which
        // throws on text it cannot parse.
        if (color != null && !color.equals("")) {
            toolbar.setBackgroundColor(Color.parseColor(color));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.photopicker_toolbar));
        }
        toolbar.setTitle(R.string.photopicker_title);
        toolbar.setTitleTextColor(Color.WHITE);

        // Only the DATA column is requested, so column index 0 below holds the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null; then the list stays empty and the grid shows nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        // Falls back to 3 columns, which matches the Builder default, when the extra is absent.
        spanCount = getIntent().getIntExtra(PickConfig.EXTRA_SPAN_COUNT, 3);
        RecyclerView grid = (RecyclerView) findViewById(R.id.pickerGrid);
        grid.setLayoutManager(new GridLayoutManager(this, spanCount));
        grid.setAdapter(new ImageAdapter());
    }

    /**
     * The result is a list even for a single path, so the caller always reads
     * EXTRA_STRING_ARRAY_LIST the same way; setResult must come before finish to reach
     * onActivityResult.
     */
    private void pick(String path) {
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAY_LIST, picked));
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = getLayoutInflater().inflate(R.layout.core_photo_picker_item, parent, false);
            // square cells
            item.getLayoutParams().height = parent.getWidth() / spanCount;
            // An empty anonymous holder is enough because binding uses only itemView.
            return new RecyclerView.ViewHolder(item) { };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The path is captured as a final local, so each rebind of a recycled holder replaces
            // the listener with one for its current item.
            final String path = paths.get(position);
            // The cast requires the item layout's root to be an ImageView; centerCrop fills the
            // square cell without distortion.
            Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
