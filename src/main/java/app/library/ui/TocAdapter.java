/*
 * Feeds an expandable table of contents: each IndexDescriptor in groups is a top-level row, and
 * childrenByGroup maps it to the entries listed beneath it. Group rows show a bullet and a bold
 * name, with a page number only when they have no children. Child rows are indented and shrunk by
 * their versionMinor value and show versionMajor as the page. Both row kinds inflate one layout
 * and cache a TextPairHolder in the view tag, so recycled views skip the findViewById lookups.
 */
package app.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.reader.IndexDescriptor;

import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TocAdapter extends BaseExpandableListAdapter
{
    public FragmentActivity activity;
    /**
     * A group with no key here has zero children, and getChild then returns null for it.
     */
    public HashMap<IndexDescriptor, List<IndexDescriptor>> childrenByGroup;
    public ArrayList<IndexDescriptor> groups;

    @Override
    public IndexDescriptor getChild(int groupPosition, int childPosition)
    {
        List<?> result = this.childrenByGroup.get(this.groups.get(groupPosition));
        return result == null ? null : (IndexDescriptor)result.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final FragmentActivity activity = this.activity;
        TextPairHolder holder;
        if (convertView == null)
        {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_local_content_toc, parent, false);
            holder = new TextPairHolder();
            holder.labelText = (TextView) convertView.findViewById(R.id.txtTocHeading);
            holder.valueText = (TextView) convertView.findViewById(R.id.txtPageNumber);
            convertView.setTag(holder);
        }
        else
            holder = (TextPairHolder) convertView.getTag();
        IndexDescriptor result = getChild(groupPosition, childPosition);
        // When the group has no child list, the row view is null.
        if (result == null)
            return null;
        // Example: versionMinor 3 gives an indent of 2 × 35dp and text at font_2 minus 4 px;
        // versionMinor 1 gets no indent and full size.
        final int margin = AppUtils.dpToPx(activity, 35.0F);
        final int size = margin * (result.versionMinor - 1);
        // Only a horizontal gravity of exactly LEFT puts the indent on the left; any other value,
        // START included, indents from the right.
        if ((holder.labelText.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT)
            holder.labelText.setPadding(holder.labelText.getPaddingLeft(), holder.labelText.getPaddingTop(), size, holder.labelText.getPaddingBottom());
        else
            holder.labelText.setPadding(size, holder.labelText.getPaddingTop(), holder.labelText.getPaddingRight(), holder.labelText.getPaddingBottom());
        holder.labelText.setText(result.name);
        holder.valueText.setText(String.valueOf(result.versionMajor));
        holder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.font_2) - ((result.versionMinor - 1) * 2));
        holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.font_2) - ((result.versionMinor - 1) * 2));
        PersianUtils.applyFontRecursive(convertView, "IRANSansMobile.ttf");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        List<?> result = this.childrenByGroup.get(this.groups.get(groupPosition));
        return result == null ? 0 : result.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        Activity activity = this.activity;
        TextPairHolder holder;
        if (convertView == null)
        {
            convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_local_content_toc, parent, false);
            holder = new TextPairHolder();
            holder.labelText = (TextView) convertView.findViewById(R.id.txtTocHeading);
            holder.valueText = (TextView) convertView.findViewById(R.id.txtPageNumber);
            convertView.setTag(holder);
        }
        else
            holder = (TextPairHolder) convertView.getTag();
        final IndexDescriptor d = this.groups.get(groupPosition);
        // U+25CF, a filled circle, is prefixed as the bullet.
        holder.labelText.setText("\u25CF " + d.name);
        holder.labelText.setTypeface(null, Typeface.BOLD);
        // Groups with children hide the page number; a childless group shows its versionMajor as
        // the page.
        if (getChildrenCount(groupPosition) > 0)
            holder.valueText.setVisibility(View.GONE);
        else
        {
            holder.valueText.setVisibility(View.VISIBLE);
            holder.valueText.setText(String.valueOf(d.versionMajor));
        }
        PersianUtils.applyFontRecursive(convertView, "IRANSansMobile.ttf");
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
