/*
 * Shows the user's team friends for one task as a checkable list, lets them search, toggle or
 * select all, and submits only the changes to the server. onCreate runs iniView (views, loading
 * dialog, status), then iniData (title, taskid, first request), then iniEvent (listeners), so
 * listeners exist only after the load request is sent. requestMygroups fills teamBean and copies
 * each member's isselect into check. The submit button compares the two flags per member and posts
 * add and remove requests. On a completed reply, DetailSuperviseActivity is opened with the
 * taskid.
 */
package home;

import adapter.SupFriendsLvAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.TeamBean;
import bean.TeamBean.Ds;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import mine.MineTeamActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

import view.customimg.CustomDialog;
import view.customimg.CustomPrograssDialog;

public class SuperFriendsActivity extends BaseActivity {
	
	private TextView mTitle;
	private ImageButton back;
	RelativeLayout noRl;//无结果
	ListView friendsLv;//好友列表
	EditText seekEd;//搜索
	ImageView seekIv;//搜索按钮
	TextView allSelectTv;//全选
	Button friSubmitBtn;//提交
	
	SupFriendsLvAdapter adapter;
	
	/**
	 * from is the caller's "from" extra, taskid identifies the task, and status is derived from
	 * from in iniView and sent with add and remove requests.
	 */
	String from="",taskid="",status="";
	/**
	 * One params object serves every request, so each request re-puts its keys; keys put by an
	 * earlier request stay in it.
	 */
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	Gson gson = new Gson();
	/**
	 * teamBean holds the full loaded list; searchteamBean holds the filtered view, whose items are
	 * the same Ds objects, so a toggle made while searching is seen by submit and select-all.
	 */
	TeamBean teamBean = new TeamBean();
	TeamBean teamChooseBean = new TeamBean();
	TeamBean searchteamBean = new TeamBean();
	/**
	 * True means the next select-all click checks every member; false means it unchecks them.
	 */
	boolean flag = true;//全选和全不选
	String addGuid = "";//要添加的Guid
	String delGuid = "";//要删除的Guid
	YzmBean bean = new YzmBean();
	/**
	 * Set after the first completed add or remove reply, so that when both requests succeed only
	 * one detail screen is started.
	 */
	boolean inFlag = false;
	/**
	 * Loading dialog created and shown in iniView, dismissed when the list loads, and shown again
	 * on submit.
	 */
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sup_friends);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {
		
		seekIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty query only shows a toast; nothing is filtered.
				if(!TextUtils.isEmpty(seekEd.getText().toString())){
					if(teamBean.getDs().size()>0){
						List<Ds> list = new ArrayList<TeamBean.Ds>();
						for(int i=0;i<teamBean.getDs().size();i++){
							// Matches when the login name or nickname contains the query as a
							// case-sensitive substring; for example, the query "li" matches login
							// "lily" and nick "Ali".
							if(teamBean.getDs().get(i).getLoginname().contains(seekEd.getText().toString())
									||teamBean.getDs().get(i).getNick_name().contains(seekEd.getText().toString())){
								list.add(teamBean.getDs().get(i));
							}
						}
						searchteamBean.setDs(list);
						
						if(searchteamBean.getDs().size()>0){
							noRl.setVisibility(View.GONE);
							// A new adapter is built over the filtered list, so item clicks now
							// read from searchteamBean's list.
							setAllfriAdapter(searchteamBean.getDs());
							adapter.notifyDataSetChanged();
						}else{
							// No match: the dialog offers to go to MineTeamActivity with from
							// "sup" and the query as "con".
							final CustomDialog dialog = new CustomDialog(SuperFriendsActivity.this, SuperFriendsActivity.this);
							dialog.setContent("未能找到该好友，是否添加？");
							dialog.setNegativeBtn("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.setPositiveBtn("确定", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Intent in = new Intent(SuperFriendsActivity.this, MineTeamActivity.class);
									in.putExtra("from", "sup");
									in.putExtra("con", seekEd.getText().toString());
									startActivity(in);
								}
							});
						}
					}else{
						// Same offer when the loaded list is empty, so there is nothing to search.
						final CustomDialog dialog = new CustomDialog(SuperFriendsActivity.this, SuperFriendsActivity.this);
						dialog.setContent("未能找到该好友，是否添加？");
						dialog.setNegativeBtn("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setPositiveBtn("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent in = new Intent(SuperFriendsActivity.this, MineTeamActivity.class);
								in.putExtra("from", "sup");
								in.putExtra("con", seekEd.getText().toString());
								startActivity(in);
							}
						});
					}
				}else{
					Toast.makeText(SuperFriendsActivity.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		friendsLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from whichever adapter is current, full or filtered, and is
				// toggled in place.
				Ds bean = (Ds) parent.getAdapter().getItem(position);
				// Any check value other than "1" becomes "1", so an unexpected value is treated as
				// unchecked.
				if(bean.getCheck().equals("1")){
					bean.setCheck("0");
				}else{
					bean.setCheck("1");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		allSelectTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts on the full list regardless of any active search; the current adapter is
				// then refreshed.
				if(teamBean.getDs().size()>0){
					if(flag){
						for(int i=0;i<teamBean.getDs().size();i++){
							teamBean.getDs().get(i).setCheck("1");
						}
						flag = false;
					}else{
						for(int i=0;i<teamBean.getDs().size();i++){
							teamBean.getDs().get(i).setCheck("0");
						}
						flag = true;
					}
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(SuperFriendsActivity.this, "暂时没有团队好友", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		friSubmitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog stays up until a request reply dismisses it or the activity finishes.
				dialog.show();
				Log.d("----我的size", ""+teamBean.getDs().size());
				// Reset so that repeated submits do not append to earlier lists.
				addGuid = "";
				delGuid = "";
				for(int i=0;i<teamBean.getDs().size();i++){
					// isselect is the server state and check is the user's choice; only members
					// where they differ are sent. Example: gid 5 and 7 with isselect "0" and check
					// "1" give addGuid "5,7,".
					if(teamBean.getDs().get(i).getIsselect().equals("0")&&teamBean.getDs().get(i).getCheck().equals("1")){//添加
						addGuid += teamBean.getDs().get(i).getGid()+",";
						Log.d("----我的a", addGuid);
					}else if (teamBean.getDs().get(i).getIsselect().equals("1")&&teamBean.getDs().get(i).getCheck().equals("0")) { //删除
						delGuid += teamBean.getDs().get(i).getGid()+",";
					}
				}
				
				String add="";
				if(!TextUtils.isEmpty(addGuid)&&addGuid.contains(",")){
					// Trims the trailing comma, so "5,7," becomes "5,7".
					add = addGuid.substring(0, addGuid.length()-1);//去除最后的逗号
					Log.d("----我的add", add);
					requestAddSup(add);
				}
				
				String del="";
				if(!TextUtils.isEmpty(delGuid)&&delGuid.contains(",")){
					del = delGuid.substring(0, delGuid.length()-1);
					Log.d("----我的del", del);
					requestDelSup(del);
				}
				
				// With no changes, the screen closes without any request.
				if(TextUtils.isEmpty(add)&&TextUtils.isEmpty(del)){
					finish();
				}
			}
		});
	}

	/**
	 * Posts the comma-separated gids to remove, with the token, taskid and status.
	 */
	private void requestDelSup(String del) {
		params.put("token", SpUtil.getUserMsg(SuperFriendsActivity.this, "tokenId"));
		params.put("taskid", taskid);
		params.put("targetuids", del);
		params.put("status", status);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=removeusfromgroup&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----我的删除监管成员s", s);
				// The reply is parsed as YzmBean; the message shown comes from its first ds entry
				// in both outcomes.
				bean = gson.fromJson(s, YzmBean.class);
				String re = bean.getType();
				String msg = bean.getDs().get(0).getMsg();
				// "completed" closes this screen and opens the detail screen once; any other type
				// keeps the screen open and only dismisses the dialog.
				if(re.equals("completed")){
					finish();
					if(inFlag==false){
						intent();
						inFlag = true;
					}
					Toast.makeText(SuperFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}else {//提交失败
					dialog.dismiss();
					Toast.makeText(SuperFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SuperFriendsActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	private void intent() {
		// The detail screen receives the same taskid this screen was opened with.
		Intent intent = new Intent(this, DetailSuperviseActivity.class);
		intent.putExtra("taskid", taskid);
		finish();
		startActivity(intent);
	}

	/**
	 * Same flow as requestDelSup, but posts the gids to add.
	 */
	private void requestAddSup(String add) {
		params.put("token", SpUtil.getUserMsg(SuperFriendsActivity.this, "tokenId"));
		params.put("taskid", taskid);
		params.put("targetuids", add);
		params.put("status", status);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=addustogroup&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----我的添加监管成员s", s);
				bean = gson.fromJson(s, YzmBean.class);
				String re = bean.getType();
				String msg = bean.getDs().get(0).getMsg();
				if(re.equals("completed")){
					finish();
					if(inFlag==false){
						intent();
						inFlag = true;
					}
					Toast.makeText(SuperFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}else {//提交失败
					dialog.dismiss();
					Toast.makeText(SuperFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SuperFriendsActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sets the title, reads the extras and starts loading the list; the loading dialog is already
	 * showing.
	 */
	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("我的好友");
		from = getIntent().getStringExtra("from");//从哪里跳转过来
		taskid = getIntent().getStringExtra("taskid");
		Log.d("----taskid", taskid);
		requestMygroups();
	}
	
	/**
	 * Fetches the task's chosen members with the token and taskid and marks matching rows with
	 * check "yes".
	 */
	private void requestChoosedGroups() {
		params.put("token", SpUtil.getUserMsg(SuperFriendsActivity.this, "tokenId"));
		params.put("taskid", taskid);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusbygroup&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----choosed team s", s);
				teamChooseBean = gson.fromJson(s, TeamBean.class);
				String re = teamChooseBean.getType();
				Log.d("----size", "choose"+teamChooseBean.getDs().size()+"---team"+teamBean.getDs().size());
				if(re.equals("completed")){//获取成功
					if(teamChooseBean.getDs().size()>0&&teamBean.getDs().size()>0){
						for(int i = 0;i<teamBean.getDs().size();i++){
							if(teamChooseBean.getDs().get(i).getGid().equals(teamBean.getDs().get(i).getGid())){
								teamBean.getDs().get(i).setCheck("yes");
								adapter.notifyDataSetChanged();
							}
						}
					}
				}else if(re.equals("non_login")){//未登录
					Toast.makeText(SuperFriendsActivity.this, "登录失效，请重新登录", Toast.LENGTH_LONG).show();
				}else if(re.equals("other_login")){//在其他设备登录
					Toast.makeText(SuperFriendsActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(SuperFriendsActivity.this, re, Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SuperFriendsActivity.this, "网络连接中断", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Loads the user's team for this task; every reply or failure dismisses the loading dialog.
	 */
	private void requestMygroups() {
		params.put("token", SpUtil.getUserMsg(SuperFriendsActivity.this, "tokenId"));
		params.put("taskid", taskid);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getmygroups&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----我的团队", s);
				dialog.dismiss();
				teamBean = gson.fromJson(s, TeamBean.class);
				String re = teamBean.getType();
				if(re.equals("completed")){//获取成功
					if(teamBean.getDs().size()>0){
						for(int i = 0;i<teamBean.getDs().size();i++){
							// Seeding check from isselect makes the list start in the server's
							// state, so an untouched submit sends no changes.
							teamBean.getDs().get(i).setCheck(teamBean.getDs().get(i).getIsselect());
						}
						setAllfriAdapter(teamBean.getDs());
					}else{
						// An empty list shows the no-result layout instead of an adapter, so
						// adapter stays unset.
						noRl.setVisibility(View.VISIBLE);
					}
				}else if(re.equals("non_login")){//未登录
					Toast.makeText(SuperFriendsActivity.this, "登录失效，请重新登录", Toast.LENGTH_LONG).show();
				}else if(re.equals("other_login")){//在其他设备登录
					Toast.makeText(SuperFriendsActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(SuperFriendsActivity.this, re, Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SuperFriendsActivity.this, "网络连接中断", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds a new adapter each time rather than swapping data; click handlers notify whichever
	 * adapter this last set.
	 */
	private void setAllfriAdapter(List<Ds> beans) {
		adapter = new SupFriendsLvAdapter(this, beans);
		friendsLv.setAdapter(adapter);
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		noRl = (RelativeLayout) findViewById(R.id.sup_no_rl);
		friendsLv = (ListView) findViewById(R.id.fri_lv);
		seekEd = (EditText) findViewById(R.id.fri_seek_ed);
		seekIv = (ImageView) findViewById(R.id.fri_seek_iv);
		allSelectTv = (TextView) findViewById(R.id.fri_all_select_tv);
		friSubmitBtn = (Button) findViewById(R.id.fri_btn);
		// Shown here so it covers the first list request started in iniData.
		dialog = CustomPrograssDialog.createLoadingDialog(this, "请稍后");
		dialog.show();
		from = getIntent().getStringExtra("from");
		Log.d("----status", from);
		// A from value of "issue" gives status "1"; every other value gives "2".
		if(from.equals("issue")){
			status="1";
		}else{
			status="2";
		}
		
	}

	/**
	 * Public with a View parameter, the signature Android needs for a layout onClick handler; it
	 * closes the screen without submitting.
	 */
	public void doBack(View view){
		finish();
	}
}
