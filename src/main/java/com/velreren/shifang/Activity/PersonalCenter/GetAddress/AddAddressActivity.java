/*
 * Lets the user create one address of the kind given by the integer "type" extra, 0 for pickup and
 * 1 for warehouse entry, and hands the result back to the caller. onCreate builds a fresh Address
 * marked non-default with that type, wires the form, and for type 1 downloads the shared
 * entry-address table into DBManager. Only for type 1, the city dialog sets the origin, and a text
 * watcher on the detail field queries DBManager for matches. The matches appear in a RecyclerView,
 * and tapping a row copies its text back into the field. The done button posts the address; on
 * code 1 the new id is stored, the result is set and the screen finishes.
 */
package com.velreren.shifang.Activity.PersonalCenter.GetAddress;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.Address;
import com.velreren.shifang.Bean.ComAddress;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.DB.DBManager;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    //网络请求所需参数
    private final String HTTP_TAG_ADD_ADDRESS = "HTTP_TAG_ADD_ADDRESS";
    /**
     * Both tags label requests sent through NetWorkUtils.Post, so onDestroy can cancel any add or
     * table request that is still outstanding.
     */
    private final String HTTP_TAG_COM_ADDRESS = "HTTP_TAG_COM_ADDRESS";

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private TextView ab_right;


    private PercentRelativeLayout prl_address_city;// 取货城市
    private EditText et_address_name;//收货人姓名
    private EditText et_address_phone;//收货人手机号
    private TextView tv_address_city;//取货城市
    private EditText et_address_address;//详细地址
    private RadioButton iv_default_check;//设为默认地址

    //网络请求dialog
    private QLoadDialog loadDialog;
    //0提货 1进仓
    private int type;
    //页面传递的数据
    private Address address;

    private RecyclerView rv_list;//进仓地址匹配
    private RecyclerViewAdapter mRvAdapter;
    /**
     * Backs the adapter: getItemCount and onBindViewHolder read this list, and the watcher and
     * city dialog refill or clear it before notifying.
     */
    private List<String> addressList = new ArrayList<>();
    /**
     * Holds the latest DBManager query result; its contents are copied into addressList with
     * addAll, so reassigning or clearing it does not change what the adapter shows.
     */
    private List<String> tempList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address_get);
        // Registers with InterFaceManager's finish list, which GameOver answers by calling
        // finish(); onDestroy undoes the registration.
        InterFaceManager.addToFinishList(this);

        // getExtras() must be non-null here; getInt returns 0 when "type" is absent, which selects
        // the pickup form.
        type = this.getIntent().getExtras().getInt("type");
        // main starts at 0, so a new address is not the default until the check button toggles it.
        address = new Address();
        address.setMain(0);
        address.setType(type);

        initView();

        // Only entry addresses use suggestions, so only they refresh the local table that the
        // watcher searches.
        if(type == 1){
            getComAddress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        //取消网络请求
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_ADD_ADDRESS);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_COM_ADDRESS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The city row reacts only for type 1; pickup addresses keep the fixed city text set
            // in initView.
            case R.id.prl_address_city://取货城市
                //仅进仓地址可选择
                if(type == 1) {
                    showChooseCityDialog();
                }
                break;
            case R.id.iv_default_check://设为默认
                // The RadioButton is toggled by hand from address.main because clicking a checked
                // RadioButton does not uncheck it; main 1 becomes 0 and unchecked, and 0 becomes 1
                // and checked.
                if (address.getMain() == 1) {
                    iv_default_check.setChecked(false);
                    address.setMain(0);
                } else {
                    iv_default_check.setChecked(true);
                    address.setMain(1);
                }
                break;
            //左上角返回
            case R.id.ab_back:
                finish();
                break;
            //右上角完成
            case R.id.ab_right:
                commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    //布局初始化
    public void initView() {
        // The action bar is built first; its title depends on type, which onCreate has already
        // read.
        initCustomActionBar();
        prl_address_city = (PercentRelativeLayout) findViewById(R.id.prl_address_city);
        prl_address_city.setOnClickListener(this);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        et_address_phone = (EditText) findViewById(R.id.et_address_phone);
        tv_address_city = (TextView) findViewById(R.id.tv_address_city);
        et_address_address = (EditText) findViewById(R.id.et_address_address);
        iv_default_check = (RadioButton) findViewById(R.id.iv_default_check);
        iv_default_check.setOnClickListener(this);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        mRvAdapter = new RecyclerViewAdapter();
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mRvAdapter);

        loadDialog = new QLoadDialog(this);

        // Pickup shows a fixed city and leaves origin unset until commit sets it to ""; entry
        // defaults to origin "宁波" before the watcher is attached, so the watcher's
        // getOrigin().equals call always has a value.
        if (type == 0) {
            tv_address_city.setText("浙江 金华 义乌");
        } else {
            tv_address_city.setText("浙江 宁波");
            address.setOrigin("宁波");
            et_address_address.addTextChangedListener(new EditChangeListener());
        }
    }

    //初始化自定义ActionBar
    public void initCustomActionBar() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        ActionBar ab = getSupportActionBar();
        // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home views are
        // hidden, leaving the back, title and done views of view_actionbar.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);

        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);

        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        if (type == 0) {
            ab_title.setText("添加提货地址");
        } else {
            ab_title.setText("添加进仓地址");
        }

        ab_right = (TextView) ab.getCustomView().findViewById(R.id.ab_right);
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setOnClickListener(this);
        ab_right.setText("完成");
    }

    //添加地址
    private void commit() {
        address.setName("name");
        address.setTel("tel");
        address.setAddress(et_address_address.getText().toString().trim());
        // Pickup addresses send an empty origin; entry addresses send the city picked in the
        // dialog, or the "宁波" default.
        if (type == 0) {
            address.setOrigin("");
        }
        // Only the trimmed detail address is checked with CommonUtils.isEmpty; when it reports
        // empty, a toast asks for the address and no request is made.
        if (CommonUtils.isEmpty(address.getAddress())) {
            QToast.makeText(this, "请填写地址", 2000).show();
        } else {
            //请求参数
            HashMap<String, String> params = new HashMap<>();
            params.put("c", "user");
            params.put("a", "addresscreate");
            params.put("origin", address.getOrigin());//城市
            // main and type go out as decimal strings, so main 1 is sent as "1".
            params.put("main", String.valueOf(address.getMain()));//是否默认
            params.put("name", address.getName());//名字
            params.put("address", address.getAddress());//地址
            params.put("tel", address.getTel());//电话
            params.put("type", String.valueOf(type));//地址类型

            // The dialog stays up until the response callback, which dismisses it first for every
            // code.
            loadDialog.show();
            TypeToken<HttpResult<String>> tp = new TypeToken<HttpResult<String>>() {
            };
            NetWorkUtils.Post(HTTP_TAG_ADD_ADDRESS, params, tp, new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    loadDialog.dismiss();
                    // On code 1 the returned data string becomes the address id. The caller then
                    // receives result code 1 with the type and address.toString() under "data".
                    if (code == 1) {
                        QToast.makeText(AddAddressActivity.this, "添加成功", 2000).show();
                        address.setId(data);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",type);
                        bundle.putString("data", address.toString());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(1,intent);
                        finish();
                    } else {
                        QToast.makeText(AddAddressActivity.this, msg, 2000).show();
                        // After the message is shown, code 9 is also handed to
                        // InterFaceManager.callFinish; other codes only show the message and keep
                        // the form open.
                        if (code == 9) {
                            InterFaceManager.callFinish();
                        }
                    }
                }
            });
        }
    }

    //下载进仓地址表
    private void getComAddress() {
        //请求参数
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "commonaddress");

        loadDialog.show();
        TypeToken<HttpResult<List<ComAddress>>> tp = new TypeToken<HttpResult<List<ComAddress>>>() {
        };
        NetWorkUtils.Post(HTTP_TAG_COM_ADDRESS, params, tp, new NetResponseListener<List<ComAddress>>() {
            @Override
            public void onResponse(int code, String msg, List<ComAddress> data) {
                loadDialog.dismiss();
                if (code == 1) {
                    // The old table is replaced only when the server returns a non-empty list; a
                    // null or empty list leaves the saved entries for the watcher to search.
                    if(data!=null && data.size()>0){
                        DBManager.deleteComAddress();
                        DBManager.saveComAddress(data);
                    }
                } else {
                    QToast.makeText(AddAddressActivity.this, msg, 2000).show();
                    if (code == 9) {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

    //显示选择城市对话框
    private void showChooseCityDialog() {
        final String[] items = {"浙江 宁波", "上海"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择城市");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 is "浙江 宁波" with origin "宁波", and index 1 is "上海" with origin "上海"; the
                // origin later picks the DBManager query flag in the watcher.
                if (i == 0) {
                    tv_address_city.setText("浙江 宁波");
                    address.setOrigin("宁波");
                }
                if (i == 1) {
                    tv_address_city.setText("上海");
                    address.setOrigin("上海");
                }
                // Changing the city drops the suggestions found for the previous city; new ones
                // appear only when the field is next edited.
                rv_list.setVisibility(View.INVISIBLE);
                addressList.clear();
                mRvAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 文本变化监听
     */
    private class EditChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * Each edit reruns the search on the trimmed text. Origin "上海" queries DBManager with 0
         * and any other origin with 1. addressList is replaced with the result, or left empty when
         * the result is null or empty.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String str = et_address_address.getText().toString().trim();
            if (str.length() > 0) {
                rv_list.setVisibility(View.VISIBLE);
                tempList.clear();
                if (address.getOrigin().equals("上海")) {
                    tempList = DBManager.getComAddress(str, 0);
                } else {
                    tempList = DBManager.getComAddress(str, 1);
                }
                addressList.clear();
                if (tempList != null && tempList.size() > 0) {
                    addressList.addAll(tempList);
                }
                mRvAdapter.notifyDataSetChanged();
            } else {
                // Blank text only hides the list; addressList keeps its last matches until the
                // next non-blank edit or a city change.
                rv_list.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * RecyclerView适配器
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(AddAddressActivity.this)
                    .inflate(R.layout.view_address_tips, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            //匹配的地址
            ((MyViewHolder) holder).tv_address.setText(addressList.get(position));
            ((MyViewHolder) holder).tv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the text fires afterTextChanged again, so the list is refiltered
                    // using the chosen suggestion as the query.
                    et_address_address.setText(addressList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows addressList, so every change to that list must be followed by
            // a notify call, as the watcher and the city dialog do.
            return addressList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_address;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            }
        }
    }
}
