/*
 * Shows the work orders of one task and the task owner's name and avatar. iniView reads taskid,
 * userid, taskname and from from the launching Intent and starts two requests, one for the owner's
 * profile and one for the order list, before iniData and iniEvent run. Both requests post through
 * one shared AjaxParams instance, so keys put by one call stay in it for the next. The list reply
 * is parsed with Gson into ListWorkBean and handed to ListWorkLvAdapter1. The three look_ handlers
 * reload the list with a filter word, and tapping a row opens DetailWorkActivity.
 */
package home;

import adapter.ListWorkLvAdapter1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ListWorkBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;
import com.norvalia.mashang.WorkOrderActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

import view.customimg.BaseImageView;

/**
 * 工单列表界面
 * */
public class ListWorkActivity extends BaseActivity {

    private TextView mTitle;
    private ImageButton back;
    ListView listLv;
    RelativeLayout noRl;
    ListWorkLvAdapter1 listWorkLvAdapter;
    Button workOrderBtn;
    TextView nameTv,taskNameTv,moneyTv,allTv,fabuTv,fuwutv;
    BaseImageView headerCiv;

    /**
     * Copied from the launching Intent in iniView; taskid and taskname are also forwarded to
     * WorkOrderActivity, and from goes to both follow-on screens.
     */
    String taskid,taskname,userid,from;
    Intent mIntent;

    /**
     * Shared by requestUserInfo and requestListWork, so userid put by the profile request is still
     * present when the list request posts.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();

    Gson mGson = new Gson();
    /**
     * Sent as pageindex with pagesize 10; it starts at 1 and no code here changes it, so only the
     * first page is requested.
     */
    int page = 1;

