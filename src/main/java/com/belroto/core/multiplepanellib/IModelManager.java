/*
 * Contract that adapters use to map item model type strings to integer view types and classes, and
 * to build list rows or recycler holders for them.
 */
package com.belroto.core.multiplepanellib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.belroto.core.multiplepanellib.recycler.BaseRecyclerAdapter;

public interface IModelManager {

	public BaseItemModel createModel(Context context, String modelType);

	public BaseItemModel modelNewInstance(Context context, Class<?> modelClass) throws Exception;

	public RecyclerView.ViewHolder createModel(Context context, Class<?> modelClass, BaseRecyclerAdapter recyclerAdapter);

	public boolean isItemViewTypePinned(int viewType);

	public int getViewTypeCount();

	public int getViewType(String modelType);

	public Class<?> getViewClass(int viewType);

}
