package app.library.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.taldedor.player.activity.ClickActionHandler;
import com.taldedor.player.activity.MultiActionClickListener2;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.ContentImage;
import com.taldedor.player.data_access.structure.ContentImageType;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;

import java.util.ArrayList;

import ir.ac.samt.bookreader.R;

/**
 * The image gallery of a content page: covers, the trailer and screenshots (ContentImage: firstLink
 * the small image shown, secondLink the big image, or the trailer's video). A tap on an image opens
 * it full screen, on a trailer plays it; the download button saves the big image. The first page
 * also shows the reference code and the IMDB rating when the content has them.
 */
public class ImageGalleryAdapter extends PagerAdapter implements View.OnClickListener {
    public ShopContentDetailActivity activity;
    public Context context;
    public ArrayList images;
    public String referenceCode;
    public String imdbText;
    public LayoutInflater inflater;

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (context == null)
            context = activity;
        ContentImage image = (ContentImage) images.get(position);
        View page = inflater.inflate(R.layout.lyt_content_image_slide, container, false);
        ImageView slideImage = page.findViewById(R.id.imgSlide);
        ImageView playImage = page.findViewById(R.id.imgPlay);
        View downloadButton = page.findViewById(R.id.btnDownload);
        TextView referenceText = page.findViewById(R.id.txtReferenceCode);
        TextView imdbView = page.findViewById(R.id.txtImdb);

        Glide.with(activity).load(image.firstLink).into(slideImage);

        if (image.type == ContentImageType.Trailer) {
            playImage.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            slideImage.setTag(position);
            slideImage.setOnClickListener(this);
        } else {
            playImage.setVisibility(View.GONE);
            downloadButton.setVisibility(StringUtils.isEmpty(image.secondLink) ? View.GONE : View.VISIBLE);
            downloadButton.setOnClickListener(new ClickActionHandler(position, 2, this));
            slideImage.setOnClickListener(new MultiActionClickListener2(this, slideImage, position));
        }

        boolean first = position == 0;
        referenceText.setVisibility(first && !StringUtils.isEmpty(referenceCode) ? View.VISIBLE : View.GONE);
        referenceText.setText(referenceCode);
        imdbView.setVisibility(first && !StringUtils.isEmpty(imdbText) ? View.VISIBLE : View.GONE);
        imdbView.setText(imdbText);

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** A trailer's image: its video opens as a link. */
    @Override
    public void onClick(View view) {
        ContentImage image = (ContentImage) images.get((Integer) view.getTag());
        ShopUtils.openLink(activity, image.secondLink, null);
    }
}
