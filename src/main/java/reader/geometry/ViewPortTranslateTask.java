/*
 * Rebuilds a matrix as a pure translation taken from a ViewPortHandler's content rectangle
 * whenever l runs.
 */
package reader.geometry;

import android.graphics.Matrix;

import androidx.appcompat.widget.t3_2;

public final class ViewPortTranslateTask extends t3_2 {
    @Override
    public final void l() {
        final ViewPortHandler _viewportHandler = (ViewPortHandler) d;
        Matrix _matrix = (Matrix) c;
        _matrix.reset();
        // viewHeight minus getBottomOffset reduces to contentRect.bottom, so the origin maps to
        // the content rectangle's bottom-left corner.
        _matrix.postTranslate(_viewportHandler.contentRect.left, _viewportHandler.viewHeight - _viewportHandler.getBottomOffset());
    }

    public ViewPortTranslateTask(ViewPortHandler view) {
        super(view);
    }
}
