/*
 * Bottom-anchored dialog that shows share targets in a grid and passes a tap to ShareUtils with
 * the ShareInfo and listener given at construction. onCreate sizes the window and sets the grid's
 * height and column count from the titles array. The inner adapter binds each title together with
 * the icon at the same index. A click on the root layout dismisses the dialog, and so does a click
 * on any item once its share call returns.
 */
package com.velreren.shifang.Utils.Share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.shifang.R;
import com.velreren.shifang.Utils.DensityUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class ShareDialog extends Dialog {

    /**
     * Sets how many items the grid shows, because getItemCount returns its length. icons is read
     * at the same position, so it must have at least as many entries.
     */
    private String[] titles = { "微信", "朋友圈"};
    private int[] icons = {R.drawable.share_wechat,R.drawable.share_wechat_timeline,R.drawable.share_qzone,R.drawable.share_qq,R.drawable.share_sina};

    private Context mContext;
    private ShareInfo mShareInfo;
    private ShareUtils.ShareListener shareListener;
    private PercentRelativeLayout prl_root;
    private RecyclerView rv_list;
    private RecyclerViewAdapter mRvAdapter;

    public ShareDialog(Context context,ShareInfo shareInfo,ShareUtils.ShareListener listener) {
        super(context, R.style.dialog_translucent);
        mContext = context;
        mShareInfo = shareInfo;
        shareListener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.view_dialog_share);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置dialog窗口
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setWindowAnimations(R.style.dialog_animation); // 添加动画

        prl_root = (PercentRelativeLayout) this.findViewById(R.id.prl_root);
        prl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
            }
        });

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        mRvAdapter = new RecyclerViewAdapter();
        // Cell size is a quarter of the screen width, and it also serves as the height of one grid
        // row.
        int itemSize = DensityUtils.getScreenW(mContext) / 4;

        // Rows are the ceiling of titles.length / 4, times itemSize. For two titles on a
        // 1080-pixel-wide screen, itemSize is 270, 2/4 is 0 and 2%4 adds one row, so the list is
        // 270 tall.
        int rvHeight  =   itemSize * ((titles.length / 4) + (titles.length % 4 > 0?1:0));

        rv_list.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,rvHeight));
        // With two titles this gives two columns, so each item takes half the list width instead
        // of a quarter.
        if (titles.length < 4) {// 数量少于4个时列数取实际数量
            rv_list.setLayoutManager(new GridLayoutManager(mContext, titles.length));
        } else {
            rv_list.setLayoutManager(new GridLayoutManager(mContext, 4));
        }
        rv_list.setAdapter(mRvAdapter);

    }


    private class RecyclerViewAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_dialog_share_item, parent, false));
            return holder;
        }

        /**
         * position is final so the click handler can capture it. Only positions 0 and 1 start a
         * share, to a chat session and to the timeline through ShareUtils.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ((MyViewHolder)holder).tv_name.setText(titles[position]);
            ((MyViewHolder)holder).iv_icon.setImageResource(icons[position]);
            ((MyViewHolder)holder).prl_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0){
                        ShareUtils.share_wx(mContext,mShareInfo,shareListener);
                    }else if(position == 1){
                        ShareUtils.share_wx_friend(mContext,mShareInfo,shareListener);
                    }else if(position == 2){

                    }else if(position == 3){

                    }else if(position == 4){

                    }
                    // Runs after the branch for every position, so the dialog closes even when
                    // ShareUtils only showed a toast.
                    ShareDialog.this.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        /**
         * Holds the clickable item root, the icon and the label, looked up once for each inflated
         * item view.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{

            private PercentRelativeLayout prl_item_root;
            private ImageView iv_icon;
            private TextView tv_name;

            public MyViewHolder(View itemView) {
                super(itemView);
                prl_item_root = (PercentRelativeLayout) itemView.findViewById(R.id.prl_item_root);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }



}
