/*
 * Lists a product content's table of contents, one row per line of the content's toc text. show
 * opens the dialog only when content is not null. onCreate runs only through that show and reads
 * content's name and toc without a null check.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.ShopContent;

import ir.ac.samt.bookreader.R;

public final class ContentTocDialog extends BaseDialog implements View.OnClickListener {
    public final ShopContent content;
    public ImageView closeButton;

    public ContentTocDialog(ShopContentDetailActivity a, ShopContent shopContent) {
        super(a);
        content = shopContent;
    }

    @Override
    public void onClick(View v) {
        // Only the close image dismisses; no other view is wired to this listener.
        if (v == closeButton)
            dismiss();
    }

    @Override
    public final void show() {
        if (content != null)
            super.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.dlg_content_toc);
        closeButton = (ImageView) findViewById(R.id.imgCancel);
        closeButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText(content.getName());
        ListView lstTableOfContent = (ListView) findViewById(R.id.lstContentOfTable);
        TextView empty = (TextView) findViewById(R.id.txtEmpty);
        lstTableOfContent.setCacheColorHint(0);
        lstTableOfContent.setEmptyView(empty);
        // A toc that is empty or the literal text null gets no adapter, so the list's empty view
        // shows. A toc of "Intro\nChapter 1" gives two rows.
        if (!content.getToc().equals("") && !content.getToc().equals("null")) {
            String[] titles = content.getToc().split("\n");
            Context context = getContext();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.row_shop_content_toc, R.id.txtTitle, titles);
            lstTableOfContent.setAdapter(adapter);
        }
    }
}
