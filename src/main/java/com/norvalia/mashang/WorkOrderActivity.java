/*
 * Lets a user compose and submit a work order made of a description, a task id and photos.
 * onCreate runs iniView, iniData and iniEvent in that order, because iniData reads the from and
 * taskId values that iniView takes from the intent. Each photo taken with the camera or picked
 * from the gallery is added to the shared BitmapUtil.tempSelectBitmap list, shown in the grid and
 * uploaded at once, and the server's reply message is appended to fileString. The submit button
 * then sends the text, taskId, state and fileString in one request and closes the screen on
 * success. The task spinner is filled from the server only when the intent carried no task id.
 */
package com.norvalia.mashang;

import adapter.CompanyAuthGvAdapter;
import adapter.TaskByIdSpAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.TaskIdBean;
import bean.YzmBean;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BitmapUtil;
import utils.FileUtils;
import utils.ImageItem;
import utils.SpUtil;

import view.customimg.CustomGridView;

/**
 * 发工单页面
 */
public class WorkOrderActivity extends Activity {

	private ImageButton back;
	private TextView mTitle;
	Spinner tasknameSp;
	TextView contextEd;
	/**
	 * Sent as the status parameter on submit; iniData sets it from the from extra.
	 */
	String state;		//type=2发起工单状态
	CustomGridView workGv;
    private CompanyAuthGvAdapter gvAdapter;
    private PopupWindow pop;
    RelativeLayout parent;
	private TextView photo;
	private TextView alumbs;
	private TextView cancel;
	Button workBtn;
	/**
	 * Shared by requestTaskNameSp and requestSubmitWorkOrder, while requestLoadPic builds its own
	 * instance.
	 */
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	Gson mGson = new Gson();
	private final static String URL = "https://203.0.113.10/Inter/inter.ashx?";
	int page = 1;
	List<TaskIdBean> nameList = new ArrayList<TaskIdBean>(); 
	TaskByIdSpAdapter adapter;
	/**
	 * Starts as the taskid extra, which is null when the extra is absent, and is replaced by the
	 * Guid of each spinner selection.
	 */
	String taskId = "";
	/**
	 * Each successful upload appends its msg plus a semicolon, so replies a and b give "a;b;".
	 * iniData resets it.
	 */
	String fileString = "";		//图片字符串443;435;
	ProgressDialog progressDialog;
	YzmBean bean = new YzmBean();
	String from;
	TextView tasknameTv;
	String taskname;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_workorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title); 
		iniView();
		iniData();
		iniEvent();
	}
	
	private void iniEvent() {
		workGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPopWindow();
			}
			
		});
		
		workBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the success and the failure callback of the submit request dismiss this
				// dialog.
				progressDialog = ProgressDialog.show(WorkOrderActivity.this, null, null);
				requestSubmitWorkOrder();
			}
		});
		
		tasknameSp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter set in setAdapter, so the id submitted is always
				// the latest selection.
				TaskIdBean bean = (TaskIdBean) parent.getAdapter().getItem(position);
				taskId = bean.getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
	
	

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("发起工单");
		// from is read in iniView, which must run first.
		if (from.equals("manage")) {
			state = "2";
		} else {
			state = "1";
		}
		
		gvAdapter = new CompanyAuthGvAdapter(WorkOrderActivity.this, "card");
		workGv.setAdapter(gvAdapter); 
		// Clearing the shared list starts each screen with an empty grid and resets the count that
		// onActivityResult checks against eight.
		BitmapUtil.tempSelectBitmap.clear();
		gvAdapter.notifyDataSetChanged();
		fileString = "";
		// getStringExtra returns null when the intent has no taskid extra. Only in that case is
		// the task list fetched for the spinner.
		if (taskId == null) {
			requestTaskNameSp();
		}
	} 

	private void iniView() {
		from = getIntent().getStringExtra("from");
		taskId = getIntent().getStringExtra("taskid");
		taskname = getIntent().getStringExtra("taskname");
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		tasknameSp = (Spinner) findViewById(R.id.work_name_sp);
		contextEd = (TextView) findViewById(R.id.work_context_ed);
		workGv = (CustomGridView) findViewById(R.id.workorder_gv);
		workBtn = (Button) findViewById(R.id.work_btn);
		tasknameTv = (TextView) findViewById(R.id.work_taskname_tv);
		tasknameTv.setText(taskname);
	}
	
	//获取任务名称（给下拉列表绑定数据）
		private void requestTaskNameSp(){
			params.put("token", SpUtil.getUserMsg(WorkOrderActivity.this, "tokenId"));
			// The reply is JSON with a type field. On completed, each element of the ds array
			// becomes a TaskIdBean built from its Guid and TaskName and is appended to nameList.
			finalHttp.post(URL+"type=gettasknames&ve=ad&no=10", params, new AjaxCallBack<String>() {
				public void onSuccess(String s) {
					super.onSuccess(s);
					Log.d("----工单任务名s", s);
					try {
						JSONObject o = new JSONObject(s);
						String re = o.getString("type");
						if (re.equals("completed")) {
							JSONArray array = o.getJSONArray("ds");
							// An empty ds array shows a notice and leaves the spinner without an
							// adapter.
							if (array.length()>0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject task = array.getJSONObject(i);
									TaskIdBean idBean = new TaskIdBean();
									idBean.setId(task.getString("Guid"));
									idBean.setName(task.getString("TaskName"));
									nameList.add(idBean);
								}
								// The adapter is built once, after every task has been added.
								setAdapter();
							}else {
								Toast.makeText(WorkOrderActivity.this, "暂时没有任务", Toast.LENGTH_SHORT).show();
							}
						} else if (re.equals("other_login")) {
							Toast.makeText(WorkOrderActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
						} else if (re.equals("non_login")) {
							Toast.makeText(WorkOrderActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
						} else {
							// Any other type value is shown to the user as is.
							Toast.makeText(WorkOrderActivity.this,re, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(WorkOrderActivity.this, "网络连接中断"+t, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		
		private void requestLoadPic(Bitmap bitmap){
			AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
			params.put("token", SpUtil.getUserMsg(WorkOrderActivity.this, "tokenId"));
			params.put("photo", "data:image/png;base64,"+Bitmap2StrByBase64(bitmap));
			// Each photo goes up in its own request. The reply is parsed into a YzmBean, and the
			// msg of its first ds entry is the reference that is later submitted in imgs.
			finalHttp.post(URL+"type=faqigongdan2&ve=ad&no=10", params, new AjaxCallBack<String>() {
				public void onSuccess(String s) {
					super.onSuccess(s);
					Log.d("----工单图片返回", s);
					try {
						bean = mGson.fromJson(s, YzmBean.class);
						String result = bean.getType();
						// msg is read before type is checked, so a reply without ds entries throws
						// here and is only printed by the catch below.
						String msg = bean.getDs().get(0).getMsg();
						if (result.equals("completed")) {
							Log.d("---工单图片msg", msg);
							// Uploads finish independently, so references are appended in the
							// order the replies arrive, not the order the photos were chosen.
							fileString += msg+";";
							Toast.makeText(WorkOrderActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						} else if (result.equals("other_login")) {
							Toast.makeText(WorkOrderActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
						} else if (result.equals("non_login")) {
							Toast.makeText(WorkOrderActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(WorkOrderActivity.this,msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(WorkOrderActivity.this, "网络连接中断，照片上传失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	 	private void requestSubmitWorkOrder(){
	 		String title;
	 		if (contextEd.getText().toString().length() > 15) {
	 			title = contextEd.getText().toString().substring(0, 14);
			} else {
				title = contextEd.getText().toString();
			}
			params.put("token", SpUtil.getUserMsg(WorkOrderActivity.this, "tokenId"));
			params.put("taskid", taskId);
			params.put("title", title);
			params.put("content", contextEd.getText().toString());
			// Only uploads that have already succeeded are in fileString; a photo still uploading
			// when submit is pressed is not sent.
			params.put("imgs", fileString);
			params.put("status", state);
			// status 2：管理端发起的工单，1 普通工单（员工）; imgs：图片上传返回的msg，用;分隔
			Log.d("----submit---params", "title:"+title+"taskid:"+taskId+"imgs:"+fileString);
			finalHttp.post(URL+"type=faqigongdan1&ve=ad&no=10", params, new AjaxCallBack<String>() {
				public void onSuccess(String s) {
					super.onSuccess(s);
					Log.d("----提交工单返回s", s);
					// The dialog is dismissed before parsing, so it closes even if the reply is
					// not as expected.
					progressDialog.dismiss();
					bean = mGson.fromJson(s, YzmBean.class);
					String re = bean.getType();
					// Only a completed reply closes the screen. Every other outcome keeps the form
					// filled in so it can be sent again.
					if (re.equals("completed")) {
						Toast.makeText(WorkOrderActivity.this, bean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
						finish();
					} else if (re.equals("other_login")) {
						Toast.makeText(WorkOrderActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
					} else if (re.equals("non_login")) {
						Toast.makeText(WorkOrderActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(WorkOrderActivity.this,re, Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progressDialog.dismiss();
					Toast.makeText(WorkOrderActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	    public void setAdapter() {    	
	    	// A new adapter is built over nameList each time this is called.
	    	adapter = new TaskByIdSpAdapter(WorkOrderActivity.this, nameList);
			tasknameSp.setAdapter(adapter);
	    }
	
	public void doBack(View view){
		finish();
	}

	/**
	 * 弹出选择图片方式窗口
	 */
	@SuppressWarnings("deprecation")
	private void showPopWindow(){
		// A new popup is built on every grid tap, and iniPop rebinds the row fields to this
		// popup's views.
		View popview = getLayoutInflater().inflate(R.layout.popupwindows, null);
		pop = new PopupWindow();
		pop.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
		pop.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		// Setting a background drawable lets the focusable popup close on an outside touch or the
		// back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popview);
		iniPop(popview);
		pop.showAtLocation(popview, Gravity.CENTER, 0, 0);
	}
	
	private void iniPop(View view){
		// The root layout fills the screen, so a tap anywhere outside the three options closes the
		// popup.
		parent = (RelativeLayout) view.findViewById(R.id.parent);
		photo = (TextView) view.findViewById(R.id.photo_camera_tv);
		alumbs = (TextView) view.findViewById(R.id.photo_ablums_tv);
		cancel = (TextView) view.findViewById(R.id.photo_cancel_tv);
		
		parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Request code 102 is handled in onActivityResult. With no output URI given, the
				// camera returns only a small bitmap in the data extra.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 102);
				pop.dismiss();
			}
		});
		
		alumbs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 从相册选择图片
				Intent in = new Intent("android.intent.action.GET_CONTENT");
				in.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(in, 103);
				pop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	
	
	/**
	* 
	* bitmap转为base64
	*/
	public String Bitmap2StrByBase64(Bitmap bit){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		// The compressed bytes are Base64-encoded with DEFAULT flags, which insert line breaks
		// into the text.
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示最高质量
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes=bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
	
	/* 处理返回的各种结果 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 102:
			// A camera result is kept only when fewer than eight photos are held and the user
			// confirmed. The returned bitmap is scaled by five on each side, so 160x120 becomes
			// 800x600, then saved under the current time in milliseconds, shown and uploaded.
			if (BitmapUtil.tempSelectBitmap.size() < 8 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bundle extras = data.getExtras();
				Bitmap bm = (Bitmap) extras.get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
				Matrix matrix = new Matrix();
				matrix.postScale(5f, 5f); //长和宽放大缩小的比例
				Bitmap resizeBmp = Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),matrix,true);

				Log.i("--拍照小片2", "" + bm);
				FileUtils.saveBitmap(resizeBmp, fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(resizeBmp);
				BitmapUtil.tempSelectBitmap.add(takePhoto);
				//上传照片
				requestLoadPic(resizeBmp);
				gvAdapter.notifyDataSetChanged();
			}
			break;
		case 103:
			// A gallery result is checked for non-null data rather than for resultCode.
			if (BitmapUtil.tempSelectBitmap.size() < 8 && data != null) {
				Uri uri = data.getData();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// Asks the decoder to subsample the image, which reduces memory use for large
				// photos.
				options.inSampleSize = 3;
				// Get the cursor
				Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					// Indexes follow the projection array: 1 is the file path and 2 is the size.
					String imgPath = cursor.getString(1); // 图片文件路径
					String imgSize = cursor.getString(2); // 图片大小
					cursor.close();
					// 使用PATH加载到内存
					Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
					// break leaves the switch, so a file that cannot be decoded is neither shown
					// nor uploaded.
					if (bitmap == null) {
						Toast.makeText(WorkOrderActivity.this, "图片暂时没找到", Toast.LENGTH_SHORT).show();
						break;
					}
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bitmap);
					BitmapUtil.tempSelectBitmap.add(takePhoto);
					requestLoadPic(bitmap);
					gvAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}

	}
}