    /**
     * Replaced by each list response, so it always holds the most recently parsed reply.
     */
    ListWorkBean listWorkBean = new ListWorkBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the title layout
        // can only be set after it, as the Window API requires.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.list_work);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        // Order matters: iniView reads the from extra that iniData and the row click listener
        // depend on.
        iniView();
        iniData();
        iniEvent();
    }
    private void iniEvent() {
        listLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem must return ListWorkBean.Ds for this cast, and the bean
                // goes into the Intent as an extra, so it must be Serializable or Parcelable.
                ListWorkBean.Ds bean = (ListWorkBean.Ds) parent.getAdapter().getItem(position);
                mIntent = new Intent(ListWorkActivity.this,DetailWorkActivity.class);
                mIntent.putExtra("from", from);
                mIntent.putExtra("bean", bean);
                Log.d("----ser-bean",bean.getOrderContent());
                Log.d("----ser-from",from);
                startActivity(mIntent);
            }
        });
    }

    private void iniData() {


        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);

        // Both recognised sources set up the same title and button; for any other from value the
        // title text and button keep their layout defaults.
        if(from.equals("manage")){
            mTitle.setText("工单列表");
            workOrderBtn.setVisibility(View.VISIBLE);
            workOrderBtn.setText("发起工单");
            // The click forwards from, taskid and taskname so the new work order is tied to this
            // task.
            workOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIntent = new Intent(ListWorkActivity.this,WorkOrderActivity.class);
                    mIntent.putExtra("from",from);
                    mIntent.putExtra("taskid", taskid);
                    mIntent.putExtra("taskname", taskname);
                    startActivity(mIntent);
                }
            });

        }else if(from.equals("work")){
            mTitle.setText("工单列表");
            workOrderBtn.setVisibility(View.VISIBLE);
            workOrderBtn.setText("发起工单");
            workOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIntent = new Intent(ListWorkActivity.this,WorkOrderActivity.class);
                    mIntent.putExtra("from",from);
                    mIntent.putExtra("taskid", taskid);
                    mIntent.putExtra("taskname", taskname);
                    startActivity(mIntent);
                }
            });
        }

    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        workOrderBtn = (Button) findViewById(R.id.title_save_btn);

        nameTv = (TextView) findViewById(R.id.list_name_tv);
        taskNameTv = (TextView) findViewById(R.id.list_taskname_tv);
        moneyTv = (TextView) findViewById(R.id.list_money_tv);
        headerCiv = (BaseImageView) findViewById(R.id.list_header_civ);
        listLv = (ListView) findViewById(R.id.list_lv);
        noRl = (RelativeLayout) findViewById(R.id.nolist_rl);
        allTv = (TextView) findViewById(R.id.list_all_tv);
        fuwutv = (TextView) findViewById(R.id.list_fuwu_tv);
        fabuTv = (TextView) findViewById(R.id.list_fabu_tv);

        // Extras are read here, before requestUserInfo and requestListWork below use userid and
        // taskid.
        taskid = getIntent().getStringExtra("taskid");
        userid = getIntent().getStringExtra("userid");
        taskname = getIntent().getStringExtra("taskname");
        from = getIntent().getStringExtra("from");
        taskNameTv.setText(taskname);

        // Both requests start without waiting for each other; their replies update the views
        // independently whenever each arrives.
        requestUserInfo();
        requestListWork("all");




    }

    //查看全部
    public void look_all(View view){
        // Each look_ method takes a View so it can serve as a layout click handler; all three post
        // the same request and differ only in the which value handed to the adapter.
        requestListWork("all");
    }
    //查看我的服务
    public void look_fuwu(View view){
        requestListWork("fuwu");

    }
    //查看我的发布
    public void look_fabu(View view){
        requestListWork("fabu");
    }


    public void doBack(View v){
        finish();
    }

    /**
     * 用户资料接口，获取用户的头像和姓名
     * */
    private void requestUserInfo() {

        // Expects a JSON object with type and a ds array; on completed the first ds entry supplies
        // nick_name and avatar, otherwise that entry's msg is toasted. A missing key or an empty
        // array raises JSONException, which is only logged.
        params.put("userid", userid);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--其他用户资料s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String re = object.getString("type");
                    JSONArray array = object.getJSONArray("ds");
                    if(re.equals("completed")){
                        String picpath = array.getJSONObject(0).getString("avatar");
                        nameTv.setText(array.getJSONObject(0).getString("nick_name"));

                        FinalBitmap bt = FinalBitmap.create(ListWorkActivity.this);
                        if (picpath != null) {
                            // The same bitmap is used as both the loading and the failure image,
                            // and the avatar value is appended as the img query parameter.
                            Bitmap failbmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bit);
                            bt.display(headerCiv, "https://203.0.113.1/inter/img.ashx?img="+picpath+"&a=1", failbmp, failbmp);
                        }

                    }else {
                        Toast.makeText(ListWorkActivity.this, array.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("---catch", "catch");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Shows the Throwable's toString text to the user.
                Toast.makeText(ListWorkActivity.this, t+"", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestListWork(final String which) {

        // The token is read through SpUtil under tokenId; which is never sent, so all three views
        // receive the same server list and only the adapter treats them differently.
        params.put("token", SpUtil.getUserMsg(this,"tokenId"));
        params.put("taskid",taskid);
        params.put("pagesize","10");
        params.put("pageindex",page+"");
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getgongdanlist&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-----工单列表返回s", s);
                // Unlike requestUserInfo this reply goes through Gson, so its fields must match
                // ListWorkBean.
                listWorkBean = mGson.fromJson(s, ListWorkBean.class);
                String re = listWorkBean.getType();
                if(re.equals("completed")){

                    // An empty result shows the empty-state layout but leaves any earlier adapter
                    // in place; noRl is only ever made visible here.
                    if (listWorkBean.getDs().size() > 0) {
                        setListAdapter(listWorkBean.getDs(),which);
                    } else {
                        noRl.setVisibility(View.VISIBLE);
                    }

                }else if(re.equals("non_login")){
                    Toast.makeText(ListWorkActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else if(re.equals("other_login")){
                    Toast.makeText(ListWorkActivity.this,"在其他地方登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    // Any other type string is shown to the user as it is.
                    Toast.makeText(ListWorkActivity.this,re,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ListWorkActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setListAdapter(List<ListWorkBean.Ds> list,String which) {
        // A new adapter is built on every successful load, with which passed through unchanged.
        listWorkLvAdapter = new ListWorkLvAdapter1(this,this,list,which);
        listLv.setAdapter(listWorkLvAdapter);
    }


}
