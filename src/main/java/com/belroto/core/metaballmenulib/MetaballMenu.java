package com.belroto.core.metaballmenulib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belroto.core.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A menu bar of image items (MetaballMenuImageView children). One item is selected at a time: a
 * tap selects it, takes the colour off the other items and reaches the click listener.
 */
public class MetaballMenu extends LinearLayout {

    private MetaballMenuClickListener menuClickListener;
    /** Item colours by name, from res (metaball_item_names / metaball_item_colors). */
    private Map<String, Integer> itemColors = new HashMap<String, Integer>();

    public MetaballMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = getResources().getStringArray(R.array.metaball_item_names);
        TypedArray colors = getResources().obtainTypedArray(R.array.metaball_item_colors);
        for (int i = 0; i < names.length; i++) {
            itemColors.put(names[i], colors.getColor(i, Color.GRAY));
        }
        colors.recycle();
    }

    /**
     * Every image item added (from a layout or in code) selects itself and calls the listener
     * when tapped.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof MetaballMenuImageView) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(indexOfChild(view));
                    if (menuClickListener != null) {
                        menuClickListener.onClick(view);
                    }
                }
            });
        }
    }

    public void setMenuClickListener(MetaballMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Selects the item at index and gives it the colour of the named item (e.g. "twitter").
     */
    public void setItemColor(int index, MetaballMenuImageView item, String name) {
        select(index);
        Integer color = itemColors.get(name);
        if (color != null) {
            item.setBackgroundColor(color);
        }
    }

    /**
     * Takes the colour off every item but the one at index.
     */
    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i != index && getChildAt(i) instanceof MetaballMenuImageView) {
                getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public interface MetaballMenuClickListener {
        void onClick(View view);
    }
}
