/*
 * Callback run after an annotation dialog. Kind 0 saves an edited annotation and redraws the book
 * view. Any other kind, used with kind 1 by the note button in ToolbarClickListener, turns the
 * current selection into a new note that carries the dialog's text. Both paths read
 * view.page.settings.context as a BookContent.
 */
package app.reader.highlight;

import com.taldedor.book.TaldeDorView;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.widget.GlyphInfo;
import com.taldedor.player.widget.TextRenderer;

import app.data.db.UserDataStore;
import app.reader.BookContent;

public final class AnnotateRunnable implements Runnable {

    public final TaldeDorView view;
    public final Annotate annotation;
    public final int kind;

    public AnnotateRunnable(TaldeDorView view, Annotate annotation, int arg) {
        this.kind = arg;

        this.view = view;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Only a changed annotation is written, but the cache is cleared and the view
                // redrawn either way.
                if (this.annotation.isDirty) {
                    UserDataStore.updateAnnotation(this.annotation);
                }
                ((BookContent) this.view.page.settings.context).clearAnnotationCache();
                this.view.invalidate();
                break;
            default:
                boolean isDirty = this.annotation.isDirty;
                TaldeDorView view = this.view;
                if (isDirty) {
                    // Only the typed text is taken from the dialog's annotation; a fresh Annotate
                    // carries everything else.
                    String text = annotation.text;

                    if (view.page != null) {
                        SelectionHandles selection = view.selection;

                        // A start or end index of -1 means there is no selection, so both must be
                        // set before a note is added.
                        boolean flag3 = selection.startIndex != -1;
                        boolean flag4 = selection.endIndex != -1;

                        if (flag3 && flag4) {
                            GlyphInfo start = (GlyphInfo) view.page.glyphs.get(selection.startIndex);
                            int startSentence = view.page.runs.indexOf(start.source);
                            String selectedText = view.page.readText(view.selection.startIndex, view.selection.endIndex);
                            Annotate annotate = new Annotate();
                            annotate.start = view.selection.startIndex;
                            annotate.end = view.selection.endIndex;
                            annotate.text = text;
                            annotate.startSentence = startSentence;
                            // Selection text is capped at 1000 characters, so a 1500-character
                            // selection keeps only its first 1000.
                            if (selectedText.length() > 1000) {
                                annotate.selectionText = selectedText.substring(0, 1000);
                            } else {
                                annotate.selectionText = selectedText;
                            }
                            TextRenderer page = view.page;
                            ((BookContent) page.settings.context).addNote(page.orientation, annotate);
                            view.resetSelection();
                            view.invalidate();
                        }
                    }
                }
                // The selection is cleared on every path, including when nothing was typed or no
                // page exists.
                view.resetSelection();
        }
    }
}
