/*
 * Builds the form for publishing a job posting and sends it to the server. onCreateView inflates
 * the layout, binds the widgets, fills the labels, starts the category request and then attaches
 * the listeners. The category reply fills the spinner, and each selection stores the chosen
 * category name in skill, which the submit request sends as Class. Submit requires non-empty
 * title, phone, pay and duty fields, then shows a loading dialog and posts the form with the
 * stored token. The reply is parsed into YzmBean, the dialog is dismissed, and on "completed" the
 * hosting activity is finished.
 */
package mine;

import adapter.MajorSpAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.ClassBean;
import bean.FenleiBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvalia.mashang.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

import view.customimg.CustomPrograssDialog;

public class RecruitFragement extends Fragment {
	
	View view;
	
	TextView tv1, tv2;	//tv1:“岗位职责”  tv2: “其他要求”
	Dialog dialog;		//加载对话框
	String skill;		//所选筛选类别 
	FinalHttp finalHttp = new FinalHttp();		//android http组件对象
	Gson mGson = new Gson();
	private List<ClassBean> daFlist=new ArrayList<ClassBean>();
	ClassBean cBean = new ClassBean();			//类别对象
	List<FenleiBean> fenleiBeans = new ArrayList<FenleiBean>();		//数据源List
	AjaxParams params=new AjaxParams();			//地址+参数 对象
	YzmBean yzmBean = new YzmBean();			//返回数据对象
	
	/**
	 * <br>功能简述:招聘界面
	 */
	
