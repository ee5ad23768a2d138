/*
 * Shows a paged list of entries from the server, filtered by a category picked in a radio group
 * whose buttons are built from a second category request. onCreateView inflates the layout,
 * iniView finds the views and starts both the category request and the first page for category
 * "0", and inEvent wires item clicks and category changes. The fields page, checkid and startBean
 * are shared state. A full page of 10 advances page and enables pull-from-end paging through
 * requestMoreInfo, which appends to startBean's list. A shorter page disables pulling, and
 * reaching the last item then shows a "no more" toast.
 */
package com.norvalia.mashang;

import adapter.StartLvAdapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bean.ClassBean;
import bean.FenleiBean;
import bean.StartBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mine.MineIssueActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

public class DisFragment extends Fragment {
    private View view;
    private RadioGroup rg;
    private RadioButton rb0;
    /**
     * One params object is reused by every list request; each call overwrites the same three keys,
     * pagesize, pageindex and parentid, before posting.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    /**
     * 1-based page index sent as pageindex; it is advanced only after a page of exactly 10 items
     * arrives, so it always names the next page to fetch.
     */
    int page = 1;
    private PullToRefreshListView startLv;
    private StartLvAdapter startLvAdapter;
    /**
     * Holds the list the adapter displays; requestMoreInfo adds into this same Ds list, so
     * appended items appear after notifyDataSetChanged without a new adapter.
     */
    private StartBean startBean = new StartBean();
    /**
     * Receives only the latest extra page; its items are then copied into startBean's list.
     */
    private StartBean newstartBean = new StartBean();
    private List<ClassBean> daFlist = new ArrayList<>();
    private Intent mIntent;
    private HorizontalScrollView sc;
    ClassBean cBean = new ClassBean();
    List<FenleiBean> fenleiBeans = new ArrayList<>();
    /**
     * Category id reused by the pull-to-refresh listener so further pages stay in the selected
     * category; "0" is sent for the first button.
     */
    String checkid = "0";
    ILoadingLayout lastLable;
    RelativeLayout noRl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_start, container, false);
        iniView();
        inEvent();
        return view;
    }

    private void inEvent() {
        startLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartBean.Ds bean = (StartBean.Ds) parent.getAdapter().getItem(position);
                // Opening the poster's page needs a stored tokenId; without it only a
                // not-logged-in toast is shown.
                if (!TextUtils.isEmpty(SpUtil.getUserMsg(getActivity(), "tokenId"))) {
                    mIntent = new Intent(getActivity(), MineIssueActivity.class);
                    mIntent.putExtra("from", "start");
                    mIntent.putExtra("userid", bean.getUserid());
                    Log.d("----useid", bean.getUserid());
                    startActivity(mIntent);
                } else {
                    Toast.makeText(getActivity(), "您还没登录", Toast.LENGTH_SHORT).show();
                }

            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Restores pulling, because a short page in the previous category may have set the
                // mode to DISABLED.
                startLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                if (checkedId == R.id.item_start_rb0) {
                    noRl.setVisibility(View.GONE);
                    page = 1;
                    checkid = "0";
                    requestStartAll("0");
                } else {
                    noRl.setVisibility(View.GONE);
                    startBean.getDs().clear();
                    page = 1;
                    // Category buttons get ids equal to their index in fenleiBeans (see
                    // requestFenlei), so checkedId indexes the list directly; e.g. the third
                    // category button has id 2 and reads fenleiBeans.get(2).
                    checkid = fenleiBeans.get(checkedId).getId();
                    Log.d("-----checkid", checkedId + "||" + fenleiBeans.get(checkedId).getId());
                    requestStartAll(checkid);
                }
            }
        });
    }

    private void iniView() {
        sc = (HorizontalScrollView) view.findViewById(R.id.start_horizontalsc);
        rg = (RadioGroup) view.findViewById(R.id.start_rg);

        rb0 = (RadioButton) view.findViewById(R.id.item_start_rb0);

        startLv = (PullToRefreshListView) view.findViewById(R.id.start_lv);
        startLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        noRl= (RelativeLayout) view.findViewById(R.id.no_rl);

        daFlist.clear();
        fenleiBeans.clear();
        requestFenlei();

        // Runs right after requestFenlei; both requests are asynchronous, so either may finish
        // first.
        requestStartAll("0");
    }

    /**
     * Loads page `page` for classid and installs a fresh adapter. A "completed" reply with 10
     * items advances page; 1 to 9 items disable pulling; 0 items show the empty view. Any other
     * type is shown as a toast, with the login message used when the type contains "_login".
     */
    public void requestStartAll(String classid) {
        params.put("pagesize", "10");
        params.put("pageindex", page + "");
        params.put("parentid", classid);
        Log.d("----1classid", classid+"page---"+page);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getstore&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--获取明星列表返回s", s);
                // Replacing startBean drops any pages appended earlier, so the list restarts from
                // this response.
                startBean = mGson.fromJson(s, StartBean.class);
                String re = startBean.getType();
                if (re.equals("completed")) {
                    if (startBean.getDs().size() > 0) {

                        // A count equal to pagesize is taken to mean more may follow; e.g. page 1
                        // returning 10 items sets page to 2 for the next pull.
                        if (startBean.getDs().size() == 10) {
                            page++;
                            startLv.setOnRefreshListener(refreshListener);
                        } else {
                            startLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            startLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }

                        noRl.setVisibility(View.GONE);
                        setStartAdapter(startBean.getDs());
                    }else {
                        noRl.setVisibility(View.VISIBLE);
                        startLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                } else {
                    if (re.contains("_login")) {
                        Toast.makeText(getActivity(), "登录失效或在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), re, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--获取明星列表失败", t + "");
            }
        });
    }

    /**
     * Fires when the user pulls from the end of the list and fetches the next page of the current
     * category.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            //添加数据
            requestMoreInfo(checkid);
        }
    };

    /**
     * Fetches page `page` of classid and appends its items to startBean's list in place. Both
     * success and failure start GetDataTask, so the refresh indicator is closed on every outcome.
     */
    private void requestMoreInfo(String classid) {
        params.put("pagesize", "10");
        params.put("pageindex", page + "");
        params.put("parentid", classid);
        Log.d("----classid", classid);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getstore&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--获取明星列表返回s", s);
                newstartBean = mGson.fromJson(s, StartBean.class);
                if (newstartBean.getType().equals("completed")) {
                    if (newstartBean.getDs().size() > 0) {
                        for (int i = 0; i < newstartBean.getDs().size(); i++) {
                            StartBean.Ds det = newstartBean.getDs().get(i);
                            startBean.getDs().add(det);
                        }
                    }
                    // Same paging rule as the first load, e.g. 10 items move page from 2 to 3;
                    // fewer disable pulling for good.
                    if (newstartBean.getDs().size() == 10) {
                        page++;
                        startLv.setOnRefreshListener(refreshListener);
                    } else {
                        startLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        startLv.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
                // The adapter refresh and onRefreshComplete happen only after GetDataTask's delay.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--获取明星列表失败", t + "");
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });
    }

    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            Toast.makeText(getActivity(), "没有更多！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a new adapter around the given list itself, so later additions to that list show
     * after notifyDataSetChanged.
     */
    private void setStartAdapter(List<StartBean.Ds> list) {
        startLvAdapter = new StartLvAdapter(getActivity(), getActivity(), list);
        startLv.setAdapter(startLvAdapter);
        startLvAdapter.notifyDataSetChanged();
    }

    /**
     * Waits 2 seconds off the main thread, then on the main thread refreshes the adapter and ends
     * the pull animation.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        // 后台处理部分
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

        // 这里是对刷新的响应
        @Override
        protected void onPostExecute(Void result) {
            // 通知程序数据已经发生改变，刷新View
            startLvAdapter.notifyDataSetChanged();
            // 主要是用来onRefreshComplete通知界面刷新完毕的
            startLv.onRefreshComplete();
        }
    }

    /**
     * Fetches the categories. If the body parses as an object with "type" and "ds", the first ds
     * entry's msg is shown as a toast and no buttons are built. Otherwise the parse exception
     * leads to reading a ClassBean list and adding one radio button per category.
     */
    private void requestFenlei() {
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-->>分类获取s", s);
                if (s != null) {
                    try {
                        JSONObject js = new JSONObject(s);
                        js.getString("type");

                        JSONArray array = js.getJSONArray("ds");
                        Toast.makeText(getActivity(), array.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 不是对象时按分类列表解析
                        Type listType = new TypeToken<LinkedList<ClassBean>>() {
                        }.getType();
                        LinkedList<ClassBean> list = mGson.fromJson(s, listType);
                        for (Iterator i = list.listIterator(); i.hasNext(); ) {
                            cBean = (ClassBean) i.next();
                            daFlist.add(cBean);
                        }
                        // Rebuilds fenleiBeans from everything collected in daFlist.
                        fenleiBeans.clear();
                        for (int i = 0; i < daFlist.size(); i++) {
                            FenleiBean bean = new FenleiBean();
                            ClassBean classBean = daFlist.get(i);
                            // Each key has the form id/name, split at the first slash; e.g.
                            // "5/news" gives id "5" and name "news".
                            String id = classBean.getKey().substring(0, classBean.getKey().indexOf("/"));
                            String name = classBean.getKey().substring(classBean.getKey().indexOf("/") + 1);
                            bean.setId(id);
                            bean.setName(name);
                            fenleiBeans.add(bean);
                        }
                        for (int i = 0; i < fenleiBeans.size(); i++) {
                            RadioButton rb = new RadioButton(getActivity());
                            // The id equals the index in fenleiBeans, which onCheckedChanged
                            // relies on to find the category.
                            rb.setId(i);
                            rb.setText("  " + fenleiBeans.get(i).getName() + " ");
                            rb.setTextColor(getResources().getColor(R.color.normal_text));
                            Drawable drawable = getResources().getDrawable(R.drawable.radiobtn_selector);
                            rb.setButtonDrawable(drawable);
                            rb.setButtonDrawable(R.drawable.radiobtn_selector);
                            // Inserting at i + 1 leaves the group's first child in place and adds
                            // category buttons after it in list order.
                            rg.addView(rb, i + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--分类获取t", t + "");
            }
        });
    }
}
