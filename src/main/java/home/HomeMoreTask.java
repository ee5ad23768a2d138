/*
 * Lists tasks in one of two modes chosen by the "from" extra: "more" loads hot tasks filtered by
 * the saved region, and any other value loads the tasks of the category given by "classid" and
 * "classname". Both modes fetch pages of 10 through the shared params object and page counter. A
 * full page increments page and attaches a pull-from-end refresh listener that fetches and appends
 * the next page, while a shorter page disables pulling and attaches a listener that toasts when
 * the last row is reached. After each append request, GetDataTask waits two seconds, then
 * refreshes the adapter and ends the pull animation. Tapping a row opens the task detail screen,
 * or the login screen when no token is stored.
 */
package home;

import adapter.HomeMissionLvAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ClassTaskBean;
import bean.HomeTaskBean;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.util.List;

import mine.DetailTaskActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

public class HomeMoreTask extends BaseActivity {

    private ImageButton back;
    private TextView mTitle;
    TextView classNameTv;
    private Intent mIntent;
    RelativeLayout noRl;
    
    /**
     * Next page to request; starts at 1 and is incremented only when a response returns exactly 10
     * rows.
     */
    int page = 1;
    HomeMissionLvAdapter adapter;
    /**
     * Shared by every request in this screen; each request puts its keys again before posting, so
     * pageindex carries the current page value.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    PullToRefreshListView moreLv;
    /**
     * bean accumulates every hot-task row loaded so far, newbean holds only the most recent
     * appended page.
     */
    HomeTaskBean bean = new HomeTaskBean();
    HomeTaskBean newbean = new HomeTaskBean();

