/*
 * Builds and submits a task from a form with category, delivery mode, work days, skill,
 * description, money, name, an optional guarantee period, an address and up to eight pictures.
 * onCreate binds the views, then iniData loads dropdown options and categories from the server;
 * when opened with flag "msg" it also fetches an existing task, fills the form and downloads its
 * pictures on a worker thread. Each picture taken or picked is shown at once through the static
 * BitmapUtil.tempSelectBitmap list behind the grid and uploaded on its own. The server's file name
 * for it is appended to fileString, which requestMission sends as "imgs". Most requests share one
 * AjaxParams field and one progress dialog field.
 */
package home;

import adapter.CompanyAuthGvAdapter;
import adapter.PopFenleiLvAdapter;

import android.app.ActionBar;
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import listener.OnPopClassListener;

import mine.DetailTaskActivity;
import mine.MineInfoActivity;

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
import utils.LoginUtil;
import utils.ShowTypePopUtil;
import utils.SpUtil;
import utils.TakePhotoUtil;

import view.customimg.ChangeAddressDialog;
import view.customimg.CircleImageView;
import view.customimg.CustomDialog;
import view.customimg.CustomGridView;
import view.customimg.CustomPrograssDialog;
import view.customimg.DropEditText;
import view.customimg.DropEditText1;
import view.customimg.ScrollViewWithListView;

/**
 * 发布任务Activity
 */

public class IssueNeedActivity extends BaseActivity implements OnPopClassListener {

