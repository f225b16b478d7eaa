/*
 * Handles the two responses that load SubjectsFragment. Mode 0 receives shop info, stores it and
 * then requests the subjects. Any other mode parses the subject tree, adds an "all" entry to every
 * node with children in its top two levels, and shows the tree. The loaded flag is set on every
 * path, and a failed request in either mode shows the error panel.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;
import app.net.ApiResponseListener;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.Subject;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubjectsResponseHandler implements ApiResponseListener {

    public final SubjectsFragment fragment;

    public final int mode;

    public SubjectsResponseHandler(SubjectsFragment subjectsFragment, int i) {
        this.mode = i;
        this.fragment = subjectsFragment;
    }

    @Override
    public final void requestCompleted(JSONObject jSONObject) {
        int i = this.mode;
        SubjectsFragment subjectsFragment = this.fragment;
        switch (i) {
            case 0:
                // loaded is set before parsing, so it is already true even when the shop
                // data turns out to be malformed.
                subjectsFragment.loaded = true;
                try {
                    LocalProduct.storeShopInfo(jSONObject);
                    // On success the shop request chains straight into the subjects request. A
                    // parse failure stops the chain and shows the error panel instead.
                    subjectsFragment.requestSubjects();
                    return;
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                    subjectsFragment.errorLayout.setVisibility(View.VISIBLE);
                    subjectsFragment.refreshLayout.finishRefresh(1000);
                    return;
                }
            default:
                try {
                    // A response without data or data.subjects jumps to the outer catch, leaving
                    // subjects and the tree unchanged.
                    JSONArray jSONArray = jSONObject.getJSONObject("data").getJSONArray("subjects");
                    ArrayList arrayList = new ArrayList();
                    try {
                        // A bad element stops the loop, but the subjects parsed before it are kept
                        // and shown.
                        for (int index = 0; index < jSONArray.length(); index++) {
                            arrayList.add(Subject.parse(jSONArray.getJSONObject(index)));
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                    }
                    subjectsFragment.subjects = arrayList;
                    // Prepend an "all" entry to every subject list that has children
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        Subject subject = (Subject) it.next();
                        // For A (id 5) with children B (id 7, child C) and D (no children), B
                        // becomes [all(7, parent B), C] and A becomes [all(5, parent A), B, D].
                        // Grandchildren's own lists are not scanned.
                        if (subject.children != null && subject.children.size() > 0) {
                            Iterator it2 = subject.children.iterator();
                            while (it2.hasNext()) {
                                Subject subject2 = (Subject) it2.next();
                                if (subject2.children != null && subject2.children.size() > 0) {
                                    Subject subject3 = new Subject();
                                    subject3.id = subject2.id;
                                    subject3.title = subjectsFragment.getString(R.string.public_lbl_all);
                                    subject3.parentTitle = subject2.title;
                                    subject2.children.add(0, subject3);
                                }
                            }
                            // A's own entry is added only after its children have been walked.
                            // Inserting into the list it2 is iterating would make it2 throw
                            // ConcurrentModificationException, and this order also keeps the new
                            // entry from being scanned.
                            Subject subject4 = new Subject();
                            subject4.id = subject.id;
                            subject4.title = subjectsFragment.getString(R.string.public_lbl_all);
                            subject4.parentTitle = subject.title;
                            subject.children.add(0, subject4);
                        }
                    }
                    subjectsFragment.showTree();
                } catch (JSONException e) {
                    e.printStackTrace();
                    subjectsFragment.refreshLayout.finishRefresh(1000);
                }
                // These run after the tree is shown or after the outer catch, so loaded is set and
                // the refresh ends in both cases.
                subjectsFragment.refreshLayout.finishRefresh(1000);
                subjectsFragment.loaded = true;
                return;
        }
    }

    @Override
    public final void requestFailed(int i, String str) {
        // Both modes fail the same way: the fragment is marked loaded, the error panel is shown
        // and the refresh is stopped.
        int type = this.mode;
        SubjectsFragment subjectsFragment = this.fragment;
        switch (type) {
            case 0:
                subjectsFragment.loaded = true;
                subjectsFragment.errorLayout.setVisibility(View.VISIBLE);
                subjectsFragment.refreshLayout.finishRefresh(1000);
                return;
            default:
                subjectsFragment.loaded = true;
                subjectsFragment.errorLayout.setVisibility(View.VISIBLE);
                subjectsFragment.refreshLayout.finishRefresh(1000);
                return;
        }
    }
}
