/*
 * Adapts a list of Order objects to list rows showing display id, location, creation time, car
 * model, an order type label and a colored state label. getView reuses row views through a holder
 * kept in the view tag. bindData then fills the fields, and setOrderState maps the state code onto
 * text and color. Codes are matched against EtrafficConfig.OrderType and EtrafficConfig.OrderState
 * with equals, so matching is exact and case-sensitive.
 */
package com.selbero.traffic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.traffic.EtrafficConfig;
import com.selbero.traffic.R;
import com.selbero.traffic.model.Order;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.util.TimeUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    // 声明上下文
    private Context mContext;
    private List<Order> mOrderList;

    public OrderAdapter(Context context, List<Order> lists) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mOrderList = lists;
    }

    @Override
    public int getCount() {
        // The list must be non-null from construction on, since changeList only ever replaces it
        // with non-null lists.
        return mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference and redraws; a null argument leaves the current list in place
     * without a refresh.
     */
    public void changeList(List<Order> mlist) {
        if (mlist != null) {
            this.mOrderList = mlist;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoldPb mViewHold;
        if (convertView == null) {
            mViewHold = new ViewHoldPb();
            // Inflated without a parent, so the root layout params in item_order are ignored.
            convertView = mLayoutInflater.inflate(R.layout.item_order, null);
            // member
            mViewHold.ec_tv_order_num = (TextView) convertView.findViewById(R.id.ec_tv_order_num);
            mViewHold.ec_tv_location = (TextView) convertView.findViewById(R.id.ec_tv_location);
            mViewHold.carSeries = (TextView) convertView.findViewById(R.id.ec_tv_car_name);
            mViewHold.ec_tv_time = (TextView) convertView.findViewById(R.id.ec_tv_time);
            mViewHold.ec_tv_state = (TextView) convertView.findViewById(R.id.ec_tv_state);
            mViewHold.ec_tv_type = (TextView) convertView.findViewById(R.id.ec_tv_order_type);
            // save
            convertView.setTag(mViewHold);
        } else {
            // Reused rows keep their earlier text and colors until bindData overwrites them.
            mViewHold = (ViewHoldPb) convertView.getTag();
        }
        // bind data
        Order mOrder = mOrderList.get(position);
        bindData(mViewHold, mOrder);
        return convertView;
    }

    /**
     * <p>将订单数据绑定到列表项</p>
     *
     * @param viewHold
     * @param mOrder
     */
    private void bindData(ViewHoldPb viewHold, Order mOrder) {
        String infoName = "";
        // Display id and location are set exactly as given, with no null handling.
        viewHold.ec_tv_order_num.setText(mOrder.getDisplay_id());
        viewHold.ec_tv_location.setText(mOrder.getLocation());
        // create_datetime is divided by 1000 before formatting, so 1,500,000,000,123 reaches
        // sToDate3 as 1,500,000,000; long division drops the remainder.
        viewHold.ec_tv_time.setText(TimeUtil.sToDate3(mOrder.getCreate_datetime() / 1000L));
        Perambulator mPerambulator = mOrder.getPerambulator();
        if (mPerambulator != null) { // 有管家
            if (!TextUtils.isEmpty(mPerambulator.getName()) && !TextUtils.isEmpty(mPerambulator.getPhone())) {
                infoName = mPerambulator.getName() + "(" + mPerambulator.getPhone() + ")";
            }
        }
        // A null model name clears the field, so a recycled row does not keep another order's
        // model.
        if (mOrder.model_name != null) {
            viewHold.carSeries.setText(mOrder.model_name);
        } else {
            viewHold.carSeries.setText("");
        }
        // order_type must be non-null here; any value other than REPORT, SAVE included, gets the
        // rescue label.
        if (mOrder.order_type.equals(EtrafficConfig.OrderType.REPORT)) {
            viewHold.ec_tv_type.setText("出险报案");
        } else {
            viewHold.ec_tv_type.setText("交通拯救");
        }
        // 订单状态
        setOrderState(viewHold, mOrder);
    }

    /**
     * <p>根据订单状态设置状态文字和颜色</p>
     *
     * @param viewHold
     * @param mOrder
     */
    private void setOrderState(ViewHoldPb viewHold, Order mOrder) {
        String stateStr = "";//订单状态
        // getState() is called once per branch and must return non-null; the branches are tried in
        // order and the first match wins.
        if (mOrder.getState().equals(EtrafficConfig.OrderState.WAITINGFORCONFIRM)) {
            stateStr = "等待确认";
            // Red marks waiting, in-progress, complete and failed states. Green marks cancelled
            // and waiting-complete states, black waiting-finished and waiting-pay.
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (mOrder.getState().equals(EtrafficConfig.OrderState.WAITINGERAMBULATE)) {
            stateStr = "等待查勘";
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (mOrder.getState().equals(EtrafficConfig.OrderState.PERAMBULATING)) {
            stateStr = "查勘中";
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (mOrder.getState().equals(EtrafficConfig.OrderState.COMPLETE)) {
            stateStr = "完成";
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (mOrder.getState().equals(EtrafficConfig.OrderState.FAILURED)) {
            stateStr = "失败";
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (mOrder.getState().equals(EtrafficConfig.OrderState.CANCELLED)) {
            stateStr = "取消";
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.ec_green));
        } else if (mOrder.getState().equals(EtrafficConfig.OrderState.WAITINGCOMPLETE)) {
            stateStr = "等待完成";
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.ec_green));
        } else if (mOrder.getState().equals(EtrafficConfig.OrderState.WAITINGFINISHED) || mOrder.getState().equals(EtrafficConfig.OrderState.WAITINGPAY)) {
            stateStr = "等待结单";
            viewHold.ec_tv_state.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // A state matching no branch leaves the text empty and the color unchanged, so a recycled
        // row keeps the color of whichever order it showed before.
        viewHold.ec_tv_state.setText(stateStr);
    }

    class ViewHoldPb {
        TextView ec_tv_state;// 状态
        TextView ec_tv_order_num;// 订单号
        TextView carSeries;// 车型
        TextView ec_tv_location;// 位置
        TextView ec_tv_time;// 时间
        TextView ec_tv_type;// 订单类型
    }
}
