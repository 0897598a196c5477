/*
 * Collects a freight order from a form, checks it field by field, and posts it to the server as an
 * "ordercreate" request. initView wires the views and fills in the form: company and contact
 * fields come from a preference string saved after the last successful order, and both addresses
 * come from default addresses in the local database. The two address pickers report back through
 * onActivityResult, which writes the chosen address ids into the shared Order held in mOrder.
 * commit copies the remaining fields into that same object in form order and stops at the first
 * problem with a toast. The activity registers as a finish listener in onCreate and unregisters in
 * onDestroy.
 */
package com.velreren.shifang.Activity.HomePage.RecordOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.HomePage.UrgentOrder.UrgentOrderActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressGetActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressInActivity;
import com.velreren.shifang.Bean.Address;
import com.velreren.shifang.Bean.Order;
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
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.HashMap;

public class RecordOrderActivity extends AppCompatActivity implements View.OnClickListener,ActivityFinishListener {


	/**
	 * Tag under which the order request is posted, so onDestroy can cancel requests by the same
	 * tag.
	 */
	private final String HTTP_TAG_SEND_ORDER = "HTTP_TAG_SEND_ORDER";

	private Toolbar tb_toolbar;
	private PercentLinearLayout prl_root;
	private EditText et_companyname,et_bulk,et_weight,et_num,et_mark,et_contacts,et_contacts_tel,et_urgentcontacts,et_urgentcontacts_tel,et_in_num,et_des;
	private RadioGroup rg_mark,rg_way;
	private Spinner sp_date1,sp_date2;
	private Button btn_commit;
	private TextView tv_address_get,tv_address_in,tv_greenway,tv_greenway1;
	private ImageView ab_back;
	private TextView ab_title;
	/**
	 * Built up across initView, onActivityResult and commit; the address ids only ever come from
	 * the database defaults or the pickers, never from the text views.
	 */
	private Order mOrder;
	/**
	 * Order type read from the launching intent; it is sent as "tid" and also passed to the
	 * warehouse-address picker.
	 */
	private int type;
	private QLoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordorder);
		// Registered here and removed in onDestroy, so the listener list holds this activity only
		// while it is alive.
		InterFaceManager.addToFinishList(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InterFaceManager.removeFromFinishList(this);
		// Cancels any order post still pending under this tag when the screen goes away.
		NetWorkUtils.cancelPendingRequests(HTTP_TAG_SEND_ORDER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 is the pickup-address picker and 12 is the warehouse picker; both need
		// result code 1, and the id arrives as a string that is parsed to an int.
		if(requestCode==11&&resultCode==1){
			Bundle bundle = data.getExtras();
			mOrder.setThaddressid(Integer.valueOf(bundle.getString("addressid").trim()));
			tv_address_get.setText(bundle.getString("address"));
		}
		if(requestCode==12&&resultCode==1){
			Bundle bundle = data.getExtras();
			mOrder.setJcaddressid(Integer.valueOf(bundle.getString("addressid").trim()));
			tv_address_in.setText(bundle.getString("address"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_commit:
				commit();
				break;
			case R.id.ab_back:
				finish();
				break;
			case R.id.tv_address_get:
				// Moves focus to the root layout before leaving, so no text field keeps focus.
				prl_root.requestFocus();
				Intent intent_addressget = new Intent(this, AddressGetActivity.class);
				Bundle bundle_addressget=new Bundle();
				// The pickup picker always gets type 1, while the warehouse picker below gets the
				// order type from the intent.
				bundle_addressget.putInt("type",1);
				intent_addressget.putExtras(bundle_addressget);
				startActivityForResult(intent_addressget,11);
				break;
			case R.id.tv_greenway:
				goUrgent();
				break;
			case R.id.tv_address_in:
				prl_root.requestFocus();
				Intent intent_addressin = new Intent(this, AddressInActivity.class);
				Bundle bundle_addressin=new Bundle();
				bundle_addressin.putInt("type",type);
				intent_addressin.putExtras(bundle_addressin);
				startActivityForResult(intent_addressin,12);
				break;
			case R.id.tv_greenway1:
				goUrgent();
				break;
		}

	}

	/**
	 * Listener callback; it only finishes this activity.
	 */
	@Override
	public void GameOver() {
		finish();
	}


	private void initView(){
		tb_toolbar=(Toolbar)findViewById(R.id.tb_toolbar);
		setSupportActionBar(tb_toolbar);
		initCustomActionBar();
		prl_root= (PercentLinearLayout) findViewById(R.id.prl_root);
		et_companyname=(EditText)findViewById(R.id.et_companyname);
		et_bulk=(EditText)findViewById(R.id.et_bulk);
		et_weight=(EditText)findViewById(R.id.et_weight);
		et_num=(EditText)findViewById(R.id.et_num);
		rg_mark=(RadioGroup)findViewById(R.id.rg_mark);
		rg_mark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing the first mark option disables and clears the mark field; only the
				// second option lets the user type a mark number.
				int selectId=rg_mark.getCheckedRadioButtonId();
				if(selectId==R.id.rb_mark1){
					et_mark.setEnabled(false);
					et_mark.setText("");
				}else if(selectId==R.id.rb_mark2){
					et_mark.setEnabled(true);
				}
			}
		});
		et_mark=(EditText)findViewById(R.id.et_mark);
		// Starts disabled to match the first mark option.
		et_mark.setEnabled(false);
		et_contacts=(EditText)findViewById(R.id.et_contacts);
		et_contacts_tel=(EditText)findViewById(R.id.et_contacts_tel);
		et_urgentcontacts=(EditText)findViewById(R.id.et_urgentcontacts);
		et_urgentcontacts_tel=(EditText)findViewById(R.id.et_urgentcontacts_tel);
		tv_address_get=(TextView)findViewById(R.id.tv_address_get);
		tv_address_get.setOnClickListener(this);
		sp_date1=(Spinner)findViewById(R.id.sp_date1);
		sp_date2=(Spinner)findViewById(R.id.sp_date2);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.date1, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.date2, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_date1.setAdapter(adapter1);
		sp_date2.setAdapter(adapter2);
		tv_greenway=(TextView)findViewById(R.id.tv_greenway);
		tv_greenway.setOnClickListener(this);
		// Html.fromHtml turns the font and u tags into red underlined text; both notice views send
		// the user to the urgent-order screen.
		String html_src="需要在23:00~8:00(次日)提货的客户,请选择绿色通道下订单,<font color=\"#FF0000\"><u>绿色通道</u></font>";
		tv_greenway.setText(Html.fromHtml(html_src));
		tv_greenway.setOnClickListener(this);
		tv_address_in=(TextView)findViewById(R.id.tv_address_in);
		tv_address_in.setOnClickListener(this);
		rg_way=(RadioGroup)findViewById(R.id.rg_way);
		et_in_num=(EditText)findViewById(R.id.et_in_num);
		et_des=(EditText)findViewById(R.id.et_des);
		tv_greenway1=(TextView)findViewById(R.id.tv_greenway1);
		tv_greenway1.setOnClickListener(this);
		String html_src1="温馨提醒:托盘货物,重货,对进仓时间有特殊要求的客户,请选择绿色通道下订单,<font color=\"#FF0000\"><u>绿色通道</u></font>";
		tv_greenway1.setText(Html.fromHtml(html_src1));
		tv_greenway1.setOnClickListener(this);
		btn_commit=(Button)findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		loadDialog=new QLoadDialog(this);
		// mOrder must exist before getComInfo, which stores the default address ids in it.
		mOrder=new Order();
		// The launching intent must carry extras with an int "type"; getExtras() is dereferenced
		// directly.
		type=getIntent().getExtras().getInt("type");
		mOrder.setTid(type);
		getComInfo();
	}

	private void initCustomActionBar() {
		ActionBar ab=getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(R.layout.view_actionbar);
		ab_back=(ImageView)ab.getCustomView().findViewById(R.id.ab_back);
		ab_back.setOnClickListener(this);
		ab_title=(TextView)ab.getCustomView().findViewById(R.id.ab_title);
		ab_title.setText("录单");
	}


	/**
	 * 收起键盘
	 */
	public void  KeyBoardCancle() {
		// peekDecorView does not create the window's decor view, so nothing is hidden if it has
		// not been built yet.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void goUrgent(){
		Intent intent=new Intent(this, UrgentOrderActivity.class);
		startActivity(intent);
		InterFaceManager.goBackTo(0);
	}

	private void commit(){
		KeyBoardCancle();
		// Each check trims the text, and the trimmed value is what goes into the order.
		if(CommonUtils.isEmpty(et_companyname.getText().toString().trim())){
			QToast.makeText(this,"请填写公司名称",2000).show();
			return;
		}
		mOrder.setCompany(et_companyname.getText().toString().trim());
		if(CommonUtils.isEmpty(et_bulk.getText().toString().trim())){
			QToast.makeText(this,"请填写体积",2000).show();
			return;
		}
		mOrder.setVolume(et_bulk.getText().toString().trim());
		if(CommonUtils.isEmpty(et_weight.getText().toString().trim())){
			QToast.makeText(this,"请填写重量",2000).show();
			return;
		}
		mOrder.setWeight(et_weight.getText().toString().trim());
		if(CommonUtils.isEmpty(et_num.getText().toString().trim())){
			QToast.makeText(this,"请填写件数",2000).show();
			return;
		}
		mOrder.setNum(Integer.valueOf(et_num.getText().toString().trim()));
		// First option sends mark 1; second sends the typed number, which must be non-empty.
		if(rg_mark.getCheckedRadioButtonId()==R.id.rb_mark1){
			mOrder.setMark(1);
		}else if(rg_mark.getCheckedRadioButtonId()==R.id.rb_mark2){
			if(CommonUtils.isEmpty(et_mark.getText().toString().trim())){
				QToast.makeText(this,"请填写唛头",2000).show();
				return;
			}
			mOrder.setMark(Integer.valueOf(et_mark.getText().toString().trim()));
		}
		if(CommonUtils.isEmpty(et_contacts.getText().toString().trim())){
			QToast.makeText(this,"请填写联系人",2000).show();
			return;
		}
		mOrder.setMan(et_contacts.getText().toString().trim());
		if(CommonUtils.isEmpty(et_contacts_tel.getText().toString().trim())){
			QToast.makeText(this,"请填写联系人电话",2000).show();
			return;
		}
		mOrder.setTel(et_contacts_tel.getText().toString().trim());
		if(CommonUtils.isEmpty(et_urgentcontacts.getText().toString().trim())){
			QToast.makeText(this,"请填写紧急联系人",2000).show();
			return;
		}
		mOrder.setMan2(et_urgentcontacts.getText().toString().trim());
		if(CommonUtils.isEmpty(et_urgentcontacts_tel.getText().toString().trim())){
			QToast.makeText(this,"请填写紧急联系人电话",2000).show();
			return;
		}
		mOrder.setTel2(et_urgentcontacts_tel.getText().toString().trim());
		// Only the displayed text is checked here; the id sent is whatever mOrder already holds.
		if(CommonUtils.isEmpty(tv_address_get.getText().toString().trim())){
			QToast.makeText(this,"请填写提货地址",2000).show();
			return;
		}
		// Position 0 of the first spinner means today, and then the chosen slot must not have
		// passed yet: slots 0 to 4 close at hours 12, 15, 18, 21 and 23. For example, at 16:05
		// slot 1 is refused (16 >= 15) and slot 2 is accepted.
		if(sp_date1.getSelectedItemPosition()==0){
			Time t=new Time();
			t.setToNow();
			int hour=t.hour;
			if(sp_date2.getSelectedItemPosition()==0&&hour>=12){
				QToast.makeText(this,"请选择正确的提货时间",2000).show();
				return;
			}
			if(sp_date2.getSelectedItemPosition()==1&&hour>=15){
				QToast.makeText(this,"请选择正确的提货时间",2000).show();
				return;
			}
			if(sp_date2.getSelectedItemPosition()==2&&hour>=18){
				QToast.makeText(this,"请选择正确的提货时间",2000).show();
				return;
			}
			if(sp_date2.getSelectedItemPosition()==3&&hour>=21){
				QToast.makeText(this,"请选择正确的提货时间",2000).show();
				return;
			}
			if(sp_date2.getSelectedItemPosition()==4&&hour>=23){
				QToast.makeText(this,"请选择正确的提货时间",2000).show();
				return;
			}
			mOrder.setThday(CommonUtils.TimeMillisToDate1(System.currentTimeMillis()));
		}else {
			// Any other first-spinner choice means tomorrow: now plus 86,400,000 ms, formatted by
			// TimeMillisToDate1.
			mOrder.setThday(CommonUtils.TimeMillisToDate1(System.currentTimeMillis()+1000*60*60*24));
		}
		// The slot is sent 1-based, so spinner position 0 becomes thtime2 1.
		mOrder.setThtime2(sp_date2.getSelectedItemPosition()+1);
		if(CommonUtils.isEmpty(tv_address_in.getText().toString().trim())){
			QToast.makeText(this,"请填写进仓地址",2000).show();
			return;
		}else{
			float volume,weight;
			try{
				volume=Float.valueOf(et_bulk.getText().toString().trim());
				weight=Float.valueOf(et_weight.getText().toString().trim());
				// Weight above 1000 times the volume counts as heavy goods and is refused here;
				// for example volume 2 and weight 2500 gives 2500 > 2000. Text that does not parse
				// as a float lands in the catch instead.
				if((weight)>(1000*volume)){
					QToast.makeText(this,"您的货物属于重货，请选择“绿色通道”下单",3000).show();
					return;
				}
			}catch(Exception e){
				QToast.makeText(this,"请填写正确",3000).show();
				return;
			}
		}
		// The three radio buttons map to modes 0, 1 and 2; with none checked, mOrder's mode is
		// left unchanged.
		if(rg_way.getCheckedRadioButtonId()==R.id.rg_way1){
			mOrder.setMode(0);
		}else if(rg_way.getCheckedRadioButtonId()==R.id.rg_way2){
			mOrder.setMode(1);
		}else if(rg_way.getCheckedRadioButtonId()==R.id.rg_way3){
			mOrder.setMode(2);
		}
		mOrder.setJcnumber(et_in_num.getText().toString().trim());
		// A blank description is sent as an empty string.
		if(!CommonUtils.isEmpty(et_des.getText().toString().trim())){
			mOrder.setInfo(et_des.getText().toString().trim());
		}else{
			mOrder.setInfo("");
		}
		// "c" and "a" pick the controller and action on the server; the other keys copy mOrder,
		// with numbers converted to strings by appending "".
		HashMap<String, String> params = new HashMap<>();
		params.put("c", "user");
		params.put("a", "ordercreate");
		params.put("tid", mOrder.getTid() + "");
		params.put("company", mOrder.getCompany());
		params.put("volume", mOrder.getVolume());
		params.put("weight", mOrder.getWeight());
		params.put("num", mOrder.getNum() + "");
		params.put("mark", mOrder.getMark() + "");
		params.put("man", mOrder.getMan());
		params.put("tel", mOrder.getTel());
		params.put("man2", mOrder.getMan2());
		params.put("tel2", mOrder.getTel2());
		params.put("thaddress", mOrder.getThaddressid() + "");
		params.put("jcaddress", mOrder.getJcaddressid() + "");
		params.put("thday", mOrder.getThday());
		params.put("thtime2", mOrder.getThtime2() + "");
		params.put("mode", mOrder.getMode() + "");
		params.put("jcnumber", mOrder.getJcnumber());
		params.put("info", mOrder.getInfo());
		loadDialog.showWithText("正在提交订单");
		// The loading dialog is closed first in every response. Code 1 means success, and data is
		// the new order id, which is passed to RecordOverActivity.
		NetWorkUtils.Post(HTTP_TAG_SEND_ORDER, params, new TypeToken<HttpResult<String>>() {
		}, new NetResponseListener<String>() {
			@Override
			public void onResponse(int code, String msg, String data) {
				loadDialog.dismiss();
				if (code == 1) {
					QToast.makeText(RecordOrderActivity.this, "订单提交成功", 2000).show();
					// Saved only after success, when all five stored fields have passed the
					// non-empty checks above.
					saveComInfo();
					mOrder.setId(data);
					Intent intent = new Intent(RecordOrderActivity.this, RecordOverActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("id",data);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					QToast.makeText(RecordOrderActivity.this, msg, 2000).show();
					// Code 9 also calls InterFaceManager.callFinish after the server message is
					// shown.
					if (code == 9) {
						InterFaceManager.callFinish();
					}
				}
			}
		});

	}

	private void saveComInfo(){
		// Joins the five fields with "$$$$"; getComInfo depends on this order and separator.
		String str=et_companyname.getText()+"$$$$"+et_contacts.getText()+"$$$$"+et_contacts_tel.getText()+"$$$$"+et_urgentcontacts.getText()+"$$$$"+et_urgentcontacts_tel.getText();
		SPManager.setOrderComInfo(str);
	}

	private void getComInfo(){
		String str= SPManager.getOrderComInfo();
		if(!CommonUtils.isEmpty(str)){
			// The separator is escaped because split takes a regex. The form is filled only when
			// exactly five parts come back: a field that itself contained "$$$$" gives six parts,
			// and then nothing is restored.
			String [] strs=str.split("\\$\\$\\$\\$");
			if(strs.length==5){
				et_companyname.setText(strs[0]);
				et_contacts.setText(strs[1]);
				et_contacts_tel.setText(strs[2]);
				et_urgentcontacts.setText(strs[3]);
				et_urgentcontacts_tel.setText(strs[4]);
			}
		}
		// Argument 0 is used for the pickup default and 1 for the warehouse default. Each default
		// is applied only if it has an id, and that id is parsed to an int for mOrder.
		Address ads_get= DBManager.getDefaultAddress(0);
		if(ads_get!=null&&!CommonUtils.isEmpty(ads_get.getId())){
			tv_address_get.setText(ads_get.getAddress());
			mOrder.setThaddressid(Integer.valueOf(ads_get.getId()));
		}
		Address ads_in= DBManager.getDefaultAddress(1);
		if(ads_in!=null&&!CommonUtils.isEmpty(ads_in.getId())){
			tv_address_in.setText(ads_in.getAddress());
			mOrder.setJcaddressid(Integer.valueOf(ads_in.getId()));
		}
	}
}
