/*
 * Runs a task-publishing form inside a support Fragment. It finds the form's views, fills the
 * drop-down choices from server configuration, takes a category from a popup and photos from the
 * camera or gallery, then posts the whole form. Photos are uploaded one at a time as they are
 * chosen, and each successful upload appends its server-returned name to fileString; the final
 * submit sends that string as the imgs value. Category data from requestFenlei feeds both the
 * popup list and the flat id/name list that requestTask matches against. The chosen bitmaps live
 * in the shared BitmapUtil.tempSelectBitmap list, which the grid adapter shows, and which is
 * cleared on start and after a successful submit.
 */
package com.norvalia.mashang;

import adapter.CompanyAuthGvAdapter;
import adapter.PopFenleiLvAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ClassBean;
import bean.FenleiBean;
import bean.TaskDetailBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import listener.OnPopClassListener;

import mine.DetailTaskActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BitmapUtil;
import utils.GetPicFromServerUtil;
import utils.ImageItem;
import utils.LoginUtil;
import utils.SpUtil;
import utils.TakePhotoUtil;

import view.customimg.ChangeAddressDialog;
import view.customimg.CustomGridView;
import view.customimg.CustomPrograssDialog;
import view.customimg.DropEditText;
import view.customimg.DropEditText1;
import view.customimg.ScrollViewWithListView;

public class TeamFragment extends Fragment{
	private View view ;

	private TextView drop1 ;
	private DropEditText drop2 ;
	private DropEditText drop3 ;
	private DropEditText1 drop4 ;
	private DropEditText drop5 ;
	private TextView submitTv ;
	private EditText contentEd ;
	private EditText descEd ;
	private EditText moneyEd;
	private EditText nameEd;
	private CustomGridView issueGV;
	EditText deladdrEd ;
	String fileString = "";	    //图片上传生成的文件名
	private CompanyAuthGvAdapter gvAdapter;
	private TextView photo ,alumbs,cancel ; 	//photo;拍照;ablums相册
	private PopupWindow pop;
	/**
	 * One AjaxParams instance is reused by requestConfig, requestMission and requestTask, and
	 * nothing here removes keys between requests, so keys put by an earlier post are still present
	 * when a later one runs; requestLoadPic builds its own instance instead.
	 */
	private AjaxParams params = new AjaxParams();
	private FinalHttp finalHttp = new FinalHttp();
	private String from;
	private String state;
	YzmBean bean = new YzmBean();
	String editClassId;
	TextView addrTv ; //地址选择控件
	private RelativeLayout showPopLl ; //弹出分来菜单。
	Gson mGson = new Gson();
	private ListView classLv ; //分类Lv
	private ScrollViewWithListView cclassLv;
	private List<ClassBean> daFlist = new ArrayList<ClassBean>(); //获得的多个分类Bean的集合
	private List<ClassBean> xiaoFlist = new ArrayList<ClassBean>(); //小分类

	private PopFenleiLvAdapter pAdapter ;
	ClassBean cBean = new ClassBean();
	ClassBean.Value vbean = cBean.new Value();
	TaskDetailBean taskDetailBean = new TaskDetailBean();
	LinearLayout fenleiParent;
	/**
	 * Flat category list built by requestFenlei: each top-level class is followed by its children,
	 * and each entry is an id and a display name. requestTask searches it to show the category
	 * name of a loaded task.
	 */
	List<FenleiBean> fenleiBeans = new ArrayList<FenleiBean>();
	/**
	 * Delivery-method choices for drop2 and skill choices for drop4. requestConfig fills them, and
	 * the drop-down adapters read these fields on every call, so they see the lists that iniData
	 * assigns.
	 */
	List<String> list2 = new ArrayList<String>();		
	List<String> list4 = new ArrayList<String>();
	CheckBox proSw ;
	RelativeLayout proRl; //质保期
	Dialog pdialog ;
	/**
	 * Mirrors the guarantee checkbox. When true, submit requires a guarantee period of at least 30
	 * in drop5 and sends that text; when false it sends 0.
	 */
	boolean swflag = false ;
	YzmBean yzmbean = new YzmBean();
	/**
	 * Supplies the camera file path, used both when launching the camera and when reading the
	 * photo back under request code 102.
	 */
	TakePhotoUtil util = new TakePhotoUtil() ;
	RelativeLayout parent ;    //pop布局中的主布局
	private Intent mIntent;

