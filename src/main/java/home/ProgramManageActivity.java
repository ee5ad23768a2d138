/*
 * Lists projects in one of two modes chosen by the from extra: manage shows team projects with a
 * sort Spinner, while work hides the sort bar and shows the user's own projects with a button to
 * start a work order. iniView reads from and starts the first request, iniData sets the title and
 * spinner items, and iniEvent attaches the listeners. Both request methods post through one shared
 * AjaxParams, and both replies are parsed into ManageBean and shown by setTeamAdapter. Tapping a
 * row opens ListWorkActivity with that row's guid, user id and task name plus the same from value.
 */
package home;

import adapter.ManageLvAdapter;
import adapter.TaskSpAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.ManageBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;
import com.norvalia.mashang.WorkOrderActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

/**
 * 项目管理(我的团队和我的工单)
 * */
public class ProgramManageActivity extends BaseActivity{

    Intent mIntent;
    String from;

    private TextView mTitle;
    private ImageButton back;
    Button workOrderBtn;
    Spinner orderSp;
    ListView orderLv;
    ManageLvAdapter adapter;
    RelativeLayout noRl,manageRl;

    ManageBean manageBean = new ManageBean();

    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();

    /**
     * Sent as pageindex with pagesize 10; it stays at 1, so only the first page is ever fetched.
     */
    int page = 1;
    /**
     * Sort clause sent as the order parameter; it starts as hot desc, which matches the first
     * spinner item.
     */
    String order = "hot desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_manage);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {

        // A Spinner normally reports its initial selection once laid out, so in manage mode the
        // list is requested again with hot desc shortly after the request made in iniView.
        orderSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels map as by popularity to hot desc, by bid-won time to begin desc and by
                // latest progress to order desc; they must match the strings added in iniData
                // exactly, and an unmatched label keeps the previous order.
                if(orderSp.getSelectedItem().toString().equals("按热度")){
                    order = "hot desc";
                }else if(orderSp.getSelectedItem().toString().equals("按中标时间")){
                    order = "begin desc";
                }else if(orderSp.getSelectedItem().toString().equals("按最新进度")){
                    order = "order desc";
                }
                // Every selection, including choosing the same sort again, reloads the list.
                requestTeamProgram(order);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows in both modes are ManageBean.Ds, so this one listener serves both; the
                // extras match what ListWorkActivity reads in its iniView.
                ManageBean.Ds bean = (ManageBean.Ds)parent.getAdapter().getItem(position);
                mIntent = new Intent(ProgramManageActivity.this, ListWorkActivity.class);
                mIntent.putExtra("taskid", bean.getGuid());
                mIntent.putExtra("userid", bean.getUserId());
                mIntent.putExtra("taskname", bean.getTaskName());
                mIntent.putExtra("from", from);
                startActivity(mIntent);
            }
        });

    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);

        if(from.equals("manage")){
            mTitle.setText("监管项目列表");
            // Items are added in the same order the selection listener maps them, so index 0
            // matches the initial hot desc.
            List<String> splist = new ArrayList<>();
            splist.add(0, "按热度");
            splist.add(1, "按中标时间");
            splist.add(2, "按最新进度");
            TaskSpAdapter spadapter = new TaskSpAdapter(this, splist);
            orderSp.setAdapter(spadapter);
        }else if(from.equals("work")){
            mTitle.setText("项目反馈列表");
            workOrderBtn.setVisibility(View.VISIBLE);
            workOrderBtn.setText("发起工单");
            // The bar holding the spinner is hidden and the spinner gets no adapter in this mode,
            // so no sort selection can fire.
            manageRl.setVisibility(View.GONE);
            workOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIntent = new Intent(ProgramManageActivity.this,WorkOrderActivity.class);
                    // Only from is sent here; no task id or name is attached.
                    mIntent.putExtra("from",from);
                    startActivity(mIntent);
                }
            });
        }


    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        workOrderBtn = (Button) findViewById(R.id.title_save_btn);

        orderSp = (Spinner) findViewById(R.id.manage_order_sp);
        orderLv = (ListView) findViewById(R.id.manage_lv);
        noRl = (RelativeLayout) findViewById(R.id.nopro_ll);
        manageRl = (RelativeLayout) findViewById(R.id.manage_rl);


        // Read before the branch below and before iniData, both of which compare it.
        from = getIntent().getStringExtra("from");

        // Any other from value starts no request and leaves the list empty.
        if(from.equals("manage")){
            requestTeamProgram(order);
        }else if(from.equals("work")){
            requestWorkList();
        }

    }

    /**
     * 请求我的工单列表数据
     * */
    private void requestWorkList() {
        // Same token and paging keys as requestTeamProgram but with no order key put here.
        params.put("token",SpUtil.getUserMsg(this,"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",page+"");
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettaskbygroups1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("------我的工单返回s", s);
                // Parsed with Gson into ManageBean; type selects the branch and ds holds the rows.
                manageBean = mGson.fromJson(s, ManageBean.class);
                String re = manageBean.getType();
                if(re.equals("completed")){
                    if(manageBean.getDs().size()>0){
                        setTeamAdapter(manageBean.getDs());
                    }else {
                        // noRl is only made visible here and in requestTeamProgram, and is never
                        // hidden again.
                        noRl.setVisibility(View.VISIBLE);
                    }

                }else if(re.equals("non_login")){
                    Toast.makeText(ProgramManageActivity.this,"登录失效，请重新登录",Toast.LENGTH_LONG).show();
                }else if(re.equals("other_login")){
                    Toast.makeText(ProgramManageActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(ProgramManageActivity.this,re,Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ProgramManageActivity.this,"网络连接中断",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 请求我的团队的列表数据
     * */
    private void requestTeamProgram(String orderBy) {

        params.put("token",SpUtil.getUserMsg(this,"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",page+"");
        // The value comes from the spinner mapping; for example, choosing by bid-won time sends
        // begin desc.
        params.put("order",orderBy);
        Log.d("-----我的团队项目",orderBy);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettaskbygroups&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----团队项目s",s);
                manageBean = mGson.fromJson(s, ManageBean.class);
                String re = manageBean.getType();

                if(re.equals("completed")){
                    if(manageBean.getDs().size()>0){
                        setTeamAdapter(manageBean.getDs());
                    }else {
                        noRl.setVisibility(View.VISIBLE);
                    }

                }else if(re.equals("non_login")){
                    Toast.makeText(ProgramManageActivity.this,"登录失效，请重新登录",Toast.LENGTH_LONG).show();
                }else if(re.equals("other_login")){
                    Toast.makeText(ProgramManageActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(ProgramManageActivity.this,re,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ProgramManageActivity.this,"网络连接中断",Toast.LENGTH_LONG).show();
            }
        });

    }

    //为团队项目和我的工单列表填充数据(两者都用ManageBean，因此用同一个适配器)
    private void setTeamAdapter(List<ManageBean.Ds> list) {
        // Both modes build the same adapter with the trailing 0 passed unchanged, and each load
        // replaces the previous adapter.
        adapter = new ManageLvAdapter(this,this,list,0);
        orderLv.setAdapter(adapter);
    }



    public void doBack(View view){
        // Closes this screen; the View parameter fits the layout click-handler form.
        finish();
    }

}
