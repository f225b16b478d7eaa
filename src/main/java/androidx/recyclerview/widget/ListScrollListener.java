package androidx.recyclerview.widget;

import com.taldedor.player.activity.fragment.SearchFragment;

/**
 * The app's merged scroll listener: kind selects the list, owner is the screen that owns it.
 */
public final class ListScrollListener extends RecyclerView.OnScrollListener {
	public final int kind;
	public final Object owner;

	public ListScrollListener(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		switch (kind) {
			case 1: {
				// A content list: the next page of 20 is asked for when the last rows come into
				// view (also after a layout, with dy 0, when a short page shows them all), no
				// request is running and no empty page has ended the list.
				com.taldedor.player.activity.ShopListActivity activity = (com.taldedor.player.activity.ShopListActivity) owner;
				LinearLayoutManager manager = activity.layoutManager;
				if (manager != null && activity.loadAllowed && !activity.endReached
						&& manager.findLastVisibleItemPosition() >= manager.getItemCount() - 5) {
					activity.loadContent(false);
				}
				return;
			}
			case 2: {
				// Search results: the next page is asked for when the last rows come into view, no
				// request is running and the last page was a full one.
				SearchFragment fragment = (SearchFragment) owner;
				LinearLayoutManager manager = fragment.layoutManager;
				if (dy > 0 && manager != null && fragment.isIdle && !fragment.reachedEnd
						&& manager.findLastVisibleItemPosition() >= manager.getItemCount() - 5) {
					fragment.search(fragment.searchInput.getText().toString(), false);
				}
				return;
			}
			default:
				return;
		}
	}
}
