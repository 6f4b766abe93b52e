package com.talmetia.ssdm.amazingListview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter for AmazingListView: rows are split into sections by the SectionIndexer methods. Each
 * row says whether it starts its section (bindSectionHeader), and the list keeps the header of
 * the section at the top pinned through configurePinnedHeader. When the last row is shown, the
 * next page is asked for once through onNextPageRequested.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, OnScrollListener {
	/** The pinned header is not shown (no rows). */
	public static final int PINNED_HEADER_GONE = 0;
	/** The pinned header is shown at the top. */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** The top row is the last of its section, so the next section's header pushes the pinned one up. */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	// Number of pages asked for so far, and the row count at the last request, so the same end of
	// the list does not ask twice.
	int page = 1;
	int requestedAtCount = -1;

	/**
	 * Tells the list how to show the pinned header while the row at position is the first
	 * visible one.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section < 0) {
			return PINNED_HEADER_GONE;
		}
		if (section + 1 < getSections().length) {
			int nextSectionPosition = getPositionForSection(section + 1);
			if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			}
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		// A row shows its section header only when it is the first row of that section.
		boolean displaySectionHeader = section >= 0 && getPositionForSection(section) == position;
		bindSectionHeader(res, position, displaySectionHeader);
		if (position == getCount() - 1 && requestedAtCount != getCount()) {
			requestedAtCount = getCount();
			page++;
			onNextPageRequested(page);
		}
		return res;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** The row view for position, as getView would give it, without the section header. */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Shows or hides the row's own section header. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Fills the pinned header for the section of position; alpha is 0..255 while it is pushed up. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/** The list reached its last row: page is the number of the page that would follow. */
	protected abstract void onNextPageRequested(int page);
}
