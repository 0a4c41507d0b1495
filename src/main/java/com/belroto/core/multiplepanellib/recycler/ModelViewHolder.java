/*
 * Wraps a BaseItemModel so that a recycler adapter can reach the model view again when binding,
 * and hand it its model and position.
 */
package com.belroto.core.multiplepanellib.recycler;

import android.support.v7.widget.RecyclerView;

import com.belroto.core.multiplepanellib.BaseItemModel;

/**
 * Holds one model view for the recycler adapter.
 */
public class ModelViewHolder extends RecyclerView.ViewHolder {

    private BaseItemModel view;

    public ModelViewHolder(BaseItemModel view) {
        super(view);
        this.view = view;
    }

    public BaseItemModel getView() {
        return view;
    }
}
