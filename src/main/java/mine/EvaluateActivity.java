/*
 * Lets the user score a finished task and write a text review. Opening the screen sends two POST
 * requests: one fills in the task name, budget and trade time, and the other loads preset review
 * phrases into a spinner whose choice is copied into the review box. Three rows of five star
 * buttons each store a score from "1" to "5" in s1, s2 and s3. The submit button sends these
 * scores with the text only when all three scores and the text are present. One AjaxParams object
 * is shared by every request, so keys put for an earlier request are still present in later ones;
 * a completed submit reply closes the screen, while any other reply or a failure re-enables the
 * button.
 */
package mine;

import adapter.TaskSpAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.EvaUsinfoBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

/**
 * 评价
 */
public class EvaluateActivity extends BaseActivity {
    private TextView mTitle;    //标题栏
    private ImageButton back;   //返回

    private String taskid;   //任务id
    private TextView tasknameTv;    //任务名
    private TextView moneyTv;   //金额
    private TextView timeTv;    //时间
    private EditText contentEd; //评价内容
    private Button evaBtn;  //提交按钮

    /**
     * Shared by requestUsinfo, requestConfig and requestEva. Keys are only added or overwritten,
     * never removed, so the labels request also carries taskid and token, and the submit also
     * carries lx.
     */
    private AjaxParams params = new AjaxParams();
    private FinalHttp finalHttp = new FinalHttp();
    /**
     * Scores of the three star rows, held as strings "1" to "5". The empty string means that row
     * has not been tapped yet, and the submit check treats that as not rated.
     */
    String s1 = "", s2 = "", s3 = "";
    /**
     * Overwritten with the Gson result when the task info reply arrives.
     */
    EvaUsinfoBean bean = new EvaUsinfoBean();
    Gson mGson = new Gson();

    Spinner evaSp;
    /**
     * Review phrases split from the labels reply, kept in server order; this list backs the
     * spinner adapter.
     */
    List<String> labels = new ArrayList<>();

    //评价星星
    ImageButton i1_1;
    ImageButton i1_2;
    ImageButton i1_3;
    ImageButton i1_4;
    ImageButton i1_5;
    ImageButton i2_1;
    ImageButton i2_2;
    ImageButton i2_3;
    ImageButton i2_4;
    ImageButton i2_5;
    ImageButton i3_1;
    ImageButton i3_2;
    ImageButton i3_3;
    ImageButton i3_4;
    ImageButton i3_5;


