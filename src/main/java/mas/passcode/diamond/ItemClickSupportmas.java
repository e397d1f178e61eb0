/*
 * Adds tap handling to RecyclerView items outside the adapter. Each child view gets the same click
 * listener when it is attached. That listener looks up the view's holder and reports its adapter
 * position to the OnItemClickListener set last.
 */
package mas.passcode.diamond;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tap support for a RecyclerView: a tap on an item calls the listener with its adapter position.
 */
public class ItemClickSupportmas {

	public interface OnItemClickListener {
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}

	private final RecyclerView mRecyclerView;
	private OnItemClickListener mOnItemClickListener;

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that arrive before a listener is set are dropped.
			if (mOnItemClickListener != null) {
				RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
				// Right after a data change getAdapterPosition can return NO_POSITION, and that
				// value is passed on as is.
				mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
			}
		}
	};

	private ItemClickSupportmas(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		mRecyclerView.addOnChildAttachStateChangeListener(
				new RecyclerView.OnChildAttachStateChangeListener() {
					@Override
					public void onChildViewAttachedToWindow(View view) {
						// Setting the listener on every attach also covers recycled views, because
						// they are attached again as they scroll back into view.
						view.setOnClickListener(mOnClickListener);
					}

					@Override
					public void onChildViewDetachedFromWindow(View view) {
					}
				});
	}

	/**
	 * Each call adds another attach listener to the RecyclerView. The returned object holds the
	 * item listener.
	 */
	public static ItemClickSupportmas addTo(RecyclerView view) {
		return new ItemClickSupportmas(view);
	}

	public ItemClickSupportmas setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		return this;
	}
}
