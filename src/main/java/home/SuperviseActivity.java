/*
 * Shows a supervision task list under three tabs, each backed by its own server query type, and
 * pages through the results ten rows at a time with pull-up loading. A tab click or onResume calls
 * one of the three first-page request methods. Each one parses the JSON reply into bean, builds a
 * new adapter over bean's Ds list, and checks whether the page came back full to decide between
 * arming that tab's load-more listener and disabling pulling. The load-more methods append the
 * next page to that same list, advance page, then run GetDataTask to redraw the list and end the
 * pull state. All requests share one params object, one FinalHttp and one page counter, so they
 * only describe the tab that loaded most recently.
 */
package home;

import adapter.SupTaskLvAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.SupTaskBean;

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

public class SuperviseActivity extends BaseActivity {

    private TextView mTitle;
    private ImageButton back;
    private LinearLayout issLl,orderLl,teamLl;//近期提交，项目单生成，由谁创建
    PullToRefreshListView supLv;
    RelativeLayout noRl;

    TextView issTv,orderTv,teamTv;
    View tabLl;//选中的标签，回到本页时重新加载它的列表
    Intent mIntent;
    /**
     * Reused by every request; each call overwrites the same token, pagesize and pageindex keys
     * before posting.
     */
    AjaxParams params=new AjaxParams();
    FinalHttp finalHttp=new FinalHttp();
    /**
     * Next page index for load-more: set to 2 after a full first page and incremented after each
     * further full page.
     */
    int page=1;
    /**
     * Rows of the tab currently shown; load-more appends into its Ds list, so it must hold the
     * first page of the same tab whose refresh listener is attached.
     */
    SupTaskBean bean=new SupTaskBean();
    /**
     * Holds only the latest load-more reply; its rows are copied into bean's list and it is never
     * handed to an adapter itself.
     */
    SupTaskBean newbean=new SupTaskBean();
    SupTaskLvAdapter supAdapter;
    Gson gson=new Gson();

