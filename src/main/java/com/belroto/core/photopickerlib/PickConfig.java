package com.belroto.core.photopickerlib;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the photo picker. The picked image's path comes back to the calling activity's
 * onActivityResult under PICK_REQUEST_CODE, as the first entry of the EXTRA_STRING_ARRAY_LIST
 * string list.
 */
public class PickConfig {

    public static final int PICK_REQUEST_CODE = 10607;
    public static final int MODE_SINGLE_PICK = 1;

    public static final String EXTRA_STRING_ARRAY_LIST = "extra_string_array_list";
    static final String EXTRA_SPAN_COUNT = "extra_span_count";
    static final String EXTRA_TOOLBAR_COLOR = "extra_toolbar_color";

    public static class Builder {

        private Activity activity;
        private int spanCount = 3;
        private String toolbarColor = "";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The picker offers single pick (MODE_SINGLE_PICK): a tap on an image returns it.
         */
        public Builder pickMode(int pickMode) {
            return this;
        }

        /**
         * Columns of the image grid.
         */
        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        /**
         * Toolbar colour as "#RRGGBB"; an empty one keeps the picker's own colour.
         */
        public Builder toolbarColor(String toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        /**
         * Opens the picker screen.
         */
        public void build() {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_SPAN_COUNT, spanCount);
            intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
        }
    }
}
