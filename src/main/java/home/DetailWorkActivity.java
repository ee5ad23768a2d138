/*
 * Shows one work order passed in through the launching Intent: its creation time, its text, a grid
 * of its images, and a list of annotations fetched from the server. onCreate finds the views,
 * reads the order and posts the annotation request in iniView, then fills the text and image grid
 * in iniData, then attaches the click handler in iniEvent, so workbean must be set before the
 * later two steps use it. The annotation response is parsed into piZhuBean and is either bound to
 * the list or turns on the empty-state layout. Tapping the annotation row opens the evaluation
 * screen for this order.
 */
package home;

import adapter.IssuePicGvAdapter;
import adapter.WorkEvaLvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ListWorkBean;
import bean.PiZhuBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.List;

import mine.WorkOrderEvaActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

import view.customimg.CustomGridView;

/**
 * 工单详情
 */
public class DetailWorkActivity extends BaseActivity {

    private ImageButton back;
    private TextView mTitle;

    RelativeLayout evaRl,noRl;
    ListView evaLv;
    WorkEvaLvAdapter evaLvAdapter;

    TextView timeTv,contentTv;
    CustomGridView pivGv;
    Intent mIntent;
    String from;
    ListWorkBean.Ds workbean;
    /**
     * Image paths of the order; stays null unless iniData finds a non-empty path string.
     */
    String[] imagList = null;
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    /**
     * Sent as pageindex and never changed here, so with pagesize 10 only the first 10 annotations
     * are requested.
     */
    int page = 1;

    PiZhuBean piZhuBean = new PiZhuBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView and the title layout
        // set after it, otherwise the title views looked up in iniView are not part of the window.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.det_work);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {

        evaRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the caller's origin tag and this order's id so the evaluation screen
                // works on the same order.
                mIntent = new Intent(DetailWorkActivity.this, WorkOrderEvaActivity.class);
                mIntent.putExtra("from",from);
                mIntent.putExtra("workid",workbean.getId());
                startActivity(mIntent);
            }
        });

    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("监管项目列表");

        timeTv.setText(workbean.getCreateTime());
        contentTv.setText(workbean.getOrderContent());

        String strPath = workbean.getOrderImgs();
        // isEmpty covers both a missing and an empty path string. The split can still yield
        // nothing: ";;" splits to an empty array, so the length check leaves the grid without an
        // adapter, while "a.jpg;b.jpg" gives two images.
        if (!TextUtils.isEmpty(strPath)) {
            imagList = strPath.split(";");
            if (imagList.length > 0) {
                IssuePicGvAdapter adapter1 = new IssuePicGvAdapter(this, imagList);
                pivGv.setAdapter(adapter1);
            }
        }

    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);

        evaRl = (RelativeLayout) findViewById(R.id.detwork_eva_rl);
        evaLv = (ListView) findViewById(R.id.detwork_lv);

        // The "from" and "bean" extras are both required, because from.equals and the workbean
        // getters below run without null checks; both branches read the order from the same extra
        // and "manage" also logs its content.
        from = getIntent().getStringExtra("from");
        Log.d("----ser--from",from);
        if(from.equals("manage")){
            workbean = (ListWorkBean.Ds) getIntent().getSerializableExtra("bean");
            Log.d("-----ser--bean",workbean.getOrderContent());
        }else{
            workbean = (ListWorkBean.Ds) getIntent().getSerializableExtra("bean");
        }

        noRl = (RelativeLayout) findViewById(R.id.noeva_rl);

        timeTv = (TextView) findViewById(R.id.detwork_time_tv);
        contentTv = (TextView) findViewById(R.id.detwork_content_tv);
        pivGv = (CustomGridView) findViewById(R.id.detwork_gv);

        // Needs workbean for the order id, so it has to stay after the extra is read.
        requestEvaList();

    }

    private void requestEvaList() {
        //批注列表
        //token	Y	用户Token
        //pagesize	Y	一页多少条数据
        //pageindex	Y	第几页
        //oid	Y	被批注订单id
        params.put("token", SpUtil.getUserMsg(this,"tokenId"));
        Log.d("----pizhuid",workbean.getId());
        params.put("oid", workbean.getId());
        params.put("pagesize","10");
        params.put("pageindex", "" + page);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getlabel&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----批注列表",s);
                piZhuBean = mGson.fromJson(s,PiZhuBean.class);
                String re = piZhuBean.getType();
                // completed binds the rows or shows the empty layout when there are none,
                // other_login and non_login ask the user to log in again, and any other type is
                // shown as the toast text.
                if(re.equals("completed")){
                    if(piZhuBean.getDs().size()>0){
                        setEvaAdapet(piZhuBean.getDs());
                    }else{
                        noRl.setVisibility(View.VISIBLE);
                    }

                }else if(re.equals("other_login")){
                    Toast.makeText(DetailWorkActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if(re.equals("non_login")){
                    Toast.makeText(DetailWorkActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(DetailWorkActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailWorkActivity.this,"网络连接中断"+t,Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Replaces any previous adapter with a new one over the given annotations.
     */
    private void setEvaAdapet(List<PiZhuBean.Ds> ds) {
        evaLvAdapter = new WorkEvaLvAdapter(this,ds);
        evaLv.setAdapter(evaLvAdapter);
    }

    public void doBack(View view) {
        finish();
    }
}
