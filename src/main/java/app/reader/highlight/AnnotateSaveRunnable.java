/*
 * Counterpart of AnnotateRunnable for ReadPageView. Kind 0 saves an edited annotation, clears the
 * book's annotation cache when page content exists, and redraws. Any other kind adds the current
 * selection as a note under the content's page index, using the dialog annotation's text, and then
 * dismisses any open action menu.
 */
package app.reader.highlight;

import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ActionMenu;

import app.data.db.UserDataStore;
import app.reader.PageContent;

public final class AnnotateSaveRunnable implements Runnable {

    public final Annotate annotation;
    public final int kind;
    public final ReadPageView view;

    public AnnotateSaveRunnable(ReadPageView view, Annotate annotation, int arg) {
        this.kind = arg;

        this.view = view;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                if (this.annotation.isDirty) {
                    UserDataStore.updateAnnotation(this.annotation);
                }
                // content may be null, in which case only the redraw happens.
                if (this.view.content != null) {
                    this.view.content.book.clearAnnotationCache();
                }
                this.view.invalidate();
                break;
            }
            default: {
                boolean isDirty = this.annotation.isDirty;
                ReadPageView view = this.view;
                if (isDirty) {
                    String text = annotation.text;

                    if (view.content != null) {
                        SelectionHandles selection = view.selection;

                        // A start or end index of -1 means the selection is incomplete, and then
                        // nothing is saved.
                        boolean flag3 = selection.startIndex != -1;
                        boolean flag4 = selection.endIndex != -1;

                        if (flag3 && flag4) {
                            Annotate annotate = new Annotate();
                            annotate.start = view.selection.startIndex;
                            annotate.end = view.selection.endIndex;
                            annotate.text = text;
                            String selectedText = this.view.getSelectedText();

                            // Selected text that fails the printable check is stored as an empty
                            // string; otherwise it is capped at 1000 characters.
                            if (!StringUtils.isPrintable(selectedText)) {
                                annotate.selectionText = "";
                            } else {
                                if (selectedText.length() > 1000) {
                                    annotate.selectionText = selectedText.substring(0, 1000);
                                } else {
                                    annotate.selectionText = selectedText;
                                }
                            }

                            PageContent content = this.view.content;
                            // The note is keyed by content.pageIndex instead of glyph runs, so no
                            // start sentence is set.
                            content.book.addNote(content.pageIndex, annotate);
                            this.view.invalidate();
                            view.resetSelection();
                            // The action menu may already be gone, so it is dismissed only when
                            // one is present.
                            ActionMenu menu = this.view.actionMenu;
                            if (menu != null) {
                                menu.dismiss();
                            }
                        }
                    }
                }
                // The selection is reset on every path, even when the annotation is unchanged.
                view.resetSelection();
            }
        }
    }
}
