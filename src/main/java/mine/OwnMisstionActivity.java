/*
 * Shows the user's tasks from a paged server call and acts on them in one of two modes, chosen by
 * the "from" extra. In "tool" mode, tapping a task opens InviteActivity for it, and the create
 * button opens IssueNeedActivity flagged as tool. Otherwise, the create button forwards the user
 * id, name and picture read from a "hire" intent, and tapping a task asks for confirmation before
 * posting a hire request for that task and user. iniView must run before iniEvent, since it reads
 * the mode both handlers test. Two loading-dialog fields cover the list load and the hire call,
 * and each is dismissed in both of its request's callbacks.
 */
package mine;

import adapter.OwnMissionLvAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.HireTaskBean;
import bean.HireTaskBean.Ds;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import home.IssueNeedActivity;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

import view.customimg.CustomDialog;
import view.customimg.CustomPrograssDialog;

public class OwnMisstionActivity extends BaseActivity{
	private ImageButton back;
	Button saveBtn,creatBtn;
	private TextView mTitle;
	ListView ownLv;
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	Gson mGson = new Gson();
	/**
	 * Filled in iniView from the launching intent. userid, username and userhead stay null unless
	 * from is "hire".
	 */
	String from,userid,username,userhead;
	Intent mIntent;
	Dialog dialog;
	/**
	 * Sent as pageindex with a page size of 10. It starts at 1, so the list request asks for the
	 * first ten tasks.
	 */
	int page = 1;
	RelativeLayout noRl;
	HireTaskBean hireTaskBean = new HireTaskBean();
	/**
	 * Set only when a hire is confirmed, and read by requestHireToHime's callbacks.
	 */
	Dialog hireDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.own_mission);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}
	private void iniEvent() {
		creatBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntent = new Intent(OwnMisstionActivity.this,IssueNeedActivity.class);
				// Tool mode passes only the flag. The other path sends the hire target's id, name
				// and picture with the owmmission flag.
				if (from.equals("tool")) {
					mIntent.putExtra("flag", "tool");
				}else{
					mIntent.putExtra("userid", userid);
					mIntent.putExtra("username", username);
					mIntent.putExtra("userhead", userhead);
					mIntent.putExtra("flag", "owmmission");
					Log.d("----own_put_userid", userid);
				}
				startActivity(mIntent);
			}
		});
		ownLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast matches the element type handed to the adapter in setAdapter. The
				// variable is final so the nested confirm listener can read its guid.
				final HireTaskBean.Ds bean = (Ds) parent.getAdapter().getItem(position);
				if (from.equals("tool")) {
					mIntent = new Intent(OwnMisstionActivity.this,InviteActivity.class);
					mIntent.putExtra("from", from);
					mIntent.putExtra("taskid", bean.getGuid());
					startActivity(mIntent);
				}else{
					// This local confirmation dialog shadows the loading-dialog field of the same
					// name. The two listeners below act on the local one.
					final CustomDialog dialog = new CustomDialog(OwnMisstionActivity.this, OwnMisstionActivity.this);
					dialog.setTitle("提示");
					dialog.setContent("您确定要雇佣他吗？");
					dialog.setNegativeBtn("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveBtn("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Assigned to the field before the request starts, so that both the
							// success and failure callbacks can dismiss it.
							hireDialog = CustomPrograssDialog.createLoadingDialog(OwnMisstionActivity.this, "请稍后");
							hireDialog.show();
							requestHireToHime(bean.getGuid());
							// The request is asynchronous, so the confirmation closes right away
							// while the loading dialog stays up until a reply arrives.
							dialog.dismiss();
						}
					});
				} 
			}
		});
	}
	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("我的任务");
		dialog = CustomPrograssDialog.createLoadingDialog(this, "请稍后");
		// Shown before the list request. Both of its callbacks dismiss it.
		dialog.show();
		requestHireTask();
	}
	private void requestHireToHime(String  id) {
		// These local params and client shadow the fields, so the hire post carries only token,
		// taskid and targetuid, never the paging keys.
		AjaxParams params = new AjaxParams();
		FinalHttp finalHttp = new FinalHttp();
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		params.put("taskid",id);
		// The target is the user id taken from the "hire" intent in iniView.
		params.put("targetuid", userid);
		Log.d("----adapter--param", userid+"userid+"+id+"id");
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=hiretask&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				hireDialog.dismiss();
				Log.d("----hire-ta s",s);
				YzmBean yzmBean = new YzmBean();
				Gson mGson = new Gson();
				yzmBean = mGson.fromJson(s, YzmBean.class);
				// A completed hire closes the list screen. Any other type toasts the first message
				// from the reply's ds list and leaves the list open.
				if (yzmBean.getType().equals("completed")) {
					finish();
					Toast.makeText(OwnMisstionActivity.this,"雇佣成功",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OwnMisstionActivity.this,yzmBean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				hireDialog.dismiss();
				Toast.makeText(OwnMisstionActivity.this, "网络连接中断"+t, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void requestHireTask() {
		// Uses the shared params field, with a fixed page size of 10 and the index taken from
		// page.
		params.put("token",SpUtil.getUserMsg(this, "tokenId"));
		params.put("pagesize","10");
		params.put("pageindex",""+page);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettask3&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				dialog.dismiss();
				Log.d("---雇佣任务列表s",s);
				hireTaskBean = mGson.fromJson(s, HireTaskBean.class);
				String re = hireTaskBean.getType();
				// A completed reply with items fills the list, and an empty ds shows the noRl
				// placeholder. The two session errors only toast, and any other type is toasted as
				// the raw type string.
				if (re.equals("completed")) {
					if(hireTaskBean.getDs().size() > 0)setAdapter(hireTaskBean.getDs());
					else {
						noRl.setVisibility(View.VISIBLE);
					}
				}else if (re.equals("other_login")) {
					Toast.makeText(OwnMisstionActivity.this,"在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
				}else if (re.equals("non_login")) {
					Toast.makeText(OwnMisstionActivity.this,"登录失效，请重新登录", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OwnMisstionActivity.this,re, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				Toast.makeText(OwnMisstionActivity.this, "网络连接中断"+t, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void setAdapter( List<Ds> list) {
		// userid goes to the adapter along with the list. It is null in tool mode.
		OwnMissionLvAdapter adapter = new OwnMissionLvAdapter(this, this, list,userid);
		ownLv.setAdapter(adapter);
	}
	public void doBack(View view){
		finish();
	}
	private void iniView() {
		// The launching intent must supply from. Without it, the equals call below throws a
		// NullPointerException.
		from = getIntent().getStringExtra("from");
		if (!from.equals("tool")) {
			if (from.equals("hire")) {
				userid = getIntent().getStringExtra("userid");
				username = getIntent().getStringExtra("username");
				// The picture arrives under the key userpic, is stored as userhead, and is
				// forwarded under userhead.
				userhead = getIntent().getStringExtra("userpic");
			}
		}
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		saveBtn = (Button) findViewById(R.id.title_save_btn);
		creatBtn = (Button) findViewById(R.id.own_new_btn);
		ownLv = (ListView) findViewById(R.id.own_lv);
		// Placeholder layout made visible when the first page returns no tasks.
		noRl = (RelativeLayout) findViewById(R.id.noown_rl);
	} 
}
