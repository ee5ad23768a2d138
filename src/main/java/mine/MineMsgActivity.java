/*
 * Shows the signed-in user's messages, loaded ten at a time from a remote interface with a stored
 * token, and lets the user mark one or all messages read, or clear them all. onCreate finds the
 * views and sends the first page request, then sets up the title bar and attaches listeners. Every
 * later request comes from a row click, a pull at the list end or a popup choice. All requests
 * share one parameter map and one HTTP client. Their callbacks edit the shared bean list that
 * backs the adapter, then refresh it, and results from the detail screen come back through
 * onActivityResult to drop a handled row.
 */
package mine;

import adapter.MineMsgLvAdapter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MsgBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

public class MineMsgActivity extends BaseActivity {
    private TextView mTitle;
    ImageView noIv;
    TextView noTv;
    TextView delTv;
    TextView readTv;
    RelativeLayout parentRl;
    PopupWindow pop;
    Button saveBtn;
    private PullToRefreshListView msgLv;
    private ImageButton back;
    private MineMsgLvAdapter msgAdapter;
    Intent mIntent;

    /**
     * Shared by every request. Each call puts only the keys it needs, so keys set by an earlier
     * call, such as readid or pageindex, stay in the map for later posts.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    /**
     * Next page index to request, starting at 1; it advances only when a page returns exactly ten
     * items.
     */
    int page = 1;

    /**
     * Holds every message loaded so far. After the first load its ds list is the same list object
     * handed to the adapter, so edits to it show after notifyDataSetChanged.
     */
    MsgBean bean = new MsgBean();
    /**
     * Holds only the most recent extra page, whose items are then copied into bean.
     */
    MsgBean newbean = new MsgBean();
    /**
     * Parses status replies so the type and the server message in ds[0] can be read.
     */
    YzmBean yzmBean = new YzmBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // is set after it; iniView also starts the first load, whose reply is handled later in a
        // callback.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_minemsg);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {

        msgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem is called on the list's own adapter with the same position, so the
                // returned item matches the clicked row.
                MsgBean.Ds mbean = (MsgBean.Ds) parent.getAdapter().getItem(position);
                // Messages of system type "105" skip the read request; every message, including
                // these, still opens the detail screen.
                if (!mbean.getSystem_type().equals("105")) {
                    Log.d("-----msg position", position + "");
                    requetRead(mbean.getId(), position);
                }
                //消息已读未读后跳转信息详情页面
                mIntent = new Intent(MineMsgActivity.this, DetailMsgActivity.class);
                mIntent.putExtra("bean", mbean);
                mIntent.putExtra("position", position + "");
                Log.d("----det---msg content ", mbean.getContent() + "position：" + position);
                // Request code 45 is matched in onActivityResult, which removes the row whose
                // position comes back.
                startActivityForResult(mIntent, 45);
            }
        });

        //标记已读未读章操作
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPop();
            }
        });
    }

    private void showEditPop() {
        // A new PopupWindow replaces pop on each call. It takes the height of the window content
        // view's drawing rect and the full width.
        View view = getLayoutInflater().inflate(R.layout.msgpop, null);
        pop = new PopupWindow();
        Rect outRect = new Rect();
        getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
        pop.setHeight(outRect.height());
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Focus, outside touches and a background drawable together let the popup close on a back
        // press or a touch outside it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        iniPop(view);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    private void iniPop(View view) {
        parentRl = (RelativeLayout) view.findViewById(R.id.msg_pop_parent);
        readTv = (TextView) view.findViewById(R.id.pop_msg_read_tv);//全部已读
        delTv = (TextView) view.findViewById(R.id.pop_msg_delete_tv);//全部清空
        // A tap on the popup's root layout, away from the two options, only dismisses it.
        parentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        readTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The screen that opened this one receives RESULT_OK when this one finishes,
                // whether or not the request below succeeds; clear-all does the same.
                MineMsgActivity.this.setResult(RESULT_OK, intent);
                //全部已读
                requestAllRead();
            }
        });

        delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                MineMsgActivity.this.setResult(RESULT_OK, intent);
                //全部删除
                requestAllDelte();
            }
        });
    }

    private void requestAllDelte() {
        // Posts the clear request with the stored token. Once the reply parses, the popup is
        // dismissed whatever its type.
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=clearmsg&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--msg all delete s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String re = object.getString("type");
                    JSONArray array = object.getJSONArray("ds");
                    // ds[0].msg is read before the type check, so a reply without it goes to the
                    // catch block, where the exception is only printed.
                    String msg = array.getJSONObject(0).getString("msg");
                    pop.dismiss();
                    if (re.equals("completed")) {
                        // Clearing bean's ds list also empties the adapter, because setAdapter was
                        // given this list. With no loaded messages, a toast is shown instead.
                        if (bean.getDs().size() > 0) {
                            bean.getDs().clear();
                            msgAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MineMsgActivity.this, "暂时没有消息", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("--msg all del ok", "******");
                    } else {
                        Toast.makeText(MineMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(MineMsgActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestAllRead() {
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=setmsgread&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--msg all read s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String re = object.getString("type");
                    JSONArray array = object.getJSONArray("ds");
                    String msg = array.getJSONObject(0).getString("msg");
                    pop.dismiss();
                    if (re.equals("completed")) {
                        // Marks each loaded message read locally with is_read "1", without
                        // reloading; with 12 rows loaded, all 12 change.
                        if (bean.getDs().size() > 0) {
                            for (int i = 0; i < bean.getDs().size(); i++) {
                                bean.getDs().get(i).setIs_read("1");
                            }
                            msgAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MineMsgActivity.this, "暂时没有消息", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("--msg all read ok", "******");
                    } else {
                        Toast.makeText(MineMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(MineMsgActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Marks one message read on the server, then marks the same row read in the local list.
     */
    private void requetRead(String id, final int position) {
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("readid", id);
        Log.d("---- read msg--id", id);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=setmsg&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--设置已读未读返回s", s);
                // The reply is parsed straight into YzmBean. Types containing "_login" open the
                // login screen; other non-completed types show ds[0].msg.
                yzmBean = mGson.fromJson(s, YzmBean.class);
                String result = yzmBean.getType();
                if (result.equals("completed")) {
                    Intent intent = new Intent();
                    MineMsgActivity.this.setResult(RESULT_OK, intent);
                    // The click position is one higher than the data index, so a click at position
                    // 3 updates ds element 2.
                    bean.getDs().get(position - 1).setIs_read("1");
                    msgAdapter.notifyDataSetChanged();
                } else if (result.contains("_login")) {
                    mIntent = new Intent(MineMsgActivity.this, LoginActivity.class);
                    Toast.makeText(MineMsgActivity.this, "在其他设备登录或者登录失效", Toast.LENGTH_LONG).show();
                    startActivity(mIntent);
                    Toast.makeText(MineMsgActivity.this, yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(MineMsgActivity.this, yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(MineMsgActivity.this, t + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void iniData() {
        // Turns on the shared title bar's back button, title and right-hand button; that button
        // opens the edit popup.
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("我的消息");
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText("编辑");
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        msgLv = (PullToRefreshListView) findViewById(R.id.mine_msg_lv);
        // Pulling at the end loads the next page. The mode becomes DISABLED once a short page
        // shows there is no more.
        msgLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        noIv = (ImageView) findViewById(R.id.msg_nomsg_iv);
        noTv = (TextView) findViewById(R.id.msg_nomsg_tv);
        saveBtn = (Button) findViewById(R.id.title_save_btn);

        requestMyMsg();
    }

    /**
     * Finishes the activity. It is public and takes a View, which is the shape Android needs for
     * an onClick handler named in a layout.
     */
    public void doBack(View view) {
        this.finish();
    }

    void setAdapter(List<MsgBean.Ds> beans) {
        // Builds a new adapter around the given list; this happens once, after a successful
        // non-empty first load.
        msgAdapter = new MineMsgLvAdapter(MineMsgActivity.this, beans, MineMsgActivity.this);
        msgLv.setAdapter(msgAdapter);
    }

    /**
     * Loads the page held in page, which is 1 here, with a page size of 10.
     */
    private void requestMyMsg() {
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("pagesize", "10");
        params.put("pageindex", page + "");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getmsg&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--我的消息返回s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String re = object.getString("type");
                    if (re.equals("completed")) {
                        // bean is replaced by the whole parsed reply, and its ds list becomes the
                        // adapter's data.
                        bean = mGson.fromJson(s, MsgBean.class);
                        if (bean.getDs().size() > 0) {
                            // A full page of ten means more may follow, so page advances and
                            // pulling loads the next one. A shorter page ends paging: pulling is
                            // disabled, and reaching the last row shows a no-more toast. For
                            // example, 23 messages load as 10, 10 and 3, leaving page at 3.
                            if (bean.getDs().size() == 10) {
                                page++;
                                msgLv.setOnRefreshListener(refreshListener);
                            } else {
                                msgLv.setMode(PullToRefreshBase.Mode.DISABLED);
                                msgLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                            setAdapter(bean.getDs());

                        } else {
                            // An empty first page shows the no-message image and text, and no
                            // adapter is set.
                            noTv.setVisibility(View.VISIBLE);
                            noIv.setVisibility(View.VISIBLE);
                            msgLv.setOnLastItemVisibleListener(lastItemVisibleListener);

                        }

                    } else {
                        yzmBean = mGson.fromJson(s, YzmBean.class);
                        // A type containing "_login" closes this screen and opens the login
                        // screen; other failures toast ds[0].msg.
                        if (re.contains("_login")) {
                            Toast.makeText(MineMsgActivity.this, "在其他设备登录或者登录失效", Toast.LENGTH_LONG).show();
                            mIntent = new Intent(MineMsgActivity.this, LoginActivity.class);
                            finish();
                            startActivity(mIntent);

                        } else {
                            String msg = yzmBean.getDs().get(0).getMsg();
                            Toast.makeText(MineMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--我的消息返回t", t + "");
                Toast.makeText(MineMsgActivity.this, t + "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Attached only after a full page; each pull requests the page held in page.
            requestMoreInfo();

        }
    };
    //没有更多消息提示
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Attached once paging has ended or nothing loaded, so this toast repeats each time
            // the last row comes into view.
            Toast.makeText(MineMsgActivity.this, "没有更多消息！", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Requests the current page and appends its rows to bean's list, which the adapter already
     * shows.
     */
    private void requestMoreInfo() {
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("pagesize", "10");
        params.put("pageindex", page + "");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getmsg&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--我的消息返回s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String re = object.getString("type");
                    if (re.equals("completed")) {
                        newbean = mGson.fromJson(s, MsgBean.class);
                        // Rows are appended only when earlier messages are loaded. A pull is only
                        // possible after a full first page, so this check passes whenever a pull
                        // reaches it.
                        if (bean.getDs().size() > 0) {
                            for (int i = 0; i < newbean.getDs().size(); i++) {
                                MsgBean.Ds det = newbean.getDs().get(i);
                                bean.getDs().add(det);
                            }
                            // With exactly 20 messages, the second request returns 10 and page
                            // becomes 3; the third returns none, and only then is pulling
                            // disabled.
                            if (newbean.getDs().size() == 10) {
                                page++;
                                msgLv.setOnRefreshListener(refreshListener);

                            } else {
                                msgLv.setMode(PullToRefreshBase.Mode.DISABLED);
                                msgLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                        }

                    } else {
                        yzmBean = mGson.fromJson(s, YzmBean.class);
                        if (re.contains("_login")) {
                            Toast.makeText(MineMsgActivity.this, "在其他设备登录或登录失效,请重新登录", Toast.LENGTH_LONG).show();

                        } else {
                            String msg = yzmBean.getDs().get(0).getMsg();
                            Toast.makeText(MineMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // GetDataTask runs after both success and failure, so the pull indicator always
                // ends after its two-second wait.
                new GetDataTask().execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--我的消息返回t", t + "");
                Toast.makeText(MineMsgActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
                new GetDataTask().execute();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 45 that carry data are handled.
        if (requestCode == 45 && resultCode == RESULT_OK && data != null) {
            String postion = data.getStringExtra("position");
            Log.d("----消息回传postion", postion);
            if (postion != null) {
                // The position string is the one sent to the detail screen, so the same minus-one
                // mapping finds the data element passed to the adapter's removeItemById.
                msgAdapter.removeItemById(bean.getDs().get(Integer.parseInt(postion) - 1));
            }
            msgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delays the end of the pull animation: doInBackground sleeps two seconds on a worker thread,
     * and onPostExecute runs on the UI thread, where touching the adapter and the list is allowed.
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
        protected void onPostExecute(Void aVoid) {
            // notifyDataSetChanged shows rows appended by requestMoreInfo; onRefreshComplete hides
            // the pull indicator, which otherwise stays showing.
            msgAdapter.notifyDataSetChanged();
            msgLv.onRefreshComplete();


        }
    }
}
