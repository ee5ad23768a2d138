/*
 * Shows the user's history of viewed tasks in a list and opens a task's detail screen when an
 * entry is tapped. onCreate installs the custom title. iniView then looks up the views and at once
 * posts the token and page number, after which iniData sets the caption and iniEvent attaches the
 * tap listener. A completed reply with entries fills the list through setAdapter, and a completed
 * reply with none shows the empty-state layout. Any other reply, or a failure, changes nothing on
 * screen and is only logged.
 */
package mine;

import adapter.PFootMarksLvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.FootMarksBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

/**
 * 我的足迹
 */
public class FootMarksAcitivity extends BaseActivity {
    private TextView mTitle;
    private ImageButton back;
    private ListView footPLv;
    private PFootMarksLvAdapter pAdapter;

    private AjaxParams params = new AjaxParams();
    private FinalHttp finalHttp = new FinalHttp();
    /**
     * Sent as the pageindex string; it holds 1, so the first page of history is requested.
     */
    int page = 1;
    private FootMarksBean bean = new FootMarksBean();
    Gson mGson = new Gson();
    private RelativeLayout noRl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_footmarks);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        footPLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is built from the reply's FootMarksBean.Ds list, so the cast holds.
                // getGuid supplies the task id, which is passed with from set to "foot".
                FootMarksBean.Ds item = (FootMarksBean.Ds) adapterView.getAdapter().getItem(i);
                Intent intToDetai = new Intent(FootMarksAcitivity.this, DetailTaskActivity.class);
                intToDetai.putExtra("taskid", item.getGuid());
                intToDetai.putExtra("from", "foot");
                startActivity(intToDetai);
            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("我的足迹");
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        footPLv = (ListView) findViewById(R.id.footmark_lv);
        noRl = (RelativeLayout) findViewById(R.id.nofoot_ll);//空白布局
        requestFootMarks();
    }

    //请求足迹
    private void requestFootMarks() {
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("pageindex", page + "");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gethistory&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----我的足迹返回s", s);
                bean = mGson.fromJson(s, FootMarksBean.class);
                if (bean.getType().equals("completed")) {
                    // A non-empty ds fills the list. An empty one reveals noRl instead and leaves
                    // the list without an adapter.
                    if (bean.getDs().size() > 0) {
                        setAdapter(bean.getDs());
                    } else {
                        noRl.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("----我的足迹失败", t + "");
            }
        });
    }

    private void setAdapter(List<FootMarksBean.Ds> list) {
        pAdapter = new PFootMarksLvAdapter(FootMarksAcitivity.this, this, list);
        footPLv.setAdapter(pAdapter);
    }

    //返回
    public void doBack(View v) {
        finish();
    }
}
