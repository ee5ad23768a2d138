/*
 * Shows a paged list of hiring and job-seeking posts fetched from a remote endpoint, ten per page,
 * in a pull-to-refresh list that loads the next page when pulled from the end. iniView issues the
 * first request; its success handler keeps that page in recruitBean, binds the adapter and decides
 * whether more pages may exist. Later pulls call requestMoreRe, which appends each new page to
 * recruitBean's list and then runs GetDataTask to redraw the adapter and end the pull. The page
 * counter and the params object carry state between requests, and tapping an item opens a detail
 * screen with that item's fields as extras.
 */
package home;

import adapter.RecruitLvAdapter;

import android.app.Activity;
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

import bean.RecruitBean;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvalia.mashang.R;

import java.util.List;

import mine.DetaiRecruitActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**招聘求职
 */
public class HomeRecruitActivity extends Activity{

    private ImageButton back;
    private TextView mTitle;

    PullToRefreshListView lv;
    Intent mIntent;
    RelativeLayout noRl;

    /**
     * One params object serves every request; each request overwrites the same three keys before
     * posting.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();

    RecruitBean recruitBean;
    RecruitBean recruitBean2;
    Gson mGson = new Gson();
    RecruitLvAdapter recruitLvAdapter;

    /**
     * Page index sent as pageindex; starts at 1 and advances only after a page returns exactly ten
     * items.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // is set only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.home_recruit);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent's adapter at the clicked position, so any
                // header view the list wraps around the data is accounted for.
                RecruitBean.Ds item = (RecruitBean.Ds) parent.getAdapter().getItem(position);

                mIntent = new Intent(HomeRecruitActivity.this,DetaiRecruitActivity.class);

                String time = item.getCreateDate();
                String date;
                // Keeps only the text before the first space of the creation time; an empty or
                // null value is passed on unchanged.
                if(!TextUtils.isEmpty(time)){
                    date = time.substring(0,time.indexOf(" "));
                }else{
                    date = time;
                }
                String typeName;
                // Type "1" labels the post as hiring and any other value as job seeking; the label
                // goes in brackets before the title.
                if(item.getType().equals("1")){
                    typeName="招聘";
                }else{
                    typeName="求职";
                }

                mIntent.putExtra("type",item.getType());
                mIntent.putExtra("title", "[" + typeName + "]" + item.getTitle());
                mIntent.putExtra("head",item.getAvatar());
                mIntent.putExtra("money",item.getMoney());
                mIntent.putExtra("skill",item.getCtype());
                mIntent.putExtra("workdesc",item.getWorkDesc());
                mIntent.putExtra("otherdesc",item.getOtherDesc());
                mIntent.putExtra("time",date);
                mIntent.putExtra("tel",item.getDesc());
                mIntent.putExtra("id",item.getUserId());
                mIntent.putExtra("from","home");
                startActivity(mIntent);
            }
        });

    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("招聘求职");
    }

    private void iniView() {
        mTitle = (TextView)findViewById(R.id.title_name_tv);
        back = (ImageButton)findViewById(R.id.title_back_btn);
        lv= (PullToRefreshListView) findViewById(R.id.home_re_lv);
        // Only pulling from the bottom is enabled, so a pull always means fetch the next page,
        // never reload the first.
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        noRl = (RelativeLayout)findViewById(R.id.norecruit_rl);
        // The first request is sent after every view is found, because its response handler
        // touches lv and noRl.
        requestHomeRecriutList();
    }

    public void doBack(View view){
        finish();
    }

    private void requestHomeRecriutList() {
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("recruitType","0");

            finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getrecruit&ve=ad&no=10", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    Log.d("----首页招聘列表返回s", s);
                    // The first page's bean is kept because later pages are appended to its list.
                    recruitBean = mGson.fromJson(s,RecruitBean.class);
                    String re = recruitBean.getType();
                    // Only "completed" carries data; the two login states get fixed messages and
                    // any other type string is shown as it came.
                    if (re.equals("completed")) {
                        if(recruitBean.getDs().size()>0){
                            // A full page of ten means more may exist, so the counter moves on and
                            // the pull listener is attached; a shorter page, say seven items,
                            // disables pulling and attaches the listener that reports no more
                            // data.
                            if(recruitBean.getDs().size()==10){
                                page+=1;
                                lv.setOnRefreshListener(refreshListener);
                            }else{
                                lv.setMode(PullToRefreshBase.Mode.DISABLED);
                                lv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                            setAdapter(recruitBean.getDs());
                        }else{
                            // An empty first page shows the no-data layout and binds no adapter.
                            noRl.setVisibility(View.VISIBLE);
                            lv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }else if (re.equals("other_login")) {
                        Toast.makeText(HomeRecruitActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();

                    }else if(re.equals("non_login")){
                        Toast.makeText(HomeRecruitActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(HomeRecruitActivity.this,re,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Toast.makeText(HomeRecruitActivity.this,"网络连接中断"+t,Toast.LENGTH_SHORT).show();
                }
            });

    }

    private void setAdapter(List<RecruitBean.Ds> ds) {
        // The adapter gets the same list object the bean holds, so items later appended to
        // recruitBean's list show after notifyDataSetChanged without rebinding.
        recruitLvAdapter = new RecruitLvAdapter(this,HomeRecruitActivity.this,ds,"home");
        lv.setAdapter(recruitLvAdapter);
    }

    /**
     * Attached only once a full first page or later page has arrived.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener(){

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            requestMoreRe();
        }
    };

    /**
     * Started after every load-more response, success or failure, so the pull always gets ended;
     * onPostExecute runs on the UI thread after the two-second wait.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // recruitLvAdapter comes from the first successful request; this redraws it with any
            // items appended to the shared list.
            recruitLvAdapter.notifyDataSetChanged();
            lv.onRefreshComplete();
        }
    }

    /**
     * Fetches the page named by page and appends its items; it is reached only through
     * refreshListener.
     */
    private void requestMoreRe() {
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("recruitType","0");

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getrecruit&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----首页招聘列表返回s", s);
                recruitBean2 = mGson.fromJson(s,RecruitBean.class);
                String re = recruitBean2.getType();
                if (re.equals("completed")) {
                    if(recruitBean2.getDs().size()>0){
                        // Appends into the first bean's list, the one the adapter holds;
                        // recruitBean2 holds only the latest page.
                        for(int i = 0;i<recruitBean2.getDs().size();i++){
                            RecruitBean.Ds det = recruitBean2.getDs().get(i);
                            recruitBean.getDs().add(det);
                        }

                        // Same ten-item rule as the first page: after pages of 10 and 10, page is
                        // 3; a page of 4 ends paging.
                        if(recruitBean2.getDs().size()==10){
                            page+=1;
                            lv.setOnRefreshListener(refreshListener);
                        }else{
                            lv.setMode(PullToRefreshBase.Mode.DISABLED);
                            lv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                }else{
                    // Here the login states get no special message; the raw type string is shown.
                    Toast.makeText(HomeRecruitActivity.this,re,Toast.LENGTH_SHORT).show();
                }
                // Sits after both branches so the redraw and pull completion follow every
                // successful response.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(HomeRecruitActivity.this,"网络连接中断"+t,Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Attached once paging ends or the first page is empty; it only tells the user there is no
     * more data.
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){

        @Override
        public void onLastItemVisible() {
            Toast.makeText(HomeRecruitActivity.this,"没有更多！",Toast.LENGTH_SHORT).show();
        }
    };
}