	EditText titleEd,telEd,moneyEd,content1Ed,content2Ed;		//控件：招聘标题  电话  工资  岗位职责   其他要求
	Spinner skillSp;		//控件：筛选类别
	Button submitBtn;		//控件：确认提交
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; iniView must run before iniData and inEvent, which both use the bound widget
		// fields.
		view = inflater.inflate(R.layout.fragment_recruit, container,false);
		iniView();
		iniData();
		inEvent();
		return view;
	}
	
	/**
	 * <br>功能简述:监听按钮事件
	 */
	private void inEvent() {
		
		//提交按钮被点击后调用此方法
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断输入内容是否为空  
				if (!TextUtils.isEmpty(titleEd.getText().toString()) && !TextUtils.isEmpty(telEd.getText().toString())
						&&!TextUtils.isEmpty(moneyEd.getText().toString())&&!TextUtils.isEmpty(content1Ed.getText().toString())
						&&!TextUtils.isEmpty(content1Ed.getText().toString())) {
					// The dialog field is created here and dismissed by both the success and
					// failure callbacks of requestWanted.
					dialog = CustomPrograssDialog.createLoadingDialog(getActivity(), "请稍后...");		//显示一个等待对话框
					dialog.show();
					requestWanted();		//获取网络，发送数据   封装成方法
				}else {
					Toast.makeText(getActivity(), "请将信息填写完整", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		skillSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
		@Override
		//监听Spinner选中内容，为每一项设置监听事件
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
				// The item is a FenleiBean from the MajorSpAdapter built in reuestClass; only its
				// name part is kept, so key "12/Cook" leaves skill as "Cook".
				FenleiBean bean= (FenleiBean) parent.getAdapter().getItem(position);
				skill = bean.getName();
			}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});
		
	}
	
	
	/**
	 * <br>功能简述:网络连接，发送信息
	 */
	private void requestWanted() {
		params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));		//身份令牌
		params.put("Title", titleEd.getText().toString());				//招聘标题
		params.put("Desc", telEd.getText().toString());					//电话
		// skill holds the name of the last spinner selection, not its id, and stays null until the
		// spinner reports a selection.
		params.put("Class", skill);					//筛选类型
		params.put("Money", moneyEd.getText().toString());				//工资
		params.put("OtherDesc", content2Ed.getText().toString());		//其他要求
		params.put("WorkDesc", content1Ed.getText().toString());		//工作要求
		params.put("recruitType", "1");									//招聘类型
		Log.d("----skill", skill+"@@@");
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=addrecruit&ve=ad&no=10", params,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----招聘返回s", s);
				
				//解析json数据（发布招聘返回）
				yzmBean = mGson.fromJson(s, YzmBean.class);
				String re = yzmBean.getType();
				dialog.dismiss();		//隐藏等待对话框
				// Only the exact string "completed" counts as success; both branches show
				// ds[0].msg, and success also closes the hosting activity.
				if (re.equals("completed")) {
					//发布成功提示并关闭界面
					Toast.makeText(getActivity(), yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				} else {
					//发布失败提示原因
					Toast.makeText(getActivity(), yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();		//隐藏等待对话框
				// The toast appends the throwable's toString after the fixed text.
				Toast.makeText(getActivity(), "网络连接中断"+t, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	/**
	 * <br>功能简述: 初始化数据
	 */
	private void iniData() {
		tv1.setText("岗位职责");
		tv2.setText("其他要求");
		content2Ed.setHint("例如学历、工作经验、工作地点等要求");
		
		// The spinner adapter is only set when the asynchronous reply arrives, so the spinner
		// stays empty until then.
		reuestClass();							//获取全部分类的请求，新建MajorSpAdapter对象，显示Spinner
		
	}

	
	/**
	 * <br>功能简述:初始化控件
	 */
	private void iniView() {
		titleEd = (EditText) view.findViewById(R.id.recruit_title_ed);			//招聘标题
		telEd = (EditText) view.findViewById(R.id.recruit_tel_ed);				//招聘电话
		moneyEd = (EditText) view.findViewById(R.id.recruit_money_ed);			//工资
		content1Ed = (EditText) view.findViewById(R.id.recruit_workex_ed);		//岗位责任
		content2Ed = (EditText) view.findViewById(R.id.recruit_mineeva_ed);		//其他要求
		skillSp = (Spinner) view.findViewById(R.id.recruit_skill_sp);				//筛选器
		
		tv1 = (TextView) view.findViewById(R.id.recruit_tv1);				// tv1:“岗位职责”
		tv2 = (TextView) view.findViewById(R.id.recruit_tv2);				// tv2: “其他要求”
		
		submitBtn = (Button) view.findViewById(R.id.recruit_submit_btn);			//确定按钮

	}
	/***
	 * 获取全部分类的请求，新建MajorSpAdapter对象，显示Spinner；
	 * 返回内容不是错误信息对象时按分类列表解析
	 */
	
	private void reuestClass() {
		
		// The reply is first read as an error object {type, ds:[{msg}]}; when that parse throws
		// JSONException, for example because the reply is a JSON array, the catch block reads it
		// as the category list, so the spinner is only filled on that path.
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("-->>分类获取s", s);
				try {
					if (s != null) {
						JSONObject o = new JSONObject(s);
						// The value is discarded; getString throws JSONException when "type" is
						// absent, which sends the reply to the category-list path.
						o.getString("type");
						JSONArray arr = o.getJSONArray("ds");
						Toast.makeText(getActivity(), arr.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					// TypeToken keeps the generic type LinkedList<ClassBean>, so Gson builds
					// ClassBean elements instead of plain maps.
					Type listType = new TypeToken<LinkedList<ClassBean>>() {}.getType();
					LinkedList<ClassBean> classBeans =mGson.fromJson(s,listType);
					Iterator iterator=classBeans.listIterator();
					while (iterator.hasNext()) {
						cBean =(ClassBean) iterator.next();
						daFlist.add(cBean);
						}
					for (int i = 0; i < daFlist.size(); i++) {
						FenleiBean bean = new FenleiBean();
						ClassBean classBean = daFlist.get(i);
						// Each key is split at its first '/': "12/Driver" gives id "12" and name
						// "Driver", and "12/A/B" gives name "A/B".
						String cid = classBean.getKey().substring(0, classBean.getKey().indexOf("/"));
						String cName = classBean.getKey().substring(classBean.getKey().indexOf("/") + 1);
						bean.setId(cid);
						bean.setName(cName);
						fenleiBeans.add(bean);
									}
					// Setting the adapter lets the spinner select position 0, which fires
					// onItemSelected and fills skill without a user tap.
					MajorSpAdapter major = new MajorSpAdapter(getActivity(), fenleiBeans);
					skillSp.setAdapter(major);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed request is only logged, so the spinner keeps no items.
				Log.d("--分类获取t", t+"");
			}
		});
	}

}
