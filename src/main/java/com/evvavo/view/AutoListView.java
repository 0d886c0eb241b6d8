package com.evvavo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.evvavo.activity.R;

/**
 * A ListView with the pull_to_refresh_header as its first row and listview_footer as its last.
 * Scrolling to the end asks the OnLoadListener for more, until noMoreData.
 */
public class AutoListView extends ListView implements OnScrollListener {
	private View loading;
	private View more;
	private View loadFull;
	private OnLoadListener onLoadListener;
	/**
	 * Blocks a second onLoad until onLoadComplete or noMoreData clears it.
	 */
	private boolean isLoading = false;
	/**
	 * While set, reaching the end asks for nothing; only visisleMore clears it.
	 */
	private boolean isLoadFull = false;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.pull_to_refresh_header, this,
				false);
		View footer = inflater.inflate(R.layout.listview_footer, this, false);
		loading = footer.findViewById(R.id.loading);
		more = footer.findViewById(R.id.more);
		loadFull = footer.findViewById(R.id.loadFull);
		// The header adds one row before the data and the footer one after, so getCount includes
		// both and data positions are offset by one.
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** No gesture refreshes this list; the listener is accepted and never called. */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
	}

	/** Ends a load: the footer shows "load more" again unless there is no more. */
	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(View.GONE);
		// After noMoreData the "more" view stays hidden.
		if (!isLoadFull) {
			more.setVisibility(View.VISIBLE);
		}
	}

	/** The footer says everything is loaded, and scrolling to the end loads no more. */
	public void noMoreData() {
		isLoadFull = true;
		isLoading = false;
		loading.setVisibility(View.GONE);
		more.setVisibility(View.GONE);
		loadFull.setVisibility(View.VISIBLE);
	}

	/** Loading at the end is possible again, and the footer shows "load more". */
	public void visisleMore() {
		isLoadFull = false;
		loadFull.setVisibility(View.GONE);
		more.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only when scrolling stops, so a fling asks once. The footer is always the last row, so
		// the last visible position equals getCount() - 1 only when the footer is on screen.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull
				&& onLoadListener != null
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// Set before calling the listener, so a scroll during the load cannot start another.
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