    private PopupWindow pop;
    private TextView mTitle;
    private ImageButton back;
    private ImageButton storeBtn;
    private CustomGridView issueGV;
    private DropEditText drop3;
    private DropEditText1 drop4;
    private DropEditText drop5;
    private RelativeLayout showPopLl;
    private EditText nameEd;
    private EditText contentEd;
    private DropEditText drop2;
    private EditText descEd;
    private EditText moneyEd;
    private TextView submitTv;
    private ListView classLv;
    private CompanyAuthGvAdapter gvAdapter;
    LinearLayout fenleiParent;
    RelativeLayout parent;
    private TextView photo;
    private TextView alumbs;
    private TextView cancel;
    LinearLayout issueLl;
    CircleImageView headerCiv;
    TextView nameTv;
    TextView addrTv;
    EditText deladdrEd;
    RelativeLayout proRl;
    CheckBox proSw;
    private String state;
    private String from;
    private String taskid;
    Bitmap bmp;
    /**
     * Category id sent as "Class"; set either by the category popup through OnGetClassName or from
     * the loaded task in requestTask.
     */
    private String classid ;
    private TextView drop1;
    /**
     * Picture names of a loaded task, split from its "imgs" value; read by networkTask on the
     * worker thread.
     */
    String[] imgList;
    String imgFile ;
    String editClassId;
    /**
     * Uploaded picture names, each followed by ";". For example, uploads that return "a.jpg" and
     * then "b.jpg" give "a.jpg;b.jpg;". It is reset to empty in iniData and after a successful
     * submit.
     */
    String fileString = "";
    /**
     * Shared by requestUserInfo, requestMission, requestTask and requestConfig, so keys put by one
     * request stay in this object for the next post unless overwritten.
     */
    private AjaxParams params = new AjaxParams();
    private FinalHttp finalHttp = new FinalHttp();
    YzmBean bean = new YzmBean();
    Gson mGson = new Gson();
    private Intent mIntent;
    /**
     * Top-level categories parsed in requestFenlei and handed to the category popup adapter.
     */
    private List<ClassBean> daFlist = new ArrayList<ClassBean>();
    private List<ClassBean> xiaoFlist = new ArrayList<>();
    ClassBean cBean = new ClassBean();
    ClassBean.Value vbean = cBean.new Value();
    TaskDetailBean taskDetailBean = new TaskDetailBean();
    /**
     * Flat category list built in requestFenlei: each top-level entry is followed directly by its
     * sub-entries.
     */
    List<FenleiBean> fenleiBeans = new ArrayList<FenleiBean>();
    String userState = "";
    String userid;
    String username;
    String userpic;
    /**
     * list2 holds delivery options and list4 holds skill options; requestConfig fills them from
     * "|"-separated server text.
     */
    List<String > list2 = new ArrayList<>();
    List<String > list3 = new ArrayList<>();
    List<String > list4 = new ArrayList<>();
    /**
     * Progress dialog created when submit is clicked; the submit and user-info callbacks dismiss
     * it, and so does every failed validation branch.
     */
    Dialog dialog;
    private ScrollViewWithListView cclassLv;
    private PopFenleiLvAdapter pAdapter;
    /**
     * Mirrors the proSw checkbox; it decides whether the guarantee period is validated and sent,
     * or whether "0" is sent instead.
     */
    boolean swflag = false;
    /**
     * Only ever set to true, when the picked address contains the "不限" level.
     */
    boolean addrFlag = false;
    YzmBean yzmbean = new YzmBean();
    /**
     * Holds the camera output path, so the capture intent and onActivityResult read the same file.
     */
    TakePhotoUtil util = new TakePhotoUtil();
    /**
     * Created as a field, so it is bound to the thread that builds the activity, and grid
     * refreshes posted from networkTask run there. The grid is refreshed only when "isSuccess" is
     * "yes".
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("isSuccess");
            Log.i("--isSuccess","请求结果为-->"+val);
            if (val.equals("yes")){
                Log.i("--add-num","请求结果为-->+ xxxxxx");
                gvAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Runs on the thread started by requestSmallPic because it performs blocking network reads. It
     * downloads each name in imgList and adds every non-null bitmap to the shared list behind the
     * grid.
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            Message msg = new Message();
            // One Bundle is reused for every picture, so the single message sent at the end
            // carries the outcome of the last picture only. With three pictures where only the
            // last fails, "isSuccess" is "no" and the grid is not refreshed.
            Bundle data = new Bundle();
            GetPicFromServerUtil util = new GetPicFromServerUtil();

            Log.d("--imgList size",""+imgList.length);
            if (imgList!=null)
            {
                for (int i=0;i<imgList.length;i++){
                    // Each picture is requested by its stored name with a=1, the same query form
                    // used for the issuer avatar in iniData.
                    bmp =GetPicFromServerUtil.getBitmapFromServer("https://203.0.113.1/inter/img.ashx?img="+imgList[i]+"&a=1");

                    if (bmp!=null){

                        data.putString("isSuccess", "yes");
                        data.putString("num", "" + i);
                        ImageItem imageItem = new ImageItem();
                        imageItem.setBitmap(bmp);
                        BitmapUtil.tempSelectBitmap.add(imageItem);
                    }else{
                        data.putString("isSuccess", "no");
                    }

                }
            }

            // Exactly one message is sent after the loop, whatever the number of pictures.
            msg.setData(data);
            handler.sendMessage(msg);
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature must be requested before setContentView, and setFeatureInt must
        // come after it; swapping these calls makes the window reject the request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.home_issue_need);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // iniView must run first because iniData and iniEvent use the views it binds.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before validation, so every rejecting branch below must
                // dismiss it itself.
                dialog = CustomPrograssDialog.createLoadingDialog(
                        IssueNeedActivity.this, "请稍后...");
                dialog.show();
                // Text equal to "请选择分类>" is the placeholder meaning no category has been chosen.
                // Delivery, work days, content, money and name must all be non-empty; the
                // description, skill and address are optional.
                if (!drop1.getText().toString().equals("请选择分类>")&&!TextUtils.isEmpty(drop2.getText().toString())&&!TextUtils.isEmpty(drop3.getText().toString())&&!TextUtils.isEmpty(contentEd.getText().toString())
                        &&!TextUtils.isEmpty(moneyEd.getText().toString())&&!TextUtils.isEmpty(nameEd.getText().toString())){

                    // The guarantee period is checked only while the guarantee checkbox is on.
                    if (swflag){
                        if (!TextUtils.isEmpty(drop5.getText().toString()))
                        {

                            // Minimum guarantee is 30 days: "29" shows a toast and stays on the
                            // form, while "30" submits.
                            if (Integer.parseInt(drop5.getText().toString())>=30){
                                requestMission(2);
                            }else{
                                dialog.dismiss();
                                Toast.makeText(IssueNeedActivity.this,"质保期最小为30天",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            dialog.dismiss();
                            Toast.makeText(IssueNeedActivity.this,"请填写质保期",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        requestMission(2);
                    }



                }else{
                    // The toasts follow the order of the checks above, so only the first missing
                    // field is reported.
                    dialog.dismiss();
                    if (drop1.getText().toString().equals("请选择分类>"))
                    {
                        Toast.makeText(IssueNeedActivity.this,"请选择分类名称",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(drop2.getText().toString())){
                        Toast.makeText(IssueNeedActivity.this,"请填写交付方式",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(drop3.getText().toString())){
                        Toast.makeText(IssueNeedActivity.this,"请填写任务工期",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(contentEd.getText().toString())){
                        Toast.makeText(IssueNeedActivity.this,"请填写任务描述内容",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(moneyEd.getText().toString())){
                        Toast.makeText(IssueNeedActivity.this,"请填写任务金额",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(nameEd.getText().toString())){
                        Toast.makeText(IssueNeedActivity.this,"请填写任务名称",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends status 1 instead of the status 2 used by submit, and skips the form
                // checks; iniData hides this button.
                requestMission(1);

            }
        });

        issueGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopWindow();
            }
        });

        showPopLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFenleipop();
            }
        });

        addrTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeAddressDialog dialog = new ChangeAddressDialog(
                        IssueNeedActivity.this,"no");

                // The dialog opens preset to 四川 / 成都 / 不限.
                dialog.setAddress("四川", "成都","不限");
                dialog.show();
                dialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

                    @Override
                    public void onClick(String province, String city,
                                        String area) {
                        String str = province+"_"+city+"_"+area;
                        if (str.contains("不限"))
                        {
                            addrFlag = true;
                        }
                        // The label keeps only the levels before the first "不限". For example,
                        // ("四川", "成都", "不限") shows "四川_成都", and a "不限" province clears the label,
                        // which requestMission then sends as an empty address.
                        if (province.equals("不限")){
                            addrTv.setText("");
                        }else if (city.equals("不限")){
                            addrTv.setText(province);
                        }else if (area.equals("不限")){
                            addrTv.setText(province+"_"+city);
                        }else{
                            addrTv.setText(province+"_"+city+"_"+area);
                        }
                    }
                });
            }
        });

        proSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows or hides the guarantee-period row together with the flag, so validation
                // matches what is visible.
                if (isChecked){
                    swflag = true;
                    proRl.setVisibility(View.VISIBLE);
                }else{
                    swflag = false;
                    proRl.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 获取个人信息
     */
    private void requestUserInfo() {
        // Uses the shared params, so the token is put next to any keys left by earlier requests.
        params.put("token", SpUtil.getUserMsg(IssueNeedActivity.this, "tokenId"));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getusinfo&ve=ad&no=10",params,
                new AjaxCallBack<String>(){
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        Log.d("--获取个人信息s",s);
                        JSONObject object;

                        try {
                            object = new JSONObject(s);
                            String result = object.getString("type");
                            // Dismissed as soon as the response parses, before any branch, so the
                            // later dismiss in the "1" branch has nothing left to close.
                            dialog.dismiss();
                            if (result.equals("completed"))
                            {
                                JSONArray jsonArray = object.getJSONArray("ds");
                                JSONObject o = jsonArray.getJSONObject(0);
                                // Caches the profile fields in SpUtil under user_* keys;
                                // user_state is read back right away to decide the next step.
                                SpUtil.saveUserMsg(IssueNeedActivity.this,"user_type",o.getString("UserType"));
                                SpUtil.saveUserMsg(IssueNeedActivity.this,"user_state",o.getString("status"));
                                SpUtil.saveUserMsg(IssueNeedActivity.this,"user_header",o.getString("avatar"));
                                SpUtil.saveUserMsg(IssueNeedActivity.this,"user_wallet",o.getString("HasWallet"));
                                SpUtil.saveUserMsg(IssueNeedActivity.this,"user_amount",o.getString("amount"));
                                SpUtil.saveUserMsg(IssueNeedActivity.this,"user_pay",o.getString("IsPay"));
                                userState = SpUtil.getUserMsg(IssueNeedActivity.this, "user_state");
                                Log.d("----用户状态",userState);
                                // A status of "1" leads to the "not yet verified" prompt; its
                                // confirm button finishes this screen and opens MineInfoActivity.
                                // Any other status submits the form with status 2.
                                if (userState.equals("1"))
                                {   dialog.dismiss();
                                    final CustomDialog dialog = new CustomDialog(IssueNeedActivity.this,IssueNeedActivity.this);
                                    dialog.setContent("您还未认证，现在去认证？");
                                    dialog.setPositiveBtn("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mIntent = new Intent(IssueNeedActivity.this,MineInfoActivity.class);
                                            IssueNeedActivity.this.finish();
                                            IssueNeedActivity.this.startActivity(mIntent);
                                        }
                                    });
                                    dialog.setNegativeBtn("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                }else{
                                    requestMission(2);
                                }
                            }else if (result.contains("_login")){
                                JSONArray jsonArray = object.getJSONArray("ds");
                                JSONObject o = jsonArray.getJSONObject(0);
                                String msg = o.getString("msg");
                                Toast.makeText(IssueNeedActivity.this,msg,Toast.LENGTH_SHORT).show();
                                mIntent = new Intent(IssueNeedActivity.this,LoginActivity.class);
                                IssueNeedActivity.this.finish();
                                IssueNeedActivity.this.startActivity(mIntent);
                            }else{
                                Toast.makeText(IssueNeedActivity.this,result,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("--","catch");
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.d("--获取个人信息t", "" + t);
                        Toast.makeText(IssueNeedActivity.this, "网络连接中断" + t, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                    }
                });
    }

    /**
     * 提交任务
     */
    private void requestMission(int status) {
        // Every form field is read at send time, so edits made after validation and before this
        // line are included.
        params.put("token",SpUtil.getUserMsg(IssueNeedActivity.this,"tokenId"));
        params.put("Status",""+status);
        Log.d("----->>",""+status);
        params.put("TaskContent",contentEd.getText().toString());
        params.put("TaskDelivery",drop2.getText().toString());
        params.put("TasKDesc",descEd.getText().toString());
        params.put("TaskMoney",moneyEd.getText().toString());
        params.put("TaskName",nameEd.getText().toString());
        params.put("TaskSKill",drop4.getText().toString());
        params.put("TaskWorkDay",drop3.getText().toString());
        params.put("Class",classid);
        // "0" means no guarantee; otherwise the raw text of the guarantee field is sent.
        if (!swflag)
        {
            params.put("GuaranteeDate","0");
        }
        else {
            params.put("GuaranteeDate",drop5.getText().toString());
        }
        // "全国" is the label requestTask shows for an empty address, so it is turned back into an
        // empty address here.
        if (addrTv.getText().toString().equals("全国")){
            params.put("address","");
        }else{
            params.put("address",addrTv.getText().toString());
        }

        // fileString already ends with ";" after each upload, and for a loaded task it includes
        // that task's existing pictures.
        params.put("imgs", fileString);
        Log.d("-----fileStringparam",fileString);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=tijiao1&ve=ad&no=10",params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--提交任务s",s);
                Log.d("--图片文件名","11--"+fileString);
                dialog.dismiss();

                try {
                    // Parse errors, a missing "ds" entry or a null type all throw inside this try
                    // and end in the "网络延时" toast.
                    yzmbean = mGson.fromJson(s,YzmBean.class);
                    String result = yzmbean.getType();
                    String msg = yzmbean.getDs().get(0).getMsg();
                    String msgtaskid = "";
                    String msgflag = "";

                    if (result.equals("completed")){
                        // A message of the form "id:flag" is split. For example, "123:1" gives
                        // task id "123" and flag "1"; without a colon both stay empty.
                        if (msg != null && msg.contains(":")) {
                            String[] msglist = msg.split(":");
                            msgtaskid = msglist[0];
                            msgflag = msglist[1];
                        }

                        Toast.makeText(IssueNeedActivity.this,"提交成功，请发布任务",Toast.LENGTH_SHORT).show();
                        // Clears the shared picture list, fileString and every field, so a later
                        // submit from this screen starts from an empty form.
                        BitmapUtil.tempSelectBitmap.clear();
                        gvAdapter.notifyDataSetChanged();
                        fileString = "";
                        drop1.setText("请选择分类>");
                        contentEd. setText("");
                        nameEd.setText("");
                        moneyEd.setText("");
                        descEd.setText("");
                        addrTv.setText("");
                        drop2.setmEditText("");
                        drop3.setmEditText("");
                        drop4.setmEditText("");
                        drop5.setmEditText("");
                        // The result is set, but this screen is not finished; the detail screen
                        // opens on top of it.
                        setResult(RESULT_OK);
                        mIntent = new Intent(IssueNeedActivity.this, DetailTaskActivity.class);
                        mIntent.putExtra("from", "main-fabu");
                        mIntent.putExtra("taskid", msgtaskid);
                        mIntent.putExtra("msgflag", msgflag);
                        Log.d("----msgtaskid", msgtaskid);
                        Log.d("-----msgflag", msgflag);

                        startActivity(mIntent);

                    }else if (result.equals("_login")){
                        Toast.makeText(IssueNeedActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(IssueNeedActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(IssueNeedActivity.this, "网络延时", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--提交任务t", "" + t);
                Toast.makeText(IssueNeedActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });
    }

    private void iniData() {
        // The "flag" extra is required. "msg" loads an existing task for editing, and "owmmission"
        // shows the issuer's name and avatar instead.
        from =  getIntent().getExtras().getString("flag");
        if (from.equals("msg")){
            taskid  = getIntent().getExtras().getString("taskid");
            Log.d("---获取flag",taskid);
            // Called before the adapter below exists; the task response arrives later through its
            // callback, by which time the grid adapter is set and the picture list has been
            // cleared.
            requestTask();
            submitTv.setVisibility(View.VISIBLE);
        }
        else if (from.equals("owmmission")){
            userid = getIntent().getStringExtra("userid");
            username = getIntent().getStringExtra("username");
            userpic = getIntent().getStringExtra("userhead");
            issueLl.setVisibility(View.VISIBLE);
            nameTv.setText(username);
            FinalBitmap ft = FinalBitmap.create(IssueNeedActivity.this);
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.bit);
            // The same bitmap serves as both the loading and the failure image; the avatar path is
            // relative.
            ft.display(headerCiv, "/inter/img.ashx?img="+userpic+"&a=1", bitmap, bitmap);
        }

        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        storeBtn.setVisibility(View.GONE);
        mTitle.setText("发布需求");
        gvAdapter = new CompanyAuthGvAdapter(IssueNeedActivity.this,"card");
        issueGV.setAdapter(gvAdapter);
        // The picture list is static and shared, so it is emptied here to drop pictures left by an
        // earlier screen.
        BitmapUtil.tempSelectBitmap.clear();
        gvAdapter.notifyDataSetChanged();
        fileString = "";
        // Fills list2 asynchronously; the adapter below reads list2 on each call, so options added
        // later are picked up the next time the list is read.
        requestConfig("task_sub");

        drop2.setAdapter(new BaseAdapter() {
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
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_drop_tv, null);
                TextView tv = (TextView) view.findViewById(R.id.drop_tv);
                tv.setText(list2.get(position));
                return view;
            }
        });
        // Work days can be typed as a number or picked from 30, 90 or 120.
        drop3.setEditNumber();
        drop3.setAdapter(new BaseAdapter() {
            private List<String> mList3 = new ArrayList<String>() {
                {
                    add("30");
                    add("90");
                    add("120");
                }
            };
            @Override
            public int getCount() {
                return mList3.size();
            }

            @Override
            public Object getItem(int position) {
                return mList3.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_drop_tv, null);
                TextView tv = (TextView)view.findViewById(R.id.drop_tv);
                tv.setText(mList3.get(position));
                return view;
            }
        });
        // Same config request as above, with lx "task_skill", which fills list4.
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
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_drop_tv, null);
                TextView tv = (TextView)view.findViewById(R.id.drop_tv);
                tv.setText(list4.get(position));
                return view;
            }
        });
        // Guarantee days can be typed as a number or picked from 30, 60 or 180; submit still
        // requires at least 30.
        drop5.setEditNumber();
        drop5.setAdapter(new BaseAdapter() {

            private List<String> mList5 = new ArrayList<String>() {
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
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_drop_tv, null);
                TextView tv = (TextView) view.findViewById(R.id.drop_tv);
                tv.setText(mList5.get(position));
                return view;
            }
        });

        /**
         * 获取分类
         */

        requestFenlei();

    }



    /**
     * 根据ID号请求任务信息
     */
    private void requestTask(){

        // Uses the shared params, so the "taskid" key stays in it for later posts from this
        // screen.
        params.put("token",SpUtil.getUserMsg(this,"tokenId"));
        params.put("taskid",taskid);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettask1&ve=ad&no=10",params,new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                Log.d("--查看任务返回s",s);
                taskDetailBean = mGson.fromJson(s,TaskDetailBean.class);
                if (taskDetailBean.getType().equals("completed"))
                {
                    // Only the first "ds" entry is used; ShowTypePopUtil turns its type id into
                    // the category name shown in drop1.
                    TaskDetailBean.Ds taskMsg = taskDetailBean.getDs().get(0);

                    ShowTypePopUtil util = new ShowTypePopUtil();
                    String classname = util.searchClassName(IssueNeedActivity.this,taskMsg.getType());
                    drop1.setText(classname);
                    classid = taskMsg.getType();
                    editClassId = taskMsg.getType();
                    nameEd.setText(taskMsg.getTaskName());
                    contentEd.setText(taskMsg.getTaskContent());
                    drop2.setmEditText(taskMsg.getTaskDelivery());
                    drop3.setmEditText(taskMsg.getTaskWorkDay());
                    drop4.setmEditText(taskMsg.getTaskSkill());
                    descEd.setText(taskMsg.getTaskDesc());
                    moneyEd.setText(taskMsg.getTaskMoney());
                    imgFile = taskMsg.getImgs();
                    // Stored names are separated by ";". For example, "a.jpg;b.jpg" gives two
                    // names and "a.jpg" gives one. An empty value gives a single empty name.
                    if (imgFile.contains(";"))
                    {
                        imgList = imgFile.split(";");
                    }else{
                        Log.d("--查看任务图片不包含；",taskMsg.getImgs());
                        imgList = new String[]{taskMsg.getImgs()};
                    }
                    // Keeps a trailing ";" so new uploads append cleanly. For example,
                    // "a.jpg;b.jpg" becomes "a.jpg;b.jpg;", and a later upload of "c.jpg" makes it
                    // "a.jpg;b.jpg;c.jpg;".
                    fileString = imgFile.isEmpty() || imgFile.endsWith(";") ? imgFile : imgFile + ";";//已有的图片随任务一起提交

                    String addr = taskMsg.getTaskAddress();
                    if (!TextUtils.isEmpty(addr))
                    {
                        addrTv.setText(addr);
                    }else{
                        // An empty stored address is shown as "全国", which requestMission maps back
                        // to empty.
                        addrTv.setText("全国");
                    }
                    String date = taskMsg.getGuaranteeDate();
                    if (!TextUtils.isEmpty(date))
                    {
                        drop5.setmEditText(date);
                    }else{
                        drop5.setmEditText("无需质保");
                    }

                    // The form fields are filled first; the pictures then load on a worker thread
                    // and appear when its message arrives.
                    requestSmallPic();
                }else{
                    Toast.makeText(IssueNeedActivity.this,"查看任务失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--查看任务返回t",t+"");
                Toast.makeText(IssueNeedActivity.this,t+"",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void doBack(View view){
        finish();
    }

    private void iniView() {
        LoginUtil util = new LoginUtil();
        // The login check runs before any view is bound.
        util.isLogin(IssueNeedActivity.this);
        mTitle = (TextView)findViewById(R.id.title_name_tv);
        back = (ImageButton)findViewById(R.id.title_back_btn);
        drop1 = (TextView)findViewById(R.id.issue_drop1);
        drop2 =(DropEditText)findViewById(R.id.issue_drop2);
        drop3 = (DropEditText)findViewById(R.id.issue_drop3);
        drop4 = (DropEditText1)findViewById(R.id.issue_drop4);
        drop5 = (DropEditText)findViewById(R.id.issue_drop9);
        storeBtn = (ImageButton)findViewById(R.id.title_seek_ibtn);
        submitTv = (TextView)findViewById(R.id.issu_sybmit_tv);
        contentEd = (EditText)findViewById(R.id.issue_content_ed);
        descEd = (EditText)findViewById(R.id.issue_desc_ed);
        moneyEd = (EditText)findViewById(R.id.issue_money_ed);
        nameEd = (EditText)findViewById(R.id.issue_task_name);
        issueGV = (CustomGridView)findViewById(R.id.issue_gv);
        showPopLl = (RelativeLayout)findViewById(R.id.issue_show_pop);
        issueLl = (LinearLayout)findViewById(R.id.issue_ll);
        nameTv = (TextView)findViewById(R.id.issue_name_tv);
        headerCiv = (CircleImageView)findViewById(R.id.issue_header_civ);
        addrTv = (TextView)findViewById(R.id.issue_addr_tv);
        deladdrEd = (EditText)findViewById(R.id.issue_addrdel_ed);
        proSw = (CheckBox)findViewById(R.id.issue_sw);
        proRl = (RelativeLayout)findViewById(R.id.issue_pro_rl);

    }

    /**
     * lx selects the config entry. The reply's first "ds" item holds a "LongText" split on "|",
     * escaped because split takes a regular expression. For example, "A|B|C" adds A, B and C.
     */
    private void requestConfig(final String lx) {
        params.put("lx",lx);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getdt&ve=ad&no=10",params,new AjaxCallBack<String>(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---获取配置项s",s);
                try {
                    JSONObject o = new JSONObject(s);
                    String re = o.getString("type");
                    JSONArray array = o.getJSONArray("ds");
                    if ( re.equals("completed"))
                    {
                        JSONObject item = array.getJSONObject(0);
                        String txt = item.getString("LongText");
                        if (lx.equals("task_sub"))
                        {
                            String[] items = txt.split("\\|");
                            Log.d("----items",items[0]);
                            for (int i=0;i<items.length;i++){
                                list2.add(i,items[i]);
                            }
                        }else if (lx.equals("task_skill")){
                            String[] items = txt.split("\\|");
                            for (int i=0;i<items.length;i++){
                                list4.add(i,items[i]);
                            }
                        }

                    }else if (re.equals("other_login")){
                        Toast.makeText(IssueNeedActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                    }else if (re.equals("non_login")){
                        Toast.makeText(IssueNeedActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(IssueNeedActivity.this,re,Toast.LENGTH_SHORT).show();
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

    private void showFenleipop() {
        View view = getLayoutInflater().inflate(R.layout.fenleipop,null);
        pop = new PopupWindow();
        final Rect outRect = new Rect();
        // The popup takes the height of the content area rather than the whole window, so it fills
        // the space below the title.
        getWindow().findViewById(android.R.id.content).getDrawingRect(outRect);
        pop.setHeight(outRect.height());
        pop.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        // A background drawable is set so outside touches and the back key can close the focusable
        // popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        pop.setClippingEnabled(false);
        pop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        classLv = (ListView)view.findViewById(R.id.pop_lv);
        // This activity is passed as the OnPopClassListener, so a choice in the popup comes back
        // through OnGetClassName.
        pAdapter = new PopFenleiLvAdapter(this,daFlist,pop,this);
        classLv.setAdapter(pAdapter);
        // Inflated from its own layout and not attached to the popup view.
        cclassLv = (ScrollViewWithListView) LayoutInflater.from(getBaseContext()).inflate(R.layout.item_cclass_lv, null).findViewById(R.id.item_class_lv);
        fenleiParent = (LinearLayout)view.findViewById(R.id.fenlei_parent);
        fenleiParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

    }

    private void requestFenlei() {
        // Posted without params, so no token or leftover keys are sent with the category request.
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getfenlei&ve=ad&no=10",new AjaxCallBack<String>(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--分类获取s",s);
                if (s!=null)
                {
                    Type listType = new TypeToken<LinkedList<ClassBean>>() {}.getType();
                    // The reply is a JSON array of ClassBean, read as a LinkedList and appended to
                    // daFlist.
                    LinkedList<ClassBean> classBeans = mGson.fromJson(s, listType);
                    Iterator iter = classBeans.listIterator();
                    while (iter.hasNext()){
                        cBean = (ClassBean) iter.next();
                        daFlist.add(cBean);
                    }

                    for (int i = 0;i<daFlist.size();i++){
                        FenleiBean bean1 = new FenleiBean();
                        ClassBean classBean = daFlist.get(i);
                        // A top-level key is split at its first "/". For example, "12/设计" gives id
                        // "12" and name "设计". Sub-entries carry their id and name as a separate
                        // key and value.
                        String  id = classBean.getKey().substring(0,classBean.getKey().indexOf("/"));
                        String name = classBean.getKey().substring(classBean.getKey().indexOf("/")+1);
                        bean1 .setId(id);
                        bean1.setName(name);
                        fenleiBeans.add(bean1);
                        for (int j = 0;j<classBean.getValue().size();j++){
                            FenleiBean bean = new FenleiBean();
                            id = classBean.getValue().get(j).getKey();
                            name = classBean.getValue().get(j).getValue();
                            bean.setId(id);
                            bean.setName(name);
                            fenleiBeans.add(bean);
                        }
                    }

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--分类获取t",""+t);

            }
        });
    }

    private void showPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.popupwindows,null);
        pop = new PopupWindow();
        pop.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        pop.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        iniPop(view);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void iniPop(View view) {
        parent = (RelativeLayout)view.findViewById(R.id.parent);
        photo = (TextView)view.findViewById(R.id.photo_camera_tv);
        alumbs = (TextView)view.findViewById(R.id.photo_ablums_tv);
        cancel = (TextView)view.findViewById(R.id.photo_cancel_tv);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes the full image to the path held by util, and onActivityResult
                // reads the same path back under request code 102.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用照相机
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
                File out = new File(util.getPhotopath());
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                startActivityForResult(intent, 102);
                pop.dismiss();
            }
        });
        alumbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Log.d("-----SDK_INT",Build.VERSION.SDK_INT+"");
                // Below API 19 a typed GET_CONTENT request is used; from 19 on, ACTION_PICK on
                // external images is used. Both return under code 103.
                if (Build.VERSION.SDK_INT < 19) {

                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI , "image/*");

                } else {

                    intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                }
                startActivityForResult(intent, 103);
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

        switch (requestCode){
            case 102:
                Bitmap bitmap;
                // At most eight pictures: a new one is added only while fewer than 8 are held. The
                // camera case also requires RESULT_OK, since the output file is read from util's
                // path rather than from data.
                if (BitmapUtil.tempSelectBitmap.size()<8&&resultCode==RESULT_OK)
                {
                    bitmap  = util.getBitmapFromUrl(util.getPhotopath(),513.5,762);
                    util.saveScalePhoto(bitmap);
                    // Upload starts before the bitmap is shown; the name the server returns is
                    // appended to fileString only when that upload completes.
                    requestLoadPic(bitmap);
                    ImageItem item = new ImageItem();
                    item.setBitmap(bitmap);
                    BitmapUtil.tempSelectBitmap.add(item);
                    gvAdapter.notifyDataSetChanged();
                }
                break;
            case 103:

                if (BitmapUtil.tempSelectBitmap.size()<8&&data != null)
                {

                    Uri uri = data.getData();
                    // The picked Uri is replaced by the one TakePhotoUtil derives from the result
                    // intent before the media query.
                    uri = util.geturi(data,IssueNeedActivity.this);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // A sample size of 3 decodes at a reduced resolution to limit memory.
                    options.inSampleSize = 3;

                    Cursor cursor = getContentResolver().query(uri,new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA,MediaStore.Images.Media.SIZE},null,null,null);

                    if (cursor!=null){
                        cursor.moveToFirst();
                        // Column indexes follow the projection order: 1 is DATA, the file path,
                        // and 2 is SIZE in bytes.
                        String imgPath = cursor.getString(1);
                        String imgSize = cursor.getString(2);
                        cursor.close();
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = false;
                        options2.inSampleSize = 6;
                        Log.d("103size",imgSize);
                        // Files over 2*1024*1024 = 2097152 bytes use the larger sample size of 6.
                        // For example, a 3000000-byte image takes this branch, while a
                        // 1500000-byte one uses 3.
                        if (!TextUtils.isEmpty(imgSize)&&Integer.parseInt(imgSize)>2*1024*1024){
                            bitmap = BitmapFactory.decodeFile(imgPath,options2);
                            Log.d("103size","if");
                        }else{
                            bitmap = BitmapFactory.decodeFile(imgPath,options);
                        }
                        // A failed decode leaves the switch early, so nothing is added or
                        // uploaded.
                        if (bitmap == null) {
                            Toast.makeText(this, "图片暂时没找到", Toast.LENGTH_SHORT).show();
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

    /**
     * 上传已经选择的图片文件
     * @param bitmap
     */
    private void requestLoadPic(Bitmap bitmap) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token",SpUtil.getUserMsg(this,"tokenId"));
        // The token and the encoded picture are the only fields in this upload.
        params.put("photo","data:image/png;base64,"+Bitmap2StrByBase64(bitmap));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=tijiao2&ve=ad&no=10",params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("--单张照片返回—",s);

                        try {
                            bean = mGson.fromJson(s,YzmBean.class);
                            String result = bean.getType();
                            String msg = bean.getDs().get(0).getMsg();
                            if (result.equals("completed")){
                                // Names build up in upload completion order, each ending with ";".
                                fileString += msg+";";
                                Toast.makeText(IssueNeedActivity.this,"图片上传成功",Toast.LENGTH_SHORT).show();
                                Log.d("--->>修改过的照片文件字符串",fileString);
                            }else if (result.equals("other_login")){
                                Toast.makeText(IssueNeedActivity.this,msg,Toast.LENGTH_SHORT).show();
                                mIntent = new Intent(IssueNeedActivity.this,LoginActivity.class);
                                // The screen is finished before the login screen is started, so
                                // back does not return to this form.
                                finish();
                                startActivity(mIntent);
                            }else{
                                Toast.makeText(IssueNeedActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(IssueNeedActivity.this, "网络延时", Toast.LENGTH_SHORT).show();

                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.d("--单张照片错误—",""+t);
                        Toast.makeText(IssueNeedActivity.this,"网络延时",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Compresses to JPEG at quality 100, then Base64-encodes the bytes with the DEFAULT flag,
     * which inserts line breaks into the output. Closing a ByteArrayOutputStream has no effect on
     * its bytes, so toByteArray still works afterwards.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }
    @Override
    public void OnGetClassName(String id,String name) {
        drop1.setText(name);
        Log.d("---->>", name);
        classid =  id;


    }

    /**
     * 获取服务器上图片设置为小图标
     */
    private void requestSmallPic(){
        // A new thread is started on each call, so the blocking downloads in networkTask stay off
        // the main thread.
        new Thread(networkTask).start();
    }
}
