/*
 * Adapts a list of Notice objects to list rows, each showing the message text and its formatted
 * creation time. Rows are recycled through a view holder stored in the view tag.
 */
package com.selbero.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.traffic.R;
import com.selbero.traffic.model.Notice;
import com.selbero.traffic.util.TimeUtil;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    // 声明上下文
    private Context mContext;
    private List<Notice> mNoticeList;

    public NoticeAdapter(Context context, List<Notice> lists) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mNoticeList = lists;

    }

    @Override
    public int getCount() {
        // Count and items come straight from the list reference held, so that list must not be
        // null.
        return mNoticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNoticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps in the new list reference and refreshes; a null list is ignored and the old list stays
     * on screen.
     */
    public void changeList(List<Notice> mlist) {
        if (mlist != null) {
            this.mNoticeList = mlist;
            this.notifyDataSetChanged();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoldPb mViewHold;
        if (convertView == null) {
            mViewHold = new ViewHoldPb();
            // Inflated without a parent, so the root layout params of item_msg are not applied.
            convertView = mLayoutInflater.inflate(R.layout.item_msg, null);
            // member
            mViewHold.ec_tv_content = (TextView) convertView.findViewById(R.id.ec_tv_content);
            mViewHold.ec_tv_time = (TextView) convertView.findViewById(R.id.ec_tv_time);
            // save
            convertView.setTag(mViewHold);
        } else {
            // A recycled row already carries its holder in the tag, so findViewById runs only once
            // per row view.
            mViewHold = (ViewHoldPb) convertView.getTag();
        }
        // bind data
        Notice mNotice = mNoticeList.get(position);
        bindData(mViewHold, mNotice);
        return convertView;
    }

    private void bindData(ViewHoldPb viewHold, Notice mNotice) {
        viewHold.ec_tv_content.setText(mNotice.getContent());
        // The raw create_datetime goes to TimeUtil.sToDate5 unchanged, unlike OrderAdapter, which
        // divides its value by 1000 first.
        viewHold.ec_tv_time.setText(TimeUtil.sToDate5(mNotice.getCreate_datetime()));
    }

    class ViewHoldPb {
        TextView ec_tv_content;// 消息内容
        TextView ec_tv_time;// 时间
    }
}
