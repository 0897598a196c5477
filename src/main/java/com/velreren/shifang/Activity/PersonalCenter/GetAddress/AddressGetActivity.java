/*
 * Shows the user's pickup addresses in a list. The list is filled first from the DBManager cache
 * and then from the server, page by page, through pull-to-refresh and load-more. addressList backs
 * the adapter and is written back to DBManager after each change, while tempList holds the last
 * fetched page. Editing and adding open other screens with request codes 100 and 101, and
 * onActivityResult merges what they return, keeping a default address (main == 1) at position 0.
 * When inType is 0, rows offer set-default, edit and delete; when it is 1, tapping a row's detail
 * returns that address to the caller with result code 1.
 */
package com.velreren.shifang.Activity.PersonalCenter.GetAddress;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.Address;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.DB.DBManager;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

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

/**
 * Joins InterFaceManager's finish list in onCreate and leaves it in onDestroy; handles clicks for
 * the add button and the custom back icon.
 */
public class AddressGetActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    //HttpTag
    private final String HTTP_TAG_GET_ADDRESS = "HTTP_TAG_GET_ADDRESS";
    /**
     * Each request is posted under its own tag so that onDestroy can cancel any that are still
     * pending.
     */
    private final String HTTP_TAG_SET_DEFAULT = "HTTP_TAG_SET_DEFAULT";
    private final String HTTP_TAG_DELETE = "HTTP_TAG_DELETE";

    //StandView
    private Toolbar tb_toolbar;

    //CustomToolBar
    private ImageView ab_back;
    private TextView ab_title;

    private Button btn_add_address;
    private ListView lv_get_address;
    /**
     * The adapter reads addressList directly, so every change to that list is followed by
     * notifyDataSetChanged.
     */
    private ListAdapter getAdapter;
    private QRefreshHeadLayout rf_refresh;
    private LoadMoreListViewContainer lm_loadmore;

    //list
    private List<Address> addressList = new ArrayList<>();
    /**
     * Holds the most recent page from the server, or the cached rows at startup; its size decides
     * whether load-more stays enabled.
     */
    private List<Address> tempList = new ArrayList<>();
    /**
     * The next server page to request. A refresh resets it to 1, and it advances only when a page
     * comes back non-empty.
     */
    private int page = 1;
    /**
     * A page with fewer rows than this is treated as the last page.
     */
    private final int DEFAULT_PAGE_NUMBE = 5;
    private QLoadDialog loadDialog;

    /**
     * Taken from the "type" extra: 0 allows edit and delete, and 1 turns a tap on a row's detail
     * into a selection returned to the caller.
     */
    private int inType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_get);
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        // Cancelling by tag stops callbacks from touching the lists and views after the activity
        // is gone.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_ADDRESS);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_SET_DEFAULT);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_DELETE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 comes from editAddress, and result 1 means the edit was saved; "index" is the
        // row position sent out there. Example: row 3 edited into the default clears every flag,
        // removes row 3 and inserts the new row at 0, so old rows 0..2 move to 1..3.
        if (requestCode == 100 && resultCode == 1) {
            //编辑后返回
            Bundle bundle = data.getExtras();
            int index = bundle.getInt("index");
            Address address = new Address(bundle.getString("data"));
            if (address.getMain() == 1) {
                for (int i = 0; i < addressList.size(); i++) {
                    addressList.get(i).setMain(0);
                }
                addressList.remove(index);
                addressList.add(0,address);
            } else {
                addressList.set(index,address);
            }
            // The whole list is written back so that the cache keeps the new order and default
            // flags.
            DBManager.replaceAddress(addressList);
            getAdapter.notifyDataSetChanged();
            if (address.getMain() == 1) {
                // The new default now sits at the top, so the list scrolls there.
                lv_get_address.setSelection(0);
            }
        }
        // Code 101 comes from addAddress; the new address arrives under "data" in the same string
        // form the Address constructor parses.
        if (requestCode == 101 && resultCode == 1) {
            //添加后返回
            Bundle bundle = data.getExtras();
            Address address = new Address(bundle.getString("data"));
            if (address.getMain() == 1) {
                //将新增的地址设置为默认地址
                for (int i = 0; i < addressList.size(); i++) {
                    addressList.get(i).setMain(0);
                }
                addressList.add(0, address);
            } else {
                //如果存在默认地址，则将新地址和默认地址放在第一二个位置
                if (addressList.size() > 0 && addressList.get(0).getMain() == 1) {
                    addressList.add(1, address);
                } else {
                    addressList.add(0, address);
                }
            }
            DBManager.replaceAddress(addressList);
            getAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_address:
                addAddress();
                break;
            case R.id.ab_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    public void initView() {
        // getExtras() returns null when the activity is started without extras, so this call
        // throws and the catch falls back to mode 0.
        try {
            inType = getIntent().getExtras().getInt("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
            inType = 0;
        }
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        initCustomActionBar();

        btn_add_address = (Button) findViewById(R.id.btn_add_address);
        lv_get_address = (ListView) findViewById(R.id.lv_get_address);
        rf_refresh = (QRefreshHeadLayout) findViewById(R.id.rf_refresh);
        lm_loadmore = (LoadMoreListViewContainer) findViewById(R.id.lm_loadmore);

        // Pull-to-refresh and load-more both end in getAddress, and each one declines to start
        // while the other is running.
        rf_refresh.setPtrHandler(new MyPrtHandler());
        lm_loadmore.setLoadMoreHandler(new MyLoadMoreHander());

        lm_loadmore.useDefaultHeader();
        lm_loadmore.setAutoLoadMore(true);

        getAdapter = new ListAdapter();
        lv_get_address.setAdapter(getAdapter);
        btn_add_address.setOnClickListener(this);

        loadDialog = new QLoadDialog(this);

        // Cached rows for key 0 are shown at once; the automatic refresh below then replaces them
        // with server data.
        tempList.addAll(DBManager.getAddress(0));
        if (tempList.size() > 0) {
            addressList.addAll(tempList);
            getAdapter.notifyDataSetChanged();
        }
        // autoRefresh is posted 150 ms later on the refresh view, not called directly. It leads to
        // onRefreshBegin, which resets page to 1 and fetches.
        rf_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                rf_refresh.autoRefresh(true);
            }
        }, 150);
    }

    public void initCustomActionBar() {
        setSupportActionBar(tb_toolbar);
        ActionBar ab = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows just the view_actionbar layout, which
        // supplies the back icon and the title.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("提货地址");
    }

    /**
     * 联网获取我的收货地址
     */
    private void getAddress() {
        // "c" and "a" select the server action, "type" is fixed at 0, and "page" is the current
        // page counter.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "address");
        params.put("type", "0");
        params.put("page", String.valueOf(page));

        NetWorkUtils.Post(HTTP_TAG_GET_ADDRESS, params, new TypeToken<HttpResult<List<Address>>>() {
        }, new NetResponseListener<List<Address>>() {
            @Override
            public void onResponse(int code, String msg, List<Address> data) {
                // Code 1 means success; any other code shows the server's message.
                if (code == 1) {
                    tempList.clear();
                    tempList.addAll(data);
                    // A refresh in progress means page 1 was requested, so the old list and the
                    // cached rows are dropped before the page is added; during load-more the page
                    // is appended instead.
                    if(rf_refresh.isRefreshing()){
                        addressList.clear();
                        DBManager.deleteAddress(0);
                    }
                    if (tempList != null && tempList.size() > 0) {
                        addressList.addAll(tempList);
                        // page grows only on a non-empty result, so an empty page is requested
                        // again with the same number next time.
                        page++;
                        // Only the new page is written to the cache, adding to whatever the cache
                        // already holds.
                        DBManager.replaceAddress(tempList);
                    }
                    getAdapter.notifyDataSetChanged();
                } else {
                    QToast.makeText(AddressGetActivity.this, msg, 2000).show();
                    // Code 9 calls InterFaceManager.callFinish after the toast.
                    if(code == 9){
                        InterFaceManager.callFinish();
                    }
                }
                if (rf_refresh.isRefreshing()) {
                    rf_refresh.refreshComplete();
                }
                // Example with a page size of 5: a page of 3 rows takes loadMoreFinish(false,
                // false), and a full page of 5 takes loadMoreFinish(false, true). On failure
                // tempList still holds the previous page, so that page's size decides.
                if (tempList.size() < DEFAULT_PAGE_NUMBE) {
                    lm_loadmore.loadMoreFinish(false, false);
                } else {
                    lm_loadmore.loadMoreFinish(false, true);
                }
            }
        });
    }

    /**
     * 联网设置默认收货地址
     *
     * @param index
     */
    private void setDefaultAddress(final int index) {
        // This is the same as index < addressList.size(); an index past the end sends nothing.
        if (index + 1 <= addressList.size()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("c", "user");
            params.put("a", "addressedit");
            // The edit action gets the full record with main forced to "1", so the other fields
            // are sent back as they are.
            params.put("origin", addressList.get(index).getOrigin());
            params.put("main", "1");
            params.put("name", addressList.get(index).getName());
            params.put("address", addressList.get(index).getAddress());
            params.put("tel", addressList.get(index).getTel());
            params.put("id", addressList.get(index).getId());

            // The loading dialog stays up until the response arrives and is dismissed first in the
            // callback, whether the result is success or failure.
            loadDialog.show();
            NetWorkUtils.Post(HTTP_TAG_SET_DEFAULT, params, new TypeToken<HttpResult<String>>() {
            }, new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    loadDialog.dismiss();
                    if (code == 1) {
                        // The local flags follow the server: only the chosen row becomes the
                        // default, and it is then moved to the top. Example: choosing index 2 in
                        // [A*, B, C] gives [C*, A, B].
                        for (int i = 0; i < addressList.size(); i++) {
                            if (i == index) {
                                addressList.get(i).setMain(1);
                            } else {
                                addressList.get(i).setMain(0);
                            }
                        }
                        Address ads = addressList.get(index);
                        addressList.remove(index);
                        addressList.add(0, ads);
                        DBManager.replaceAddress(addressList);
                        getAdapter.notifyDataSetChanged();
                        lv_get_address.setSelection(0);
                        QToast.makeText(AddressGetActivity.this, "设置成功", 1500).show();
                    } else {
                        QToast.makeText(AddressGetActivity.this, msg, 2000).show();
                        if(code == 9){
                            InterFaceManager.callFinish();
                        }
                    }
                }
            });
        }
    }

    /**
     * 联网删除收货地址
     *
     * @param index
     */
    private void deleteAddress(final int index) {
        // Rows outside the list are ignored, as in setDefaultAddress.
        if (index + 1 <= addressList.size()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("c", "user");
            params.put("a", "addressdelete");
            params.put("id", addressList.get(index).getId());

            loadDialog.show();
            NetWorkUtils.Post(HTTP_TAG_DELETE, params, new TypeToken<HttpResult<String>>() {
            }, new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    loadDialog.dismiss();
                    if (code == 1) {
                        QToast.makeText(AddressGetActivity.this, "删除成功", 2000).show();
                        // The captured index is read again when the response arrives; the cache
                        // row is deleted by id before the list entry is removed.
                        DBManager.deleteAddress(addressList.get(index).getId());
                        addressList.remove(index);
                        getAdapter.notifyDataSetChanged();
                    } else {
                        QToast.makeText(AddressGetActivity.this, msg, 2000).show();
                        if(code == 9){
                            InterFaceManager.callFinish();
                        }
                    }
                }
            });
        }
    }

    /**
     * 编辑收货地址
     *
     * @param index
     */
    private void editAddress(int index) {
        // The row is sent as its toString form, and onActivityResult rebuilds it with new
        // Address(String) under request code 100.
        Intent intent = new Intent(this, EditAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putInt("index", index);
        bundle.putString("data", addressList.get(index).toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * 添加收货地址
     */
    private void addAddress() {
        // Only the type is sent; the new address comes back through onActivityResult under request
        // code 101.
        Intent intent = new Intent(this, AddAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);
    }

    private class MyLoadMoreHander implements LoadMoreHandler {

        @Override
        public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            // While a refresh runs, load-more does not fetch and closes itself with
            // loadMoreFinish(true, true).
            if (!rf_refresh.isRefreshing()) {
                getAddress();
            } else {
                lm_loadmore.loadMoreFinish(true, true);
            }
        }
    }

    private class MyPrtHandler implements PtrHandler {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pulling is allowed only when lv_get_address itself can be pulled down, which is
            // checked instead of the content view passed in.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_get_address, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh that starts during a load-more is ended at once, so the two never fetch
            // together.
            if (!lm_loadmore.ismIsLoading()) {
                page = 1;
                getAddress();
                // Load-more is re-enabled when a refresh starts, even after an earlier short page
                // had turned it off.
                lm_loadmore.loadMoreFinish(false, true);
            } else {
                rf_refresh.refreshComplete();
            }
        }
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Address getItem(int i) {
            return addressList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(AddressGetActivity.this).inflate(R.layout.view_get_address, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.address_item_name.setText("浙江金华义乌");
            viewHolder.address_item_tel.setText("");
            viewHolder.address_item_detail.setText(addressList.get(i).getAddress());

            // The radio button shows whether this row is the default.
            if (addressList.get(i).getMain() == 0) {
                viewHolder.iv_default_check.setChecked(false);
            } else {
                viewHolder.iv_default_check.setChecked(true);
            }

            final ViewHolder holder = viewHolder;
            viewHolder.iv_default_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click checks the radio button by itself. On a non-default row the check is
                    // undone until the server confirms; setDefaultAddress then redraws the list.
                    // On the default row it stays checked.
                    if (addressList.get(i).getMain() == 0) {
                        holder.iv_default_check.setChecked(false);
                        setDefaultAddress(i);
                    } else {
                        holder.iv_default_check.setChecked(true);
                    }
                }
            });
            viewHolder.address_item_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Editing is only offered in mode 0; in other modes the click does nothing.
                    if(inType == 0){
                        editAddress(i);
                    }
                }
            });

            viewHolder.address_item_deleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In mode 0, deletion goes through a confirm dialog before deleteAddress runs;
                    // in other modes a toast is shown and nothing is deleted.
                    if(inType == 0){
                        new QAlertDialog(AddressGetActivity.this, "提示", "你确定删除吗?", "确定", "取消", new QAlertDialog.QAlertDialogListener() {
                            @Override
                            public void clickOk() {
                                deleteAddress(i);
                            }
                        });
                    }else{
                        QToast.makeText(AddressGetActivity.this,"无法删除，请到个人中心进行相关操作。",3000).show();
                    }
                }
            });
            viewHolder.address_item_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In mode 1, the row's id and address text go back to the caller as
                    // "addressid" and "address" with result code 1, and the screen closes.
                    if(inType == 1){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("addressid",addressList.get(i).getId());
                        bundle.putString("address",addressList.get(i).getAddress());
                        intent.putExtras(bundle);
                        setResult(1, intent);
                        finish();
                    }
                }
            });
            return view;
        }

        /**
         * Caches the view lookups for one inflated row, so recycled views skip findViewById.
         */
        private class ViewHolder {
            TextView address_item_tel;
            TextView address_item_name;
            TextView address_item_detail;
            RadioButton iv_default_check;
            ImageView iv_deleted;
            ImageView iv_edit;
            PercentRelativeLayout address_item_deleted;
            PercentRelativeLayout address_item_edit;
            /**
             * The icon tints are set once, when a row is inflated; recycled rows keep them.
             */
            public ViewHolder(View itemView){
                address_item_tel = (TextView)itemView.findViewById(R.id.address_item_tel);
                address_item_name = (TextView)itemView.findViewById(R.id.address_item_name);
                address_item_detail = (TextView)itemView.findViewById(R.id.address_item_detail);
                address_item_deleted = (PercentRelativeLayout)itemView.findViewById(R.id.address_item_deleted);
                address_item_edit = (PercentRelativeLayout)itemView.findViewById(R.id.address_item_edit);
                iv_default_check = (RadioButton)itemView.findViewById(R.id.iv_default_check);
                iv_edit = (ImageView)itemView.findViewById(R.id.iv_edit);
                iv_edit.setColorFilter(getResources().getColor(R.color.address_edit));
                iv_deleted = (ImageView)itemView.findViewById(R.id.iv_deleted);
                iv_deleted.setColorFilter(getResources().getColor(R.color.red));
            }
        }
    }
}
