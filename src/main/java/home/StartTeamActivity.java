/*
 * Shows a list of featured installation teams fetched from the server and opens a team member's
 * page when a row is tapped. onCreate installs a custom title bar, iniView binds the views and
 * sends the list request, iniData sets up the title, and iniEvent attaches the row click handler.
 * The server reply is parsed into a StartBean whose type string decides between filling the list,
 * showing the empty layout, or showing a message. Tapping a row goes on only when a tokenId is
 * stored.
 */
package home;

import adapter.StartLvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.FenleiBean;
import bean.StartBean;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import mine.MineIssueActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

public class StartTeamActivity extends BaseActivity {

    /**
     * 全部明星安装团队列表
     *
     */
    private HorizontalScrollView sc;
    private ImageButton back;
    private TextView mTitle;
    private RadioGroup rg;
    private RadioButton rb0,
            rb1,
            rb2,
            rb3,
            rb4,
            rb5,
            rb6;

    private PullToRefreshListView startLv;
    private StartLvAdapter startLvAdapter;

    List<FenleiBean> beans=new ArrayList<>();
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    RelativeLayout noRl;
    int page=1;

    private StartBean startBean=new StartBean();
    private Intent mIntent;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, and setFeatureInt after it,
        // or the custom title layout cannot be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_start);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // iniView must run first because iniData and iniEvent use the views it looks up; it also
        // starts the network request.
        iniView();
        iniData();
        iniEvent();


    }

    private void iniEvent() {
        startLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转指定用户空间
                StartBean.Ds bean= (StartBean.Ds) parent.getAdapter().getItem(position);
                // A stored tokenId counts as being logged in; with an empty or missing value no
                // page is opened and only a toast is shown.
                if (!TextUtils.isEmpty(SpUtil.getUserMsg(StartTeamActivity.this, "tokenId"))) {
                    mIntent=new Intent(StartTeamActivity.this, MineIssueActivity.class);
                    mIntent.putExtra("from","start");
                    mIntent.putExtra("userid",bean.getUserid());
                    Log.d("----useid",bean.getUserid());
                    startActivity(mIntent);
                }else{
                    Toast.makeText(StartTeamActivity.this,"您还没登录",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("明星安装团队");
        // The horizontal scroll strip in the shared layout is hidden on this screen.
        sc.setVisibility(View.GONE);


    }

    private void iniView() {
        sc = (HorizontalScrollView) findViewById(R.id.start_horizontalsc);
        mTitle = (TextView) this.findViewById(R.id.title_name_tv);
        back = (ImageButton) this.findViewById(R.id.title_back_btn);
        startLv = (PullToRefreshListView) findViewById(R.id.start_lv);
        noRl= (RelativeLayout) findViewById(R.id.no_rl);
        requestStartAll();

    }
    /**
     * Has the signature needed for an android:onClick handler and just closes this screen.
     */
    public void doBack(  View view) {
        finish();
    }


    public void requestStartAll() {
        // params is a field reused on every call, so put replaces the same keys; page never
        // changes in this code, so each call asks for page 1 with 10 items.
        params.put("pagesize", "10");
        params.put("pageindex", page + "");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getstar&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--获取明星安装团队返回s", s);
                startBean = mGson.fromJson(s,StartBean.class);
                String re = startBean.getType();
                // For example, "completed" with 3 Ds items fills the list, "completed" with 0
                // items shows noRl, a type containing "_login" asks the user to log in again, and
                // any other type is shown as the toast text.
                if(re.equals("completed")){
                    if (startBean.getDs().size()>0) {
                        setAdapter(startBean.getDs());
                    } else {
                        // noRl is only ever made visible here and is never hidden again.
                        noRl.setVisibility(View.VISIBLE);
                    }
                }else if(re.contains("_login")){
                    Toast.makeText(StartTeamActivity.this,"登录失效或在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(StartTeamActivity.this, re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--获取明星列表失败", "" + t);
                // A failure only shows a toast; the list keeps whatever it already showed and the
                // request is not retried.
                Toast.makeText(StartTeamActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void setAdapter(List<StartBean.Ds> list) {
        // A new adapter is built on each call rather than adding to the old one, so a later
        // response replaces the rows instead of appending them.
        startLvAdapter = new StartLvAdapter(this, StartTeamActivity.this, list);
        startLv.setAdapter(startLvAdapter);
    }


}
