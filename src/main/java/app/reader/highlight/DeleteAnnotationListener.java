/*
 * Handles a tap on the delete button for one annotation: marks it with action "DELETE", saves it
 * through UserDataStore, reloads the book's annotations when the page has content, then redraws
 * the page.
 */
package app.reader.highlight;

import android.view.View;

import app.data.db.UserDataStore;

import com.taldedor.player.data_access.structure.Annotate;

import ir.ac.samt.bookreader.R;

public final class DeleteAnnotationListener implements View.OnClickListener {

    public final ReadPageView owner;
    public final Annotate annotate;

    public DeleteAnnotationListener(ReadPageView owner, Annotate annotate) {
        this.owner = owner;
        this.annotate = annotate;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDelete) {
            annotate.action = "DELETE";
            UserDataStore.updateAnnotation(annotate);
            if (owner.content != null) owner.content.book.loadAnnotations();
            owner.invalidate();
        }
    }
}
