/*
 * Shows one task's supervision screen: the task's details, its publisher's profile, and a paged
 * list of supervision comments that the user can extend or add to. On start it posts the
 * task-detail request, whose success triggers the publisher-profile request, and in parallel it
 * posts the first comment page. A loading dialog opened while views are bound stays up until the
 * task-detail request fails or returns a non-completed type, or the profile request finishes.
 * Paging state lives in page, evaBean and the shared params object. Comments added on the speak
 * screen trigger a fresh first-page load when the result comes back.
 */
package home;

import adapter.SupEvaLvAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.SupEvaBean;
import bean.TaskDetailBean;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.List;

import mine.DetailTaskActivity;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ShowTypePopUtil;
import utils.SpUtil;

import view.customimg.CircleImageView;
import view.customimg.CustomPrograssDialog;

/**
 * 项目监管界面
 */

public class DetailSuperviseActivity extends BaseActivity {

    private TextView mTitle;
    private ImageButton back;
    TextView tasknameTv;
    TextView taskIssuerTv;
    TextView taskDateTv;
    TextView taskAddrTv;
    TextView usertypeTv;
    TextView taskCountTv;
    TextView taskCategoryTv;
    TextView taskMoneyTv;
    TextView taskDayTv;
    TextView taskDeliverTv;
    TextView taskzhibaoTv;
    TextView lookTv;
    PullToRefreshListView evaLv;
    Button speakBtn;
    CircleImageView headCiv;
    /**
     * Loading dialog shown in iniView; the network callbacks dismiss it, so it covers the whole
     * task-detail and publisher-profile chain.
     */
    Dialog dialog;
    FinalBitmap bt;
    /**
     * Decoded once and reused by the avatar loader as both the placeholder and the failure image.
     */
    Bitmap fail;
    RelativeLayout noRl;

    String taskid = "";//任务ID
    String userid="";
    Intent mIntent;

