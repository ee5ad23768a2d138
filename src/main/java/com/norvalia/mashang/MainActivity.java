package com.norvalia.mashang;

import adapter.TabPageAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ClassBean;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;

import home.HomeMoreTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listener.OnHomeSendLocation;
import listener.OnPopClassListener;

import mine.MineIssueActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ShowTypePopUtil;
import utils.SpUtil;

import view.customimg.CustomDialog;

/**
 * 主页 ：下方有四个fragment
 */
public class MainActivity extends FragmentActivity implements OnHomeSendLocation {

	private Intent mIntent; // 跳转intent 对象
	private EditText seekEd; // 输入框

	private RadioButton homeBtn; // 首页底部按钮
	private RadioButton teamBtn; // 发布底部按钮
	private RadioButton disBtn; // 商家底部按钮
	private RadioButton mineBtn; // 我的底部按钮

	Fragment homeFragment; // 首页fragment
	Fragment issueFragment; // 发布fragment
	Fragment startFrgment; // 商家fragment
	Fragment mineFragment; // 我的fragment
	private ImageButton classfiyIbtn; // 分类按钮
	private ImageButton seekIbtn; // 搜索按钮
	private RelativeLayout searchRl; // 搜索rl

	RadioGroup bottomRg; // 底部button 组

	private TextView mTitle; // 头部 title

	// 定位相关
	private ImageButton locationIbtn; // 头部地点点击按钮
	private Button locationBtn; // 头部selector button
	private LocationService locationService; // 定位服务
	OnHomeSendLocation listenr;

	public static final int REQUEST_LOCATION_CODE = 160; // 地点选择request
															// code
	String location = "";

	// fragment 滑动
	private ViewPager viewPager; // 滑动viewpager
	List<Fragment> fragments = new ArrayList<Fragment>(); // fragment集合
	TabPageAdapter pagerAdapter; // viewpager适配器

	private final int SDK_PERMISSION_REQUEST = 127;
	private String permissionInfo;
	private String flag = "开始";
	private String taskaddr = "";
	CustomDialog versiondialog;
	int versionCode;
	private AjaxParams params = new AjaxParams();
	private FinalHttp finalHttp = new FinalHttp();
	int serverCode;
	String serverPath;
	String apkName;
	ProgressDialog pd;
	String num = "";
	int unreadCount = 0;
	String classId = "";
	String className = "";
	Timer timer;
	ClassBean cBean = new ClassBean();
	int msgNum = 0; // 消息数量
	String userState = "";
	String orderNum;