	/**
	 * Id of the category picked in the popup, sent as the Class parameter. It stays null until a
	 * category is chosen; the submit check looks at drop1's text rather than this field.
	 */
	private String classid ;
	String lx;
	String imgFile;
	Bitmap bmp ;
	/**
	 * Image names of a task loaded by requestTask, which networkTask downloads one by one.
	 */
	String[] imgList ;
	String drop4Text = "";
	private String taskid;
	/**
	 * Inflates the form layout, then runs the three setup steps in order. iniView must come first
	 * because iniData and iniEvent use the views it looks up.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_issue_need, container, false);

		iniView();
		iniData();
		iniEvent();
		return view;
	}
	/**
	 * Attaches the listeners for submit, the photo grid, the category popup, the address picker
	 * and the guarantee checkbox; every view it touches must already have been found by iniView.
	 */
	private void iniEvent(){

		//提交按钮事件
		submitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is shown before validation, so every rejecting branch below
				// dismisses it again; when the form passes, requestMission's callbacks dismiss it.
				pdialog = CustomPrograssDialog.createLoadingDialog(getActivity(), "请稍后...");
				pdialog.show();
				//判断如果说必填项内容为空，弹出提示；
				if(drop1.getText().toString().equals("请选择分类>")||TextUtils.isEmpty(drop2.getText().toString()) ||
						TextUtils.isEmpty(drop3.getText().toString())|| TextUtils.isEmpty(contentEd.getText().toString()) ||
						TextUtils.isEmpty(moneyEd.getText().toString() ) || TextUtils.isEmpty( nameEd.getText().toString())  )
				{
					pdialog.dismiss();
					if(drop1.getText().toString().equals("请选择分类>")){
						Toast.makeText(getActivity(), "请选择分类名称", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(drop2.getText().toString() )){
						Toast.makeText(getActivity(), "请填写交付方式", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(drop3.getText().toString())){
						Toast.makeText(getActivity(), "请填写任务工期", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(contentEd.getText().toString())){
						Toast.makeText(getActivity(), "请填写任务描述内容", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(moneyEd.getText().toString())){
						Toast.makeText(getActivity(), "请填写任务金额", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(nameEd.getText().toString())){
						Toast.makeText(getActivity(), "请填写任务名称", Toast.LENGTH_SHORT).show();
					}
				}else {
					// The amount must be strictly above zero, so 0 is rejected as well as
					// negatives. The guarantee period is checked only when the checkbox is on: 20
					// is refused and 30 passes.
					if(Double.parseDouble(moneyEd.getText().toString())>0){
						if(swflag){
							if(!TextUtils.isEmpty(drop5.getText().toString())){
								if(Integer.parseInt(drop5.getText().toString()) >= 30){
									requestMission(2);
								}else{
									pdialog.dismiss();
									Toast.makeText(getActivity(), "质保期最小为30天",Toast.LENGTH_SHORT).show();
								}

							}else{
								pdialog.dismiss();
								Toast.makeText(getActivity(), "请填写质保期", Toast.LENGTH_SHORT).show();
							}
						}else {
							requestMission(2);
						}
					}else{
						pdialog.dismiss();
						Toast.makeText(getActivity(), "预算金额不能小于0", Toast.LENGTH_SHORT).show();
					}



				}
			}
		});
		//添加图片按钮事件
		issueGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPopWindow();
			}
		});
		//分类选择
		showPopLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFenleipop();
			}
		});
		//地址选择
		addrTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at a fixed default province and city. The chosen text becomes
				// the address field, which requestMission sends.
				ChangeAddressDialog dialog = new ChangeAddressDialog(getActivity(), "no");
				dialog.setAddress("四川", "成都", "不限");
				dialog.show();
				dialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
					@Override
					public void onClick(String province, String city, String area) {
						if ((province + "_" + city + "_" + area).contains("不限")) {
						}
						// The first level left as 不限 decides how much is shown. A 不限 province
						// shows 全国; otherwise the levels before it are joined with underscores, so
						// 四川, 成都, 不限 gives 四川_成都.
						if (province.equals("不限")) {
							addrTv.setText("全国");
						} else if (city.equals("不限")) {
							addrTv.setText(province);
						} else if (area.equals("不限")) {
							addrTv.setText(province + "_" + city);
						} else {
							addrTv.setText(province + "_" + city + "_" + area);
						}

					}
				});

			}
		});
		//质保期
		proSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Setting swflag and the row's visibility together keeps the visible guarantee
				// field and the submit check in step.
				if(isChecked){
					swflag = true;
					proRl.setVisibility(View.VISIBLE);
				}else{
					swflag = false;
					proRl.setVisibility(View.GONE);
				}
			}
		});
	}

	//按lx获取配置项：task_sub为交付方式，task_skill为任务技能
	private void requestConfig(final String lx){

		// Posts the lx key. On a completed reply it takes LongText from the first ds entry and
		// splits it into choices. split takes a regular expression, so the bar is quoted to split
		// on the literal character: "a|b|c" becomes a, b and c, inserted at positions 0 to 2 of
		// list2 for task_sub or list4 for task_skill. Login-state replies and other types only
		// show a toast, and a JSON error is only logged.
		params.put("lx", lx);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getdt&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("---获取配置项s", s);
				try{
					JSONObject o  = new JSONObject(s);
					String re = o.getString("type");
					JSONArray array = o.getJSONArray("ds");
					if(re.equals("completed")){
						JSONObject obj=null;
						obj = array.getJSONObject(0);
						String txt =obj.getString("LongText");
						if(lx.equals("task_sub")){
							//交付方式
							String items[] = txt.split(Pattern.quote("|"));
							Log.d("----items", items[0]);
							for (int i = 0; i < items.length;i++){
								list2.add(i,items[i]);
							}
						}else if(lx.equals("task_skill")){
							//任务技能
							String items[] = txt.split(Pattern.quote("|"));
							for (int i = 0; i < items.length;i++){
								list4.add(i,items[i]);
							}
						}
					}else if(re.equals("other_login")) {
						Toast.makeText(TeamFragment.this.getActivity(), "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
					}else if(re.equals("non_login")){
						Toast.makeText(TeamFragment.this.getActivity(), "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TeamFragment.this.getActivity(), re, Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	//type为2的时候，上传任务，上传成功需要获取任务的id，供给详情界面用；
	private void requestMission(int status){

		// Copies every form field into the shared params. The guarantee is sent as 0 when the
		// checkbox is off, and the 全国 label is sent as an empty address.
		params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
		params.put("Status",status + "");
		Log.d("----->>" ,status + "");
		params.put("TaskContent",contentEd.getText().toString());
		params.put("TaskDelivery",drop2.getText().toString());
		params.put("TasKDesc", descEd.getText().toString());
		params.put("TaskMoney",moneyEd.getText().toString());
		params.put("TaskName",nameEd.getText().toString());
		params.put("TaskSKill", drop4.getText().toString());
		params.put("TaskWorkDay", drop3.getText().toString());
		params.put("Class", classid);
		if(!swflag){
			params.put("GuaranteeDate","0");
		}else{
			params.put("GuaranteeDate",drop5.getText().toString());
		}
		if(addrTv.getText().toString().equals("全国")){
			params.put("address","");
			Log.d("****","null");
		}else{
			params.put("address",addrTv.getText().toString());
		}

		// fileString holds only the uploads that have already succeeded, e.g. "a;b;" after two. A
		// photo whose upload is still pending at submit time is not included.
		params.put("imgs",fileString);

		Log.d("-----fileStringparam",fileString);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=tijiao1&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--提交任务s", s);
				Log.d("--图片文件名","11--"+fileString);
				// The dialog is dismissed before parsing, so the screen is unblocked whether the
				// reply parses or not.
				pdialog.dismiss();
				try{
					yzmbean = mGson.fromJson(s, YzmBean.class);
					String result = yzmbean.getType();
					String msg  = yzmbean.getDs().get(0).getMsg();
					String msgtaskid = "" ;
					String msgflag = "" ;
					if(result.equals("completed")){
						// On completion the message is read as id:flag. "123:1" gives task id 123
						// and flag 1; a message without a colon leaves both empty, and both values
						// are passed on to the detail screen.
						if(msg != null){
							if(msg.contains(":")){
								String msglist[] = msg.split(":");
								msgtaskid = msglist[0];
								msgflag = msglist[1];
							}
						}
						Toast.makeText(TeamFragment.this.getActivity(), "提交成功，请发布任务", Toast.LENGTH_SHORT).show();
						// The form is reset only after the server reports completion. Clearing the
						// shared bitmap list and fileString keeps the next task from reusing these
						// photos.
						BitmapUtil.tempSelectBitmap.clear();
						gvAdapter.notifyDataSetChanged();
						fileString = "";
						drop1.setText("请选择分类>");
						contentEd.setText("");
						nameEd.setText("");
						moneyEd.setText("");
						descEd.setText("");
						addrTv.setText("");
						drop2.setmEditText("");
						drop3.setmEditText("");
						drop4.setmEditText("");
						drop5.setmEditText("");
						//跳转到任务详情页面,将taskid传过去用
						getActivity().setResult(Activity.RESULT_OK);
						mIntent = new Intent(getActivity() , DetailTaskActivity.class);
						mIntent.putExtra("from", "main-fabu");
						mIntent.putExtra("taskid",msgtaskid);
						mIntent.putExtra("msgflag",msgflag);
						Log.d("----msgtaskid",msgtaskid);
						Log.d("-----msgflag",msgflag);
						startActivity(mIntent);

					}else if(result.equals("_login")){
						Toast.makeText(TeamFragment.this.getActivity(),msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TeamFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.d("--提交任务t",t+"");
				// A network failure keeps all form contents, so the user can submit again.
				Toast.makeText(TeamFragment.this.getActivity(), "网络连接中断", Toast.LENGTH_SHORT).show();
				pdialog.dismiss();
			}
		});
	}
	/**
	 * Sets up the photo grid and the four drop-downs. The grid starts empty because the shared
	 * bitmap list and fileString are reset here. The delivery and skill lists are recreated and
	 * then filled asynchronously by requestConfig; the work period and guarantee drop-downs use
	 * fixed choices of 30/60/90 and 30/60/180.
	 */
	private void iniData(){
		//图片的gridview
		gvAdapter = new CompanyAuthGvAdapter(getActivity() , "card");
		issueGV.setAdapter(gvAdapter);
		BitmapUtil.tempSelectBitmap.clear();
		gvAdapter.notifyDataSetChanged();
		fileString = "";
		//交付方式
		list2 = new ArrayList<String>();
		requestConfig("task_sub");
		drop2.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return list2 .size();
			}

			@Override
			public Object getItem(int position) {
				return list2 .get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is inflated fresh from item_drop_tv and shows the string at that
				// position; the same pattern repeats for the other drop-downs.
				View view1 = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_drop_tv,null);
				TextView tv = (TextView) view1.findViewById(R.id.drop_tv);
				tv .setText(list2 .get(position));
				return view1;
			}
		});

		//任务工期
		drop3.setEditNumber();
		drop3.setAdapter(new BaseAdapter() {
			private List<String> mList3 = new ArrayList<String>(){
				{
					add("30");
					add("60");
					add("90");
				}
			};
			@Override
			public int getCount() {
				return mList3 .size();
			}

			@Override
			public Object getItem(int position) {
				return mList3 .get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view1 = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_drop_tv,null);
				TextView tv = (TextView) view1.findViewById(R.id.drop_tv);
				tv .setText(mList3 .get(position));
				return view1;
			}
		});

		//任务技能
		list4 = new ArrayList<String>();
		requestConfig("task_skill");
		drop4.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return list4.size();
			}

			@Override
			public Object getItem(int position) {
				return list4.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view1 = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_drop_tv,null);
				TextView tv = (TextView) view1.findViewById(R.id.drop_tv);
				tv .setText(list4.get(position));
				return view1;
			}
		});
		// Copies drop4's appended text into its edit field right after its adapter is set. The
		// skill request may not have replied yet, so list4 can still be empty at this point.
		drop4.setmEditText(drop4.getAppenText());
		Log.d("-----drpo4", drop4.getAppenText());

		//质保期
		drop5.setEditNumber();
		drop5.setAdapter(new BaseAdapter() {
			private List<String> mList5 = new ArrayList<String>(){
				{
					add("30");
					add("60");
					add("180");
				}
			};
			@Override
			public int getCount() {
				return mList5.size();
			}

			@Override
			public Object getItem(int position) {
				return mList5.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view1 = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_drop_tv,null);
				TextView tv = (TextView) view1.findViewById(R.id.drop_tv);
				tv .setText(mList5.get(position));
				return view1;
			}
		});
	}


	/**
	 * Loads one task by taskid and fills the form for editing. It uses the shared params, adding
	 * the token and the task id.
	 */
	private void requestTask(){
		params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
		params.put("taskid",taskid);
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettask1&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--查看任务返回s",s);
				taskDetailBean = mGson.fromJson(s, TaskDetailBean.class);
				if(taskDetailBean.getType().equals("completed")){
					TaskDetailBean.Ds taskMsg = taskDetailBean.getDs().get(0);
					// On each mismatch drop1 is set to the no-category text, and the loop stops at
					// the first match. The field therefore ends as the matched name or the
					// fallback; if fenleiBeans is empty, drop1 is left as it was.
					for (int i = 0 ; i < fenleiBeans.size() ; i++){
						FenleiBean bean = fenleiBeans.get(i);
						if(bean.getId().equals(taskMsg.getType())){
							Log.d("--匹配成功",bean.getName());
							drop1.setText(bean.getName());
							break;
						}else{
							drop1.setText("当下无分类");
						}
					}
					//数据匹配
					editClassId = taskMsg.getType();
					nameEd.setText(taskMsg.getTaskName());
					contentEd.setText(taskMsg.getTaskContent());
					drop2.setmEditText(taskMsg.getTaskDelivery());
					drop3.setmEditText(taskMsg.getTaskWorkDay());
					drop4.setmEditText(taskMsg.getTaskSkill());
					descEd.setText(taskMsg.getTaskDesc());
					moneyEd.setText(taskMsg.getTaskMoney());

					imgFile = taskMsg.getImgs();
					// Image names are joined by semicolons, so "x;y" gives two entries and a
					// single name becomes a one-element array; requestSmallPic then downloads
					// them.
					if(imgFile.contains(";")){
						imgList = imgFile.split(";");
					}else{
						Log.d("--查看任务图片不包含；",taskMsg.getImgs());
						imgList = new String[] {taskMsg.getImgs()};
					}
					requestSmallPic();//编辑任务时根据任务图片ID下载图片，刷新数据

				}else{
					Toast.makeText(TeamFragment.this.getActivity(), "查看任务失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.d("--查看任务返回t",t+"");
				Toast.makeText(TeamFragment.this.getActivity(), t+"", Toast.LENGTH_SHORT).show();
			}
		});

	}
	//点击事件
	public void doBack(View view) {
		// Closes the host activity, which leaves this screen.
		getActivity().finish();
	}

	//初始化界面
	private void iniView() {
		// The login check runs before the views are looked up. The category lists are cleared
		// before requestFenlei because these fields outlive a re-created view and would otherwise
		// collect duplicates.
		LoginUtil util = new LoginUtil() ;
		util.isLogin(getActivity());
		drop1 = (TextView) view.findViewById(R.id.issue_drop1);
		drop2 = (DropEditText) view.findViewById(R.id.issue_drop2);
		drop3 = (DropEditText) view.findViewById(R.id.issue_drop3);
		drop4 = (DropEditText1) view.findViewById(R.id.issue_drop4);
		drop5 = (DropEditText) view.findViewById(R.id.issue_drop9);

		submitTv = (TextView) view.findViewById(R.id.issu_sybmit_tv);
		contentEd = (EditText) view.findViewById(R.id.issue_content_ed);
		descEd = (EditText) view.findViewById(R.id.issue_desc_ed);
		moneyEd = (EditText) view.findViewById(R.id.issue_money_ed);
		nameEd = (EditText) view.findViewById(R.id.issue_task_name);
		issueGV = (CustomGridView) view.findViewById(R.id.issue_gv);
		showPopLl = (RelativeLayout) view .findViewById(R.id.issue_show_pop);
		addrTv = (TextView) view.findViewById(R.id.issue_addr_tv);
		deladdrEd = (EditText) view.findViewById(R.id.issue_addrdel_ed);
		proSw = (CheckBox) view.findViewById(R.id.issue_sw);
		proRl = (RelativeLayout) view.findViewById(R.id.issue_pro_rl);

		daFlist.clear();
		fenleiBeans.clear();
		requestFenlei();

	}

	/**
	 * Builds a popup as tall as the activity's content area and as wide as the screen, listing
	 * daFlist. Choosing an entry reports an id and a name, which set drop1's text and classid. A
	 * tap on the outer layout closes the popup, and the background drawable with focusable and
	 * outside-touchable lets taps outside close it too.
	 */
	private void showFenleipop(){
		View view = getActivity().getLayoutInflater().inflate(R.layout.fenleipop,null);
		pop = new PopupWindow();
		Rect outRect = new Rect();
		getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
		pop .setHeight(outRect.height());
		pop .setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop .setBackgroundDrawable(new BitmapDrawable());
		pop .setFocusable(true);
		pop .setOutsideTouchable(true);
		pop .setContentView(view);
		pop .setClippingEnabled(false);
		pop .showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		classLv = (ListView)view.findViewById(R.id.pop_lv);

		pAdapter = new PopFenleiLvAdapter(getActivity(), daFlist, pop, new OnPopClassListener() {
			@Override
			public void OnGetClassName(String id,String name) {
				drop1.setText(name);
				Log.d("---->>" , name);
				classid = id ;
			}
		});

		classLv.setAdapter(pAdapter);

		cclassLv = (ScrollViewWithListView)LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.item_cclass_lv,null).findViewById(R.id.item_class_lv);

		fenleiParent = (LinearLayout) view.findViewById(R.id.fenlei_parent);
		fenleiParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});


	}

	/**
	 * The reply decides the path. A JSON object with type and ds shows ds[0].msg as a toast. A
	 * body that is not such an object raises JSONException, and only that branch parses it with
	 * Gson as a list of ClassBean.
	 */
	private void requestFenlei(){

		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--分类获取s", s);

				if(s != null){
					try{
						JSONObject o = new JSONObject(s);
						String re = o.getString("type");
						JSONArray array = o.getJSONArray("ds");
						Toast.makeText(TeamFragment.this.getActivity(), array.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();

					}catch (JSONException e){
						e.printStackTrace();
						Type listType = new TypeToken<LinkedList<ClassBean>>(){}.getType();
						LinkedList<ClassBean> classBeans = mGson.fromJson(s, listType);
						ListIterator<ClassBean> mlit = classBeans.listIterator();
						while (mlit.hasNext()) {
							cBean = mlit.next();
							daFlist.add(cBean);
						}
						//拆分出所有大类和小类的id与名称

						for(int i =0; i< daFlist.size(); i++){
							FenleiBean bean = new FenleiBean();
							ClassBean classBean = daFlist.get(i);
							// Each top-level key has the form id/name: "5/Design" gives id 5 and
							// name Design. Its children already carry separate key and value, and
							// each parent is added before its children.
							String classid = classBean.getKey().substring(0,classBean.getKey().indexOf(("/")));
							String classname = classBean.getKey().substring(classBean.getKey().indexOf("/")+1);
							bean.setId(classid);
							bean.setName(classname);
							fenleiBeans.add(bean);
							for(int j=0 ; j<classBean.getValue().size();j++){
								FenleiBean childBean = new FenleiBean();
								String cid = classBean.getValue().get(j).getKey();
								String cname = classBean.getValue().get(j).getValue();
								childBean.setId(cid);
								childBean.setName(cname);
								fenleiBeans.add(childBean);
							}
						}
					}
				}



			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.d("--分类获取t",t+"");
			}
		});
	}

	/**
	 * Full-screen chooser popup for adding a photo; iniPop wires its buttons before it is shown.
	 */
	private void showPopWindow() {

		View view = getActivity().getLayoutInflater().inflate(R.layout.popupwindows,null);
		pop = new PopupWindow();
		pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		pop.setContentView(view);
		iniPop(view);
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	private void iniPop(View view) {
		parent = (RelativeLayout) view.findViewById(R.id.parent);
		photo = (TextView) view.findViewById(R.id.photo_camera_tv);
		alumbs  = (TextView) view.findViewById(R.id.photo_ablums_tv);
		cancel = (TextView) view.findViewById (R.id.photo_cancel_tv);

		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera writes its image to the file path from TakePhotoUtil.
				// onActivityResult reads that same path back under request code 102.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				File out = new File(util.getPhotopath());
				Uri uri = Uri.fromFile(out);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 102);
				pop.dismiss();
			}
		});
		alumbs .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				Log.d("-----SDK_INT",Build.VERSION.SDK_INT+"");

				// Before KitKat the gallery is opened with GET_CONTENT on the image store, and
				// from KitKat on with PICK; both results return under request code 103.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				}else{
					intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}

				startActivityForResult(intent, 103);
				pop.dismiss();

			}
		});
		cancel .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop .dismiss();
			}
		});
	}
	/**
	 * Handles the two picker results and accepts a new image only while fewer than 8 are held in
	 * the shared list. Each accepted bitmap is both uploaded by requestLoadPic and added to the
	 * grid, so the grid can show a photo whose upload later fails.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 102:
				if(BitmapUtil.tempSelectBitmap .size() < 8){
					if (resultCode == Activity.RESULT_OK) {
						// The camera photo is read back from its file scaled through util, saved
						// in scaled form, then uploaded and shown.
						Bitmap bitmap =util.getBitmapFromUrl(util.getPhotopath(), 513.5,  762.0);
						util. saveScalePhoto(bitmap);
						requestLoadPic(bitmap);
						ImageItem item = new ImageItem();
						item.setBitmap(bitmap);
						BitmapUtil.tempSelectBitmap.add(item);
						gvAdapter .notifyDataSetChanged();
					}
				}
				break;
			case 103:
				// The gallery result is resolved to a media row and decoded from its file path.
				// Following the projection order, column 1 is DATA (the path) and column 2 is
				// SIZE. A reported size above 2097152 is decoded with inSampleSize 6; a smaller or
				// missing size uses 3.
				if(BitmapUtil.tempSelectBitmap.size() < 8 && data != null){
					Bitmap bitmap = null ;
					data.getData();

					Uri uri = util.geturi(data, getActivity());
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = false;
					option.inSampleSize = 3;
					Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, null);
					if(cursor == null){
						Toast.makeText(getActivity(), "图片暂时没找到", Toast.LENGTH_SHORT).show();
						// Each break inside this block leaves the switch, so the non-local-file
						// toast below appears only when the 8-image limit is reached or data is
						// null.
						break;
					}
					cursor.moveToFirst();

					String imgPath = cursor.getString(1);     //获取照片路径
					String imgSize = cursor.getString(2);       //获取照片大小

					cursor.close();

					BitmapFactory.Options largeOption = new BitmapFactory.Options();
					largeOption.inJustDecodeBounds = false;
					largeOption.inSampleSize = 6;
					Log.d("103size", imgSize);
					if(TextUtils.isEmpty(imgSize)){
						bitmap =BitmapFactory.decodeFile(imgPath,option);
					}else {

						if (Integer.parseInt(imgSize) > 2097152) {
							bitmap = BitmapFactory.decodeFile(imgPath, largeOption);
							Log.d("103size", "if");
						}else{
							bitmap =BitmapFactory.decodeFile(imgPath,option);
						}
					}
					if(bitmap == null){
						Toast.makeText(getActivity(), "图片暂时没找到", Toast.LENGTH_SHORT).show();
						break;
					}
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bitmap);
					BitmapUtil.tempSelectBitmap.add(takePhoto);
					requestLoadPic(bitmap);
					gvAdapter .notifyDataSetChanged();

					break;
				}
				Toast.makeText(getActivity(), "非本地文件不可使用", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	/**
	 * Encodes the bitmap and posts it with the token. A completed reply's message is the stored
	 * name and is appended with a trailing semicolon, so uploads returning a and b make fileString
	 * "a;b;". Other reply types only show the server message.
	 */
	private void requestLoadPic(Bitmap bitmap){
		AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
		params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
		params.put("photo","data:image/png;base64,"+Bitmap2StrByBase64(bitmap));
		Log.d("--照片参数","data:image/png;base64,"+Bitmap2StrByBase64(bitmap).length());
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=tijiao2&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				Log.d("--单张照片返回—",s);
				try{
					bean = mGson.fromJson(s, YzmBean.class);
					String result  = bean.getType();
					String msg = bean.getDs().get(0).getMsg();
					Log.d("-----fileString1",fileString);
					if(result.equals("completed")){
						fileString += msg+";";
						Log.d("-----fileString2",fileString);
						Toast.makeText(TeamFragment.this.getActivity(), "照片上传成功", Toast.LENGTH_SHORT).show();
					}else if(result.equals("_login")){
						Toast.makeText(TeamFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(TeamFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					Toast.makeText(TeamFragment.this.getActivity(), "网络延时", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(TeamFragment.this.getActivity(), "上传照片失败", Toast.LENGTH_SHORT).show();
				Log.d("--单张照片错误—", "上传图片失败" + t);
			}
		});

	}

	/**
	 * Compresses at JPEG quality 100 into memory and returns the bytes as Base64 text. Closing a
	 * ByteArrayOutputStream has no effect on its buffer, so toByteArray still works after close.
	 */
	public String Bitmap2StrByBase64(Bitmap bit){

		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		try {

			bos.close();

		} catch (IOException e) {

			e.printStackTrace();

		}
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

	}
	/**
	 * Runs networkTask on a new thread so the image downloads stay off the main thread; handler
	 * receives the result.
	 */
	private void requestSmallPic(){
		new Thread(networkTask).start();
	}

	//编辑任务时后台下载任务图片的线程及其结果处理
	Handler handler = new Handler() {
		// Created without a Looper argument, so it handles messages on the thread that builds this
		// fragment's fields. Only a yes result refreshes the grid.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取网络请求返回的数据
			String val = msg.getData().getString("isSuccess");
			Log.i("--isSuccess", "请求结果为-->" + val);
			// UI界面的更新等相关操作
			if (val.equals("yes")) {
				Log.i("--add-num", "请求结果为-->" + "+ xxxxxx");
				gvAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Downloads each name in imgList, adds every non-null bitmap to the shared list, and then
	 * sends one message. isSuccess is overwritten on each pass, so it reflects only the last
	 * image: with three names where the last fails, two bitmaps are added but the message says no
	 * and the grid is not refreshed.
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			// 在这里进行网络请求相关操作
			Message msg = new Message();
			Bundle data = new Bundle();
			GetPicFromServerUtil utils = new GetPicFromServerUtil();
			Log.d("--imgList size",imgList.length+"");
			if(imgList != null) {
				for (int i = 0; i < imgList.length; i++) {
					bmp = utils.getBitmapFromServer("https://203.0.113.10/inter/img.ashx?img=" + imgList[i] + "&a=1");
					if(bmp != null){
						data.putString("isSuccess", "yes");
						data.putString("num",i+"");
						ImageItem item = new ImageItem();
						item.setBitmap(bmp);
						BitmapUtil.tempSelectBitmap.add(item);
						Log.d("--->>>>>yesyeyeye", "yes");
					}else {
						data.putString("isSuccess", "no");
					}
				}
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}

	};

}