    /**
     * Every request writes its keys into this one shared object instead of a fresh one, and
     * nothing here removes keys, so values put by one request are still present when the next
     * request is built.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson gson = new Gson();

    //任务详情--参数
    TaskDetailBean bean = new TaskDetailBean();
    //评价列表
    int page = 1;
    /**
     * Holds the first page and, after each load-more, the appended later pages; its ds list is the
     * one handed to the adapter.
     */
    SupEvaBean evaBean = new SupEvaBean();
    /**
     * Holds only the latest page returned by requestMoreInfo before its rows are copied into
     * evaBean.
     */
    SupEvaBean newevaBean = new SupEvaBean();
    //评价内容列表
    SupEvaLvAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this order is required; the
        // custom title layout can only be set afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.del_supervise);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        // Views must be bound before iniData, whose requests and callbacks write into these
        // fields.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        //监督发言
        speakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailSuperviseActivity.this, SuperviseSpeakActivity.class);
                mIntent.putExtra("taskid", taskid);
                // Request code 99 is the one onActivityResult checks before reloading the comment
                // list.
                startActivityForResult(mIntent, 99);
            }
        });

        //任务详情
        lookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailSuperviseActivity.this, DetailTaskActivity.class);
                // Tells the detail screen that it was opened from here.
                mIntent.putExtra("from", "detsup");
                mIntent.putExtra("taskid", taskid);
                startActivity(mIntent);
            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);

        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("项目监管");

        // Every request below sends this id, so it has to be read before requestTaskDet and
        // requestEvaList run.
        taskid = getIntent().getStringExtra("taskid");
        requestTaskDet();
        requestEvaList();
    }

    //请求评价列表
    private void requestEvaList() {
        // Loads page 1 with page size 10; it is also used to reload from scratch after a new
        // comment is posted.
        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(DetailSuperviseActivity.this, "tokenId"));
        params.put("pagesize", "10");
        params.put("pageindex", "1");

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjianguan&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---supervise_eva_list_s", s);
                evaBean = gson.fromJson(s, SupEvaBean.class);
                String re = evaBean.getType();
                // Only the type "completed" is treated as success; any other type is shown to the
                // user as a toast.
                if (re.equals("completed")) {
                    if (evaBean.getDs().size() > 0) {
                        // A full page of 10 means more rows may exist, so the next request asks
                        // for page 2 and pulling from the end of the list triggers it. For
                        // example, 10 rows set page to 2, while 7 rows disable pulling and leave
                        // only the last-item listener, which shows the no-more toast.
                        if (evaBean.getDs().size() == 10) {//下拉刷新
                            page = 2;
                            evaLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            evaLv.setOnRefreshListener(refreshListener);
                        } else {//无更多数据
                            evaLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            evaLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        //设置适配器
                        setEvaAdapter(evaBean.getDs());
                    } else {
                        // With no rows the list gets no adapter and the empty-state layout is
                        // shown instead.
                        noRl.setVisibility(View.VISIBLE);
                        evaLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                }else{
                    Toast.makeText(DetailSuperviseActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailSuperviseActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //设置评价列表适配器
    private void setEvaAdapter(List<SupEvaBean.Ds> beans) {
        // Each call builds a new adapter around the given list, so a reload replaces whatever the
        // list showed before.
        adapter = new SupEvaLvAdapter(DetailSuperviseActivity.this, beans);
        evaLv.setAdapter(adapter);
    }

    //请求任务发布者信息
    private void requestUsinfo(){
        // userid was taken from the task-detail response just before this request is started, so
        // this must only run from that callback.
        params.put("userid",userid);

        Log.d("--get userinfo param--",userid);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--其他用户资料s", s);
                // Dismissed before parsing, so the loading dialog closes even when the JSON cannot
                // be read.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(s);
                    String re = object.getString("type");
                    //个人信息
                    JSONArray array = object.getJSONArray("ds");
                    if (re.equals("completed")) {
                        taskIssuerTv.setText("发布者：" + array.getJSONObject(0).getString("nick_name"));

                        // A UserType of "1" is shown as an individual; any other value, including
                        // an empty string, is shown as a company.
                        if (array.getJSONObject(0).getString("UserType").equals("1")) {
                            usertypeTv.setText("个人");
                        } else {
                            usertypeTv.setText("企业");
                        }

                        String picpath = array.getJSONObject(0).getString("avatar");
                        // An empty avatar path falls back to the built-in header image; otherwise
                        // the image loader fetches it, showing the fail bitmap while loading and
                        // on error.
                        if (!TextUtils.isEmpty(picpath)) {
                            Log.d("#####", "*****");
                            bt.display(headCiv, "https://203.0.113.10/inter/img.ashx?img=" + picpath + "&a=1", fail, fail);
                        } else {
                            headCiv.setImageResource(R.mipmap.mine_header);
                        }
                    } else {
                        // On a non-completed type the message is read from the first ds element.
                        Toast.makeText(DetailSuperviseActivity.this, array.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                Toast.makeText(DetailSuperviseActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //请求任务详情信息
    private void requestTaskDet() {

        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(DetailSuperviseActivity.this, "tokenId"));

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettask1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--任务详情返回s", s);
                // Gson maps the whole response; all fields below are read from the first ds
                // element.
                bean = gson.fromJson(s, TaskDetailBean.class);
                String re = bean.getType();
                if (re.equals("completed")) {
                    userid=bean.getDs().get(0).getUserID();
                    // Starts the publisher-profile request, which is the one that dismisses the
                    // loading dialog on success.
                    requestUsinfo();

                    tasknameTv.setText(bean.getDs().get(0).getTaskName());
                    taskMoneyTv.setText("雇主预算：￥" + bean.getDs().get(0).getTaskMoney());
                    taskDayTv.setText("任务工期：" + bean.getDs().get(0).getTaskWorkDay() + "天");
                    taskDeliverTv.setText("交付方式：" + bean.getDs().get(0).getTaskDelivery());

                    String date = bean.getDs().get(0).getTaskCreateTime();
                    if (!TextUtils.isEmpty(date)) {
                        // Keeps only the text before the first space, for example "a b" becomes
                        // "a".
                        taskDateTv.setText("发布日期：" + date.substring(0, date.indexOf(" ")));
                    } else {
                        taskDateTv.setText("发布日期：" + date);
                    }

                    ShowTypePopUtil util = new ShowTypePopUtil();
                    String classname = util.searchClassName(DetailSuperviseActivity.this, bean.getDs().get(0).getType());
                    taskCategoryTv.setText(classname);

                    //多地址以“_”分隔，显示为“|”
                    if (!TextUtils.isEmpty(bean.getDs().get(0).getTaskAddress())) {
                        if (bean.getDs().get(0).getTaskAddress().contains("_")) {
                            // Multiple addresses arrive joined by underscores and are shown joined
                            // by bars, for example "A_B" becomes "A|B".
                            taskAddrTv.setText(bean.getDs().get(0).getTaskAddress().replace("_", "|"));
                        } else {
                            taskAddrTv.setText(bean.getDs().get(0).getTaskAddress());
                        }
                    } else {
                        // An empty address is shown as nationwide.
                        taskAddrTv.setText("全国");
                    }

                    taskzhibaoTv.setText("质保期限：" + bean.getDs().get(0).getGuaranteeDate() + "天");
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONArray array = object.getJSONArray("ds");
                        String iscoll = array.getJSONObject(1).getString("iscoll");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    dialog.dismiss();
                    Toast.makeText(DetailSuperviseActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                Toast.makeText(DetailSuperviseActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        tasknameTv = (TextView) findViewById(R.id.det_sup_taskname_tv);
        taskIssuerTv = (TextView) findViewById(R.id.det_sup_issuer_tv);
        taskDateTv = (TextView) findViewById(R.id.det_sup_date_tv);
        taskAddrTv = (TextView) findViewById(R.id.det_sup_addr_tv);
        usertypeTv = (TextView) findViewById(R.id.det_sup_usertype_tv);
        taskCountTv = (TextView) findViewById(R.id.det_sup_count_tv);
        taskCategoryTv = (TextView) findViewById(R.id.det_sup_category_tv);
        taskMoneyTv = (TextView) findViewById(R.id.det_sup_money_tv);
        taskDayTv = (TextView) findViewById(R.id.det_sup_day_tv);
        taskDeliverTv = (TextView) findViewById(R.id.det_sup_deliver_tv);
        taskzhibaoTv = (TextView) findViewById(R.id.det_sup_zhibao_tv);
        lookTv = (TextView) findViewById(R.id.det_sup_look_tv);
        evaLv = (PullToRefreshListView) findViewById(R.id.det_sup_eva_lv);
        // Pull from end is enabled up front; requestEvaList later keeps or disables it depending
        // on the size of the first page.
        evaLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        speakBtn = (Button) findViewById(R.id.det_sup_speak_btn);
        headCiv = (CircleImageView) findViewById(R.id.det_sup_civ);

        // Shown at once so it covers the requests started from iniData.
        dialog = CustomPrograssDialog.createLoadingDialog(DetailSuperviseActivity.this, "");
        dialog.show();

        bt = FinalBitmap.create(this);
        fail = BitmapFactory.decodeResource(getResources(), R.mipmap.mine_header);

        noRl=(RelativeLayout) findViewById(R.id.det_sup_no_rl);
    }

    /**
     * Public with a single View parameter, the signature Android's XML onClick attribute expects;
     * it just closes this screen.
     */
    public void doBack(View view) {
        finish();
    }

    //刷新监听
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Pull-from-end is the only mode this listener is paired with here, so a pull loads
            // the next page.
            requestMoreInfo();
        }
    };

    private void requestMoreInfo() {
        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(DetailSuperviseActivity.this, "tokenId"));
        params.put("pagesize", "10");
        // page holds the next index to fetch: it is 2 after a full first page and goes up by one
        // after each full page.
        params.put("pageindex", page + "");

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjianguan&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---supervise_eva_list_s", s);
                newevaBean = gson.fromJson(s, SupEvaBean.class);
                String re = newevaBean.getType();
                if (re.equals("completed")) {
                    if (newevaBean.getDs().size() > 0) {
                        // New rows are appended to evaBean's list, the list given to the adapter,
                        // so GetDataTask only needs to notify it instead of building a new
                        // adapter.
                        for (int i = 0; i < newevaBean.getDs().size(); i++) {
                            SupEvaBean.Ds det = newevaBean.getDs().get(i);
                            evaBean.getDs().add(det);
                        }
                        //判断是否下拉刷新回来
                        if (newevaBean.getDs().size() == 10) {//下拉刷新
                            // Another full page of 10 moves on to the next index, for example from
                            // 2 to 3, and leaves pulling enabled.
                            page++;
                            evaLv.setOnRefreshListener(refreshListener);
                        } else {//无更多数据
                            // A short page ends paging: pulling is turned off and reaching the
                            // last item only shows the no-more toast.
                            evaLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            evaLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                }else{
                    Toast.makeText(DetailSuperviseActivity.this,re,Toast.LENGTH_SHORT).show();
                }
                // Runs after both success and error types so that the pull indicator is always
                // finished.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailSuperviseActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
                // Also run on network failure, so the list leaves its refreshing state even when
                // nothing loaded.
                new GetDataTask().execute();
            }
        });
    }

    //无更多数据监听
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            Toast.makeText(DetailSuperviseActivity.this, "没有更多！", Toast.LENGTH_SHORT).show();
        }
    };

    //内部线程类，进行异步数据刷新操作
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits two seconds off the UI thread before onPostExecute runs back on the UI
                // thread.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //更新数据
            adapter.notifyDataSetChanged();
            //调用onRefreshComplete()表示刷新完毕
            evaLv.onRefreshComplete();
        }
    }

    //监督发言返回数据，刷新评价列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the speak screen, launched with code 99, reloads the list.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            // Hides the empty-state layout because the posted comment means the reload should
            // return at least one row.
            noRl.setVisibility(View.GONE);
            // Reloads from page 1 and builds a new adapter, dropping any pages appended earlier.
            requestEvaList();
        }
    }


}
