/*
 * Shows the user's settlement records in a pull-to-refresh list. onCreate sets up the custom title
 * bar and binds the views, then sends one POST for a page of records and installs the row click
 * handler. The request carries the stored token, a page size of 20 and the current page index. A
 * reply whose type is "completed" either fills the list through SettleLvAdapter or, when its ds
 * list is empty, reveals the empty-state layout. Tapping a row opens DetailTaskActivity for that
 * record's task id.
 */
package mine;

import adapter.SettleLvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.SetBean;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

public class SettlementActivity extends BaseActivity{
    private TextView mTitle;
    private ImageButton back;
    PullToRefreshListView lv;
    SettleLvAdapter adapter;
    RelativeLayout noRl;
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    int page = 1;
    Gson mGson = new Gson();
    SetBean setBean = new SetBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView and setFeatureInt after it; Android
        // rejects window features requested once content is set, and the custom title layout would
        // not apply otherwise.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mine_settlement);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is read from the adapter the list view actually holds and cast to
                // SetBean.Ds, the element type handed to SettleLvAdapter.
                SetBean.Ds bean = (SetBean.Ds) parent.getAdapter().getItem(position);
                Intent i = new Intent(SettlementActivity.this,DetailTaskActivity.class);
                i.putExtra("taskid",bean.getTaskId());
                i.putExtra("from","settlement");
                startActivity(i);

            }
        });
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        lv = (PullToRefreshListView) findViewById(R.id.settle_lv);
        // PULL_FROM_END allows the pull gesture only at the bottom edge of the list.
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        noRl = (RelativeLayout) findViewById(R.id.no_jiesuan_rl);
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("结算查询");
        requestSettlement();
    }

    private void requestSettlement() {
        // The page index goes out as a string: page 1 with pagesize 20 asks for the first 20
        // records.
        params.put("token", SpUtil.getUserMsg(SettlementActivity.this,"tokenId"));
        params.put("pagesize","20");
        params.put("pageindex", ""+page);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjiesuan&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----jiesuan s",s);
                // The whole reply replaces setBean; only the type "completed" is acted on, and any
                // other type leaves the screen unchanged.
                setBean = mGson.fromJson(s, SetBean.class);
                if (setBean.getType().equals("completed")){
                    if (setBean.getDs().size()>0){
                        setAdapter(setBean.getDs());
                    }else{
                        noRl.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SettlementActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new adapter is built for each reply, replacing whatever list was shown before.
     */
    private void setAdapter(List<SetBean.Ds> items) {
        adapter = new SettleLvAdapter(this,items);
        lv.setAdapter(adapter);
    }

    /**
     * Public with a single View parameter, the signature Android needs to bind a method from an
     * android:onClick attribute in a layout.
     */
    public void doBack(View view){
        finish();
    }
}
