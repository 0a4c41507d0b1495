/*
 * Recycler adapter over ItemEntity items that hands all view work to an IModelManager. For each
 * position, getItemViewType turns the entity's model type string into an integer. RecyclerView
 * passes that integer to onCreateViewHolder, which looks up the view class and has the manager
 * build the holder. Binding then pushes the position and entity into the holder's view.
 */
package com.belroto.core.multiplepanellib.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belroto.core.multiplepanellib.IModelManager;
import com.belroto.core.multiplepanellib.ItemEntity;

/**
 * Class of RecyclerAdapter.
 * 
 *
 */
public class ModelRecyclerAdapter extends BaseRecyclerAdapter<ItemEntity> {

	private static final String TAG = "ModelRecyclerAdapter";

	private IModelManager modelFactory;

	/**
	 * Constructor for creating instance of the RecyclerAdapter class.
	 * 
	 * @param context	: Context for creating model instance.
	 * @param iModelFactory: Model manager instance.
	 */
	public ModelRecyclerAdapter(Context context, IModelManager iModelFactory) {

		super(context);
		this.modelFactory = iModelFactory;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The view type received here comes from getItemViewType, so getViewClass must resolve
		// every integer that getViewType can return.
		return modelFactory.createModel(getContext(), modelFactory.getViewClass(viewType), this);
	}

	/**
	 * Every holder built by the manager must be a ModelViewHolder; any other holder type fails the
	 * cast here.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		((ModelViewHolder)holder).getView().setViewPosition(position);
		((ModelViewHolder)holder).getView().setModel(getItem(position));
	}

	@Override
	public int getItemViewType(int position) {

		String modelType = getItem(position).getModelType();

		return modelFactory.getViewType(modelType);
	}
}
