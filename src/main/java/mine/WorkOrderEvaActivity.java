/*
 * Lets the user annotate a work order by choosing one of three statuses, typing text and attaching
 * photos taken with the camera or picked from the gallery. Each photo is uploaded as soon as it
 * arrives, and the identifier the server returns is appended to fileString. Submitting posts the
 * token, the work order id, the text, the status and that accumulated string. The photos shown in
 * the grid come from the static list BitmapUtil.tempSelectBitmap, which iniData clears on entry
 * and onActivityResult fills. onCreate runs iniView before iniData and iniEvent because both of
 * those use the views and the workid that iniView looks up.
 */
package mine;

import adapter.CompanyAuthGvAdapter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.BitmapUtil;
import utils.FileUtils;
import utils.ImageItem;
import utils.SpUtil;

import view.customimg.CustomGridView;

public class WorkOrderEvaActivity extends BaseActivity {
	private TextView mTitle;
	private ImageButton back;
	CustomGridView pivGv;
	Button submitBtn;
	String from;
	String taskId = "";
	/**
	 * Holds the server identifiers from successful photo uploads, each followed by ";". Two
	 * uploads returning a and b give "a;b;", and the string stays empty when no photo has been
	 * uploaded.
	 */
	String fileString = "";
	EditText contenxEd;
	private TextView photo, alumbs, cancel;
	private PopupWindow pop;
	RelativeLayout parent;
	private CompanyAuthGvAdapter gvAdapter;
	RadioButton rb1, rb2, rb3;
	RadioGroup radioGroup;
	String workid;
	YzmBean bean = new YzmBean();
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	Gson mGson = new Gson();
	/**
	 * Stays empty until a radio button is checked, then holds "1", "2" or "3". The submit button
	 * refuses to send while it is empty.
	 */
	String status = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.work_eva);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {

		// 点击图片拍照
		pivGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Every grid cell opens the same camera or gallery chooser, whatever its position.
				showPopWindow();

			}

		});

		// 提交批注
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the status is checked here, so the text and the photos may both be empty
				// when the request is sent.
				if (!TextUtils.isEmpty(status)) {
					requestPiZhu();
				} else {
					Toast.makeText(WorkOrderEvaActivity.this, "请将信息填写完整",
							Toast.LENGTH_SHORT).show();

				}
			}

		});

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取被选择的单选按钮

				switch (checkedId) {

				// Maps each radio id to the status code that requestPiZhu sends. Any other id
				// leaves the previous status in place.
				case R.id.workeva_rb1:
					status = "1";
					break;
				case R.id.workeva_rb2:
					status = "2";
					break;
				case R.id.workeva_rb3:
					status = "3";
					break;

				default:
					break;
				}

			}

		});

	}

	/**
	 * Fills the activity-wide params object under fixed keys, so a second submit overwrites the
	 * same entries rather than adding to them.
	 */
	private void requestPiZhu() {
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		params.put("gdid", workid);
		params.put("content", contenxEd.getText().toString());
		params.put("status", status);
		// Sends fileString as it is at this moment, so photos still uploading when submit is
		// pressed are not included.
		params.put("imgs", fileString);

		Log.d("----param",status);

		finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=receiptwod&ve=ad&no=10", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {

						super.onSuccess(t);
						Log.d("----pizhus", t);
						YzmBean replyBean = mGson.fromJson(t, YzmBean.class);
						String re = replyBean.getType();
						String msg = replyBean.getDs().get(0).getMsg();

						// The activity closes only when the reply type is "completed". Every other
						// reply shows a message and keeps the screen open so the user can retry.
						if (re.equals("completed")) {
							finish();
							Toast.makeText(WorkOrderEvaActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} else if (re.equals("other_login")) {
							Toast.makeText(WorkOrderEvaActivity.this,
									"在其他设备登录，请重新登录",
									Toast.LENGTH_SHORT).show();
						} else if (re.equals("non_login")) {
							Toast.makeText(WorkOrderEvaActivity.this,
									"登录失效，请重新登录",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(WorkOrderEvaActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}

					}

					// A network failure only calls the superclass, so no message is shown to the
					// user.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	private void iniData() {

		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("监管批注");

		gvAdapter = new CompanyAuthGvAdapter(this, "card");
		pivGv.setAdapter(gvAdapter);
		// Clears the shared static list so photos left over from an earlier screen do not show in
		// the grid, and resets fileString to match.
		BitmapUtil.tempSelectBitmap.clear();
		gvAdapter.notifyDataSetChanged();
		fileString = "";

	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		radioGroup = (RadioGroup) findViewById(R.id.workeva_rg);
		rb1 = (RadioButton) findViewById(R.id.workeva_rb1);
		rb2 = (RadioButton) findViewById(R.id.workeva_rb2);
		rb3 = (RadioButton) findViewById(R.id.workeva_rb3);
		contenxEd = (EditText) findViewById(R.id.workeva_content_ed);
		pivGv = (CustomGridView) findViewById(R.id.workeva_gv);
		submitBtn = (Button) findViewById(R.id.workeva_btn);
		from = getIntent().getStringExtra("from");
		// workid is later sent as the gdid parameter of the submit request.
		workid = getIntent().getStringExtra("workid");

	}

	// 请求上传图片的方法
	private void requestLoadPic(Bitmap bm) {
		AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		String pic = Bitmap2StrByBase64(bm);
		// Wraps the Base64 text in a data URI prefix before sending it as the photo parameter.
		params.put("photo", "data:image/png;base64," + pic);
		finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=faqigongdan2&ve=ad&no=10", params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {

						super.onSuccess(t);
						Log.d("----工单图片返回", t);

						try {
							// Overwrites the bean field with each upload reply.
							bean = mGson.fromJson(t, YzmBean.class);
							String result = bean.getType();
							String msg = bean.getDs().get(0).getMsg();

							if (result.equals("completed")) {
								Log.d("---工单图片msg", msg);
								// Appends the returned identifier with a trailing separator, which
								// is the format submitted later as imgs.
								fileString += msg + ";";
								Toast.makeText(WorkOrderEvaActivity.this,
										"图片上传成功", Toast.LENGTH_SHORT).show();
							} else if (result.equals("other_login")) {
								Toast.makeText(WorkOrderEvaActivity.this,
										"在其他设备登录，请重新登录",
										Toast.LENGTH_SHORT).show();
							} else if (result.equals("non_login")) {
								Toast.makeText(WorkOrderEvaActivity.this,
										"登录失效，请重新登录",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(WorkOrderEvaActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(WorkOrderEvaActivity.this, "网络连接中断，照片上传失败",
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	public void doBack(View v) {
		finish();
	}

	@SuppressWarnings("deprecation")
	private void showPopWindow() {
		View v = getLayoutInflater().inflate(R.layout.popupwindows, null);
		pop = new PopupWindow();
		// Fills the whole screen, so the popup's parent layout acts as a backdrop behind the
		// choices.
		pop.setHeight(LayoutParams.FILL_PARENT);
		pop.setWidth(LayoutParams.FILL_PARENT);

		// A background drawable is set so that outside touches and the back key can dismiss the
		// focusable popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(v);
		iniPop(v);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	private void iniPop(View v) {
		parent = (RelativeLayout) v.findViewById(R.id.parent);
		photo = (TextView) v.findViewById(R.id.photo_camera_tv);
		alumbs = (TextView) v.findViewById(R.id.photo_ablums_tv);
		cancel = (TextView) v.findViewById(R.id.photo_cancel_tv);

		// A tap on the backdrop outside the three choices closes the popup.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();

			}
		});
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 102 sends the result to the camera branch of onActivityResult.
				startActivityForResult(intent, 102);
				pop.dismiss();

			}

		});

		alumbs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_GET_CONTENT);
				in.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 103 sends the result to the gallery branch of onActivityResult.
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

	/*
	 * 将图片转换成字节数组，再转换成String字符串，最后编码下
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at quality 100. Closing a ByteArrayOutputStream does not
		// discard its bytes, so toByteArray still returns them afterwards.
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 参数100表示不压缩
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = bos.toByteArray();
		// Base64.DEFAULT inserts line breaks into the output, and the server receives them as part
		// of the text.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注意是requestCode 而不是resultCode
		switch (requestCode) {
		// 通过照相机

		case 102:
			// Caps the attachments at eight, so a ninth photo is ignored without any message.
			if (BitmapUtil.tempSelectBitmap.size() < 8) {
				if (resultCode == RESULT_OK) {// 返回成功了的话
					String fileName = String.valueOf(System.currentTimeMillis());
					// With no output file requested, the camera returns only a small bitmap under
					// the "data" extra.
					Bundle bundle = data.getExtras();

					// 在这里获取从相机返回的图片Bitmap
					Bitmap bm = (Bitmap) bundle.get("data");
					Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
					// Enlarges that small bitmap five times on each side, so a 160×120 image
					// becomes 800×600, with filtering smoothing the result.
					matrix.postScale(5, 5); // 设置缩放比例
					Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0,
							bm.getWidth(), bm.getHeight(), matrix, true);
					Log.i("--拍照小米2", "" + bm);
					// Saves the image to a file named after the current time in milliseconds.
					FileUtils.saveBitmap(resizeBmp, fileName);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(resizeBmp);
					BitmapUtil.tempSelectBitmap.add(takePhoto);
					requestLoadPic(resizeBmp);
					// Refreshes the grid right after starting the upload, so the photo appears
					// even if the upload later fails.
					gvAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 103:// 从相册
			if (BitmapUtil.tempSelectBitmap.size() < 8) {
				// A cancelled pick returns null data. Unlike the camera branch, resultCode is not
				// checked here.
				if (data != null) {

					Uri uri = data.getData();
					/**
					 * 最基本的压缩
					 */
					Options options = new Options();
					options.inJustDecodeBounds = false;
					// Asks the decoder to shrink each side by a factor of about three, which keeps
					// large gallery images smaller in memory.
					options.inSampleSize = 3;
					Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null,
							null, null);

					if (cursor != null) {
						cursor.moveToFirst();
						// Column 1 is DATA, following the order of the projection passed to the
						// query.
						String imgPath = cursor.getString(1); // 图片文件路径
						String size = cursor.getString(2); // 图片大小

						cursor.close();
						Bitmap bitmap = BitmapFactory.decodeFile(imgPath,
								options);
						if (bitmap == null) {
							Toast.makeText(this, "图片暂时没找到", Toast.LENGTH_SHORT).show();
							// The break leaves the switch, so an image that cannot be decoded is
							// neither added to the grid nor uploaded.
							break;
						}
						ImageItem takePhoto = new ImageItem();

						takePhoto.setBitmap(bitmap);
						BitmapUtil.tempSelectBitmap.add(takePhoto);

						requestLoadPic(bitmap);
						gvAdapter.notifyDataSetChanged();

					}

				}
			}
			break;
		default:
			break;
		}
	}

}
