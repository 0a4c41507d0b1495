/*
 * A plain image view with no behaviour of its own; MetaballMenu wires taps and colours only on
 * children of this type.
 */
package com.belroto.core.metaballmenulib;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * One image item of a MetaballMenu.
 */
public class MetaballMenuImageView extends AppCompatImageView {

    public MetaballMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