	TextView orderNumTv;
	TextView msgnumTv;
	private MediaPlayer mPlayer = null;
	private boolean play;
	SoundPool sp;// 声明一个SoundPool
	HashMap<Integer, Integer> spMap;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	private boolean select;
	Drawable mine;
	private OnMainListener mainListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		checkVersion();
		registerMessageReceiver();
		iniFragment();
		iniView();
		iniData();
		iniMap();
		iniEvent();
		selectPage(0);
		timer = new Timer(); // 按FirstActivity保存的间隔轮询未读消息数
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(SpUtil.getUserMsg(MainActivity.this, "tokenId"))) {
					requestMsgNum();
				}
				networkTask.run();
			}
		}, 0, Long.parseLong(SpUtil.getUserMsg(this, "time")));

		// UncaughtException
		Thread.setDefaultUncaughtExceptionHandler(new MyUnCaughtExceptionHandler());
	}

	private void checkVersion() {

		try {
			versionCode = getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("---- verision catch", "---");
		}
		requestCode();
	}

	private void requestCode() {
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=checkedversion&ve=ad&no=10", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----server version", s);
				try {
					JSONObject object = new JSONObject(s);
					String re = object.getString("type");
					JSONArray array = object.getJSONArray("ds");
					if (re.contains("completed")) {
						serverCode = Integer.parseInt(array.getJSONObject(0)
								.getString("msg"));
						Log.d("----server code", array.getJSONObject(0)
								.getString("msg"));
						String servermsg = array.getJSONObject(1).getString(
								"msg");
						serverPath = "https://203.0.113.10/" + servermsg;
						if (!TextUtils.isEmpty(servermsg)
								&& servermsg.contains("/")) {
							// 获取apk name
							apkName = servermsg.substring(servermsg
									.indexOf("/"));
						} else {
							apkName = "";
						}
						versiondialog = new CustomDialog(MainActivity.this,
								MainActivity.this);
						Log.d("----server path", serverPath);
						Log.d("----server msg", servermsg);
						if (versionCode == serverCode) {
							versiondialog.dismiss();
						} else if (serverCode > versionCode) {
							versiondialog.setTitle("版本升级");
							versiondialog.setContent("检测到最新版本，请及时更新");
							versiondialog.setPositiveBtn("确定",
									new OnClickListener() {
										@Override
										public void onClick(View v) {

											pd = new ProgressDialog(
													MainActivity.this);
											// 设置数据格式为水平过程条
											pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
											pd.setMessage("正在下载更新");
											pd.show();
											new Thread() {
												@Override
												public void run() {
													try {
														File file = GetApkFromServer(
																serverPath, pd,
																apkName);
														sleep(3000);
														installApk(file);
														// 结束掉进度条对话框
														pd.dismiss();
													} catch (Exception e) {
														Message msg = new Message();
														msg.what = 8;
														handler.sendMessage(msg);
														e.printStackTrace();
													}
												}
											}.start();

										}
									});
							versiondialog.setNegativeBtn("取消",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											versiondialog.dismiss();
										}
									});
						} else {
							versiondialog.dismiss();
						}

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

	/*
	 * 安装apk
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();

		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/*
	 * * 从服务器中下载APK
	 */
	private File GetApkFromServer(String path, ProgressDialog pd, String apkName)
			throws Exception {

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);

		// 获取到文件的大小
		pd.setMax(conn.getContentLength());
		pd.setProgressNumberFormat("%1d kb/%2d kb"); // 设置显示数字的样式

		InputStream is = conn.getInputStream();
		File file = new File(getExternalFilesDir(null), apkName);
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);

		byte[] buffer = new byte[1024];
		int len;

		int total = 0;
		while ((len = bis.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;

			// 获取当前下载量 设置到progressbar上
			pd.setProgress(total);
		}
		fos.close();
		bis.close();
		is.close();

		Log.d("----dowload length", file.length() + "");
		return file;
	}

	private int getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		return packageInfo.versionCode;

	}

	private void iniMap() {
			// 动态权限的申请
			getPersimmions();


	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void iniFragment() {
		homeFragment = new HomeFragment();
		startFrgment = new DisFragment();
		issueFragment = new TeamFragment();
		mineFragment = new MineFragment();
		fragments.add(homeFragment);
		fragments.add(startFrgment);
		fragments.add(issueFragment);
		fragments.add(mineFragment);
	}

	private void iniEvent() {

		seekEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (!TextUtils.isEmpty(seekEd.getText().toString())) {
						mIntent = new Intent(MainActivity.this,
								MineIssueActivity.class);
						mIntent.putExtra("from", "title");
						mIntent.putExtra("key", seekEd.getText().toString());
						Log.d("----key", seekEd.getText().toString());
						seekEd.setText("");
						startActivity(mIntent);
					} else {
						Toast.makeText(MainActivity.this, "搜索内容不能为空！",
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});

		classfiyIbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowTypePopUtil util = new ShowTypePopUtil();
				util.showFenleipop(MainActivity.this, new OnPopClassListener() {
					@Override
					public void OnGetClassName(String id, String name) {
						classId = id;
						className = name;
						Intent intent = new Intent(MainActivity.this,
								HomeMoreTask.class);
						intent.putExtra("from", "home");
						intent.putExtra("classid", classId);
						intent.putExtra("classname", className);
						startActivity(intent);
					}
				});
			}
		});

		seekIbtn.setOnClickListener(new OnClickListener() { // 搜索按钮点击
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(seekEd.getText().toString())) {
							mIntent = new Intent(MainActivity.this,
									MineIssueActivity.class);
							mIntent.putExtra("from", "title");
							mIntent.putExtra("key", seekEd.getText().toString());
							startActivity(mIntent);
						} else {

							Toast.makeText(MainActivity.this, "搜索内容不能为空！",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		locationBtn.setOnClickListener(new OnClickListener() { // 定位
					@Override
					public void onClick(View v) {
						mIntent = new Intent(MainActivity.this,
								LocationActivity.class);
						mIntent.putExtra("nowaddr", locationBtn.getText());
						startActivityForResult(mIntent, REQUEST_LOCATION_CODE);
					}
				});

		// 绑定底部按钮 状态；
		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.bottom_home_rbtn: // 首页
						selectPage(0);
						break;
					case R.id.bottom_dis_rbtn: // 商家
						selectPage(1);
						break;
					case R.id.bottom_team_rbtn: // 发布
						selectPage(2);
						break;
					case R.id.bottom_mine_rbtn: // 我的
						selectPage(3);
						break;
					default:
						break;
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {

				if (position == 2
						&& TextUtils.isEmpty(SpUtil.getUserMsg(
								MainActivity.this, "tokenId"))) {
					mIntent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(mIntent);

				}
				if (position == 3) {
					select = true;
				} else {
					select = false;
				}
				if (!TextUtils.isEmpty(SpUtil.getUserMsg(MainActivity.this,
						"tokenId"))) {
					requestMsgNum(); // 获取消息数量
					requestInfo(); // 获取个人信息
				}
				selectPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

	}

	private void selectPage(int position) { // viewpager滑动
		iniPic();
		viewPager.setCurrentItem(position, false);
		switch (position) {
			case 0:
				Drawable home = getResources().getDrawable(
						R.mipmap.ic_home_check);
				homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, home, null,
						null);
				iniData();
				mTitle.setVisibility(View.GONE);
				break;
			case 1:
				Drawable dis = getResources().getDrawable(R.mipmap.ic_dis_check);
				disBtn.setCompoundDrawablesWithIntrinsicBounds(null, dis, null,
						null);
				hideData();
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText("商家");
				break;
			case 2:
				Drawable out = getResources().getDrawable(R.mipmap.ic_out_check);
				teamBtn.setCompoundDrawablesWithIntrinsicBounds(null, out, null,
						null);
				hideData();
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText("发布");
				break;
			case 3:

				Drawable mine;
				if (unreadCount > 0) {
					mine = getResources().getDrawable(R.mipmap.ic_mine_check_red);
				} else {
					mine = getResources().getDrawable(R.mipmap.ic_mine_check);
				}
				mineBtn.setCompoundDrawablesWithIntrinsicBounds(null, mine, null,
						null);
				hideData();
				mTitle.setVisibility(View.GONE);
				break;
		}
	}

	private void iniData() { // 初始化头部
		classfiyIbtn.setVisibility(View.VISIBLE);
		seekIbtn.setVisibility(View.VISIBLE);
		searchRl.setVisibility(View.VISIBLE);
		locationBtn.setVisibility(View.VISIBLE);
		if (SpUtil.getUserMsg(this, "ADDR").contains("_")) {
			locationBtn.setText(SpUtil.getUserMsg(this, "ADDR")
					.substring(SpUtil.getUserMsg(this, "ADDR").indexOf("_") + 1));
		} else if (TextUtils.isEmpty(SpUtil.getUserMsg(this, "ADDR"))) {
			locationBtn.setText("全国");
		} else {
			locationBtn.setText(SpUtil.getUserMsg(this, "ADDR"));
		}
	}

	private void hideData() {
		classfiyIbtn.setVisibility(View.GONE);
		seekIbtn.setVisibility(View.GONE);
		searchRl.setVisibility(View.GONE);
		locationBtn.setVisibility(View.GONE);
	}

	public void doHome(View view) { // 回到首页
		selectPage(0);
	}

	private void iniPic() { // 初始化底部图标
		Drawable home = getResources().getDrawable(R.mipmap.ic_home);
		Drawable out = getResources().getDrawable(R.mipmap.ic_out);
		Drawable dis = getResources().getDrawable(R.mipmap.ic_dis);
		Drawable mine;
		if (unreadCount > 0) {
			mine = getResources().getDrawable(R.mipmap.ic_mine_red);
		} else {
			mine = getResources().getDrawable(R.mipmap.ic_mine);
		}
		
		homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, home, null, null);
		teamBtn.setCompoundDrawablesWithIntrinsicBounds(null, out, null, null);
		disBtn.setCompoundDrawablesWithIntrinsicBounds(null, dis, null, null);
		mineBtn.setCompoundDrawablesWithIntrinsicBounds(null, mine, null, null);
	}

	private void iniView() { // 初始化控件并将适配器装载进viewpager
		homeBtn = (RadioButton) findViewById(R.id.bottom_home_rbtn);
		teamBtn = (RadioButton) findViewById(R.id.bottom_team_rbtn);
		disBtn = (RadioButton) findViewById(R.id.bottom_dis_rbtn);
		mineBtn = (RadioButton) findViewById(R.id.bottom_mine_rbtn);
		classfiyIbtn = (ImageButton) findViewById(R.id.title_classfiy_btn);
		searchRl = (RelativeLayout) findViewById(R.id.title_search_rl);
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		seekEd = (EditText) findViewById(R.id.title_seek_ed); // 搜索框
		seekIbtn = (ImageButton) findViewById(R.id.title_seek_ibtn);
		viewPager = (ViewPager) findViewById(R.id.home_view_pager); // viewpager
		locationIbtn = (ImageButton) findViewById(R.id.title_location_ibtn);
		bottomRg = (RadioGroup) findViewById(R.id.main_rg);
		locationBtn = (Button) findViewById(R.id.title_save_btn);

		locationBtn.setText("全国");

		pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}

	private void requestInfo() {
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--获取个人信息s", s);
				try {
					JSONObject object = new JSONObject(s);
					String result = object.getString("type");
					if (result.equals("completed")) {
						JSONArray array = object.getJSONArray("ds");
						JSONObject o = array.getJSONObject(0);
						SpUtil.saveUserMsg(MainActivity.this,
								"user_type",
								o.getString("UserType"));
						SpUtil.saveUserMsg(MainActivity.this,
								"user_state",
								o.getString("status"));
						SpUtil.saveUserMsg(MainActivity.this,
								"user_nick",
								o.getString("nick_name"));
						SpUtil.saveUserMsg(MainActivity.this,
								"user_header",
								o.getString("avatar"));
						SpUtil.saveUserMsg(
								MainActivity.this,
								"user_wallet",
								o.getString("HasWallet"));
						SpUtil.saveUserMsg(MainActivity.this,
								"user_amount",
								o.getString("amount"));
						SpUtil.saveUserMsg(MainActivity.this,
								"user_pay",
								o.getString("IsPay"));
						if (mineFragment.isResumed()) ((MineFragment) mineFragment).iniHeader();
					} else if (result.contains("_login")) {
						JSONArray array = object.getJSONArray("ds");
						JSONObject o = array.getJSONObject(0);
						String msg = o.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.d("--获取个人信息t", t + "");
			}
		});
	}

	private void requestMsgNum() {
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getmsgcount&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject o = new JSONObject(s);
					String re = o.getString("type");
					JSONArray array = o.getJSONArray("ds");
					JSONObject object = array.getJSONObject(0);
					String msg = object.getString("msg");
					if (re.equals("completed")) {

						num = msg;
						unreadCount = Integer.parseInt(msg);

						// 新获取到的值比原来保存的大时，播放声音
						if (!num.equals(SpUtil.getUserMsg(
								MainActivity.this, "MSGNUM"))) {
							{
								if (Integer.parseInt(num) > Integer
										.parseInt(SpUtil.getUserMsg(
												MainActivity.this, "MSGNUM"))) {
									play = true;
								}
							}

						} else {
							play = false;
						}
						SpUtil.saveUserMsg(MainActivity.this, "MSGNUM", num);
						if (play) {

							if (!TextUtils.isEmpty(SpUtil.getUserMsg(
									MainActivity.this,
									"tokenId"))) {
								InitSound();
							}
						}

					} else if (re.equals("non_login")) {
						// 重新登录
						Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if (re.equals("other_login")) {
						// 其他设备登录
						Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.d("---消息未读数返回s", t + "");
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("isSuccess");
			Log.i("--isSuccess", "请求结果为-->" + val);
			// UI界面的更新
			mineBtn.setCompoundDrawablesWithIntrinsicBounds(null, mine,
					null, null);
		}
	};

	Runnable networkTask = new Runnable() {
		@Override
		public void run() {

			// 根据登录状态和消息数量选择"我的"图标
			Message msg = new Message();
			Bundle data = new Bundle();
			if (!TextUtils.isEmpty(SpUtil.getUserMsg(MainActivity.this,
					"tokenId"))) {
				if (select) { // me
					if (!TextUtils.isEmpty(SpUtil.getUserMsg(
							MainActivity.this, "MSGNUM"))
							&& Integer.parseInt(SpUtil.getUserMsg(
								MainActivity.this, "MSGNUM")) > 0) {
							mine = getResources().getDrawable(
									R.mipmap.ic_mine_check_red);
					} else {
						mine = getResources().getDrawable(
								R.mipmap.ic_mine_check);
					}

				} else { // other

					if (!TextUtils.isEmpty(SpUtil.getUserMsg(
							MainActivity.this, "MSGNUM"))
							&& Integer.parseInt(SpUtil.getUserMsg(
								MainActivity.this, "MSGNUM")) > 0) {
							mine = getResources().getDrawable(
									R.mipmap.ic_mine_red);
					} else {
						mine = getResources().getDrawable(
								R.mipmap.ic_mine);
					}


				}
			} else {
				if (select) {
					mine = getResources()
							.getDrawable(R.mipmap.ic_mine_check);
				} else {
					mine = getResources().getDrawable(R.mipmap.ic_mine);
				}

			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	public void InitSound() {
		mPlayer = MediaPlayer.create(this, R.raw.msg);
		mPlayer.setLooping(false);
		mPlayer.start();

		// 播放完成后释放播放器
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayer.release();
			}
		});

		Log.d("-----MSGNUM---DDD", "PALY");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOCATION_CODE && resultCode == RESULT_OK
				&& data != null) {
			String po = (String) data.getExtras().get("po");
			Log.d("----addr location--po", po);
			location = po;
			mainListener.onMainAction(location);
			SpUtil.saveUserMsg(this, "ADDR", location);
			if (location.equals("")) {
				locationBtn.setText("全国");
			} else if(location.contains("_")){
				locationBtn.setText(location.substring(location.indexOf("_")+1));
			} else {
				locationBtn.setText(location);
			}
		}

	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public void sendLocation(String location) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@TargetApi(23)
	private void getPersimmions() { // 权限申请
		if (Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions = new ArrayList<String>();
			/*
			 * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
			 */
			// 定位精确位置
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			/*
			 * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
			 */
			// 读写权限
			if (addPermission(permissions,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
			}
			// 读取电话状态权限
			if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
				permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
			}

			if (permissions.size() > 0) {
				requestPermissions(
						permissions.toArray(new String[permissions.size()]),
						SDK_PERMISSION_REQUEST);
			}
		}
	}

	@TargetApi(23)
	private boolean addPermission(ArrayList<String> permissionsList,
			String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
			if (shouldShowRequestPermissionRationale(permission)) {
				return true;
			} else {
				permissionsList.add(permission);
				return false;
			}

		} else {
			return true;
		}
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	@Override
	protected void onStop() {
		locationService.unregisterListener(mListener); //注销掉监听
		locationService.stop(); //停止定位服务
		super.onStop();
	}

	/**
	 * 定位SDK监听函数
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null
					&&location.getLocType() != BDLocation.TypeServerError) {
				// 展示定位信息
				outString(location);

			}

		}

	};

	private void outString(BDLocation location) {

		final String str = location.getCity();
		String strpro = location.getProvince();
		if (!TextUtils.isEmpty(str)) {
			locationService.stop();
		}
		if (strpro.contains("省") && str.contains("市")) {
			taskaddr = strpro.replace("省", "_") + str.replace("市", "");
		} else {
			taskaddr = strpro + "_" + str;
		}

		Log.d("-----sputil location", SpUtil.getUserMsg(this,
				"ADDR"));
		if (SpUtil.getUserMsg(this, "ADDR").contains(
				str.replace("市", ""))) {
			if (SpUtil.getUserMsg(this, "ADDR").contains("_")) {
				locationBtn
						.setText(SpUtil.getUserMsg(this,
								"ADDR").substring(
								SpUtil.getUserMsg(this,
										"ADDR").indexOf("_") + 1));
			} else if (TextUtils.isEmpty(SpUtil.getUserMsg(this,
					"ADDR"))) {
				locationBtn.setText("全国");
			} else {
				locationBtn.setText(SpUtil.getUserMsg(this,
						"ADDR"));
			}
		} else {
			final CustomDialog dialog = new CustomDialog(this, this);
			dialog.setContent("当前所在城市与您选择的城市不一致，是否重新定位？");
			dialog.setPositiveBtn("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					locationBtn.setText(str.replace("市", ""));
					SpUtil.saveUserMsg(MainActivity.this,
							"ADDR", taskaddr);
					Log.d("-----addrqueding sputil", SpUtil.getUserMsg(
							MainActivity.this, "ADDR"));
					mainListener.onMainAction(taskaddr);
					dialog.dismiss();
				}
			});
			dialog.setNegativeBtn("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					locationService.stop();
					Log.d("-----addrquxiao sputil", SpUtil.getUserMsg(
							MainActivity.this, "ADDR"));
					if (SpUtil.getUserMsg(MainActivity.this,
							"ADDR").contains("_")) {
						locationBtn.setText(SpUtil.getUserMsg(MainActivity.this,
								"ADDR").substring(SpUtil.getUserMsg(MainActivity.this,
								"ADDR").indexOf("_") + 1));
					} else if (TextUtils.isEmpty(SpUtil.getUserMsg(
							MainActivity.this, "ADDR"))) {
						locationBtn.setText("全国");
					} else {
						locationBtn.setText(SpUtil.getUserMsg(MainActivity.this,
								"ADDR"));

					}
				}
			});
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		locationService = ((LocationApplication) getApplication()).locationService;
		locationService.registerListener(mListener); //注册监听
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
		if (flag.equals("开始")) {
			locationService.start();
			flag = "停止";
		} else {
			locationService.stop();
		}
	}

	public interface OnMainListener {
		public void onMainAction(String address);
	}


	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			mainListener = (OnMainListener)fragment;
		} catch(Exception e) {
			Log.d("----addr sputil",SpUtil.getUserMsg(this, "ADDR"));
			Log.d("----addr main jiekou ","catch");
		}
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		timer.cancel();
		super.onDestroy();
	}

	//for receive customer msg from jpush server
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);

				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}
	private void setCostomMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}


	// 用来捕获程序崩溃异常的类
	class MyUnCaughtExceptionHandler implements UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace(); // 打印错误信息

			// 重新打开启动页并退出程序
			Intent intent = new Intent(MainActivity.this, FirstActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);

		}
	}

}
