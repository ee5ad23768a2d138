/*
 * Shows the home screen: a rotating advert banner, a paged list of tasks filtered by an address,
 * and buttons that open other screens. Publishing and opening a task first require a stored login
 * token. Creating the view finds the widgets, sends three independent HTTP posts (banner images,
 * the first page of tasks, categories) and wires the click handlers. Paging state is shared across
 * callbacks: page, po and bean hold the next page index, the current address and the list on
 * screen. Each full page of 10 keeps pull-from-end loading on through requestMoreHomeTask, which
 * appends into bean, and onMainAction restarts paging for a new address.
 */
package com.norvalia.mashang;

import adapter.AdvertImagePagerAdapter;
import adapter.HomeMissionLvAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bean.ClassBean;
import bean.FenleiBean;
import bean.HomeTaskBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import home.HomeMoreTask;
import home.HomeRecruitActivity;
import home.HomeToolActivity;
import home.StartTeamActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import listener.OnHomeSendLocation;

import mine.DetailTaskActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

import view.customimg.AutoScrollViewPager.AutoScrollViewPager;
import view.customimg.AutoScrollViewPager.CirclePageIndicatorB;

public class HomeFragment extends Fragment implements MainActivity.OnMainListener{
    private List<String> images=new ArrayList<String>();
    private AutoScrollViewPager homeVp;
    private CirclePageIndicatorB homeIndicator;
    private PullToRefreshListView homeLv;
    /**
     * Both task requests fill this one instance with the same three keys before posting.
     */
    AjaxParams params=new AjaxParams();
    FinalHttp finalHttp=new FinalHttp();
    Gson mGson=new Gson();
    /**
     * The list currently on screen: requestHomeTask replaces it, and requestMoreHomeTask appends
     * later pages to its Ds list.
     */
    HomeTaskBean bean=new HomeTaskBean();
    HomeTaskBean newbean=new HomeTaskBean();
    /**
     * Next page index to request. It starts at 1, is reset to 1 on each fresh load, and advances
     * only when a page returns exactly 10 tasks.
     */
    int page=1;
    private Button startBtn,toolBtn,issueBtn,bidBtn;
    private Intent mIntent;
    private List<ClassBean> daFlist=new ArrayList<ClassBean>();
    ClassBean cBean=new ClassBean();
    RelativeLayout moreRl;
    OnHomeSendLocation listener;
    List<FenleiBean> fenleiBeans=new ArrayList<FenleiBean>();
    /**
     * Address filter of the current listing, kept so that pull-to-load-more requests later pages
     * for the same address.
     */
    String po="";
    LinearLayout noRl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnHomeSendLocation, or this cast throws
        // ClassCastException at attach time.
        listener=(OnHomeSendLocation)activity ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be set before iniView, which looks up every widget from it; iniEvent then
        // needs those widgets to be non-null.
        view=inflater.inflate(R.layout.fragment_home,container,false);
        iniView();
        iniData();
        iniEvent();
        return  view;

    }

    private void iniEvent() {
        //发布
        issueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored tokenId means the user is not logged in, so LoginActivity opens
                // instead of the publish screen.
                if(TextUtils.isEmpty(SpUtil.getUserMsg(getActivity(),"tokenId"))){
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(mIntent);
                }else{
                    mIntent=new Intent(getActivity(), HomeRecruitActivity.class);
                    mIntent.putExtra("from","home");
                    startActivity(mIntent);
                }

            }
        });
        //开队
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mIntent=new Intent(getActivity(), StartTeamActivity.class);
                    // fenleiBeans is filled asynchronously by requestFenlei, so a click before
                    // that response arrives passes an empty list.
                    mIntent.putExtra("beans",(Serializable)fenleiBeans);
                    getActivity().startActivity(mIntent);

            }
        });
        //竞标
        bidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent=new Intent(getActivity(), HomeMoreTask.class);
                mIntent.putExtra("from","more");
                getActivity().startActivity(mIntent);
            }
        });
        //任务详情
        homeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter at the clicked position; its guid is passed as
                // taskid only when a login token exists.
                HomeTaskBean.Ds homeBean= (HomeTaskBean.Ds) adapterView.getAdapter().getItem(i);
                if(TextUtils.isEmpty(SpUtil.getUserMsg(getActivity(),"tokenId"))){
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(mIntent);
                }else{
                    mIntent=new Intent(getActivity(), DetailTaskActivity.class);
                    mIntent.putExtra("taskid",homeBean.getGuid());
                    mIntent.putExtra("from","home");
                    Log.d("--->>传参",homeBean.getGuid());
                    startActivity(mIntent);
                }
            }
        });

        //更多
        moreRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent=new Intent(getActivity(), HomeMoreTask.class);
                mIntent.putExtra("from","more");
                getActivity().startActivity(mIntent);
            }
        });
        //小工具
        toolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    mIntent=new Intent(getActivity(), HomeToolActivity.class);
                    getActivity().startActivity(mIntent);

            }
        });

    }


    String taskid;
    private void iniView() {
        homeVp= (AutoScrollViewPager) view.findViewById(R.id.home_vp);
        homeIndicator= (CirclePageIndicatorB) view.findViewById(R.id.home_indicator);
        homeLv= (PullToRefreshListView) view.findViewById(R.id.home_lv);
        // Only pulling from the list's end is enabled, since the list pages downward;
        // requestHomeTask later turns this off when fewer than 10 tasks come back.
        homeLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        startBtn= (Button) view.findViewById(R.id.home_start_btn);
        toolBtn= (Button) view.findViewById(R.id.home_tool_btn);
        issueBtn=(Button)view.findViewById(R.id.home_issue_btn);
        bidBtn= (Button) view.findViewById(R.id.home_bid_btn);
        moreRl= (RelativeLayout) view.findViewById(R.id.home_more_rl);
        noRl= (LinearLayout) view.findViewById(R.id.nohome_ll);
        // Both branches hide the empty placeholder, restart at page 1 and load tasks. When the
        // stored ADDR equals this literal, the filter is the value stored under the empty key
        // instead of ADDR itself.
        if(SpUtil.getUserMsg(getActivity(),"ADDR").equals("全国")){
            noRl.setVisibility(View.GONE);
            po=SpUtil.getUserMsg(getActivity(),"");
            page=1;
            requestHomeTask(SpUtil.getUserMsg(getActivity(),""));
        }else{
            noRl.setVisibility(View.GONE);
            po=SpUtil.getUserMsg(getActivity(),"ADDR");
            page=1;
            requestHomeTask(SpUtil.getUserMsg(getActivity(),"ADDR"));
        }

        requestFenlei();
    }

    private void iniData() {
        requestHomePic();

    }
    private void requestHomePic() {

        // Posts without parameters; on success the Img field of each ds entry becomes one banner
        // page.
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getlunbo&ve=ad&no=10", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----get-lunbo",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    JSONArray jsonArray=jsonObject.getJSONArray("ds");
                    // Only a completed response replaces the images; otherwise the first ds entry
                    // carries the message shown to the user.
                    if(jsonObject.getString("type").equals("completed")){
                        // Cleared first so that a repeated call does not append a second set of
                        // banner URLs.
                        images.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            String url=jsonArray.getJSONObject(i).getString("Img");

                            images.add(url);
                        }
                        Log.d("----images size",images.size()+"");
                        homeVp.setAdapter(new AdvertImagePagerAdapter(getActivity(),images));
                        homeIndicator.setViewPager(homeVp);
                        // Pages advance every 4000 milliseconds once the adapter and indicator are
                        // attached.
                        homeVp.setInterval(4000);
                        homeVp.startAutoScroll();
                    }else{
                        Toast.makeText(getActivity(),jsonArray.getJSONObject(0).getString("msg"),Toast.LENGTH_SHORT).show();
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

    /**
     * Loads the first page for address po and replaces the list; callers set page to 1 before
     * calling.
     */
    private void requestHomeTask(String po){
      homeLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
       params.put("pagesize","10");
        params.put("pageindex",page+"");
        params.put("address",po);
        Log.d("----addrhome param--",po);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=firsttask&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--首页任务返回s",s);
              if(s!=null){
                  mGson=new Gson();

                  bean=mGson.fromJson(s,HomeTaskBean.class);
                  String result=bean.getType();
                  if(result.equals("completed")){
                      // Paging rule: a page of exactly 10 tasks means more may follow, so page
                      // advances and pull-from-end triggers refreshListener; fewer ends paging.
                      // For example, 10 tasks on page 1 leave page at 2 for the next pull, while 7
                      // tasks disable pulling and let the last-item listener report that there are
                      // no more.
                      if(bean.getDs().size()>0){
                          if(bean.getDs().size()==10){
                              page++;
                              homeLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                              homeLv.setOnRefreshListener(refreshListener);
                          }else{
                              homeLv.setMode(PullToRefreshBase.Mode.DISABLED);
                              homeLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                          }
                          setAdapter(bean.getDs());
                      }else{
                          // With no tasks at all, the placeholder is shown and the list still gets
                          // an adapter over the empty list, which replaces any earlier results.
                          noRl.setVisibility(View.VISIBLE);
                          homeLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                          setAdapter(bean.getDs());
                      }

                  }else if(result.equals("other_login")){
                      // other_login and non_login are session errors; any other non-completed type
                      // is shown to the user as it is.
                      Toast.makeText(getActivity(),"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                  }else if(result.equals("non_login")){
                      Toast.makeText(getActivity(),"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                  }else{
                      Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
                  }
                }else{
                  Toast.makeText(getActivity(), "网络连接中断", Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--首页任务失败",t+"");
                Toast.makeText(getActivity(),"请检查网络...",Toast.LENGTH_SHORT).show();
            }
        });


    }
    private void requestFenlei() {
        // The category response arrives either as an error object or as a bare JSON array, and it
        // is stored raw under beanString before any parsing.
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-->>分类获取s",s);
                SpUtil.saveUserMsg(getActivity(),"beanString",s);
                if(s!=null){
                    try {
                        // new JSONObject throws JSONException when s is an array, so the catch
                        // block below is the normal path for a real category list; an object
                        // response only shows the message of its first ds entry.
                        JSONObject object=new JSONObject(s);
                        object.getString("type");
                        JSONArray jsonArray=object.getJSONArray("ds");
                        Toast.makeText(getActivity(),jsonArray.getJSONObject(0).getString("msg"),Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Not an error object: the response is the category list itself
                        Type listType = new TypeToken<LinkedList<ClassBean>>(){}.getType();

                        LinkedList<ClassBean> classBeans=mGson.fromJson(s,listType);
                        // daFlist and fenleiBeans are cleared first, so a repeated response
                        // replaces the categories rather than duplicating them.
                        daFlist.clear();
                        Iterator<ClassBean> beanIterator=classBeans.listIterator();
                        while (beanIterator.hasNext()){
                            cBean=beanIterator.next();
                            daFlist.add(cBean);
                        }
                        fenleiBeans.clear();
                        for(int i=0;i<daFlist.size();i++){
                            FenleiBean bean=new FenleiBean();
                            ClassBean classBean=daFlist.get(i);
                            // Each key must contain a slash and is split at the first one: key
                            // 12/Design gives id 12 and name Design. For a key without a slash,
                            // indexOf returns -1 and substring(0,-1) throws.
                            String id=classBean.getKey().substring(0,classBean.getKey().indexOf("/"));
                            String name=classBean.getKey().substring(classBean.getKey().indexOf("/")+1);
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
                Log.d("--分类获取t",t+"");
            }
        });
    }

    private HomeMissionLvAdapter lvAdapter;
    private View view;


    /**
     * Wraps the given list. requestHomeTask passes bean's Ds list here, and requestMoreHomeTask
     * appends to that same list object before GetDataTask notifies the adapter.
     */
    void setAdapter(List<HomeTaskBean.Ds> list){
        lvAdapter=new HomeMissionLvAdapter(getActivity(),getActivity(),list);
        homeLv.setAdapter(lvAdapter);
        lvAdapter.notifyDataSetChanged();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onMainAction(String addr) {
    Log.d("----addrhome--addr",addr);
        noRl.setVisibility(View.GONE);
        po=addr;
        page=1;
        homeLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        requestHomeTask(addr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * Bound only after a full page; fetches the next page for the stored address po.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh(PullToRefreshBase refreshView) {
            homeLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            requestMoreHomeTask(po);

        }

    };
    /**
     * Bound when a page returns fewer than 10 tasks; reaching the last row disables pulling and
     * tells the user that there are no more tasks.
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            homeLv.setMode(PullToRefreshBase.Mode.DISABLED);
            Toast.makeText(getActivity(), "没有更多任务！", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Waits off the UI thread; onPostExecute then runs on the UI thread, which is required because
     * it redraws the appended rows and touches the list widget.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Simulates a background job.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result){

          //设置数据
            lvAdapter.notifyDataSetChanged();
            // Ends the refreshing state that the pull gesture started.
            homeLv.onRefreshComplete();
        }
    }
    /**
     * Loads the page into the existing list instead of replacing it; page was already advanced by
     * the previous full response.
     */
    private void requestMoreHomeTask(String po){
        params.put("pagesize","10");
        params.put("pageindex",page+"");
        params.put("address",po);
        Log.d("----addrhome param more",po);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=firsttask&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--首页任务返回mores",s);
                if(s!=null){
                    mGson=new Gson();
                    newbean=mGson.fromJson(s,HomeTaskBean.class);
                    String result=newbean.getType();
                    if(result.equals("completed")){
                        // Appends every returned task to bean's list, the one the current adapter
                        // was built from; the screen updates only when GetDataTask notifies the
                        // adapter.
                        for (int i=0;i<newbean.getDs().size();i++){
                            HomeTaskBean.Ds det=newbean.getDs().get(i);
                            bean.getDs().add(det);
                        }
                        // Same paging rule as the first load: exactly 10 keeps pulling on with
                        // page advanced, so full pages 1 and 2 leave page at 3; fewer disables
                        // pulling.
                        if(newbean.getDs().size()==10){
                              page++;
                            homeLv.setOnRefreshListener(refreshListener);
                        }else{
                            homeLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            homeLv.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }else if(result.equals("other_login")){
                        Toast.makeText(getActivity(),"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                    }else if(result.equals("non_login")){
                        Toast.makeText(getActivity(),"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "网络连接中断", Toast.LENGTH_SHORT).show();
                }
                // Runs after every successful callback, whatever its result type, so the pull
                // indicator is closed each time.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--首页任务失败",t+"");
                Toast.makeText(getActivity(),"请检查网络...",Toast.LENGTH_SHORT).show();
                // Also runs on failure, so a failed pull still ends the refreshing state; page is
                // unchanged, so the next pull asks for the same page again.
                new GetDataTask().execute();
            }
        });


    }
}