    /**
     * requestWindowFeature must come before setContentView. The title layout is then installed so
     * that iniView can find title_name_tv and title_back_btn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_evaluate);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        // iniView must run first, because the text set in iniData and the listeners in iniEvent
        // use the views it looks up.
        iniView();

        iniData();

        iniEvent();
    }

    /**
     * Every star listener follows one pattern: reset its row to the unchecked image, mark stars 1
     * to N as checked and store N. Example: tapping the third star of row two calls inipic2,
     * checks i2_1 to i2_3 and sets s2 to "3". A later tap on the first star resets the row and
     * leaves only i2_1 checked, with s2 set to "1".
     */
    private void iniEvent() {
        //第一行评分
        i1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the row first is what lets a lower rating undo the stars that a higher
                // one had checked.
                inipic();
                i1_1.setImageResource(R.mipmap.issue_checked);
                s1 = "1";
            }
        });
        i1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic();
                i1_1.setImageResource(R.mipmap.issue_checked);
                i1_2.setImageResource(R.mipmap.issue_checked);
                s1 = "2";
            }
        });
        i1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic();
                i1_1.setImageResource(R.mipmap.issue_checked);
                i1_2.setImageResource(R.mipmap.issue_checked);
                i1_3.setImageResource(R.mipmap.issue_checked);
                s1 = "3";
            }
        });
        i1_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic();
                i1_1.setImageResource(R.mipmap.issue_checked);
                i1_2.setImageResource(R.mipmap.issue_checked);
                i1_3.setImageResource(R.mipmap.issue_checked);
                i1_4.setImageResource(R.mipmap.issue_checked);
                s1 = "4";
            }
        });
        i1_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic();
                i1_1.setImageResource(R.mipmap.issue_checked);
                i1_2.setImageResource(R.mipmap.issue_checked);
                i1_3.setImageResource(R.mipmap.issue_checked);
                i1_4.setImageResource(R.mipmap.issue_checked);
                i1_5.setImageResource(R.mipmap.issue_checked);
                s1 = "5";
            }
        });
        //第二行评分
        i2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic2();
                i2_1.setImageResource(R.mipmap.issue_checked);
                s2 = "1";
            }
        });
        i2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic2();
                i2_1.setImageResource(R.mipmap.issue_checked);
                i2_2.setImageResource(R.mipmap.issue_checked);
                s2 = "2";
            }
        });
        i2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic2();
                i2_1.setImageResource(R.mipmap.issue_checked);
                i2_2.setImageResource(R.mipmap.issue_checked);
                i2_3.setImageResource(R.mipmap.issue_checked);
                s2 = "3";
            }
        });
        i2_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic2();
                i2_1.setImageResource(R.mipmap.issue_checked);
                i2_2.setImageResource(R.mipmap.issue_checked);
                i2_3.setImageResource(R.mipmap.issue_checked);
                i2_4.setImageResource(R.mipmap.issue_checked);
                s2 = "4";
            }
        });
        i2_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic2();
                i2_1.setImageResource(R.mipmap.issue_checked);
                i2_2.setImageResource(R.mipmap.issue_checked);
                i2_3.setImageResource(R.mipmap.issue_checked);
                i2_4.setImageResource(R.mipmap.issue_checked);
                i2_5.setImageResource(R.mipmap.issue_checked);
                s2 = "5";
            }
        });
        //第三行评分
        i3_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic3();
                i3_1.setImageResource(R.mipmap.issue_checked);
                s3 = "1";
            }
        });
        i3_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic3();
                i3_1.setImageResource(R.mipmap.issue_checked);
                i3_2.setImageResource(R.mipmap.issue_checked);
                s3 = "2";
            }
        });
        i3_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic3();
                i3_1.setImageResource(R.mipmap.issue_checked);
                i3_2.setImageResource(R.mipmap.issue_checked);
                i3_3.setImageResource(R.mipmap.issue_checked);
                s3 = "3";
            }
        });
        i3_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic3();
                i3_1.setImageResource(R.mipmap.issue_checked);
                i3_2.setImageResource(R.mipmap.issue_checked);
                i3_3.setImageResource(R.mipmap.issue_checked);
                i3_4.setImageResource(R.mipmap.issue_checked);
                s3 = "4";
            }
        });
        i3_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inipic3();
                i3_1.setImageResource(R.mipmap.issue_checked);
                i3_2.setImageResource(R.mipmap.issue_checked);
                i3_3.setImageResource(R.mipmap.issue_checked);
                i3_4.setImageResource(R.mipmap.issue_checked);
                i3_5.setImageResource(R.mipmap.issue_checked);
                s3 = "5";
            }
        });


        //提交
        evaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is checked before the scores, so with both missing only the
                // fill-in-text toast shows.
                if (!TextUtils.isEmpty(contentEd.getText().toString())) {
                    if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2) && !TextUtils.isEmpty(s3)) {
                        // The button becomes unclickable right after sending, so repeated taps
                        // cannot post the review again. requestEva's callbacks restore the label
                        // and clickability, except on a completed reply, where the screen closes.
                        requestEva();
                        evaBtn.setText("提交中...");
                        evaBtn.setClickable(false);
                    } else {
                        Toast.makeText(EvaluateActivity.this, "请对完成质量，工作速度，服务质量评分", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EvaluateActivity.this, "请将评价填写完整", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //spinner事件
        evaSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any selection replaces whatever the user typed in the review box with the chosen
                // phrase, so custom text has to be typed after picking a phrase.
                contentEd.setText(evaSp.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Resets all five first-row stars to the unchecked image before a tap re-marks stars 1 to N.
     */
    private void inipic() {
        i1_1.setImageResource(R.mipmap.issue_def_coll);
        i1_2.setImageResource(R.mipmap.issue_def_coll);
        i1_3.setImageResource(R.mipmap.issue_def_coll);
        i1_4.setImageResource(R.mipmap.issue_def_coll);
        i1_5.setImageResource(R.mipmap.issue_def_coll);
    }

    /**
     * Same reset as inipic, for the second row.
     */
    private void inipic2() {
        i2_1.setImageResource(R.mipmap.issue_def_coll);
        i2_2.setImageResource(R.mipmap.issue_def_coll);
        i2_3.setImageResource(R.mipmap.issue_def_coll);
        i2_4.setImageResource(R.mipmap.issue_def_coll);
        i2_5.setImageResource(R.mipmap.issue_def_coll);
    }

    /**
     * Same reset as inipic, for the third row.
     */
    private void inipic3() {
        i3_1.setImageResource(R.mipmap.issue_def_coll);
        i3_2.setImageResource(R.mipmap.issue_def_coll);
        i3_3.setImageResource(R.mipmap.issue_def_coll);
        i3_4.setImageResource(R.mipmap.issue_def_coll);
        i3_5.setImageResource(R.mipmap.issue_def_coll);
    }

    /**
     * Makes the shared title bar's back button and caption visible and sets the caption to this
     * screen's name.
     */
    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("评价");
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);

        // taskid must be read here, before requestUsinfo uses it. It is null if the launching
        // Intent has no "taskid" extra.
        taskid = getIntent().getStringExtra("taskid");
        tasknameTv = (TextView) findViewById(R.id.eva_taskname_tv);
        moneyTv = (TextView) findViewById(R.id.eva_money_tv);
        timeTv = (TextView) findViewById(R.id.eva_time_tv);
        contentEd = (EditText) findViewById(R.id.eva_content_ed);
        evaBtn = (Button) findViewById(R.id.eva_submit_btn);
        evaSp = (Spinner) findViewById(R.id.eva_sp);

        //评论图标
        i1_1 = (ImageButton) findViewById(R.id.eva_1_1_ibtn);
        i1_2 = (ImageButton) findViewById(R.id.eva_1_2_ibtn);
        i1_3 = (ImageButton) findViewById(R.id.eva_1_3_ibtn);
        i1_4 = (ImageButton) findViewById(R.id.eva_1_4_ibtn);
        i1_5 = (ImageButton) findViewById(R.id.eva_1_5_ibtn);
        i2_1 = (ImageButton) findViewById(R.id.eva_2_1_ibtn);
        i2_2 = (ImageButton) findViewById(R.id.eva_2_2_ibtn);
        i2_3 = (ImageButton) findViewById(R.id.eva_2_3_ibtn);
        i2_4 = (ImageButton) findViewById(R.id.eva_2_4_ibtn);
        i2_5 = (ImageButton) findViewById(R.id.eva_2_5_ibtn);
        i3_1 = (ImageButton) findViewById(R.id.eva_3_1_ibtn);
        i3_2 = (ImageButton) findViewById(R.id.eva_3_2_ibtn);
        i3_3 = (ImageButton) findViewById(R.id.eva_3_3_ibtn);
        i3_4 = (ImageButton) findViewById(R.id.eva_3_4_ibtn);
        i3_5 = (ImageButton) findViewById(R.id.eva_3_5_ibtn);

        // Both requests are sent as soon as the views exist. requestUsinfo first puts taskid and
        // token into the shared params, and requestConfig then sends them along with its own lx
        // key.
        requestUsinfo();

        requestConfig();


    }

    /**
     * 评价标签
     */
    private void requestConfig() {
        params.put("lx", "task_receipt");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getdt&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----评价标签s", s);
                try {
                    JSONObject o = new JSONObject(s);
                    String type = o.getString("type");
                    if (type.equals("completed")) {
                        // Only the first element of ds is read. An empty ds makes getJSONObject(0)
                        // throw JSONException, which is caught below, and the spinner then stays
                        // empty.
                        JSONArray ds = o.getJSONArray("ds");
                        JSONObject o1 = ds.getJSONObject(0);
                        String longText = o1.getString("LongText");
                        // split takes a regex, so the pipe is escaped to split on a literal '|'.
                        // Example: "Fast|Careful|Polite" gives three labels in that order.
                        String[] split = longText.split("\\|");
                        for (int i = 0; i < split.length; i++) {
                            // Inserting at index i keeps server order because labels is empty
                            // here; requestConfig is called only once, from iniView.
                            labels.add(i, split[i]);
                        }
                        //创建适配器
                        TaskSpAdapter adapter = new TaskSpAdapter(EvaluateActivity.this, labels);
                        evaSp.setAdapter(adapter);
                        // Copies the spinner's current selection into the review box, so the text
                        // check on submit can pass without any typing.
                        contentEd.setText(evaSp.getSelectedItem().toString());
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

    private void requestUsinfo() {
        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getpingjia1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----评价用户信息s", s);
                // Gson maps the whole reply onto EvaUsinfoBean. Only the first ds entry is shown,
                // with the budget and trade-time captions prefixed.
                bean = mGson.fromJson(s, EvaUsinfoBean.class);
                if (bean.getType().equals("completed")) {
                    tasknameTv.setText(bean.getDs().get(0).getTaskname());
                    moneyTv.setText("预算：￥" + bean.getDs().get(0).getTaskmoney());
                    timeTv.setText("交易时间：" + bean.getDs().get(0).getPostDate());
                } else {
                    Log.d("----结算用户信息请求失败", "非————completed");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Of the three requests, only this one reports a network failure to the user; the
                // labels request fails without any message.
                Toast.makeText(EvaluateActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 评论
     */
    private void requestEva() {
        // Putting token and taskid again overwrites them with the same values. lx from the labels
        // request is still in params and is sent too.
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("taskid", taskid);
        params.put("content", contentEd.getText().toString());
        String title = "";

        // title is the start of the review: text longer than 8 characters gives its first 7,
        // otherwise the whole text is used. Example: a 10-character review gives characters 0 to
        // 6, and an 8-character one is sent whole.
        if (contentEd.getText().length() > 8) {
            title = contentEd.getText().toString().substring(0, 7);
        } else {
            title = contentEd.getText().toString();
        }

        params.put("title", title);
        // Each score is "1" to "5" at this point, since the submit check refuses empty scores.
        params.put("s1", "" + s1);
        params.put("s2", "" + s2);
        params.put("s3", "" + s3);
        Log.d("----s1", "" + s1);
        Log.d("----s2", "" + s2);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=pingjia&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----评价返回s", s);
                try {
                    JSONObject o = new JSONObject(s);
                    String ty = o.getString("type");
                    JSONArray ds = o.getJSONArray("ds");
                    // Any reply other than "completed" restores the button so the user can try
                    // again.
                    if (ty.equals("completed")) {
                        finish();
                    } else {
                        evaBtn.setText("提交评价");
                        evaBtn.setClickable(true);
                    }
                    // The server's msg is shown in both branches. finish() does not end this
                    // method, so the toast also appears after a completed reply.
                    Toast.makeText(EvaluateActivity.this, ds.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A transport failure restores the submit button so the review can be sent again.
                evaBtn.setText("提交评价");
                evaBtn.setClickable(true);
            }
        });
    }

    //返回
    public void doBack(View v) {
        // Public, with a single View parameter: the form an XML android:onClick handler needs. It
        // closes the screen without submitting.
        finish();
    }
}
