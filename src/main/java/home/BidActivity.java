/*
 * Lets a user bid on one task, identified by the "taskid" intent extra. onCreate binds the views,
 * then starts the task-detail request and the delivery-option request. Once the detail names the
 * task owner, a nickname request follows. The detail response fills the budget, work-term and
 * bid-count labels and sets the price ceiling. Submitting checks the required fields and the
 * ceiling, posts the bid, then reopens the task detail screen. All four requests share one
 * AjaxParams object, so each call also sends the keys put by earlier calls.
 */
package home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.TaskDetailBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import mine.DetailTaskActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

import view.customimg.DropEditText;

public class BidActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_bid);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		// Views and taskid are bound first because iniData uses them in requests and in the
		// adapter, and iniEvent attaches a listener to submitBtn.
		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断如果有内容没填要提示完整填写
				if (TextUtils.isEmpty(dayEd.getText().toString())||TextUtils.isEmpty(priceEd.getText().toString())||TextUtils.isEmpty(solutionEd.getText().toString())||
						TextUtils.isEmpty(youshiEd.getText().toString())||TextUtils.isEmpty(deliverEd.getText().toString())) {
					Toast.makeText(BidActivity.this,"请将信息填写完整！",Toast.LENGTH_SHORT).show();
				}else{
					// jiage stays 0 until the task detail arrives. Example: a budget of "500"
					// gives 500.0, so a bid of 480 is posted and a bid of 520 shows the
					// over-budget toast. descEd is not among the required fields.
					if (Double.parseDouble(priceEd.getText().toString())<=jiage) {
						requestBid();
						// The request runs asynchronously, so this label is set right after the
						// request is queued, not after the reply.
						submitBtn.setText("提交中");
					}else{
						Toast.makeText(BidActivity.this,"竞标的价格不能超过雇主的报价",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("竞标信息");
		//请求任务详情页，显示报价等
		requestTaskDet();
		//配置项
		list2 = new ArrayList<String>();
		// "task_sub" selects the delivery-option config. Its reply fills list2, which the adapter
		// below reads each time it is queried.
		requestConfig("task_sub");
		deliverEd.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return list2.size();
			}

			@Override
			public Object getItem(int position) {
				return list2.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is inflated fresh and shows one delivery option string.
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_drop_tv, null);
				TextView tv = (TextView) view.findViewById(R.id.drop_tv);
				tv.setText(list2.get(position));
				return view;
			}
		});
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);

		// getStringExtra returns null when the extra is absent. The value is sent as the task id
		// in both the detail request and the bid request.
		taskid = getIntent().getStringExtra("taskid");

		nameTv = (TextView) findViewById(R.id.bid_name_tv);
		tasknameTv = (TextView) findViewById(R.id.bid_taskname_tv);
		moneyTv = (TextView) findViewById(R.id.bid_money_tv);
		workdayTv = (TextView) findViewById(R.id.bid_workday_tv);
		dayEd = (EditText) findViewById(R.id.bid_workday_ed);
		priceEd = (EditText) findViewById(R.id.bid_price_ed);
		solutionEd = (EditText) findViewById(R.id.bid_solution_ed);
		deliverEd = (DropEditText) findViewById(R.id.bid_pay_ed);
		descEd = (EditText) findViewById(R.id.bid_dese_ed);
		youshiEd = (EditText) findViewById(R.id.bid_youshi_ed);
		peopleTv = (TextView) findViewById(R.id.bid_people_tv);
		submitTv = (TextView) findViewById(R.id.bid_submit_tv);
		submitBtn = (Button) findViewById(R.id.bid_submit_btn);
	}

	//点击事件
	public void doBack(View view){
		finish();
	}

	//Http请求
	private AjaxParams params = new AjaxParams();
	private FinalHttp finalHttp = new FinalHttp();

	private void requestConfig(String lx) {
		params.put("lx", lx);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getdt&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("---获取配置项s",s);
				try {
					JSONObject object = new JSONObject(s);
					String re = object.getString("type");
					JSONArray array = object.getJSONArray("ds");
					if (re.equals("completed")) {
						//交付方式
						String[] items = array.getJSONObject(0).getString("LongText").split("\\|");
						Log.d("----items",items[0]);
						for (int i=0;i<items.length;i++){
							list2.add(i, items[i]);
						}
					}else if (re.equals("other_login")){
						Toast.makeText(BidActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
					}else if (re.equals("non_login")){
						Toast.makeText(BidActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BidActivity.this,re,Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	public void requestBid(){
		// The token comes from stored user info. Every form text is sent as typed, and Money is
		// not reformatted.
		params.put("token", SpUtil.getUserMsg(this,"tokenId"));
		params.put("taskid",taskid);
		params.put("Delivery",deliverEd.getText().toString());
		params.put("Money",priceEd.getText().toString());
		params.put("OtherDesc",descEd.getText().toString());
		params.put("Solution",solutionEd.getText().toString());
		params.put("YouShi",youshiEd.getText().toString());
		params.put("WorkDay",dayEd.getText().toString());

		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=iwantbid&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("-->>投标返回的s",s);
				try {
					JSONObject object = new JSONObject(s);
					String re = object.getString("type");
					JSONArray array = object.getJSONArray("ds");
					// On success the server's msg is shown and this screen finishes, so Back does
					// not return to the form. DetailTaskActivity then opens for the same task with
					// from="bid".
					if (re.equals("completed")) {
						Toast.makeText(BidActivity.this,array.getJSONObject(0).getString("msg"),Toast.LENGTH_SHORT).show();
						finish();
						//返回详情页面，跳转
						Intent intent = new Intent(BidActivity.this, DetailTaskActivity.class);
						intent.putExtra("taskid",taskid);
						intent.putExtra("from","bid");
						startActivity(intent);
					}else{
						// Non-completed replies also carry their text in ds[0].msg.
						Toast.makeText(BidActivity.this,array.getJSONObject(0).getString("msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The throwable's text is put in front of the delay message.
				Toast.makeText(BidActivity.this,t+"网络延时",Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void requestTaskDet() {
		params.put("taskid",taskid);
		params.put("token",SpUtil.getUserMsg(this,"tokenId"));
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettask1&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--任务详情返回s",s);
				// Gson maps the whole reply. The first ds entry holds the task fields read below.
				bean = mGson.fromJson(s, TaskDetailBean.class);
				String re = bean.getType();
				if (re.equals("completed")){
					userid = bean.getDs().get(0).getUserID();
					// The nickname request is chained here because it needs the owner id taken
					// from this reply.
					requestUserInfo();
					//设置竞标的任务名
					tasknameTv.setText(bean.getDs().get(0).getTaskName());
					// TaskMoney is parsed into the ceiling that the submit check uses, e.g. "500"
					// gives 500.0.
					jiage = Double.parseDouble(bean.getDs().get(0).getTaskMoney());
					moneyTv.setText("雇主预算：￥"+bean.getDs().get(0).getTaskMoney());
					workdayTv.setText("任务工期："+bean.getDs().get(0).getTaskWorkDay());
					submitTv.setText("雇主期望的交付方式："+bean.getDs().get(0).getTaskDelivery());
					try {
						// The bid count sits in the second ds entry, so the raw string is parsed
						// again to read logcount. If that entry is missing, JSONException is
						// caught and the labels set above stay filled.
						JSONObject object = new JSONObject(s);
						JSONArray array = object.getJSONArray("ds");
						peopleTv.setText("收到"+array.getJSONObject(1).getString("logcount")+"个服务商竞标");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(BidActivity.this,re,Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(BidActivity.this,""+t,Toast.LENGTH_SHORT).show();
			}
		});
	}

	//用在用户基本资料上
	private void requestUserInfo() {
		// The owner id from the task detail is sent, so nameTv shows the task owner's nickname.
		params.put("userid",userid);
		Log.d("--get userinfo param--",userid);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--其他用户资料s",s);
				try {
					JSONObject object = new JSONObject(s);
					String re = object.getString("type");
					JSONArray array = object.getJSONArray("ds");
					if (re.equals("completed")){
						Log.d("--用户资料姓名",array.getJSONObject(0).getString("nick_name"));
						nameTv.setText(array.getJSONObject(0).getString("nick_name"));
					}else{
						Toast.makeText(BidActivity.this,array.getJSONObject(0).getString("msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("---catch","catch");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(BidActivity.this,""+t,Toast.LENGTH_SHORT).show();
			}
		});
	}

	private TextView mTitle;
	private ImageButton back;
	TextView tasknameTv,nameTv,moneyTv,workdayTv,submitTv,peopleTv;
	EditText dayEd,priceEd,solutionEd,youshiEd,descEd;
	DropEditText deliverEd;
	Button submitBtn;
	//得到的任务
	String taskid;
	//雇主price
	double jiage;
	//用户id
	String userid;
	//for gson
	Gson mGson = new Gson();
	/**
	 * Default instance until a detail reply replaces it.
	 */
	TaskDetailBean bean = new TaskDetailBean();
	/**
	 * iniData replaces this with a new list before the config request can add to it.
	 */
	List<String> list2 = new ArrayList<String>();
}
