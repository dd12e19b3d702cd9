/*
 * Lists car brands, optionally grouped by the first letter, with a letter header on the first row
 * of each group. getView reuses rows through a ViewHolder. When grouping is on, it compares the
 * row's position with the first position of its letter to decide whether to show the header. It
 * then loads the brand logo from Urls.HOST plus logo_url, and a tap opens CarSeriesSelectActivity
 * with that brand. Headers only form contiguous groups when the list is sorted by first_char,
 * because only the first match of each letter gets one.
 */
package com.selbero.traffic.ui.rescue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sannee.util.IntentUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;
import com.selbero.traffic.model.CarBrand;
import com.selbero.traffic.util.Urls;

import java.util.List;

public class SortListViewAdater extends BaseAdapter implements SectionIndexer {

    private List<CarBrand> list = null;
    private Context mContext;
    /**
     * When false, no header logic runs and every row's letter header keeps its inflated
     * visibility.
     */
    private boolean isNeedOrderBy = false;

    public SortListViewAdater(Context mContext, List<CarBrand> list,boolean isNeedOrderBy) {
        this.mContext = mContext;
        this.list = list;
        this.isNeedOrderBy = isNeedOrderBy;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<CarBrand> list) {
        // Replaces the reference rather than copying, so later changes to the caller's list show
        // up on the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // 没有数据时不返回视图
        if (list == null || list.size() < 1) {
            return null;
        }
        ViewHolder viewHolder = null;
        // Each item's first_char must be non-empty when grouping is on. Otherwise charAt(0) throws
        // in getSectionForPosition or getPositionForSection.
        final CarBrand mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.car_list_sort_item, null);
            viewHolder.carLetterContent = (LinearLayout) view.findViewById(R.id.car_letter_content);
            viewHolder.cartContent = (LinearLayout) view.findViewById(R.id.car_content);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.car_name_tv);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.car_letter_content_tv);
            viewHolder.carIconIv = (ImageView) view.findViewById(R.id.car_icon_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 根据position获取分类的首字母的char. ascii值
        if (isNeedOrderBy) {
            // The section is the char code of first_char's upper-cased first character, for
            // example "B" or "b" gives 66.
            int section = getSectionForPosition(position);
            // 如果当前位置等于该分类首字母的Char的位置,则认为是首列
            if (position == getPositionForSection(section)) {
                viewHolder.carLetterContent.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.first_char);
            } else {
                viewHolder.carLetterContent.setVisibility(View.GONE);
            }

        }

        viewHolder.tvTitle.setText(this.list.get(position).name_cn);
        String picUrl = Urls.HOST + mContent.logo_url;
        // A new listener is set on every bind, so a recycled row opens the brand at its current
        // position, not the one it was first built for.
        viewHolder.cartContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("brand", list.get(position));
                IntentUtil.redirect(mContext, CarSeriesSelectActivity.class, false, bundle);
            }
        });

        if (!TextUtils.isEmpty(picUrl)) {
            // URLs containing "http" go through ImageLoader with the application's cached display
            // options. Anything else is treated as a local file path and decoded directly, and
            // decode errors are ignored.
            if (picUrl.contains("http")) {
                ImageLoader.getInstance().displayImage(picUrl, viewHolder.carIconIv, TrafficApplication.getInstance().imageOptions_Cache);
            } else {

                try {
                    viewHolder.carIconIv.setImageBitmap(BitmapFactory.decodeFile(picUrl));
                } catch (Exception e) {

                }
            }

        } else {

            viewHolder.carIconIv.setImageResource(R.drawable.icon_pb_default_avatar);

        }

        return view;

    }

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static final class ViewHolder {
        LinearLayout carLetterContent;
        TextView tvLetter;
        LinearLayout cartContent;
        TextView tvTitle;
        ImageView carIconIv;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Upper-cased like getPositionForSection compares it. An empty first_char throws here.
        return list.get(position).first_char.toUpperCase().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan that returns the first index whose upper-cased first character equals
        // section. Each grouped getView call can walk the whole list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).first_char;
            // Upper-cases before comparing, as getSectionForPosition does, so a lowercase
            // first_char matches its own section.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // Reached only when no row has that letter. getView passes a section taken from an
        // existing row, so from there the loop always finds one.
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are provided. Only the two position mappings are used, by getView.
        return null;
    }
}
