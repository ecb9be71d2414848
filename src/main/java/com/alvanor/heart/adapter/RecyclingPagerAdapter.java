package com.alvanor.heart.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A {@link PagerAdapter} which uses a {@link ViewRecycler} to recycle
 * {@link View views}.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** Used to receive/recycle views */
	private final ViewRecycler viewRecycler;

	/**
	 * Creates a {@link RecyclingPagerAdapter} with a new view recycler.
	 */
	public RecyclingPagerAdapter() {
		this(new ViewRecycler());
	}

	/**
	 * Creates a {@link RecyclingPagerAdapter} with the given view recycler.
	 * 
	 * @param viewRecycler
	 *            the {@link ViewRecycler} to use.
	 */
	RecyclingPagerAdapter(final ViewRecycler viewRecycler) {
		super();
		this.viewRecycler = viewRecycler;
		// The type count is read from the subclass override while the base constructor runs, so
		// getViewTypeCount must not depend on subclass fields.
		this.viewRecycler.setViewTypeCount(getViewTypeCount());
	}

	/**
	 * Return the Item View Type for the given position. You can override this
	 * if you want multiple views recycling, by returning a different constant
	 * for each type of View that you want to recycle. You should also override
	 * {@link #getViewTypeCount()} to return the number of view types. Returning
	 * {@link AdapterView#ITEM_VIEW_TYPE_IGNORE} disables recycling for the
	 * position.
	 * 
	 * @param position
	 *            the position to return the item view type for
	 * @return the item view type for the given position
	 */
	public int getItemViewType(final int position) {
		return 0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param view
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param container
	 *            The parent that this view will eventually be attached to
	 * @return the view for the position
	 */
	public abstract View getView(int position, View view, ViewGroup container);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object instantiateItem(final ViewGroup container,
			final int position) {
		final int type = getItemViewType(position);

		// Positions typed ITEM_VIEW_TYPE_IGNORE always receive a null view and must inflate a
		// fresh one.
		final View recyclableView = type != AdapterView.ITEM_VIEW_TYPE_IGNORE ? this.viewRecycler
				.getScrapView(position, type) : null;

		// The returned view doubles as the page key object that isViewFromObject compares against.
		final View view = getView(position, recyclableView, container);
		container.addView(view);
		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void destroyItem(final ViewGroup container,
			final int position, final Object object) {
		final View view = (View) object;
		container.removeView(view);

		// The type is looked up again by position, so getItemViewType must give the same answer
		// for a position between instantiate and destroy.
		final int type = getItemViewType(position);
		if (type != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
			this.viewRecycler.addScrapView(view, position, type);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyDataSetChanged() {
		// Active views are scrapped before the base notification so pages rebuilt afterwards can
		// reuse them.
		this.viewRecycler.scrapActiveViews();
		super.notifyDataSetChanged();
	}

	/**
	 * Return the number of view types. To be overriden, defaults to 1.
	 * 
	 * @return the view type count
	 */
	public int getViewTypeCount() {
		return 1;
	}

}
