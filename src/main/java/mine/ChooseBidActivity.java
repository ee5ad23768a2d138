/*
 * Lists the members who bid on a task, shown in a grid from page 1 with 10 per page. Three header
 * texts sort by work days, price or score. Each click colours the tapped header orange and the
 * other two normal, flips that header's own direction flag, stores the matching order string and
 * requests the list again. Each completed reply with at least one member builds a new adapter; an
 * empty reply reveals a placeholder layout instead. Tapping a member closes this screen and opens
 * DetailMemberActivity with the task id, a "from" marker and the chosen member bean.
 */
package mine;

import adapter.MermberGvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MemberBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

/**
 * 选择会员
 */
public class ChooseBidActivity extends BaseActivity {

	private TextView mTitle;
	private ImageButton back;
	private String taskid;

	private GridView merberGv;
	private AjaxParams params = new AjaxParams();
	private FinalHttp finalHttp = new FinalHttp();
	/**
	 * Only read when building the request, so every request asks for the first page.
	 */
	int page = 1;
	/**
	 * Replaced by the parsed result of each reply.
	 */
	private MemberBean bean = new MemberBean();
	private Gson mGson = new Gson();
	private Intent mIntent;
	TextView workdayTv;
	TextView priceTv;
	TextView evaTv;
	MermberGvAdapter adapter;
	RelativeLayout rl;

	/**
	 * Each flag holds the direction of that header's next click: "up" means the next click sorts
	 * ascending. The flags are independent, so switching headers keeps the others' state.
	 */
	String workdayFlag = "up",priceFlag = "up",evaFlag = "up";
	/**
	 * Sort sent by the first request, which matches the ascending work-day order.
	 */
	String order = "WorkDay";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_choosebid);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {
		merberGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mIntent = new Intent(ChooseBidActivity.this,DetailMemberActivity.class);
				// Grid items are MemberBean.Ds and go into the bundle as a Serializable, so that
				// class must stay Serializable for the extra to be written.
				MemberBean.Ds bean = (MemberBean.Ds)parent.getAdapter().getItem(position);
				mIntent.putExtra("taskid",taskid);
				mIntent.putExtra("from", "choosebid");
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean",bean);
				mIntent.putExtras(bundle);
				// finish is called before startActivity; this still launches the next screen,
				// because finish only schedules the close.
				finish();
				Log.d("--item userid",bean.getUserId());
				startActivity(mIntent);
			}
		});
		workdayTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workdayTv.setTextColor(getResources().getColor(R.color.orange));
				priceTv.setTextColor(getResources().getColor(R.color.normal_text));
				evaTv.setTextColor(getResources().getColor(R.color.normal_text));
				// Example: on the first click the flag is "up", so it sends "WorkDay" and sets the
				// flag to "down"; the second click sends "WorkDay Desc" and sets it back to "up".
				if(workdayFlag.equals("up"))
				{  //升序
					order = "WorkDay";
					workdayFlag = "down";
					// The label names the order just requested, not the one the next click will
					// use.
					workdayTv.setText("工期升序");
					requestBidMember();
				}else {//降序
					order = "WorkDay Desc";
					workdayFlag = "up";
					workdayTv.setText("工期降序");
					requestBidMember();
				}
			}
		});
		priceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workdayTv.setTextColor(getResources().getColor(R.color.normal_text));
				priceTv.setTextColor(getResources().getColor(R.color.orange));
				evaTv.setTextColor(getResources().getColor(R.color.normal_text));
				if(priceFlag.equals("up"))
				{
					order = "Money";
					priceFlag = "down";
					priceTv.setText("报价升序");
					requestBidMember();
				}else {
					order = "Money Desc";
					priceFlag = "up";
					priceTv.setText("报价降序");
					requestBidMember();
				}
			}
		});
		evaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workdayTv.setTextColor(getResources().getColor(R.color.normal_text));
				priceTv.setTextColor(getResources().getColor(R.color.normal_text));
				evaTv.setTextColor(getResources().getColor(R.color.orange));
				if(evaFlag.equals("up"))
				{
					order = "Score";
					evaFlag ="down";
					evaTv.setText("评分升序");
					requestBidMember();
				}else {
					order = "Score Desc";
					evaFlag ="up";
					evaTv.setText("评分降序");
					requestBidMember();
				}
			}
		});
	}


	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("竞标会员");

		requestBidMember();
	}

	private void requestBidMember() {
		// Sends the task id, token, a fixed page size of 10, the page index and the order most
		// recently set by a header click.
		params.put("taskid", taskid);
		params.put("token",SpUtil.getUserMsg(this,"tokenId"));
		params.put("pagesize","10");
		params.put("pageindex",page+"");
		params.put("order",order);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getbids&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("-->>竞标会员返回",s);
				bean = mGson.fromJson(s,MemberBean.class);
				String re = bean.getType();
				// Only "completed" fills the grid; the two login-failure types get fixed messages,
				// and any other type string is shown as it is.
				if(re.equals("completed")){
					if(bean.getDs().size()>0)
					{
						setAdapter(bean.getDs());
					}else {
						// An empty list reveals the placeholder layout instead of replacing the
						// grid's adapter.
						rl.setVisibility(View.VISIBLE);
					}
				}else if(re.equals("other_login")){
					Toast.makeText(ChooseBidActivity.this,
							"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
				}else if(re.equals("non_login"))
				{
					Toast.makeText(ChooseBidActivity.this,
							"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(ChooseBidActivity.this,
							re,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.d("-->>竞标会员t",t+"");
				// The throwable goes only to the log; the user always sees the same generic
				// network message.
				Toast.makeText(ChooseBidActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		taskid = getIntent().getStringExtra("taskid");

		merberGv = (GridView) findViewById(R.id.member_gv);
		rl = (RelativeLayout) findViewById(R.id.nochoose_ll);
		workdayTv = (TextView) findViewById(R.id.choose_workday_tv);
		priceTv = (TextView) findViewById(R.id.choose_pirce_tv);
		evaTv = (TextView) findViewById(R.id.choose_eva_tv);
	}
	private void setAdapter(List<MemberBean.Ds> list) {
		// A new adapter per reply replaces the grid's contents rather than adding to them.
		adapter = new MermberGvAdapter(this,ChooseBidActivity.this,list);
		merberGv.setAdapter(adapter);
	}
	public void doBack(View view) {
		finish();
	}
}
