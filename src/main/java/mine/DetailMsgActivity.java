/*
 * Shows one user message passed in through the intent and lets the user delete it, open the task
 * or supervision it points to, or accept or ignore a team invitation. onCreate reads the extras
 * and finds the views in iniView, fills the views and picks which buttons show from the message's
 * system type in iniData, then wires the buttons in iniEvent. Each action posts to the server
 * through one shared FinalHttp and one shared AjaxParams, parses the reply into yzmbean with Gson
 * and branches on its type string. "completed" means success; otherwise the msg of the first ds
 * entry is shown. A successful delete hands the list position back to the caller as the activity
 * result.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.MsgBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import home.DetailSuperviseActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

import view.customimg.CustomDialog;

/**
 * 用户消息详情页面
 */
public class DetailMsgActivity extends BaseActivity{
    private TextView mTitle,typeTv,timeTv,contentTv;
    private ImageButton back;
    private Button delBtn,agreeBtn,ignoreBtn,lookBtn;
    /**
     * Message being shown, deserialized from the "bean" extra; its id keys the delete, read and
     * join requests, and requestRead sets its read flag to "1" once the server confirms.
     */
    MsgBean.Ds msgBean;
    YzmBean yzmbean = new YzmBean();
    Gson mGson = new Gson();
    /**
     * Shared by every request on this screen; each call puts the token plus its own id key into it
     * before posting.
     */
    AjaxParams params =new AjaxParams();
    FinalHttp finalHttp=new FinalHttp();
    /**
     * Position of this message in the calling list, read from the "position" extra and returned
     * unchanged in the result after a delete.
     */
    String position = "";
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs the custom title feature requested before setContentView and its layout
        // set after it, so these three calls keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_detmsg);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        // iniView must run first because it reads msgBean and finds the views that iniData and
        // iniEvent use.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion goes through a confirmation dialog, and only its positive button sends
                // the request.
                final CustomDialog dialog = new CustomDialog(DetailMsgActivity.this,DetailMsgActivity.this);
                dialog.setContent("您确定要删除吗？");
                dialog.setNegativeBtn("取消",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveBtn("确定",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        params.put("token", SpUtil.getUserMsg(DetailMsgActivity.this, "tokenId"));
                        // delmsg takes the message id under the readid key, the same key setmsg
                        // uses.
                        params.put("readid",msgBean.getId());
                        Log.d("----del msg id",msgBean.getId());
                        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=delmsg&ve=ad&no=10", params, new AjaxCallBack<String>() {

                            @Override
                            public void onSuccess(String s) {
                                super.onSuccess(s);
                                Log.d("--消息删除返回s", s);
                                yzmbean=mGson.fromJson(s, YzmBean.class);
                                String result = yzmbean.getType();
                                if (result.equals("completed")) {
                                    Intent intent=new Intent();
                                    intent.putExtra("position",position);
                                    // setResult comes before finish so the calling screen receives
                                    // RESULT_OK with the position, for example "3", and can drop
                                    // that row.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    Toast.makeText(DetailMsgActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                } else if (result.contains("_login")) {
                                    mIntent=new Intent(DetailMsgActivity.this,LoginActivity.class);
                                    finish();
                                    startActivity(mIntent);
                                    Toast.makeText(DetailMsgActivity.this,yzmbean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(DetailMsgActivity.this,yzmbean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                Toast.makeText(DetailMsgActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The dialog closes as soon as the request is queued; the reply is handled
                        // later in the callback.
                        dialog.dismiss();
                    }
                });
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestJoinTeam();
            }
        });

        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRead();
            }
        });

        lookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set in iniData picks the target: types 212 and 213 got the supervision
                // label and open DetailSuperviseActivity, and every other case opens
                // DetailTaskActivity tagged as coming from this screen. Both receive the message's
                // attach id as taskid.
                if(lookBtn.getText().toString().equals("查看项目监管")){
                    mIntent=new Intent(DetailMsgActivity.this,DetailSuperviseActivity.class);
                    mIntent.putExtra("taskid",msgBean.getAttach_id());
                }else {
                    mIntent = new Intent(DetailMsgActivity.this, DetailTaskActivity.class);
                    mIntent.putExtra("taskid", msgBean.getAttach_id());
                    Log.d("----msgbean'id", msgBean.getAttach_id());
                    mIntent.putExtra("from", "detmsg");

                }
                startActivity(mIntent);
            }
        });

    }

    private void iniView() {
        // Expects "bean" to hold a serialized MsgBean.Ds; the log line below already reads its
        // content.
        msgBean = (MsgBean.Ds) getIntent().getSerializableExtra("bean");
        position = getIntent().getStringExtra("position");
        Log.d("----xiangqingye msgid", msgBean.getContent()+"position"+position);
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        typeTv = (TextView) findViewById(R.id.detmsg_type_tv);
        timeTv = (TextView) findViewById(R.id.detmsg_time_tv);
        contentTv = (TextView) findViewById(R.id.detmsg_content_tv);
        lookBtn= (Button) findViewById(R.id.detmsg_look_btn);
        delBtn= (Button) findViewById(R.id.detmsg_del_btn);
        agreeBtn = (Button) findViewById(R.id.detmsg_agree_btn);
        ignoreBtn= (Button) findViewById(R.id.detmsg_ignore_btn);
    }

    /**
     * Has the public single-View signature Android needs for a click handler named in layout XML.
     */
    public void doBack(View v) {
        finish();
    }

    private void iniData(){
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("消息详情");

        // system_type arrives as text and is parsed to choose the layout: 200 to 299 are task
        // messages, 105 is a team invitation, and anything else hides the look button. For example
        // "212" gives the task label and the supervision button text.
        int type = Integer.parseInt(msgBean.getSystem_type());
        if(type >= 200 && type <= 299){
            typeTv.setText("任务消息");
            if(type == 212 || type == 213){
                // 监管类消息
                lookBtn.setText("查看项目监管");
            }
        }else if(type == 105){
            // 加入项目组的邀请
            lookBtn.setVisibility(View.GONE);
            // An invitation already read, with is_read "1", has been answered, so accept and
            // ignore are hidden; otherwise both show.
            if(msgBean.getIs_read().equals("1")){
                agreeBtn.setVisibility(View.GONE);
                ignoreBtn.setVisibility(View.GONE);
            }else{
                agreeBtn.setVisibility(View.VISIBLE);
                ignoreBtn.setVisibility(View.VISIBLE);
            }
        }else{
            lookBtn.setVisibility(View.GONE);
        }
        Log.d("****system-type", "" + type);
        if(msgBean.getPost_time()!=null) {
            // Keeps only the text before the first space of post_time, so a value of the form
            // date, space, time shows just the date.
            timeTv.setText(msgBean.getPost_time().substring(0,msgBean.getPost_time().indexOf(" ")));
        }else {
            timeTv.setText("");
        }
        contentTv.setText(msgBean.getContent());

    }

    /**
     * Accepts the invitation by sending the message id under msgid. On success it also marks the
     * message read through requestRead, then closes the screen and shows the server's message.
     */
    private void requestJoinTeam() {
        params.put("token", SpUtil.getUserMsg(DetailMsgActivity.this, "tokenId"));
        params.put("msgid", msgBean.getId());
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=accpaddgroup&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----同意加入团队返回s", s);
                yzmbean = mGson.fromJson(s, YzmBean.class);
                if (yzmbean.getType().equals("completed")) {
                    requestRead();
                    finish();
                    Toast.makeText(DetailMsgActivity.this, yzmbean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailMsgActivity.this, yzmbean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailMsgActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
                Log.d("----加入团队失败", "" + t);
            }
        });
    }

    /**
     * Marks the message read on the server; the ignore button calls it alone, and an accepted
     * invitation calls it after joining.
     */
    private void requestRead(){
        params.put("token", SpUtil.getUserMsg(DetailMsgActivity.this, "tokenId"));
        params.put("readid",msgBean.getId());
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=setmsg&ve=ad&no=10", params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--设置已读未读返回s", s);
                yzmbean=mGson.fromJson(s, YzmBean.class);
                String result = yzmbean.getType();
                if (result.equals("completed")) {
                    // Keeps the in-memory bean in step with the server so its is_read reads "1"
                    // afterwards.
                    msgBean.setIs_read("1");
                    Toast.makeText(DetailMsgActivity.this,yzmbean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                } else if (result.contains("_login")) {
                    Toast.makeText(DetailMsgActivity.this,yzmbean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(DetailMsgActivity.this,yzmbean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailMsgActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
