/*
 * Shows the user's messages as a paged list with pull-to-refresh and automatic load-more, and lets
 * them open or delete a message. Pull-to-refresh resets page to 1 and fetches, and reaching the
 * list end fetches the next page. Both go through getMessage, which appends results to msgList
 * (cleared first during a refresh) and advances page after each non-empty reply. Each of the two
 * handlers declines to start while the other is running, so page and msgList are not fed by both
 * at once. When launched with push extras, the screen also opens the rules page or an alert dialog
 * right away. Tapping an item opens the rules page or a detail dialog, and a long press deletes it
 * on the server and locally after confirmation.
 */
package com.velreren.shifang.Activity.HomePage.Message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.Bean.Message;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ptr.lib.loadmore.LoadMoreContainer;
import ptr.lib.loadmore.LoadMoreHandler;
import ptr.lib.loadmore.LoadMoreListViewContainer;
import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    /**
     * Request tags that onDestroy uses to cancel list and delete calls still pending.
     */
    private final String HTTP_TAG_GET_MSG = "HTTP_TAG_GET_MSG";
    private final String HTTP_TAG_DELETE_MSG = "HTTP_TAG_DELETE_MSG";

    private Toolbar tb_toolbar;
    private TextView ab_title;
    private ImageView ab_back;

    private QRefreshHeadLayout rf_refresh;
    private ListView lv_msg;
    private LoadMoreListViewContainer lm_loadmore;

    private QLoadDialog loadDialog;

    /**
     * Backs the adapter; every change to it is followed by notifyDataSetChanged.
     */
    private List<Message> msgList = new ArrayList<>();
    /**
     * Holds the most recent page received; getMessage reads its size afterwards to decide whether
     * more pages exist.
     */
    private List<Message> tempList = new ArrayList<>();

    private ListAdapter mRvAdapter;

    /**
     * Next page number to request; starts at 1, is reset by a refresh, and goes up after each
     * non-empty page.
     */
    private int page = 1;

    /**
     * Page size; a reply with fewer items than this ends load-more.
     */
    private final int DEFAULT_PAGE_NUMBE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        InterFaceManager.addToFinishList(this);
        InterFaceManager.callPushListener(false);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_MSG);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_DELETE_MSG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ab_back:
                finish();
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    private void initView(){
        initCustomActionBar();
        lv_msg = (ListView) findViewById(R.id.lv_msg);
        rf_refresh = (QRefreshHeadLayout) findViewById(R.id.rf_refresh);
        lm_loadmore = (LoadMoreListViewContainer) findViewById(R.id.lm_loadmore);

        rf_refresh.setPtrHandler(new MyPrtHandler());
        lm_loadmore.setLoadMoreHandler(new MyLoadMoreHander());
        lm_loadmore.useDefaultHeader();
        lm_loadmore.setAutoLoadMore(true);

        mRvAdapter = new ListAdapter();
        lv_msg.setAdapter(mRvAdapter);

        loadDialog = new QLoadDialog(this);

        // The first page is loaded by this automatic refresh, which reaches getMessage through
        // MyPrtHandler.
        rf_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                rf_refresh.autoRefresh(true);
            }
        }, 150);
        //获取pushbundle数据
        try {
            // Inside try because getExtras is null when the screen opens without extras, which
            // makes the next line throw; the exception is only printed.
            Bundle pushBundle = getIntent().getExtras();
            // Missing keys come back as "" through the default argument.
            String alert = pushBundle.getString("alert", "");
            String url = pushBundle.getString("url", "");
            //有url跳转拼单规则页面
            if (!CommonUtils.isEmpty(url)) {
                //拼单规则
                Intent intent1 = new Intent(MessageActivity.this, InfoActivity.class);
                // Only the presence of url matters; its value is not passed on, and the rules page
                // opens with type 4 as in the item tap handler.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);//拼单规则4
                intent1.putExtras(bundle);
                startActivity(intent1);
            } else if (!CommonUtils.isEmpty(alert)) {//没有url 显示弹框信息
                // Reached only when url is empty and alert is not.
                new QAlertDialog(MessageActivity.this, "消息详情", alert, "", "确定", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initCustomActionBar(){
        tb_toolbar = (Toolbar)findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back=(ImageView)ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title =(TextView)ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("消息中心");
    }

    private class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Message getItem(int i) {
            // Positions index msgList directly, so rows appear in stored order.
            return msgList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses a recycled row and its ViewHolder from the tag, so views are looked up only
            // when a row is first inflated.
            if(view == null){
                view = LayoutInflater.from(MessageActivity.this).inflate(R.layout.view_message, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            //显示时间
            holder.tv_title.setText(CommonUtils.TimeMillisToDate(Long.valueOf(msgList.get(i).getTime())*1000));
            // tv_title gets the date from getTime, read as seconds and multiplied by 1000 for
            // milliseconds (e.g. "1500000000" becomes 1500000000000); tv_info gets the message
            // title.
            holder.tv_info.setText(msgList.get(i).getTitle());
            //item点击事件
            holder.rl_messageitem_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any title containing 拼单规则 opens the rules page; every other title is shown
                    // whole in a detail dialog.
                    if(msgList.get(i).getTitle().indexOf("拼单规则")>-1){
                        Intent intent1 = new Intent(MessageActivity.this, InfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 4);//拼单规则4
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                    }else {
                        new QAlertDialog(MessageActivity.this, "消息详情", msgList.get(i).getTitle(), "", "确定", null);
                    }
                }
            });
            //item长按事件
            holder.rl_messageitem_root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Deletion happens only from clickOk, after the user confirms.
                    new QAlertDialog(MessageActivity.this, "提示", "您确定删除这条消息吗?", "确定", "取消",
                            new QAlertDialog.QAlertDialogListener() {

                                @Override
                                public void clickOk() {
                                    // i is the position at bind time; rows are rebound after
                                    // notifyDataSetChanged, which sets these listeners again with
                                    // current positions.
                                    deleteMsg(msgList.get(i).getId(),i);
                                }
                            });
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
            return view;
        }

        private class ViewHolder{
            RelativeLayout rl_messageitem_root;
            TextView tv_title;
            TextView tv_info;

            public ViewHolder(View item){
            rl_messageitem_root = (RelativeLayout)item.findViewById(R.id.rl_messageitem_root);
                tv_title = (TextView)item.findViewById(R.id.tv_title);
                tv_info = (TextView)item.findViewById(R.id.tv_info);

            }
        }

    }

    private class MyLoadMoreHander implements LoadMoreHandler {

        @Override
        public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            // Skips loading while a pull-to-refresh runs, since that refresh resets page and
            // clears msgList.
            if(!rf_refresh.isRefreshing()){
                getMessage();//加载更多
            }else{
                // Ends this load-more attempt but keeps more pages available so it can fire again
                // later.
                lm_loadmore.loadMoreFinish(true, true);
            }
        }
    }

    private class MyPrtHandler implements PtrHandler {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_msg, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Declines to refresh during a load-more for the same reason, and closes the header at
            // once instead.
            if(!lm_loadmore.ismIsLoading()){
                page = 1;
                getMessage();//刷新消息
                // Re-enables load-more, which an earlier short page may have turned off.
                lm_loadmore.loadMoreFinish(false, true);
            }else{
                rf_refresh.refreshComplete();
            }
        }
    }

    private void getMessage(){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("c", "user");
        params.put("a", "message");
        params.put("page", String.valueOf(page));
        NetWorkUtils.Post(HTTP_TAG_GET_MSG, params, new TypeToken<HttpResult<List<Message>>>(){},
                new NetResponseListener<List<Message>>() {

                    @Override
                    public void onResponse(int code,String msg, List<Message> dataList) {
                        if (code == 1) {
                            // tempList is replaced only on success; after a failed call it still
                            // holds the previous page, and that size drives the load-more check
                            // below.
                            tempList.clear();
                            tempList.addAll(dataList);

                            // During a refresh the old rows are dropped so page 1 replaces them
                            // instead of being appended.
                            if(rf_refresh.isRefreshing()){
                                msgList.clear();
                            }
                            if(tempList==null||tempList.size()<=0){
                            }else {
                                // Example: page 1 returns 10 items, so page becomes 2 and
                                // load-more stays on; page 2 returns 4, so page becomes 3 and,
                                // since 4 < 10, load-more turns off. An empty page leaves page
                                // unchanged.
                                page++;
                                msgList.addAll(tempList);
                            }
                            mRvAdapter.notifyDataSetChanged();
                        } else {
                            QToast.makeText(MessageActivity.this, msg, 2000).show();
                            // Hands off to InterFaceManager.callFinish; this screen registered
                            // there in onCreate and finishes in GameOver when called.
                            if(code == 9){
                                InterFaceManager.callFinish();
                            }
                        }

                        // Closes the header only when this call came from a refresh; a load-more
                        // call leaves it alone.
                        if(rf_refresh.isRefreshing()){
                            rf_refresh.refreshComplete();
                        }
                        //不足一页时不再加载更多
                        if (tempList.size() < DEFAULT_PAGE_NUMBE) {
                            lm_loadmore.loadMoreFinish(false, false);
                        } else {
                            lm_loadmore.loadMoreFinish(false, true);
                        }
                    }
                });
    }

    private void deleteMsg(String id,final int index){
        HashMap<String,String> params = new HashMap<>();
        params.put("c","user");
        params.put("a", "delmsgbyid");
        params.put("id", id);
        // The Message object is captured before the request so the reply removes that exact entry
        // even if positions shift while waiting.
        final Message message = msgList.get(index);
        // The dialog stays up until the reply, which dismisses it for any result code.
        loadDialog.showWithText("正在删除信息...");
        NetWorkUtils.Post(HTTP_TAG_DELETE_MSG, params, new TypeToken<HttpResult<String>>() {},
                new NetResponseListener<String>() {

                    @Override
                    public void onResponse(int code,String msg, String strs) {
                        loadDialog.dismiss();

                        if(code==1){
                            QToast.makeText(MessageActivity.this, "删除成功", 2000).show();
                            // Removal goes by object rather than index, matching the entry
                            // captured above.
                            msgList.remove(message);
                            mRvAdapter.notifyDataSetChanged();
                        }else {
                            QToast.makeText(MessageActivity.this, msg, 2000).show();
                            if(code == 9){
                                InterFaceManager.callFinish();
                            }
                        }
                    }
                });
    }

}
