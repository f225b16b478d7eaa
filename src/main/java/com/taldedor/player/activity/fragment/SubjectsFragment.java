/*
 * Shows the shop's subject tree in a pull-to-refresh screen. onCreateView builds the views and,
 * when online, calls refresh. refresh first fetches the shop id if none is stored, or otherwise
 * requests the subjects directly, and SubjectsResponseHandler receives the replies. showTree turns
 * the subjects list into a TreeNode hierarchy through addNodes and has NodeTreeAdapter render it
 * into a new ScrollView inside the container. refresh starts a request only while loaded is true,
 * and clears it.
 */
package com.taldedor.player.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.view.menu.ApiStateListener;
import androidx.fragment.app.Fragment;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.ActionClickListener;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.data_access.structure.Subject;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.LayoutNodeView;
import com.taldedor.player.widget.NodeTreeAdapter;
import com.taldedor.player.widget.SubjectViewHolder;
import com.taldedor.player.widget.TreeNode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.net.ApiRequests;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SubjectsFragment extends Fragment {

	public View rootView;
	/**
	 * Raw list of Subject objects, each of which may hold children. It must be filled before
	 * showTree is called.
	 */
	public ArrayList subjects;
	public TreeNode rootNode;
	public NodeTreeAdapter treeBuilder;
	public View emptyView;
	public SmartRefreshLayout refreshLayout;
	public FrameLayout scrollContainer;
	public View errorLayout;
	public ImageView loadingImage;
	/**
	 * Starts as true so that the first refresh can send a request.
	 */
	public boolean loaded = true;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frg_subjects, container, false);
		scrollContainer = rootView.findViewById(R.id.subjectContainer);
		emptyView = rootView.findViewById(R.id.txtEmpty);
		emptyView.setVisibility(View.GONE);
		refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(new SubjectsRefreshListener(this));
		rootView.findViewById(R.id.btnRefresh).setOnClickListener(new ActionClickListener(this, 3));
		loadingImage = rootView.findViewById(R.id.imgPageLoading);
		loadingImage.setVisibility(View.GONE);
		errorLayout = rootView.findViewById(R.id.lytError);

		// When offline at creation, it shows the error layout, hides the refresh view and makes no
		// request.
		if (!AppUtils.isNetworkConnected()) {
			errorLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			refreshLayout.finishRefresh(1000);
		} else {
			errorLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			refresh();
		}

		PersianUtils.applyDefaultFont(rootView);
		return rootView;
	}

	public final void refresh() {

		if (!AppUtils.isNetworkConnected()) {
			((AvaaActivity) getActivity()).showConnectionError();
			errorLayout.setVisibility(View.VISIBLE);
			refreshLayout.finishRefresh(1000);
			return;
		}

		// While loaded is false, further refreshes start no request and only end the pull
		// animation.
		if (loaded) {
			loaded = false;
			// An empty stored shop id means the id is fetched first. The handler gets mode 0 for
			// that reply and mode 1 for the subject list.
			if (!AppSettings.getInstance().getShopId().equals("")) {
				requestSubjects();
			} else {
				ApiRequests.requestShopId(new ApiStateListener(this, 28), new SubjectsResponseHandler(this, 0));
			}
		}
		// Ends the pull animation after 1000 ms whether or not a request started.
		refreshLayout.finishRefresh(1000);
	}

	public final void requestSubjects() {
		emptyView.setVisibility(View.GONE);
		ApiStateListener callback = new ApiStateListener(this, 28);
		SubjectsResponseHandler responseHandler = new SubjectsResponseHandler(this, 1);
		ArrayList parameters = a_2.w("3");
		parameters.add("shop?id=" + AppSettings.getInstance().getShopId()
				+ "&subjects=json&subject_parent_id=168");
		ApiClient.get(callback, parameters, responseHandler);
	}

	public final void showTree() {
		// A root node with no data. Each top-level subject becomes one of its children.
		rootNode = new TreeNode(null);

		addNodes(rootNode, subjects);

		Context context = getContext();
		treeBuilder = new NodeTreeAdapter();
		treeBuilder.context = context;
		treeBuilder.viewHolderClass = SubjectViewHolder.class;
		treeBuilder.style = R.style.TreeNodeStyleCustom;
		treeBuilder.listener = new SubjectsRefreshListener(this);
		ScrollView scrollView = new ScrollView(context);

		LinearLayout linearLayout = new LinearLayout(context, null, treeBuilder.style);
		// The LinearLayout gets the tree_items id and the tree style, and becomes the root node's
		// view, which build then fills.
		linearLayout.setId(R.id.tree_items);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);
		rootNode.setView(new LayoutNodeView(context, linearLayout));
		treeBuilder.build(rootNode);

		// Top and bottom padding of 60 and 70 dp, with clipping turned off, lets rows scroll into
		// the padded areas instead of being cut off at them.
		scrollView.setPadding(0, AppUtils.dpToPxDefault(60), 0, AppUtils.dpToPxDefault(70));
		scrollView.setClipToPadding(false);
		// Removes any tree from an earlier showTree call, so a refresh replaces the tree instead
		// of stacking a second one.
		scrollContainer.removeAllViews();
		scrollContainer.addView(scrollView);

		errorLayout.setVisibility(View.GONE);
		if (refreshLayout.getVisibility() != View.VISIBLE) {
			refreshLayout.setVisibility(View.VISIBLE);
		}

		refreshLayout.finishRefresh(1000);
	}

	/**
	 * Works depth-first. A node's children are attached before the node joins its parent, so the
	 * list order is kept at every level. A null or empty children list makes a leaf, and each
	 * nesting level adds one recursive call.
	 */
	public static void addNodes(TreeNode root, ArrayList subjects) {
		for (Iterator iterator = subjects.iterator(); iterator.hasNext();) {
			Subject subject = (Subject) iterator.next();
			TreeNode treeNode = new TreeNode(subject);
			if (subject.children != null && subject.children.size() > 0) {
				addNodes(treeNode, subject.children);
			}
			treeNode.parent = root;
			root.children.add(treeNode);
		}

	}
}
