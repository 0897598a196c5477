/*
 * Lets the user edit one saved address, either kind chosen by the "type" extra, starting from an
 * Address rebuilt from the string in the "data" extra. For type 1 it first downloads a
 * common-address list into the local database, then filters that cache as the street field changes
 * and shows matches in a RecyclerView whose rows copy their text back into the field. The action
 * bar's right button posts the edited fields, and on success the activity returns type, index and
 * the address's string form through setResult(1, ...) before finishing. Registering with
 * InterFaceManager lets a state-9 server reply close this screen along with the other registered
 * ones.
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

public class EditAddressActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {
    /**
     * Request tags, kept so onDestroy can cancel whatever is still in flight for each call.
     */
    private final String HTTP_TAG_EDIT_ADDRESS = "HTTP_TAG_EDIT_ADDRESS";
    private final String HTTP_TAG_COM_ADDRESS = "HTTP_TAG_COM_ADDRESS";

    private ImageView ab_back;
    private TextView ab_title, ab_right;
    private EditText et_address_name, et_address_phone;//户主,电话
    private PercentRelativeLayout prl_address_city;//城市
    private TextView tv_address_city;
    private EditText et_address_address;
    private RadioButton iv_default_check;
    private QLoadDialog loadDialog;
    private Toolbar tb_toolbar;
    private RecyclerView rv_list;
    private RecyclerViewAdapter mRvAdapter;

    /**
     * index is never read here; it is only handed back in the result so the caller can tell which
     * entry was edited.
     */
    private int type, index;//0是提货地址,1是进仓地址
    private Address address;
    /**
     * addressList backs the adapter; tempList only holds the latest database query and is replaced
     * on each text change.
     */
    private List<String> addressList = new ArrayList<>();
    private List<String> tempList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address_get);
        InterFaceManager.addToFinishList(this);
        // Requires the launching intent to carry extras, since getInt is called on the bundle
        // without a check.
        Bundle b = getIntent().getExtras();
        type = b.getInt("type");
        index = b.getInt("index");
        // The address is rebuilt from its string form; commit sends back address.toString(), so
        // the caller gets the same format it passed in.
        address=new Address(b.getString("data"));
        initView();
        // Only type 1 shows suggestions, so only that mode needs the common-address cache filled.
        if(type==1){
            //获取常用地址列表
            getComAddress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the finish list and cancelling both tags keeps late callbacks from reaching
        // views of a destroyed activity.
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_EDIT_ADDRESS);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_COM_ADDRESS);
    }

    @Override
    public void GameOver() {
        // Reached through the ActivityFinishListener registration, so a shared finish request
        // closes this screen too.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prl_address_city:
                // For type 0 the city is a fixed label and tapping the row does nothing.
                if(type==1) {
                    showChooseCityDialog();
                }
                break;
            case R.id.iv_default_check://默认地址
                // The checked state is set by hand from main, because a RadioButton does not
                // uncheck itself when tapped while checked.
                if (address.getMain() == 1) {
                    iv_default_check.setChecked(false);
                    address.setMain(0);
                } else {
                    iv_default_check.setChecked(true);
                    address.setMain(1);
                }
                break;
            case R.id.ab_back:
                finish();
                break;
            case R.id.ab_right:
                commit();
                break;
            default:
                break;
        }
    }

    public void initView() {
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

        // Fields are filled before the watcher is attached below, so this prefill does not start a
        // database query.
        et_address_name.setText(address.getName());
        et_address_phone.setText(address.getTel());
        et_address_address.setText(address.getAddress());
        if (address.getMain() == 1) {
            iv_default_check.setChecked(true);
        } else {
            iv_default_check.setChecked(false);
        }
        // Type 0 always shows the same city; for type 1 any origin other than "宁波" is shown as
        // "上海".
        if(type==0){
            tv_address_city.setText("浙江 金华 义乌");
        }else {
            // The watcher is added only in type 1, the only mode whose list is filled.
            et_address_address.addTextChangedListener(new EditChangeListener());
            if(address.getOrigin().equals("宁波")){
                tv_address_city.setText("浙江 宁波");
            }else {
                tv_address_city.setText("上海");
            }
        }
    }

    public void initCustomActionBar() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        ActionBar ab = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM drops the default title so the inflated view_actionbar layout is all
        // that shows.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        // Runs inside initView after type has been read from the extras, so the title matches the
        // mode.
        if(type==0) {
            ab_title.setText("修改提货地址");
        }else {
            ab_title.setText("修改进仓地址");
        }
        ab_right = (TextView) ab.getCustomView().findViewById(R.id.ab_right);
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setOnClickListener(this);
        ab_right.setText("完成");
    }

    private void commit(){
        // Values are trimmed before saving, so a field of only spaces is stored as an empty
        // string.
        address.setName(et_address_name.getText().toString().trim());
        address.setTel(et_address_phone.getText().toString().trim());
        address.setAddress(et_address_address.getText().toString().trim());
        if(type==0){
            // Type 0 sends an empty origin, because its city cannot be chosen on this screen.
            address.setOrigin("");
        }
        // Only the street address is required; name and phone may be empty.
        if(CommonUtils.isEmpty(address.getAddress())){
            QToast.makeText(this,"请填写地址",2000).show();
        }else {
            HashMap<String, String> params = new HashMap<>();
            // c and a select the server action, and id names the record being changed.
            params.put("c", "user");
            params.put("a", "addressedit");
            params.put("origin", address.getOrigin());
            params.put("main", String.valueOf(address.getMain()));
            params.put("name", address.getName());
            params.put("address", address.getAddress());
            params.put("tel", address.getTel());
            params.put("id", address.getId());
            NetWorkUtils.Post(HTTP_TAG_EDIT_ADDRESS, params, new TypeToken<HttpResult<String>>() {
            }, new NetResponseListener<String>() {
                @Override
                public void onResponse(int state, String error, String data) {
                    loadDialog.dismiss();
                    // State 1 means success; state 9 also closes every registered screen after
                    // showing the error; any other state only shows the error text.
                    if (state == 1) {
                        QToast.makeText(EditAddressActivity.this, "修改成功", 2000).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        bundle.putInt("index", index);
                        bundle.putString("data", address.toString());
                        Intent it = new Intent();
                        it.putExtras(bundle);
                        // Result code 1 together with type and index lets the caller put the new
                        // string back in the right list at the right slot.
                        setResult(1, it);
                        finish();
                    } else {
                        QToast.makeText(EditAddressActivity.this, error, 2000).show();
                        if (state == 9) {
                            InterFaceManager.callFinish();
                        }
                    }
                }
            });
        }
    }
    
    private void getComAddress(){
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "commonaddress");
        // The load dialog blocks the screen until the list arrives, since suggestions read from
        // the cache this call fills.
        loadDialog.show();
        NetWorkUtils.Post(HTTP_TAG_COM_ADDRESS, params, new TypeToken<HttpResult<List<ComAddress>>>() {
        }, new NetResponseListener<List<ComAddress>>() {
            @Override
            public void onResponse(int state, String error, List<ComAddress> data) {
                loadDialog.dismiss();
                if (state == 1) {
                    // The cache is replaced only by a non-empty list, so an empty or null reply
                    // keeps the earlier rows.
                    if (data != null&&data.size()>0) {
                        DBManager.deleteComAddress();
                        DBManager.saveComAddress(data);
                    }
                } else {
                    QToast.makeText(EditAddressActivity.this, error, 2000).show();
                    if (state == 9) {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

    private void showChooseCityDialog() {
        // The array order matches which: 0 is Ningbo, 1 is Shanghai; origin stores only the city
        // word.
        final String[] items = {"浙江 宁波", "上海"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择城市");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    tv_address_city.setText("浙江 宁波");
                    address.setOrigin("宁波");
                }
                if (which == 1) {
                    tv_address_city.setText("上海");
                    address.setOrigin("上海");
                }
                // Suggestions belonged to the old city, so the list is emptied and hidden until
                // the next text change.
                rv_list.setVisibility(View.INVISIBLE);
                addressList.clear();
                mRvAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Rows come straight from addressList; callers must call notifyDataSetChanged after changing
     * that list.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(
                    LayoutInflater.from(EditAddressActivity.this).inflate(R.layout.view_address_tips, parent
                            , false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((MyViewHolder) holder).tv_address.setText(addressList.get(position));
            ((MyViewHolder) holder).tv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText fires the watcher again, so the list is re-queried with the chosen
                    // text and usually narrows to that entry.
                    et_address_address.setText(addressList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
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

    private class EditChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field is read again instead of using s; both hold the same text, and trimming
            // turns an all-space entry into length 0.
            String str = et_address_address.getText().toString().trim();
            if (str.length() > 0) {
                rv_list.setVisibility(View.VISIBLE);
                tempList.clear();
                //0上海,1宁波
                if(address.getOrigin().equals("上海")){
                    // Any origin other than "上海" queries code 1, so an empty origin also searches
                    // the Ningbo set.
                    tempList = DBManager.getComAddress(str,0);
                }else {
                    tempList = DBManager.getComAddress(str,1);
                }
                // addressList is cleared before refilling, so a null or empty query result leaves
                // the visible list empty, not stale.
                addressList.clear();
                if (tempList != null && tempList.size() > 0) {
                    addressList.addAll(tempList);
                }
                mRvAdapter.notifyDataSetChanged();
            } else {
                // Clearing the field only hides the list; addressList keeps its last rows until
                // the next non-empty query.
                rv_list.setVisibility(View.INVISIBLE);
            }
        }
    }

}
