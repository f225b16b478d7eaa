package androidx.recyclerview.widget;

import com.taldedor.player.activity.fragment.SearchFragment;

/**
 * The app's merged scroll listener: kind selects the list, b is the screen that owns it.
 */
public final class m_2 extends RecyclerView.OnScrollListener {
	public final int a;
	public final Object b;

	public m_2(Object owner, int kind) {
		this.a = kind;
		this.b = owner;
	}

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		switch (a) {
			case 2: {
				// Search results: the next page is asked for when the last rows come into view, no
				// request is running and the last page was a full one.
				SearchFragment fragment = (SearchFragment) b;
				LinearLayoutManager manager = fragment.layoutManager;
				if (dy > 0 && manager != null && fragment.isLoading && !fragment.reachedEnd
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
