/*
 * Lets the user apply for settlement ("jiesuan"), deliver ("jiaofu") or redeliver ("jiaofu2") a
 * task, in a screen that shows the task details and collects a description plus proof photos.
 * onCreate binds the views and reads the intent extras. iniData then sets the title and loads the
 * task details, which in turn load the publisher's profile; for "jiaofu2" it also loads the
 * earlier delivery and downloads its images on a worker thread. Each photo taken or picked goes
 * into the static BitmapUtil.tempSelectBitmap list behind the proof grid and is uploaded at once.
 * Each upload's returned file name is appended to fileString, which the submit button sends with
 * the description. The params field is shared by several requests, so keys put by one request are
 * still present in later posts.
 */
package mine;

import adapter.CompanyAuthGvAdapter;
import adapter.IssuePicGvAdapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.TaskDetailBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BitmapUtil;
import utils.GetPicFromServerUtil;
import utils.ImageItem;
import utils.SpUtil;
import utils.TakePhotoUtil;

import view.customimg.CircleImageView;
import view.customimg.CustomGridView;

public class ApplyBillActivity extends Activity {
    private TextView mTitle;
    private ImageButton back;
    private CircleImageView headerCiv;
    private TextView issuerTv, comAuthTv, moneyTv, softTv, otherAuthTv, personAuthTv;
    private TextView taskNameTv, taskMoneyTv, taskDayTv, taskPeopleTv, taskContentTv, payTv, descTv, taskTitleTv;
    private Button billBtn;
    private PopupWindow pop;
    RelativeLayout parent;
    private TextView photo, alumbs, cancel;
    private EditText descEd;
    private CustomGridView proofGv, isPicGv;
    private CompanyAuthGvAdapter gvAdapter;
    private IssuePicGvAdapter picAdapter;
    private Intent mIntent;
    /**
     * Shared by requestTaskDet, requestJiaoFuInfo, requestBill and requestJiaoFu; keys added by
     * one request are still present when a later one posts.
     */
    private AjaxParams params = new AjaxParams();
    private FinalHttp finalHttp = new FinalHttp();
    /**
     * Mode taken from the "from" intent extra; only "jiesuan", "jiaofu" and "jiaofu2" are acted
     * on. The extra must be present, because iniData and the submit handler call equals on it
     * directly.
     */
    String from;
    String taskid;
    /**
     * Starts as the intent extra and is replaced by the task's publisher id once the task details
     * arrive; requestUserInfo then posts it.
     */
    String userid;
    /**
     * Replaced wholesale by the Gson parse in requestTaskDet.
     */
    private TaskDetailBean bean = new TaskDetailBean();
    private Gson mGson = new Gson();
    TextView addrTv, dateTv,killTv;
    YzmBean yzmbean = new YzmBean();
    /**
     * Semicolon-separated server file names of the uploaded proof photos; each completed upload
     * appends "name;", so two uploads give "a;b;". In "jiaofu2" it starts as the earlier
     * delivery's image list. Submitting requires it to be non-empty.
     */
    String fileString = "";
    /**
     * Supplies the camera output path and the scaling and saving of camera photos.
     */
    TakePhotoUtil util = new TakePhotoUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout is
        // installed after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_applybill);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // iniView must run first: it reads the intent extras and binds the views that iniData and
        // iniEvent use.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        // Any cell of the proof grid, including an already filled one, opens the photo source
        // popup.
        proofGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopWindow();
            }
        });

        billBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every mode needs both a description and at least one uploaded photo. The
                // description is checked first, so its toast wins when both are missing.
                if (from.equals("jiesuan")) {
                    if (!TextUtils.isEmpty(descEd.getText().toString()) && !TextUtils.isEmpty(fileString)) {
                        requestBill();
                        // Only the label changes while the request runs; the result arrives in the
                        // request's callback.
                        billBtn.setText("提交中...");
                    } else {
                        if (TextUtils.isEmpty(descEd.getText())) {
                            Toast.makeText(ApplyBillActivity.this, "请填写说明", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ApplyBillActivity.this, "请上传图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (from.equals("jiaofu")) {
                    if (!TextUtils.isEmpty(descEd.getText().toString()) && !TextUtils.isEmpty(fileString)) {
                        requestJiaoFu();
                        billBtn.setText("提交中...");
                    } else {
                        if (TextUtils.isEmpty(descEd.getText())) {
                            Toast.makeText(ApplyBillActivity.this, "请填写说明", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ApplyBillActivity.this, "请上传图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (from.equals("jiaofu2")) {
                    // A redelivery submits through the same delivery request as a first delivery.
                    if (!TextUtils.isEmpty(descEd.getText().toString()) && !TextUtils.isEmpty(fileString)) {
                        requestJiaoFu();
                        billBtn.setText("提交中...");
                    } else {
                        if (TextUtils.isEmpty(descEd.getText())) {
                            Toast.makeText(ApplyBillActivity.this, "请填写说明", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ApplyBillActivity.this, "请上传图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        if (from.equals("jiesuan")) {
            mTitle.setText("申请结算");
        } else if (from.equals("jiaofu")) {
            mTitle.setText("申请交付");
        } else if (from.equals("jiaofu2")) {
            mTitle.setText("重新申请交付");
            // Only a redelivery preloads the previous description and photos.
            requestJiaoFuInfo();
        }
        requestTaskDet();
        // Creates gvAdapter, which must exist before the notify call below.
        setProofGvAdapter();
        // The selection list is static and may still hold bitmaps from an earlier screen. It is
        // cleared here, before any network callback can run on the main thread, so preloaded
        // images added later are kept.
        BitmapUtil.tempSelectBitmap.clear();
        gvAdapter.notifyDataSetChanged();
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        from = getIntent().getStringExtra("from");
        taskid = getIntent().getStringExtra("taskid");
        userid=getIntent().getStringExtra("userid");
        Log.d("----》》申请结算", from + "%%%" + taskid + "$$" + userid);
        issuerTv = (TextView) findViewById(R.id.bill_name_tv);
        taskNameTv = (TextView) findViewById(R.id.bill_taskname_tv);
        taskMoneyTv = (TextView) findViewById(R.id.bill_money_tv);
        taskDayTv = (TextView) findViewById(R.id.bill_workday_tv);
        taskPeopleTv = (TextView) findViewById(R.id.bill_people_tv);
        personAuthTv = (TextView) findViewById(R.id.bill_person_auth_tv);
        comAuthTv = (TextView) findViewById(R.id.bill_com_auth_tv);
        softTv = (TextView) findViewById(R.id.bill_soft_auth_tv);
        moneyTv = (TextView) findViewById(R.id.bill_money_auth_tv);
        taskContentTv = (TextView) findViewById(R.id.bill_taskcontent_tv);
        payTv = (TextView) findViewById(R.id.bill_pay_tv);
        descTv = (TextView) findViewById(R.id.bill_desc_tv);
        otherAuthTv = (TextView) findViewById(R.id.bill_auth_ohter);
        headerCiv = (CircleImageView) findViewById(R.id.bill_header_civ);
        isPicGv = (CustomGridView) findViewById(R.id.bill_task_gv);
        proofGv = (CustomGridView) findViewById(R.id.bill_gv);
        billBtn = (Button) findViewById(R.id.bill_submit_btn);
        descEd = (EditText) findViewById(R.id.bill_des_ed);
        addrTv = (TextView) findViewById(R.id.bill_addr_tv);
        dateTv = (TextView) findViewById(R.id.bill_date_tv);
        killTv= (TextView) findViewById(R.id.bill_kill_tv);
    }

    //查询其他用户资料（单独的参数，发布人的userid不留在共用的params里）
    private void requestUserInfo() {
        AjaxParams params = new AjaxParams();
        // The response is expected as {type, ds:[...]}, with the profile in the first element of
        // ds.
        params.put("userid", userid);
        Log.d("--get userinfo param--", userid);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--其他用户资料s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String type = object.getString("type");
                    JSONArray ds = object.getJSONArray("ds");
                    // When the type is "completed", ds[0] holds avatar and nick_name; otherwise
                    // ds[0].msg is shown. A missing key lands in the catch below and leaves the
                    // header unchanged.
                    if (type.equals("completed")) {
                        String pic_path = ds.getJSONObject(0).getString("avatar");
                        issuerTv.setText(ds.getJSONObject(0).getString("nick_name"));
                        //图片加载
                        FinalBitmap bt = FinalBitmap.create(ApplyBillActivity.this);
                        Bitmap failbmp;
                        if (pic_path != null) {
                            // The same placeholder is used while loading and on failure.
                            failbmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bit);
                            bt.display(headerCiv, "https://203.0.113.1/inter/img.ashx?img=" + pic_path + "&a=1", failbmp, failbmp);
                        }
                    } else {
                        Toast.makeText(ApplyBillActivity.this, ds.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("---catch", "catch");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ApplyBillActivity.this, t + "", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //任务详情
    private void requestTaskDet() {
        // The token put here stays in the shared params and is also sent by requestBill, which
        // does not put one itself.
        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettask1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--任务详情返回s", s);
                // Gson maps the whole response; the fields used below come from the first element
                // of ds.
                bean = mGson.fromJson(s, TaskDetailBean.class);
                if (bean.getType().equals("completed")) {
                    // The publisher's id from the task replaces the intent value before the
                    // profile request.
                    userid=bean.getDs().get(0).getUserID();
                    requestUserInfo();
                    taskNameTv.setText(bean.getDs().get(0).getTaskName());
                    taskMoneyTv.setText("雇主预算：￥" + bean.getDs().get(0).getTaskMoney());
                    taskDayTv.setText("任务工期：" + bean.getDs().get(0).getTaskWorkDay());
                    String kill=bean.getDs().get(0).getTaskSkill();
                    // An empty skill hides both the skill label and its value.
                    if(TextUtils.isEmpty(kill)){
                        killTv.setVisibility(View.GONE);
                        softTv.setVisibility(View.GONE);
                    }else {
                        killTv.setVisibility(View.VISIBLE);
                        softTv.setText(kill);
                    }
                    softTv.setText(bean.getDs().get(0).getTaskSkill());
                    taskContentTv.setText(bean.getDs().get(0).getTaskContent());
                    payTv.setText(bean.getDs().get(0).getTaskDelivery());
                    descTv.setText(bean.getDs().get(0).getTaskDesc());
                    // Image names are split on ';', and String.split drops trailing empty parts:
                    // "a;b;" gives two names, while "" gives one empty name.
                    taskImgs = bean.getDs().get(0).getImgs().split(";");
                    setAdapter(taskImgs);
                    // An empty address is shown as the nationwide text.
                    if (TextUtils.isEmpty(bean.getDs().get(0).getTaskAddress())) {
                        addrTv.setText("全国");
                    } else {
                        addrTv.setText(bean.getDs().get(0).getTaskAddress());
                    }
                    dateTv.setText(bean.getDs().get(0).getGuaranteeDate());
                    Log.d("--任务详情图片数--", taskImgs.length + "");
                    // The bid count comes from the raw JSON's second ds element. If that element
                    // or key is absent, the exception is printed and the count label keeps its
                    // layout text.
                    try {
                        JSONObject j = new JSONObject(s);
                        JSONArray ds = j.getJSONArray("ds");
                        ds.getJSONObject(1).getString("iscoll");
                        taskPeopleTv.setText("已收到" + ds.getJSONObject(1).getString("logcount") + "个服务商竞标");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ApplyBillActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取重新交付信息
    private void requestJiaoFuInfo() {
        Log.d("----jiaofu2", "this2");
        // Shares params with requestTaskDet; putting the same keys again replaces their values.
        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getjiaofu&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----获取交付信息", s);
                try {
                    JSONObject o = new JSONObject(s);
                    JSONArray ds = o.getJSONArray("ds");
                    // Only a completed response fills the form; any other type leaves it empty.
                    if (o.getString("type").equals("completed")) {
                        // The earlier description refills the edit text, and QuaImgs becomes
                        // fileString as is. Submitting without new photos therefore resends the
                        // old list, and new uploads append to it.
                        String desc = ds.getJSONObject(0).getString("QuaContent");
                        descEd.setText(desc);
                        String imgs = ds.getJSONObject(0).getString("QuaImgs");
                        fileString = imgs;
                        // "a;b" gives ["a","b"]; a value without ';' gives a one-element array.
                        if (imgs.contains(";")) {
                            imgList = imgs.split(";");
                        } else {
                            imgList = new String[]{imgs};
                        }
                        // The thumbnails are fetched off the main thread, so the grid fills later
                        // than the text.
                        requestSmallPic();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ApplyBillActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //上传结算单张照片
    private void requestLoadPic(Bitmap bitmap) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        // The photo is sent as a data URI string, with its base64 body built by
        // Bitmap2StrByBase64.
        params.put("photo", "data:image/png;base64," + Bitmap2StrByBase64(bitmap));
        Log.d("----结算照片参数", "data:image/png;base64," + Bitmap2StrByBase64(bitmap).length() + "");
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=jiesuan2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("----结算单张照片返回—", s);
                try {
                    // On success ds[0].msg is the stored file name, and on other types it is a
                    // message to show. Any parse problem, including an empty ds, falls into the
                    // catch and toasts a delay message.
                    yzmbean = mGson.fromJson(s, YzmBean.class);
                    String result = yzmbean.getType();
                    String msg = yzmbean.getDs().get(0).getMsg();
                    if (result.equals("completed")) {
                        Toast.makeText(ApplyBillActivity.this, "照片上传成功", Toast.LENGTH_SHORT).show();
                        // The bitmap is already in the grid from onActivityResult; only a
                        // completed upload adds its name to fileString.
                        fileString += msg + ";";
                        Log.d("--js->>修改过的照片文件字符串", fileString);
                    } else if (result.equals("other_login")) {
                        Toast.makeText(ApplyBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                        mIntent = new Intent(ApplyBillActivity.this, LoginActivity.class);
                        finish();
                        startActivity(mIntent);
                    } else {
                        Toast.makeText(ApplyBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ApplyBillActivity.this, "网络延时", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("----结算单张照片错误—", t + "");
                Toast.makeText(ApplyBillActivity.this, "照片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //上传交付单张照片
    private void requestLoadJFPic(Bitmap bitmap) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("photo", "data:image/png;base64," + Bitmap2StrByBase64(bitmap));
        // Both delivery modes upload their photos here; the flow mirrors requestLoadPic.
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=jiaofu2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----交付单张照片返回—", s);
                try {
                    yzmbean = mGson.fromJson(s, YzmBean.class);
                    String result = yzmbean.getType();
                    String msg = yzmbean.getDs().get(0).getMsg();
                    if (result.equals("completed")) {
                        fileString += msg + ";";
                        Toast.makeText(ApplyBillActivity.this, "上传照片成功", Toast.LENGTH_SHORT).show();
                        Log.d("--js->>修改过的照片文件字符串", fileString);
                    } else if (result.equals("other_login")) {
                        Toast.makeText(ApplyBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                        mIntent = new Intent(ApplyBillActivity.this, LoginActivity.class);
                        finish();
                        startActivity(mIntent);
                    } else {
                        Toast.makeText(ApplyBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ApplyBillActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ApplyBillActivity.this, "上传照片失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //结算
    private void requestBill() {
        // Posts taskid, content and imgs through the shared params, together with the token and
        // any other keys earlier requests left there.
        params.put("taskid", taskid);
        params.put("content", descEd.getText().toString());
        params.put("imgs", fileString);
        Log.d("----结算param图", fileString);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=jiesuan1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----结算返回s", s);
                try {
                    JSONObject o = new JSONObject(s);
                    // The screen closes only on "completed", but ds[0].msg is shown in every case.
                    // An unparsable body only prints the exception, so the button keeps its
                    // in-progress label.
                    if (o.getString("type").equals("completed")) {
                        finish();
                    }
                    String msg = o.getJSONArray("ds").getJSONObject(0).getString("msg");
                    Toast.makeText(ApplyBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ApplyBillActivity.this, t + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //交付
    private void requestJiaoFu() {
        // The token is put again here, so this post does not depend on an earlier request having
        // set it.
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("taskid", taskid);
        params.put("content", descEd.getText().toString());
        params.put("imgs", fileString);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=jiaofu&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---交付返回s", s);
                try {
                    JSONObject o = new JSONObject(s);
                    if (o.getString("type").equals("completed")) {
                        // A successful delivery empties the static photo list so the next screen
                        // that uses it starts empty.
                        BitmapUtil.tempSelectBitmap.clear();
                        gvAdapter.notifyDataSetChanged();
                        finish();
                    }
                    String msg = o.getJSONArray("ds").getJSONObject(0).getString("msg");
                    Toast.makeText(ApplyBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ApplyBillActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void doBack(View view) {
        finish();
    }

    /**
     * Builds a new adapter over the task's image names on each call; it is called once per task
     * detail response.
     */
    private void setAdapter(String[] list) {
        picAdapter = new IssuePicGvAdapter(this, list);
        isPicGv.setAdapter(picAdapter);
    }

    /**
     * Names of the earlier delivery's images, set by requestJiaoFuInfo and read by networkTask on
     * the worker thread.
     */
    String[] imgList;
    String imgFile;
    private String[] taskImgs;
    /**
     * Written by the worker thread for each download; holds the last image fetched.
     */
    Bitmap bmp;
    /**
     * Created during construction on the main thread, so handleMessage runs there and can refresh
     * the grid.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One message arrives after all downloads. Each image overwrites isSuccess, so the
            // value reflects the last image only: with three names where only the last fails, two
            // bitmaps are added yet the failure toast is shown.
            String val = msg.getData().getString("isSuccess");
            Log.i("--isSuccess", "请求结果为-->" + val);
            if (val.equals("yes")) {
                gvAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(ApplyBillActivity.this, "网络延时,图片加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    //用于联网的线程
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started by requestSmallPic; the downloads below block that
            // thread, not the UI.
            Message msg = new Message();
            Bundle data = new Bundle();
            new GetPicFromServerUtil();
            Log.d("--imgList size", imgList.length + "");
            if (imgList != null) {
                for (int i = 0; i < imgList.length; i++) {
                    // Each earlier image is fetched through the same image endpoint as the avatar.
                    bmp = GetPicFromServerUtil.getBitmapFromServer("https://203.0.113.1/inter/img.ashx?img=" + imgList[i] + "&a=1");
                    if (bmp != null) {
                        data.putString("isSuccess", "yes");
                        data.putString("num", i + "");
                        ImageItem imageItem = new ImageItem();
                        imageItem.setBitmap(bmp);
                        handler.post(() -> BitmapUtil.tempSelectBitmap.add(imageItem)); // the grid's list changes on the main thread only
                        Log.d("--->>>>>yesyeyeye", "yes");
                    } else {
                        data.putString("isSuccess", "no");
                    }
                    Log.d("--->>>>>", bmp + "");
                }
            }
            // Sent once after the loop, carrying the outcome of the last download.
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * Starts a new thread on each call; it is called once per completed redelivery response.
     */
    private void requestSmallPic() {
        new Thread(networkTask).start();
    }

    private void setProofGvAdapter() {
        // Must be set before the first notifyDataSetChanged on gvAdapter.
        gvAdapter = new CompanyAuthGvAdapter(this, "card");
        proofGv.setAdapter(gvAdapter);
    }

    /* 显示选择照片的popwindow*/
    private void showPopWindow() {
        // A full-screen popup over the layout. The background drawable lets outside touches and
        // the back key dismiss it, together with the outside-touch and focus flags.
        View view = getLayoutInflater().inflate(R.layout.popupwindows, null);
        pop = new PopupWindow();
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        iniPop(view);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void iniPop(View view) {
        // Tapping the dimmed area around the options closes the popup.
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        photo = (TextView) view.findViewById(R.id.photo_camera_tv);
        alumbs = (TextView) view.findViewById(R.id.photo_ablums_tv);
        cancel = (TextView) view.findViewById(R.id.photo_cancel_tv);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes the full image to util's photo path, and onActivityResult
                // reads it back from there under request code 102.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                File out = new File(util.getPhotopath());
                Uri uri = Uri.fromFile(out);
                // 拍照保存到指定路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 102);// 拍照
                pop.dismiss();
            }
        });
        alumbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Before KitKat the gallery is opened with GET_CONTENT, and later with PICK; both
                // results come back as request code 103.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, 103);// 相册
                pop.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102://拍摄
                // A new photo is taken only while the list holds fewer than 8. At 8 the result is
                // dropped without a message, and preloaded redelivery images count toward the
                // limit.
                if (BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (resultCode == RESULT_OK) {
                        // Decodes the camera file scaled to the given sizes; the result is saved
                        // back in scaled form before it is shown and uploaded.
                        Bitmap bitmap = util.getBitmapFromUrl(util.getPhotopath(), 513.5, 762);
                        util.saveScalePhoto(bitmap);//压缩
                        ImageItem item = new ImageItem();
                        item.setBitmap(bitmap);
                        BitmapUtil.tempSelectBitmap.add(item);
                        Toast.makeText(ApplyBillActivity.this, "照片上传中", Toast.LENGTH_SHORT).show();
                        // "jiaofu" and "jiaofu2" both start with "jiaofu" and use the delivery
                        // upload; any other mode adds the photo without uploading it.
                        if (from.equals("jiesuan")) {
                            requestLoadPic(bitmap);
                        } else if (from.startsWith("jiaofu")) {
                            requestLoadJFPic(bitmap);
                        }
                        gvAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 103://相册
                if (BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The URI from getData is replaced by the one util derives from the
                        // result.
                        uri = util.geturi(data, this);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 3;
                        ContentResolver cr = this.getContentResolver();
                        // Projection order sets the indexes read below: 1 is the file path and 2
                        // is the size in bytes.
                        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            String imgpath = cursor.getString(1);
                            String imgsize = cursor.getString(2);
                            cursor.close();
                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            options2.inJustDecodeBounds = false;
                            options2.inSampleSize = 6;
                            Log.d("103size", imgsize);
                            Bitmap bitmap;
                            // Files over 2 MiB (2,097,152 bytes) are decoded with sample size 6,
                            // others with 3. The decoder rounds these down to a power of two, so a
                            // 3,000,000-byte 4000x3000 photo decodes at about 1000x750.
                            if (!TextUtils.isEmpty(imgsize) && Integer.parseInt(imgsize) > (1024 * 1024 * 2)) {//当选择的图片大于2M时调用下面方法采样
                                bitmap = BitmapFactory.decodeFile(imgpath, options2);
                                Log.d("103size", "if");
                            } else {
                                bitmap = BitmapFactory.decodeFile(imgpath, options);
                            }
                            // An undecodable file returns before anything is added or uploaded.
                            if (bitmap == null) {
                                Toast.makeText(ApplyBillActivity.this, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ImageItem takePhoto = new ImageItem();
                            takePhoto.setBitmap(bitmap);
                            BitmapUtil.tempSelectBitmap.add(takePhoto);
                            Toast.makeText(ApplyBillActivity.this, "照片上传中", Toast.LENGTH_SHORT).show();
                            if (from.equals("jiesuan")) {
                                requestLoadPic(bitmap);
                            } else if (from.startsWith("jiaofu")) {
                                requestLoadJFPic(bitmap);
                            }
                            gvAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    // 将bitmap转变为string
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 参数100表示最高质量
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
