/*
 * Deletes an annotation on a click of the delete button: it marks the action DELETE and writes the
 * annotation through the same update call used for edits, then clears the book's cache and
 * redraws.
 */
package app.reader.highlight;

import android.view.View;

import com.taldedor.book.TaldeDorView;
import com.taldedor.player.data_access.structure.Annotate;

import app.data.db.UserDataStore;
import app.reader.BookContent;

import ir.ac.samt.bookreader.R;

public final class DeleteAnnotateListener implements View.OnClickListener {

    public final Annotate annotation;
    public final TaldeDorView view;

    public DeleteAnnotateListener(TaldeDorView bv, Annotate annotate) {
        this.view = bv;
        this.annotation = annotate;
    }

    @Override
    public void onClick(View view) {
        // A click from any view whose id is not btnDelete is ignored.
        if (view.getId() == R.id.btnDelete) {
            this.annotation.action = "DELETE";
            UserDataStore.updateAnnotation(this.annotation);
            ((BookContent) this.view.page.settings.context).clearAnnotationCache();
            this.view.invalidate();
        }
    }
}