    /**
     * Same split for the category mode: classBean accumulates, newclassBean holds the latest page.
     */
    ClassTaskBean classBean = new ClassTaskBean();
    ClassTaskBean newclassBean = new ClassTaskBean();
    String from,classId,className;
    private List<ClassTaskBean.Ds> classAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_more);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        moreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A stored token is required to open a task; without one the user is sent to log
                // in instead.
                if(TextUtils.isEmpty(SpUtil.getUserMsg(HomeMoreTask.this,"tokenId"))){
                    mIntent = new Intent(HomeMoreTask.this, LoginActivity.class);
                    startActivity(mIntent);
                }else{
                    // The two modes bind different row types, so the cast follows the same from
                    // check that chose which request and adapter were used.
                    if(from.equals("more")){
                        HomeTaskBean.Ds homeBean = (HomeTaskBean.Ds) parent.getAdapter().getItem(position);
                        mIntent = new Intent(HomeMoreTask.this, DetailTaskActivity.class);
                        mIntent.putExtra("taskid",homeBean.getGuid());
                        // Both branches tell the detail screen the caller is "home", whichever
                        // mode this list is in.
                        mIntent.putExtra("from","home");
                        Log.d("--->>传参",homeBean.getGuid());
                        startActivity(mIntent);
                    }else{
                        ClassTaskBean.Ds classBean = (ClassTaskBean.Ds) parent.getAdapter().getItem(position);
                        mIntent = new Intent(HomeMoreTask.this, DetailTaskActivity.class);
                        mIntent.putExtra("taskid",classBean.getGuid());
                        mIntent.putExtra("from","home");
                        Log.d("--->>传参",classBean.getGuid());
                        startActivity(mIntent);
                    }

                }
            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("热门任务");
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        moreLv = (PullToRefreshListView) findViewById(R.id.home_more_lv);
        // Only pulling up from the bottom is allowed, which is the gesture that loads the next
        // page.
        moreLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        classNameTv = (TextView) findViewById(R.id.home_more_name_tv);

        // The "from" extra is required, since equals is called on it without a null check.
        from = getIntent().getStringExtra("from");
        Log.d("-----from",from+"3");

        if(from.equals("more")){//热门
            // When the saved region is 全国 the request sends a different stored value instead of
            // that text; any other saved region is sent as the address filter.
            if(SpUtil.getUserMsg(this,"ADDR").equals("全国")){
                requestHomeTask(SpUtil.getUserMsg(this,""));
            }else{
                requestHomeTask(SpUtil.getUserMsg(this,"ADDR"));
            }
        }else{//分类
            // Category mode shows the category name above the list and loads by the category id
            // from the Intent.
            classNameTv.setVisibility(View.VISIBLE);
            classId = getIntent().getStringExtra("classid");
            className = getIntent().getStringExtra("classname");
            classNameTv.setText(className);
            requestClassMission(classId);
        }

        noRl = (RelativeLayout) findViewById(R.id.notask_rl);

    }

    public void doBack(View view) {
        finish();
    }

    /**
     * Loads the first hot page. Example: 10 rows make page 2 and let a pull call requestMoreInfo;
     * 7 rows disable pulling and make the last visible row toast that there are no more; 0 rows
     * show the empty layout instead of a list.
     */
    private void requestHomeTask(String addr) {
        params.put("pagesize", "10");
        params.put("pageindex", "" + page);
        params.put("address", addr);

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=firsttask&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--首页任务返回s",s);
                if(s != null){
                    mGson = new Gson();
                    bean= mGson.fromJson(s,HomeTaskBean.class);
                    String result = bean.getType();
                    if(result.equals("completed")){
                        if(bean.getDs().size()>0){
                            if(bean.getDs().size() == 10){
                                page++;
                                moreLv.setOnRefreshListener(refreshListener);
                            }else{
                                moreLv.setMode(PullToRefreshBase.Mode.DISABLED);
                                moreLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                            setAdapter(bean.getDs());
                        }else{
                            noRl.setVisibility(View.VISIBLE);
                            moreLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }else{
                        Toast.makeText(HomeMoreTask.this,result,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(HomeMoreTask.this,"请求失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--首页任务失败",""+t);
                Toast.makeText(HomeMoreTask.this,"请检查网络...",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the next hot page and appends it to bean's rows instead of replacing them. Example
     * with 23 tasks: the first load gives 10 (page 2), the first pull gives 10 (page 3), the
     * second pull gives 3 and pulling is then disabled.
     */
    private void requestMoreInfo(String addr) {
        params.put("pagesize", "10");
        params.put("pageindex", "" + page);
        params.put("address", addr);
        Log.d("----addr",addr);

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=firsttask&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--首页更多任务返回s", s);
                if (s != null) {
                    mGson = new Gson();
                    newbean = mGson.fromJson(s, HomeTaskBean.class);
                    String result = newbean.getType();
                    if (result.equals("completed")) {
                        if (newbean.getDs().size() > 0) {
                            // Copies each new row onto the end of the accumulated list, keeping
                            // the server order.
                            for (int i = 0; i < newbean.getDs().size(); i++) {
                                HomeTaskBean.Ds det = newbean.getDs().get(i);
                                bean.getDs().add(det);
                            }
                            if (newbean.getDs().size() == 10) {
                                page++;
                                moreLv.setOnRefreshListener(refreshListener);
                            } else {
                                moreLv.setMode(PullToRefreshBase.Mode.DISABLED);
                                moreLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                        }
                    } else {
                        Toast.makeText(HomeMoreTask.this, result, Toast.LENGTH_SHORT).show();
                    }
                }
                // Started whether or not the response was completed, so the refresh indicator is
                // ended in every success case as well as on failure.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--首页任务失败", "" + t);
                Toast.makeText(HomeMoreTask.this, "请检查网络...", Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Builds a new adapter over the given rows and binds it to the list.
     */
    void setAdapter(List<HomeTaskBean.Ds> beans){
        adapter = new HomeMissionLvAdapter(HomeMoreTask.this,this,beans);
        moreLv.setAdapter(adapter);
    }

    /**
     * Attached only after a full hot page, so each pull asks for the next page with the saved
     * region.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            if (SpUtil.getUserMsg(HomeMoreTask.this, "ADDR").equals("全国")) {
                requestMoreInfo(SpUtil.getUserMsg(HomeMoreTask.this, "ADDR"));
            } else {
                requestMoreInfo(SpUtil.getUserMsg(HomeMoreTask.this, "ADDR"));
            }
        }
    };

    /**
     * Sleeps two seconds in the background, then on the main thread notifies the current adapter
     * that its rows changed and ends the pull-to-refresh state. Pulling is enabled only by a full
     * page, whose callback also sets adapter, so adapter is already set when this runs.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            adapter.notifyDataSetChanged();
            moreLv.onRefreshComplete();
        }
    }

    /**
     * Loads the first category page. Unlike the hot list it sends typeid and puts the region under
     * the key adress; it also answers other_login and non_login with relogin prompts, matched with
     * contains rather than equals.
     */
    private void requestClassMission(String id) {//分页
        Log.d("------分类获取任务id",id);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("typeid",id);
        params.put("adress",SpUtil.getUserMsg(this,"ADDR"));
        Log.d("-----ADDR","$$"+SpUtil.getUserMsg(this,"ADDR"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbytype&ve=ad&no=10",params,new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----分类获取任务返回s",s);
                classBean = mGson.fromJson(s,ClassTaskBean.class);
                String re = classBean.getType();
                if(re.equals("completed")){
                    if(classBean.getDs().size()>0){
                        // Same paging rule as the hot list: exactly 10 rows enable the next pull,
                        // fewer disable pulling.
                        if(classBean.getDs().size() == 10){
                            page++;
                            moreLv.setOnRefreshListener(classRefreshListener);
                        }else{
                            moreLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            moreLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        setClassAdapter(classBean.getDs());
                    }else{
                        noRl.setVisibility(View.VISIBLE);
                        moreLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                }else if(re.contains("other_login")){
                    Toast.makeText(HomeMoreTask.this,"其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if(re.contains("non_login")){
                    Toast.makeText(HomeMoreTask.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(HomeMoreTask.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(HomeMoreTask.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the next category page, appends it to classBean's rows and binds a new adapter over
     * the whole accumulated list before the paging state is updated.
     */
    private void requestMoreClassTask(String id) {
        Log.d("----class home task id","id---"+id);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("typeid",id);
        params.put("adress",SpUtil.getUserMsg(this,"ADDR"));
        Log.d("-----ADDR","$$"+SpUtil.getUserMsg(this,"ADDR"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettaskbytype&ve=ad&no=10",params,new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----分类获取任务返回s",s);
                newclassBean = mGson.fromJson(s,ClassTaskBean.class);
                String re = newclassBean.getType();
                if(re.equals("completed")){
                    if(newclassBean.getDs().size()>0){
                        for(int i=0;i<newclassBean.getDs().size();i++){
                            ClassTaskBean.Ds det = newclassBean.getDs().get(i);
                            classBean.getDs().add(det);
                        }
                        setClassAdapter(classBean.getDs());
                        if (newclassBean.getDs().size() == 10) {
                            page++;
                            moreLv.setOnRefreshListener(classRefreshListener);
                        }else{
                            moreLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            moreLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                }else if(re.contains("other_login")){
                    Toast.makeText(HomeMoreTask.this,"其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if(re.contains("non_login")){
                    Toast.makeText(HomeMoreTask.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(HomeMoreTask.this,re,Toast.LENGTH_SHORT).show();
                }
                // Runs for every response type and on failure, so the pull indicator is always
                // ended.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(HomeMoreTask.this,"网络连接中断",Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Also hands className to the adapter, which the hot-task adapter constructor does not
     * receive.
     */
    public void setClassAdapter(List<ClassTaskBean.Ds> list){
        adapter = new HomeMissionLvAdapter(HomeMoreTask.this,this,list,className);
        moreLv.setAdapter(adapter);
    }

    /**
     * Attached only after a full category page; classId was read from the Intent in iniView.
     */
    private PullToRefreshBase.OnRefreshListener classRefreshListener  = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            requestMoreClassTask(classId);
        }
    };

    /**
     * Attached when a page returns fewer than 10 rows or none, so reaching the bottom tells the
     * user that nothing more will load.
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            Toast.makeText(HomeMoreTask.this,"没有更多任务！",Toast.LENGTH_SHORT).show();
        }
    };
}
