package com.belroto.core.multiplepanellib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * ListAdapter class for requiring model pattern.
 * 
 *
 */
public class ModelListAdapter extends BaseListAdapter<ItemEntity> {

	protected IModelManager iModelManager;

	/**
	 * Constructor for creating instance of the ListAdapter class.
	 * 
	 * @param context: Context for creating model instance.
	 * @param iModelFactory: Model manager instance.
	 */
	public ModelListAdapter(Context context, IModelManager iModelFactory) {
		
		super(context);
		this.iModelManager = iModelFactory;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Builds a new model view only when there is nothing to recycle; a recycled view is reused
		// as is, so getItemViewType must keep views of different types from being swapped.
		if (convertView == null) {
			
			convertView = iModelManager.createModel(getContext(), getItem(position).getModelType());
		}
		
		((BaseItemModel)convertView).setViewPosition(position);
		((BaseItemModel)convertView).setModel(getItem(position), getList());
		((BaseItemModel)convertView).setAdapter(this);
		
		// Every returned view must be a BaseItemModel, or the casts above throw
		// ClassCastException.
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		
		// The view type comes from the item's model type, so equal model types share recycled
		// views.
		String modelType = getItem(position).getModelType();
		
		return iModelManager.getViewType(modelType);
	}

	@Override
	public int getViewTypeCount() {
		
		// Must cover every value getViewType can return, or the list view rejects the type.
		return iModelManager.getViewTypeCount();
	}
}
