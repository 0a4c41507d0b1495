package com.belroto.core.multiplepanellib;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The view of one model type. The adapters hand it its item, position and list; a subclass shows
 * the item in onModelSet.
 */
public abstract class BaseItemModel extends FrameLayout {

    protected int viewPosition;
    protected ItemEntity model;
    protected List<ItemEntity> modelList;
    protected BaseListAdapter adapter;

    public BaseItemModel(Context context) {
        super(context);
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setModel(ItemEntity model) {
        this.model = model;
        onModelSet();
    }

    public void setModel(ItemEntity model, List<ItemEntity> modelList) {
        this.modelList = modelList;
        setModel(model);
    }

    /**
     * Shows the current model; called each time a model is set.
     */
    protected abstract void onModelSet();
}
