/*
 * Shows one task, fetched by taskid, and shows only the action buttons the current user may use
 * for its status. requestTaskDet fills the views and stores the poster's userid and the status. It
 * then starts requestUserInfo for the poster's nickname and runs showButtons. For a task the user
 * did not post that is past bidding, showButtons calls requestHired, which reveals delivery or
 * settlement buttons only if the user won the bid. The buttons pass taskid on to other screens,
 * and the details reload on onRestart so a status change made there appears.
 */
package mine;

import adapter.IssuePicGvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.TaskDetailBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import home.BidActivity;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ShowTypePopUtil;
import utils.SpUtil;

import view.customimg.CustomGridView;

/**
 * 任务详情
 * 状态：1草稿 2等待审核 3审核拒绝 4待发布 5招标中 6任务关闭 7等待交付 8已交付 9验收拒绝
 * 10验收通过 11申请结算中 12交易完成 13结算被拒 14交易完毕 15支付首款 16支付尾款
 */
public class DetailTaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_detail_task);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        // iniView must run first: it sets taskid, which iniData's request needs, and finds the
        // buttons that iniEvent wires up.
        iniEvent();
    }

    @Override
    protected void onRestart() {
        // onRestart is not called on first launch, so the first load comes only from iniData and
        // there is no double request at start.
        super.onRestart();
        //从交付、验收、选标等页面回来，刷新任务状态
        requestTaskDet();
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);

        taskid = getIntent().getStringExtra("taskid");
        // In this class, from is only written to the log.
        from = getIntent().getStringExtra("from");
        Log.d("----任务详情from", from + "$$" + taskid);

        nameTv = (TextView) findViewById(R.id.dettask_name_tv);
        moneyTv = (TextView) findViewById(R.id.dettask_money_tv);
        categoryTv = (TextView) findViewById(R.id.dettask_category_tv);
        addrTv = (TextView) findViewById(R.id.dettask_addr_tv);
        dayTv = (TextView) findViewById(R.id.dettask_day_tv);
        contentTv = (TextView) findViewById(R.id.dettask_content_tv);
        descTv = (TextView) findViewById(R.id.dettask_desc_tv);
        stateTv = (TextView) findViewById(R.id.dettask_state_tv);
        issuerTv = (TextView) findViewById(R.id.dettask_issuer_tv);
        peopleTv = (TextView) findViewById(R.id.dettask_people_tv);
        collTv = (TextView) findViewById(R.id.dettask_coll_tv);
        picGv = (CustomGridView) findViewById(R.id.dettask_gv);

        bidBtn = (Button) findViewById(R.id.dettask_bid_btn);
        chooseBtn = (Button) findViewById(R.id.dettask_choose_btn);
        jiaofuBtn = (Button) findViewById(R.id.dettask_jiaofu_btn);
        jiaofu2Btn = (Button) findViewById(R.id.dettask_jiaofu2_btn);
        jiesuanBtn = (Button) findViewById(R.id.dettask_jiesuan_btn);
        evaBtn = (Button) findViewById(R.id.dettask_eva_btn);
        checkBtn = (Button) findViewById(R.id.dettask_check_btn);
        zhongbiaoBtn = (Button) findViewById(R.id.dettask_zhongbiao_btn);
        inviteBtn = (Button) findViewById(R.id.dettask_invite_btn);
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("任务详情");
        // The request is asynchronous. Until it answers, the text views keep their layout defaults
        // and no button has been reset by showButtons.
        requestTaskDet();
    }

    private void iniEvent() {
        //收藏/取消收藏
        collTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestColl();
            }
        });
        //我要竞标，竞标成功后BidActivity会重新打开任务详情，所以这里先关掉
        bidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailTaskActivity.this, BidActivity.class);
                mIntent.putExtra("taskid", taskid);
                startActivity(mIntent);
                finish();
            }
        });
        //选标
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailTaskActivity.this, ChooseBidActivity.class);
                mIntent.putExtra("taskid", taskid);
                startActivity(mIntent);
            }
        });
        //邀请
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailTaskActivity.this, InviteActivity.class);
                // addr is "全国" until a detail response sets it, and it keeps the "_" separators,
                // not the display form with "|".
                mIntent.putExtra("from", "hire");
                mIntent.putExtra("taskid", taskid);
                mIntent.putExtra("addr", addr);
                startActivity(mIntent);
            }
        });
        //查看交付（验收：通过/驳回）
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailTaskActivity.this, DetailMemberActivity.class);
                mIntent.putExtra("from", "dettask");
                mIntent.putExtra("taskid", taskid);
                startActivity(mIntent);
            }
        });
        //中标详情
        zhongbiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailTaskActivity.this, DetailMemberActivity.class);
                mIntent.putExtra("from", "zhongbiao");
                mIntent.putExtra("taskid", taskid);
                startActivity(mIntent);
            }
        });
        //评价
        evaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailTaskActivity.this, EvaluateActivity.class);
                mIntent.putExtra("taskid", taskid);
                startActivity(mIntent);
            }
        });
        //交付
        jiaofuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApplyBill("jiaofu");
            }
        });
        //重新交付
        jiaofu2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApplyBill("jiaofu2");
            }
        });
        //申请结算
        jiesuanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApplyBill("jiesuan");
            }
        });
    }

    /**
     * which is "jiaofu", "jiaofu2" or "jiesuan". userid here is the poster's id, set by
     * requestTaskDet before showButtons can make any of these three buttons visible.
     */
    private void startApplyBill(String which) {
        mIntent = new Intent(DetailTaskActivity.this, ApplyBillActivity.class);
        mIntent.putExtra("from", which);
        mIntent.putExtra("taskid", taskid);
        mIntent.putExtra("userid", userid);
        startActivity(mIntent);
    }

    public void doBack(View view) {
        finish();
    }

    //任务详情
    private void requestTaskDet() {
        // These go into the AjaxParams field that requestColl also fills. Nothing here clears it,
        // so once a collect has run, this post also carries attach_id and attach_type.
        // requestColl's post likewise carries taskid.
        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=gettask1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--任务详情返回s", s);
                // Each successful response replaces bean. The "type" field decides the branch:
                // "completed", "other_login", "non_login", or any other value, which is shown
                // as-is in a toast.
                bean = mGson.fromJson(s, TaskDetailBean.class);
                String re = bean.getType();
                if (re.equals("completed")) {
                    // The first ds entry is the task record. A second entry, read below from the
                    // raw JSON, holds the bid count and the collect flag.
                    TaskDetailBean.Ds task = bean.getDs().get(0);
                    userid = task.getUserID();
                    status = task.getStatus();
                    // Fired as soon as the poster's id is known. Its answer arrives on its own and
                    // only sets issuerTv.
                    requestUserInfo();

                    nameTv.setText(task.getTaskName());
                    moneyTv.setText("雇主预算：￥" + task.getTaskMoney());
                    ShowTypePopUtil util = new ShowTypePopUtil();
                    categoryTv.setText("任务分类：" + util.searchClassName(DetailTaskActivity.this, task.getType()));
                    //多地址以“_”分隔，显示为“|”
                    if (TextUtils.isEmpty(task.getTaskAddress())) {
                        addr = "全国";
                        addrTv.setText("任务地址：全国");
                    } else {
                        addr = task.getTaskAddress();
                        // Example: "北京_上海" is shown as "北京|上海".
                        addrTv.setText("任务地址：" + task.getTaskAddress().replace("_", "|"));
                    }
                    dayTv.setText("任务工期：" + task.getTaskWorkDay() + "天");
                    contentTv.setText(task.getTaskContent());
                    descTv.setText(task.getTaskDesc());
                    stateTv.setText("任务状态：" + stateName(status));

                    String imgs = task.getImgs();
                    if (!TextUtils.isEmpty(imgs)) {
                        picGv.setVisibility(View.VISIBLE);
                        // Example: "a.jpg;b.jpg" becomes two grid items.
                        picGv.setAdapter(new IssuePicGvAdapter(DetailTaskActivity.this, imgs.split(";")));
                    } else {
                        picGv.setVisibility(View.GONE);
                    }

                    try {
                        JSONObject object = new JSONObject(s);
                        JSONArray array = object.getJSONArray("ds");
                        // If ds has no second entry or lacks logcount or iscoll, the JSONException
                        // is caught. peopleTv and isColl then keep their previous values, but
                        // showColl and showButtons still run below.
                        peopleTv.setText("已收到" + array.getJSONObject(1).getString("logcount") + "个服务商竞标");
                        // Only the string "1" counts as collected.
                        isColl = array.getJSONObject(1).getString("iscoll").equals("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showColl();
                    // Runs after status and userid are set from this response, so the buttons
                    // match the freshly loaded task.
                    showButtons();
                } else if (re.equals("other_login")) {
                    Toast.makeText(DetailTaskActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                } else if (re.equals("non_login")) {
                    Toast.makeText(DetailTaskActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailTaskActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On a failed request the screen keeps what it showed before, including any
                // buttons from an earlier load.
                Toast.makeText(DetailTaskActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //发布人资料（单独的参数，发布人的userid不留在共用的params里）
    private void requestUserInfo() {
        AjaxParams params = new AjaxParams();
        params.put("userid", userid);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--发布人资料s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // ds is read before the branch, so a response without ds goes to the catch and
                    // shows nothing.
                    String re = object.getString("type");
                    JSONArray array = object.getJSONArray("ds");
                    if (re.equals("completed")) {
                        issuerTv.setText("发布人：" + array.getJSONObject(0).getString("nick_name"));
                    } else {
                        Toast.makeText(DetailTaskActivity.this, array.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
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

    //中标信息，看中标的是不是自己（单独的参数，不带上发布人的userid）
    private void requestHired() {
        AjaxParams bidParams = new AjaxParams();
        bidParams.put("taskid", taskid);
        bidParams.put("token", SpUtil.getUserMsg(this, "tokenId"));
        // Called only from showButtons, for a viewer who is not the poster and a status in
        // hiredStates.
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getbid2&ve=ad&no=10", bidParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--中标信息s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("type").equals("completed")) {
                        // The winner is the first ds entry. It is compared with the logged-in
                        // user's id from SpUtil, and nothing is shown when they differ.
                        String hiredId = object.getJSONArray("ds").getJSONObject(0).getString("UserId");
                        if (hiredId.equals(SpUtil.getUserMsg(DetailTaskActivity.this, "userid"))) {
                            zhongbiaoBtn.setVisibility(View.VISIBLE);
                            // status is read when the response arrives. Example: "9" shows
                            // jiaofu2Btn (re-deliver), and "10" or "13" shows jiesuanBtn. Other
                            // hired states show only zhongbiaoBtn.
                            if (status.equals("7")) {
                                jiaofuBtn.setVisibility(View.VISIBLE);
                            } else if (status.equals("9")) {
                                jiaofu2Btn.setVisibility(View.VISIBLE);
                            } else if (status.equals("10") || status.equals("13")) {
                                jiesuanBtn.setVisibility(View.VISIBLE);
                            }
                        }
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

    //收藏任务 attach_type 200是任务，100是店铺
    private void requestColl() {
        params.put("attach_id", taskid);
        params.put("attach_type", "200");
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        // The same endpoint serves collect and uncollect. The local flag is flipped only on
        // "completed", so it follows the server's toggle and is not re-read.
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=addcollect&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----collection-s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String re = object.getString("type");
                    // msg is read before the type check. A response without ds[0].msg falls to the
                    // catch with no toast and no change to isColl.
                    String msg = object.getJSONArray("ds").getJSONObject(0).getString("msg");
                    if (re.equals("completed")) {
                        // Example: not collected, then a completed reply, gives isColl true and
                        // the label "已收藏".
                        isColl = !isColl;
                        showColl();
                        Toast.makeText(DetailTaskActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (re.equals("non_login")) {
                        Toast.makeText(DetailTaskActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                    } else if (re.equals("other_login")) {
                        Toast.makeText(DetailTaskActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DetailTaskActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailTaskActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showColl() {
        if (isColl) {
            collTv.setText("已收藏");
            collTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.issue_checked), null, null, null);
        } else {
            collTv.setText("收藏");
            collTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.issue_def_coll), null, null, null);
        }
    }

    //按任务状态和是不是自己发布的显示操作按钮
    private void showButtons() {
        // Everything is hidden first so that a reload after onRestart does not leave buttons from
        // an earlier status visible.
        bidBtn.setVisibility(View.GONE);
        chooseBtn.setVisibility(View.GONE);
        inviteBtn.setVisibility(View.GONE);
        checkBtn.setVisibility(View.GONE);
        evaBtn.setVisibility(View.GONE);
        zhongbiaoBtn.setVisibility(View.GONE);
        jiaofuBtn.setVisibility(View.GONE);
        jiaofu2Btn.setVisibility(View.GONE);
        jiesuanBtn.setVisibility(View.GONE);
        // status is null until a detail response has arrived, and then all buttons stay hidden.
        if (status == null) {
            return;
        }
        String myid = SpUtil.getUserMsg(this, "userid");
        // With no stored userid the viewer is treated as not the poster.
        boolean isMine = !TextUtils.isEmpty(myid) && myid.equals(userid);
        if (isMine) {
            // Example: the poster at status "8" gets checkBtn, and because "8" is in hiredStates
            // also zhongbiaoBtn.
            if (status.equals("5")) {
                chooseBtn.setVisibility(View.VISIBLE);
                inviteBtn.setVisibility(View.VISIBLE);
            } else if (status.equals("8")) {
                checkBtn.setVisibility(View.VISIBLE);
            } else if (status.equals("12")) {
                evaBtn.setVisibility(View.VISIBLE);
            }
            if (hiredStates.contains(status)) {
                zhongbiaoBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Status "5" offers bidding to others. For statuses 7 to 16 the buttons are decided
            // asynchronously by requestHired. Any other status leaves all buttons hidden.
            if (status.equals("5")) {
                bidBtn.setVisibility(View.VISIBLE);
            } else if (hiredStates.contains(status)) {
                requestHired();
            }
        }
    }

    /**
     * Maps the status codes "1" to "16" to labels. An unknown code is shown as-is, for example
     * "17", and null gives an empty string.
     */
    private String stateName(String state) {
        if (state == null) {
            return "";
        }
        switch (state) {
            case "1":
                return "草稿";
            case "2":
                return "等待审核";
            case "3":
                return "审核拒绝";
            case "4":
                return "待发布";
            case "5":
                return "招标中";
            case "6":
                return "任务关闭";
            case "7":
                return "等待交付";
            case "8":
                return "已交付";
            case "9":
                return "验收拒绝";
            case "10":
                return "验收通过";
            case "11":
                return "申请结算中";
            case "12":
                return "交易完成";
            case "13":
                return "结算被拒";
            case "14":
                return "交易完毕";
            case "15":
                return "支付首款";
            case "16":
                return "支付尾款";
        }
        return state;
    }

    private TextView mTitle;
    private ImageButton back;
    TextView nameTv, moneyTv, categoryTv, addrTv, dayTv, contentTv, descTv, stateTv, issuerTv, peopleTv, collTv;
    CustomGridView picGv;
    Button bidBtn, chooseBtn, jiaofuBtn, jiaofu2Btn, jiesuanBtn, evaBtn, checkBtn, zhongbiaoBtn, inviteBtn;
    private Intent mIntent;
    /**
     * Reused by requestTaskDet and requestColl. requestUserInfo and requestHired build their own
     * parameters.
     */
    private AjaxParams params = new AjaxParams();
    private FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    /**
     * Replaced by the parsed object on each successful detail request.
     */
    TaskDetailBean bean = new TaskDetailBean();
    String taskid;
    String from;
    //发布人id
    String userid;
    //任务状态
    String status;
    //任务地址，邀请时用
    String addr = "全国";
    /**
     * Set from the detail response's iscoll value and flipped by each completed collect request.
     * showColl draws the label and icon from it.
     */
    boolean isColl = false;
    //已选标之后的状态（有中标人）
    List<String> hiredStates = Arrays.asList("7", "8", "9", "10", "11", "12", "13", "14", "15", "16");
}