    //上拉加载更多的监听
    private PullToRefreshBase.OnRefreshListener refreshListener=new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // The listener attached decides which endpoint a pull loads from, so the request
            // methods swap listeners when they switch tabs.
            requestMoreIss();
        }
    };

    /**
     * Like refreshListener, but loads further pages of the order tab; it is attached only after
     * the order tab returns a full page.
     */
    private PullToRefreshBase.OnRefreshListener orderRefreshListener=new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            requestMoreOrder();
        }
    };

    /**
     * Loads further pages of the team tab; it is attached only after the team tab returns a full
     * page.
     */
    private PullToRefreshBase.OnRefreshListener teamRefreshListener=new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            requestMoreTeam();
        }
    };

    //listView的item到底时的监听
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener=new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Attached when a page comes back short and pulling is disabled, so reaching the
            // bottom then tells the user nothing more exists.
            Toast.makeText(SuperviseActivity.this,"没有更多！",Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
        // custom title layout to be installed; iniView looks up views from that title layout, so
        // it has to follow.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.home_supervise);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        iniView();
        // iniData uses the title views that iniView looks up, so these calls must stay in this
        // order.
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        issLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember the tapped tab so onResume can click it again and reload the same list.
                tabLl=v;
                // Hide the empty-list placeholder left by another tab; the request below shows it
                // again if this tab is also empty.
                if(noRl.getVisibility()==noRl.VISIBLE){
                    noRl.setVisibility(noRl.GONE);
                }
                // Only the selected tab's label is orange; the other two are reset to the normal
                // colour.
                issTv.setTextColor(getResources().getColor(R.color.orange));
                orderTv.setTextColor(getResources().getColor(R.color.normal_text));
                teamTv.setTextColor(getResources().getColor(R.color.normal_text));
                requestSupIssue();
            }
        });

        orderLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLl=v;
                if(noRl.getVisibility()==noRl.VISIBLE){
                    noRl.setVisibility(noRl.GONE);
                }
                issTv.setTextColor(getResources().getColor(R.color.normal_text));
                orderTv.setTextColor(getResources().getColor(R.color.orange));
                teamTv.setTextColor(getResources().getColor(R.color.normal_text));
                requestSupOrser();
            }
        });

        teamLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLl=v;
                if(noRl.getVisibility()==noRl.VISIBLE){
                    noRl.setVisibility(noRl.GONE);
                }
                issTv.setTextColor(getResources().getColor(R.color.normal_text));
                orderTv.setTextColor(getResources().getColor(R.color.normal_text));
                teamTv.setTextColor(getResources().getColor(R.color.orange));
                reqursetSupTeam();
            }
        });
    }

    //由谁创建
    private void reqursetSupTeam() {
        // Always asks for page 1 with ten rows; onSuccess compares against that ten to decide
        // whether more pages may exist.
        params.put("token",SpUtil.getUserMsg(SuperviseActivity.this,"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex","1");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbygroups2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---sup team s",s);
                bean = gson.fromJson(s, SupTaskBean.class);
                // Any other type value leaves the screen unchanged and shows no message.
                if(bean.getType().equals("completed")){
                    if(bean.getDs().size()>0){
                        // Exactly 10 rows means more may follow: the next pull requests page 2 via
                        // requestMoreTeam. Fewer rows, for example 7, are treated as the last page
                        // and pulling is switched off.
                        if(bean.getDs().size()==10){
                            page=2;
                            supLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            supLv.setOnRefreshListener(teamRefreshListener);
                        }else {
                            supLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            supLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        // A new adapter is built on every first-page load, so switching tabs
                        // replaces the previous tab's rows.
                        setAdapter(bean.getDs(),"team");
                    }else {
                        // An empty reply only shows the placeholder; the list view keeps whatever
                        // adapter and pull mode it already had.
                        noRl.setVisibility(noRl.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SuperviseActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });

    }

    //项目单生成
    private void requestSupOrser() {
        // Same flow as reqursetSupTeam, but with query type gettaskbygroups1 and
        // orderRefreshListener.
        params.put("token",SpUtil.getUserMsg(SuperviseActivity.this,"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex","1");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbygroups1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---sup order s",s);
                bean = gson.fromJson(s, SupTaskBean.class);
                if(bean.getType().equals("completed")){
                    if(bean.getDs().size()>0){
                        // A full page of 10 sets page to 2 and arms the order load-more; a short
                        // page disables pulling.
                        if(bean.getDs().size()==10){
                            page=2;
                            supLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            supLv.setOnRefreshListener(orderRefreshListener);
                        }else {
                            supLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            supLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        setAdapter(bean.getDs(),"order");
                    }else {
                        noRl.setVisibility(noRl.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SuperviseActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void iniData() {
        // Makes the title bar's back button and title visible and sets the screen title.
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("项目监管");
    }

    private void iniView() {
        mTitle= (TextView) findViewById(R.id.title_name_tv);
        back= (ImageButton) findViewById(R.id.title_back_btn);
        issLl= (LinearLayout) findViewById(R.id.sup_isuse_ll);
        orderLl= (LinearLayout) findViewById(R.id.sup_order_ll);
        teamLl= (LinearLayout) findViewById(R.id.sup_team_ll);
        supLv= (PullToRefreshListView) findViewById(R.id.sup_lv);
        supLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//只允许上拉加载
        noRl= (RelativeLayout) findViewById(R.id.sup_nothing_rl);

        issTv= (TextView) findViewById(R.id.sup_iss_tv);
        orderTv= (TextView) findViewById(R.id.sup_order_tv);
        teamTv= (TextView) findViewById(R.id.sup_team_tv);

        // Loads the first tab before any tab is tapped; its label is highlighted below to match,
        // while tabLl stays null.
        requestSupIssue();

        issTv.setTextColor(getResources().getColor(R.color.orange));
    }

    //近期提交
    private void requestSupIssue() {
        // First page of the recent-submission tab, query type gettaskbygroups.
        params.put("token",SpUtil.getUserMsg(SuperviseActivity.this,"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex","1");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbygroups&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---sup issue s",s);
                bean = gson.fromJson(s, SupTaskBean.class);
                if(bean.getType().equals("completed")){
                    if(bean.getDs().size()>0){
                        if(bean.getDs().size()==10){
                            page=2;
                            supLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            // Arms requestMoreIss for the next pull, which will ask for page 2.
                            supLv.setOnRefreshListener(refreshListener);
                        }else {
                            supLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            supLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        setAdapter(bean.getDs(),"issue");
                    }else {
                        noRl.setVisibility(noRl.VISIBLE);
                        // Unlike the other two tabs, an empty reply here also attaches the "no
                        // more" toast to the list bottom.
                        supLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SuperviseActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //adapter设置
    private void setAdapter(List<SupTaskBean.Ds> ds,String name) {
        // The third argument is the tab key ("issue", "order" or "team") matching the request that
        // produced the rows.
        supAdapter=new SupTaskLvAdapter(SuperviseActivity.this,ds,name);
        supLv.setAdapter(supAdapter);
    }

    //左上角的返回点击
    public void doBack(View view){
        // Public with a single View parameter, the signature Android's XML onClick attribute
        // requires.
        finish();
    }

    /**
     * 上拉加载后稍等片刻，刷新列表并结束刷新状态
     */
    private class GetDataTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The fixed two-second pause runs off the UI thread, so the pull indicator stays
                // visible that long even when the reply arrived sooner.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread: redraws the list from the adapter's data, then ends the pull
            // state. Every load-more callback starts this task on success and on failure, so the
            // indicator always stops.
            supAdapter.notifyDataSetChanged();
            supLv.onRefreshComplete();
        }
    }

    /**
     * 加载更多近期提交
     */
    private void requestMoreIss(){
        params.put("token",SpUtil.getUserMsg(SuperviseActivity.this,"tokenId"));
        params.put("pagesize","10");
        // Requests the page held in page, for example 2 right after a full first page.
        params.put("pageindex",page+"");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbygroups&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---sup issue s",s);
                newbean = gson.fromJson(s, SupTaskBean.class);
                String re=newbean.getType();
                if(re.equals("completed")){
                    if(newbean.getDs().size()>0){
                        // Appends the new rows in reply order after the rows already in bean's
                        // list.
                        for(int i=0;i<newbean.getDs().size();i++){
                            SupTaskBean.Ds det=newbean.getDs().get(i);
                            bean.getDs().add(det);
                        }
                        // Full page: advance page (2 becomes 3) and keep the listener for the next
                        // pull. Short page: disable pulling. Pages of 10, 10 and 4 rows end with
                        // 24 rows and pulling off.
                        if(newbean.getDs().size()==10){
                            page++;
                            supLv.setOnRefreshListener(refreshListener);
                        }else {
                            supLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            supLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                }else {
                    // A non-completed reply shows the server's type string as the message and
                    // leaves page unchanged, so the next pull asks for the same page again.
                    Toast.makeText(SuperviseActivity.this,re,Toast.LENGTH_SHORT).show();
                }
                // A completed reply with zero rows changes neither page nor mode; this task still
                // runs to end the pull state.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SuperviseActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
                // After a network failure page is unchanged, so the next pull retries the same
                // page.
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Load-more for the order tab: the same steps as requestMoreIss, but with query type
     * gettaskbygroups1.
     */
    private void requestMoreOrder(){
        params.put("token",SpUtil.getUserMsg(SuperviseActivity.this,"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",page+"");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbygroups1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---sup order s",s);
                newbean = gson.fromJson(s, SupTaskBean.class);
                String re=newbean.getType();
                if(re.equals("completed")){
                    if(newbean.getDs().size()>0){
                        for(int i=0;i<newbean.getDs().size();i++){
                            SupTaskBean.Ds det=newbean.getDs().get(i);
                            bean.getDs().add(det);
                        }
                        // Unlike requestMoreIss, this rebuilds the adapter over the enlarged list
                        // before GetDataTask also notifies it.
                        setAdapter(bean.getDs(),"order");
                        if(newbean.getDs().size()==10){
                            page++;
                            supLv.setOnRefreshListener(orderRefreshListener);
                        }else {
                            supLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            supLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                }else {
                    Toast.makeText(SuperviseActivity.this,re,Toast.LENGTH_SHORT).show();
                }
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SuperviseActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Load-more for the team tab: the same steps as requestMoreOrder, but with query type
     * gettaskbygroups2 and teamRefreshListener.
     */
    private void requestMoreTeam(){
        params.put("token",SpUtil.getUserMsg(SuperviseActivity.this,"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",page+"");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbygroups2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---sup team s",s);
                newbean = gson.fromJson(s, SupTaskBean.class);
                String re=newbean.getType();
                if(re.equals("completed")){
                    if(newbean.getDs().size()>0){
                        for(int i=0;i<newbean.getDs().size();i++){
                            SupTaskBean.Ds det=newbean.getDs().get(i);
                            bean.getDs().add(det);
                        }
                        // Rebuilds the adapter with the team key so the appended rows show with
                        // that tab's layout.
                        setAdapter(bean.getDs(),"team");
                        if(newbean.getDs().size()==10){
                            page++;
                            supLv.setOnRefreshListener(teamRefreshListener);
                        }else {
                            supLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            supLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                }else {
                    Toast.makeText(SuperviseActivity.this,re,Toast.LENGTH_SHORT).show();
                }
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SuperviseActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tabLl is null until a tab is tapped, so the first tab is loaded. Otherwise the
        // remembered tab is clicked again, which re-highlights it and fetches page 1, dropping any
        // pages loaded earlier.
        if(tabLl==null){
            requestSupIssue();
        }else {
            tabLl.performClick();
        }
    }

}
