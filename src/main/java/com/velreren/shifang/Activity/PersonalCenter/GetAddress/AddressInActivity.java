/*
 * Shows the user's type-1 addresses. The list first loads from the DBManager cache, then from the
 * server page by page through pull-to-refresh and automatic load-more. Each row can make its
 * address the main one, open an edit screen, or delete it after a confirm dialog. When started
 * with type 1 or 2, tapping a row's detail returns its id and address text instead. addressList
 * backs the adapter and holds the main address at position 0. Every change to it is written back
 * with DBManager.replaceAddress. Network calls carry tags that onDestroy cancels. A response code
 * of 9 calls InterFaceManager.callFinish, the same registry whose GameOver callback finishes this
 * activity.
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

public class AddressInActivity extends AppCompatActivity implements View.OnClickListener,ActivityFinishListener {
    private Button btn_add_address;
    private ListView lv_in_address;
    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;

    private QRefreshHeadLayout rf_refresh;
    private QLoadDialog loadDialog;
    private LoadMoreListViewContainer lm_loadmore;
    private ListAdapter inAdapter;
    /**
     * Tags group each kind of request so onDestroy can cancel pending ones and their callbacks do
     * not run against a finished screen.
     */
    private final String HTTP_TAG_GET_ADDRESS="HTTP_TAG_GET_ADDRESS";
    private final String HTTP_TAG_SET_DEFAULT="HTTP_TAG_SET_DEFAULT";
    private final String HTTP_TAG_DELETE="HTTP_TAG_DELETE";
    /**
     * Backing list read directly by ListAdapter. Every mutation must be followed by
     * notifyDataSetChanged, and most also by DBManager.replaceAddress, to keep the view and cache
     * in step.
     */
    private List<Address> addressList=new ArrayList<>();
    /**
     * Holds only the most recent batch: the cached list at start, then each server page. Its size
     * decides whether load-more continues.
     */
    private List<Address> tempList=new ArrayList<>();
    /**
     * Next page to request. It is set to 1 on refresh and increased only after a non-empty page,
     * so an empty page is asked for again on the next load-more.
     */
    private int page=1;
    /**
     * A page with fewer than this many items is taken as the last one.
     */
    private final int DEFAULT_PAGE_NUMBE=5;
    private int inType=0;
    //0=正常编辑，1=上海进仓地址选择界面，2=宁波进仓地址选择界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_in);
        // Registers for the shared finish callback (GameOver); onDestroy removes it so the
        // registry does not keep a finished activity.
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_ADDRESS);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_SET_DEFAULT);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_DELETE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Address address=null;
        // Result from EditAddressActivity. index is the position passed in editAddress, so the
        // list must not have been reordered since then.
        if (requestCode==100&&resultCode==1){
            Bundle bundle=data.getExtras();
            int index=bundle.getInt("index");
            address=new Address(bundle.getString("data"));
            // A new main address clears every other flag and moves to the front. Example: editing
            // index 3 into the main one removes it at 3 and inserts it at 0, and items 0 to 2
            // shift to 1 to 3.
            if (address.getMain()==1){
                for (int i=0;i<addressList.size();i++){
                    addressList.get(i).setMain(0);
                }
                // Removal happens before insertion so index still points at the edited item's
                // original position.
                addressList.remove(index);
               addressList.add(0,address);
            }else {
                addressList.set(index,address);
            }

            DBManager.replaceAddress(addressList);
            inAdapter.notifyDataSetChanged();
            // Scroll to the top because the edited address has moved there.
            if (address.getMain()==1){
               lv_in_address.setSelection(0);
            }
        }

        // Result from AddAddressActivity. A main address goes first after clearing the other
        // flags. Otherwise it goes right after the current main one, or first if there is none.
        // Example: list [A(main), B] plus non-main C gives [A, C, B].
        if (requestCode==101&&resultCode==1){
            Bundle bundle=data.getExtras();
            address=new Address(bundle.getString("data"));
            if (address.getMain()==1){
                for (int i = 0; i < addressList.size(); i++) {
                    addressList.get(i).setMain(0);
                }
                addressList.add(0,address);
            }else {
                // The size check keeps get(0) from failing when the list is empty.
                if (addressList.size()>0){
                    if (addressList.get(0).getMain()==1){
                        addressList.add(1,address);
                    }else {
                        addressList.add(0,address);
                    }
                }else {
                    addressList.add(0,address);
                }

            }
            DBManager.replaceAddress(addressList);
            inAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_address:
                addAddress();
                break;
            case R.id.ab_back:
                finish();
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    public void initView(){
        try {
            // getExtras() returns null when no extras were passed, and the resulting exception
            // falls back to normal edit mode 0.
            inType = getIntent().getExtras().getInt("type",0);
        }catch (Exception e){
            e.printStackTrace();
            inType=0;
        }

        tb_toolbar=(Toolbar)findViewById(R.id.tb_toolbar);
        initCustomActionBar();

        btn_add_address=(Button)findViewById(R.id.btn_add_address);
        lv_in_address=(ListView)findViewById(R.id.lv_in_address);
        rf_refresh=(QRefreshHeadLayout)findViewById(R.id.rf_refresh);
        lm_loadmore=(LoadMoreListViewContainer)findViewById(R.id.lm_loadmore);
        rf_refresh.setPtrHandler(new MyPrtHandler());
        lm_loadmore.setLoadMoreHandler(new MyLoadMoreHander());
        lm_loadmore.useDefaultHeader();
        lm_loadmore.setAutoLoadMore(true);

        inAdapter=new ListAdapter();
        lv_in_address.setAdapter(inAdapter);

        btn_add_address.setOnClickListener(this);

        loadDialog=new QLoadDialog(this);

        //从数据库中加入已缓存的进仓地址，方便展现
        tempList.addAll(DBManager.getAddress(1));
        // Cached addresses appear at once, before the network refresh replaces them.
        if (tempList.size()>0){
            addressList.addAll(tempList);
            inAdapter.notifyDataSetChanged();
        }
        // The deferred autoRefresh starts MyPrtHandler.onRefreshBegin, which resets page to 1 and
        // calls getAddress.
        rf_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                rf_refresh.autoRefresh(true);
            }
        }, 150);
    }

    public void initCustomActionBar(){
        setSupportActionBar(tb_toolbar);
        ActionBar ab=getSupportActionBar();
        // Only the custom view is shown, so the back arrow and title come from view_actionbar and
        // are wired here.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back=(ImageView)ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title=(TextView)ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("进仓地址");
    }

    /**
     * 获取进仓地址列表
     */
    private void getAddress(){
        // Requests one page of type-1 addresses. The page number comes from the field, so the
        // caller sets page first: 1 for a refresh, the current value for load-more.
        HashMap<String,String> params=new HashMap<>();
        params.put("c","user");
        params.put("a","address");     //地址
        params.put("type","1");        //地址类型
        params.put("page", String.valueOf(page));
        NetWorkUtils.Post(HTTP_TAG_GET_ADDRESS, params, new TypeToken<HttpResult<List<Address>>>() {
        }, new NetResponseListener<List<Address>>() {
            @Override
            public void onResponse(int code, String msg, List<Address> data) {
                if (code==1){
                        tempList.clear();
                        tempList.addAll(data);
                        // During a refresh the list and the type-1 cache are cleared before the
                        // new page is added. During load-more the page is appended.
                        if (rf_refresh.isRefreshing()){
                           addressList.clear();
                           DBManager.deleteAddress(1);
                        }
                        // Only a non-empty page advances page and is written to the cache.
                        if (tempList!=null&&tempList.size()>0){

                            addressList.addAll(tempList);
                            page++;
                            //为方便直接在本地展现地址，把地址列表存入本地数据库
                            DBManager.replaceAddress(tempList);
                        }
                        inAdapter.notifyDataSetChanged();

                }else{
                    QToast.makeText(AddressInActivity.this, msg, 2000).show();
                    // Code 9 ends every activity registered with InterFaceManager, including this
                    // one.
                    if (code==9){
                        InterFaceManager.callFinish();
                    }
                }

                // The refresh header is closed on success and on failure alike.
                if (rf_refresh.isRefreshing()){
                    rf_refresh.refreshComplete();
                }

                // Example: a page of 3 items is below 5, so load-more is marked as having no more;
                // a page of 5 keeps it open. On a failed response tempList is not cleared, so the
                // previous batch's size decides.
                if (tempList.size()<DEFAULT_PAGE_NUMBE){
                    lm_loadmore.loadMoreFinish(false,false);
                }else {
                    lm_loadmore.loadMoreFinish(false,true);
                }
            }
        });
    }

    /**
     * 设置默认进仓地址
      * @param index 地址在列表中的位置
     */
    private void setDefaultAddress(final int index){
        // Equivalent to index < size. It guards against a position left over from a list that has
        // since shrunk.
        if (index+1<=addressList.size()){
            HashMap<String,String> params=new HashMap<>();
            params.put("c","user");
            params.put("a","addressedit");     //地址
            // The edit endpoint receives every current field unchanged, plus main=1, so only the
            // default flag changes on the server.
            params.put("origin",addressList.get(index).getOrigin());
            params.put("main","1");
            params.put("name",addressList.get(index).getName());
            params.put("address",addressList.get(index).getAddress());
            params.put("tel",addressList.get(index).getTel());
            params.put("id",addressList.get(index).getId());
            loadDialog.show();
            NetWorkUtils.Post(HTTP_TAG_SET_DEFAULT, params, new TypeToken<HttpResult<String>>() {
            }, new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    loadDialog.dismiss();
                    if (code==1){
                        // Local flags are updated only after the server accepts the change,
                        // leaving exactly one main address.
                        for (int i=0;i<addressList.size();i++){
                            if (i==index){
                                addressList.get(i).setMain(1);
                            }else {
                                addressList.get(i).setMain(0);
                            }
                        }
                        // Moves the new main address to the front. Example: index 2 becomes 0, and
                        // the old items 0 and 1 move to 1 and 2.
                        Address ads=addressList.get(index);
                        addressList.remove(index);
                        addressList.add(0,ads);
                        DBManager.replaceAddress(addressList);
                        inAdapter.notifyDataSetChanged();
                        lv_in_address.setSelection(0);
                        QToast.makeText(AddressInActivity.this, "设置成功", 1500).show();
                    }else{
                        QToast.makeText(AddressInActivity.this, msg, 2000).show();
                        if (code==9){
                            InterFaceManager.callFinish();
                        }
                    }
                }
            });
        }
    }

    /**
     * 删除进仓地址
     * @param index 地址在列表中的位置
     */
    private void deleteAddress(final int index){
        // Same bound check as setDefaultAddress.
        if (index+1<=addressList.size()){
            HashMap<String,String> params=new HashMap<>();
            params.put("c","user");
            params.put("a","addressdelete");
            params.put("id",addressList.get(index).getId());
            loadDialog.show();
            NetWorkUtils.Post(HTTP_TAG_DELETE, params, new TypeToken<HttpResult<String>>() {
            }, new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    loadDialog.dismiss();
                    if (code==1){
                        QToast.makeText(AddressInActivity.this, "删除成功", 2000).show();
                        // The cache row is deleted before the list entry is removed, because its
                        // id is read from that entry.
                        DBManager.deleteAddress(addressList.get(index).getId());
                        addressList.remove(index);
                        inAdapter.notifyDataSetChanged();
                    }else{
                        QToast.makeText(AddressInActivity.this, msg, 2000).show();
                        if (code==9){
                            InterFaceManager.callFinish();
                        }
                    }

                }
            });
        }


    }

    /**
     * 编辑已存在的进仓地址
     * @param index 地址在列表中的位置
     */
    private void editAddress(final int index){
        // The result returns with request code 100 and the same index, which onActivityResult uses
        // to replace or move the entry.
        Intent intent=new Intent(this, EditAddressActivity.class);
        Bundle bundle=new Bundle();
        // Type 1 matches the address type requested in getAddress and cached by DBManager.
        bundle.putInt("type",1);
        bundle.putInt("index",index);
        bundle.putString("data",addressList.get(index).toString());
        intent.putExtras(bundle);
        startActivityForResult(intent,100);
    }

    /**
     * 添加新进仓地址
     */
    private void addAddress(){
        // The new address returns with request code 101 and is placed according to its main flag.
        Intent intent=new Intent(this, AddAddressActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("type",1);
        intent.putExtras(bundle);
        startActivityForResult(intent,101);
    }

    /**
     * ListView adapter
     */
    private class ListAdapter extends BaseAdapter{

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
            // The list position serves as the id, so ids change whenever addressList is reordered.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Row views are recycled, so every field and listener is reset below for the current
            // position.
            if (view==null){
                view=LayoutInflater.from(AddressInActivity.this).inflate(R.layout.view_get_address,null);
                viewHolder=new ViewHolder(view);
                view.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder) view.getTag();
            }

            // The origin value "宁波" shows "浙江宁波". Any other origin shows "上海".
            if (addressList.get(i).getOrigin().equals("宁波")){
                viewHolder.address_item_name.setText("浙江宁波");
            }else {
                viewHolder.address_item_name.setText("上海");
            }


            // The phone field is always blanked in this list.
            viewHolder.address_item_tel.setText("");
            viewHolder.address_item_detail.setText(addressList.get(i).getAddress());
            if (addressList.get(i).getMain()==0){
                viewHolder.iv_default_check.setChecked(false);
            }else {
                viewHolder.iv_default_check.setChecked(true);
            }

            // A final copy lets the anonymous listener reach the holder for this row.
            final ViewHolder holder=viewHolder;
            viewHolder.iv_default_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //只允许设置成默认地址，不允许取消地址设置
                    if (addressList.get(i).getMain()==0){
                        // A RadioButton checks itself on click, so it is reset to unchecked. It
                        // shows as checked only after the server confirms and notifyDataSetChanged
                        // redraws the list.
                        holder.iv_default_check.setChecked(false);
                        setDefaultAddress(i);
                    }else {
                        // Tapping an already-main address keeps it checked.
                        holder.iv_default_check.setChecked(true);
                    }
                }
            });

            viewHolder.address_item_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Editing is available only in normal mode 0. In the selection modes the tap
                    // does nothing.
                    if (inType==0){
                        editAddress(i);
                    }
                }
            });

            viewHolder.address_item_deleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inType==0){
                        // The delete runs only from the dialog's OK callback. The index is
                        // captured when the row is bound.
                        new QAlertDialog(AddressInActivity.this,"提示","你确定删除吗?","确定","取消", new QAlertDialog.QAlertDialogListener() {
                            @Override
                            public void clickOk() {
                                deleteAddress(i);
                            }
                        });
                    }else {
                        QToast.makeText(AddressInActivity.this,"无法删除，请到个人中心进行相关操作。",3000).show();
                    }

                }
            });

            // In selection modes, a tap sets result code 1 with addressid and address extras and
            // closes the screen. The address's origin must match the mode: Shanghai for 1, Ningbo
            // for 2.
            viewHolder.address_item_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inType==1){
                        //选择上海进仓地址
                        if (addressList.get(i).getOrigin().equals("上海")){
                            Intent intent=new Intent();
                            Bundle bundle=new Bundle();
                            bundle.putString("addressid",addressList.get(i).getId());
                            bundle.putString("address",addressList.get(i).getAddress());
                            intent.putExtras(bundle);
                            setResult(1,intent);
                            finish();
                        }else {
                            QToast.makeText(AddressInActivity.this,"请选择上海的进仓地址",2000).show();
                        }

                    }else if (inType==2){
                        //选择宁波进仓地址
                        if (addressList.get(i).getOrigin().equals("宁波")){
                            Intent intent=new Intent();
                            Bundle bundle=new Bundle();
                            bundle.putString("addressid",addressList.get(i).getId());
                            bundle.putString("address",addressList.get(i).getAddress());
                            intent.putExtras(bundle);
                            setResult(1,intent);
                            finish();
                        }else {
                            QToast.makeText(AddressInActivity.this,"请选择宁波的进仓地址",2000).show();
                        }
                    }
                }
            });

            return view;
        }

        /**
         * Caches the row's subviews so recycled rows skip findViewById. It also tints the edit and
         * delete icons once per inflated row.
         */
        private class ViewHolder{
            public TextView address_item_tel;
            public TextView address_item_name;
            public TextView address_item_detail;
            public RadioButton iv_default_check;
            public PercentRelativeLayout address_item_deleted;
            public PercentRelativeLayout address_item_edit;
            public ImageView iv_deleted;
            public ImageView iv_edit;
            public ViewHolder(View itemView){
                this.address_item_tel=(TextView)itemView.findViewById(R.id.address_item_tel);
                this.address_item_name=(TextView)itemView.findViewById(R.id.address_item_name);
                this.address_item_detail=(TextView)itemView.findViewById(R.id.address_item_detail);
                this.address_item_deleted=(PercentRelativeLayout)itemView.findViewById(R.id.address_item_deleted);
                this.address_item_edit=(PercentRelativeLayout)itemView.findViewById(R.id.address_item_edit);
                this.iv_default_check=(RadioButton)itemView.findViewById(R.id.iv_default_check);
                this.iv_edit=(ImageView)itemView.findViewById(R.id.iv_edit);
                this.iv_edit.setColorFilter(getResources().getColor(R.color.address_edit));
                this.iv_deleted=(ImageView)itemView.findViewById(R.id.iv_deleted);
                this.iv_deleted.setColorFilter(getResources().getColor(R.color.red));
            }
        }
    }


    /**
     * PrtHandler
     */
    private class MyPrtHandler implements PtrHandler{

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pull-to-refresh starts only when the ListView is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_in_address,header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Refresh and load-more never overlap. If a load-more is running, the refresh is
            // closed at once without a request.
            if (!lm_loadmore.ismIsLoading()){
                page=1;
                getAddress();
                // Resets the load-more footer so it can trigger again after the new first page.
                lm_loadmore.loadMoreFinish(false, true);
            }else {
                rf_refresh.refreshComplete();
            }
        }
    }

    /**
     * LoadMoreHander
     */
    private class MyLoadMoreHander implements LoadMoreHandler{

        @Override
        public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            // While a refresh is running, load-more ends immediately without a request. This keeps
            // page from advancing during the reset to 1.
            if (!rf_refresh.isRefreshing()){
                getAddress();
            }else {
                lm_loadmore.loadMoreFinish(true, true);
            }
        }
    }
}
