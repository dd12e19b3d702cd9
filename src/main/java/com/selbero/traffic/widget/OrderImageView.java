/*
 * Shows one order photo in a layout inflated into this view, with a progress bar and a delete
 * button, and passes taps to one of two callback interfaces. One setContent overload loads a
 * remote image through the shared ImageLoader and reports a delete with an id read from this
 * view's tags. The other decodes a local file and reports a delete without an id. The progress bar
 * starts visible, the remote overload hides it, the local overload shows it, and setProgressGone
 * hides it again.
 */
package com.selbero.traffic.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbero.traffic.R;
import com.selbero.traffic.TrafficApplication;

public class OrderImageView extends RelativeLayout {
    private ImageView ec_iv_image;
    private ProgressBar ec_pb_progress;
    private Button ec_btn_delete;

    private Context context;

    /**
     * Set by the remote setContent and read only when a click happens, not when the listener is
     * created.
     */
    OnOrderImageClick onOrderImageClick;
    /**
     * Set by the local setContent; like the field above, it is read at click time.
     */
    OnOrderImageTempClick onOrdreImageTempClick;

    public OrderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public OrderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public OrderImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Inflating with this view as parent attaches the layout's children here, so findViewById can
     * find them right after.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取系统service
        inflater.inflate(R.layout.widget_order_image, this);
        ec_iv_image = (ImageView)findViewById(R.id.ec_iv_image);
        ec_pb_progress = (ProgressBar)findViewById(R.id.ec_pb_progress);
        ec_pb_progress.setVisibility(VISIBLE);
        ec_btn_delete = (Button)findViewById(R.id.ec_btn_delete);
    }

    /**
     * Requires that the caller has stored a Long under R.string.order_image_id and a String under
     * R.string.order_image_url as tags on this view; the url argument is only used for display.
     */
    public void setContent(String url, OnOrderImageClick onOrderImageClick) {
        ec_pb_progress.setVisibility(GONE);
        ImageLoader.getInstance().displayImage(url, ec_iv_image, TrafficApplication.getInstance().imageOptions_Cache);
        this.onOrderImageClick = onOrderImageClick;

        ec_btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OrderImageView.this.onOrderImageClick != null){
                    // The cast unboxes the tag, so the tag must hold a non-null Long by the time
                    // the delete button is pressed.
                    long id = (Long) OrderImageView.this.getTag(R.string.order_image_id);
                    OrderImageView.this.onOrderImageClick.onDeleteClick(id);
                }
            }
        });
        ec_iv_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OrderImageView.this.onOrderImageClick != null){
                    // Reports the url held in the tag, not the url passed to setContent, so the
                    // two can differ if the tag holds another value.
                    String url = (String) OrderImageView.this.getTag(R.string.order_image_url);
                    OrderImageView.this.onOrderImageClick.onImageClick(url);
                }
            }
        });
    }

    /**
     * Decoding runs on the calling thread; if decodeFile cannot read the file it returns null and
     * the image is cleared.
     */
    public void setContent(final String path, OnOrderImageTempClick onOrdreImageTempClick) {
        try {
            ec_iv_image.setImageBitmap(BitmapFactory.decodeFile(path));
            // Stays visible until setProgressGone is called; if an exception is thrown above, this
            // and the listener setup are skipped.
            ec_pb_progress.setVisibility(VISIBLE);

            this.onOrdreImageTempClick = onOrdreImageTempClick;

            ec_iv_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OrderImageView.this.onOrdreImageTempClick != null){
                        OrderImageView.this.onOrdreImageTempClick.onImageClick(path);
                    }
                }
            });

            ec_btn_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OrderImageView.this.onOrdreImageTempClick != null){
                        OrderImageView.this.onOrdreImageTempClick.onDeleteClick();
                    }
                }
            });
        }catch (Exception e){

        }
    }

    public void setProgressGone(){
        ec_pb_progress.setVisibility(GONE);
    }

    public interface OnOrderImageClick {
        void onImageClick(String url);

        void onDeleteClick(long id);
    }

    public interface OnOrderImageTempClick {
        void onImageClick(String url);

        void onDeleteClick();
    }
}
