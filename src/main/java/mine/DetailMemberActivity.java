package mine;

import adapter.IssuePicGvAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.CheckUseridBean;
import bean.MemberBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

import view.customimg.CircleImageView;
import view.customimg.CustomDialog;
import view.customimg.CustomGridView;
import view.customimg.SimpleSampleActivity;

public class DetailMemberActivity extends BaseActivity {
    private TextView mTitle;

    private ImageButton back;

    LinearLayout jiaofuLl;

    TextView nameTv, priceTv, dayTv, youshiTv, solutionTv, refusedTv, hireTv;
    CircleImageView headerCiv;// 头像
    TextView deliveryTv, descTv, completedTv, speedTv, attitudeTv, pzTv;// 交付要求，其他说明，三种完成度，交付凭证
    CustomGridView pzGv;
    LinearLayout bigLl;// 点击查看大头像
    TextView looTv;

    MemberBean.Ds mBean;// 会员详情实体类

    String from;// 来源页面：choosebid，zhongbiao，dettask

    private Intent mIntent;
    private AjaxParams params = new AjaxParams();
    private FinalHttp finalHttp = new FinalHttp();
    CheckUseridBean checkBean = new CheckUseridBean();// 验收的时候用到
    Gson mGson = new Gson();

    FinalBitmap bt;
    Bitmap failbmp;

    String taskid;// 任务id
    String userid;
    PopupWindow pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_detmember);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    String url = "";// 定义成全局的变量 给缩放图传值的，
    private void iniEvent() {

        bigLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailMemberActivity.this,
                        SimpleSampleActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        // 雇佣 确认雇用后 不可撤销
        hireTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hireTv.getText().toString().contains("雇佣")) {
                    final CustomDialog dialog = new CustomDialog(DetailMemberActivity.this, DetailMemberActivity.this);
                    dialog.setContent("雇用之后不可撤销确认雇佣");
                    dialog.setNegativeBtn("取消", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveBtn("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestHireORRefused(3);
                            hireTv.setText("提交中...");
                            hireTv.setClickable(false);
                            refusedTv.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                }else{// 验收
                    final CustomDialog dialog = new CustomDialog(DetailMemberActivity.this, DetailMemberActivity.this);
                    dialog.setContent("通过之后不可撤销确认通过？");
                    dialog.setNegativeBtn("取消", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveBtn("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestCheck();
                            hireTv.setText("提交中...");
                            hireTv.setClickable(false);
                            refusedTv.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // 拒绝
        refusedTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refusedTv.getText().toString().contains("拒绝")) {
                    final CustomDialog dialog = new CustomDialog(
                            DetailMemberActivity.this, DetailMemberActivity.this);
                    dialog.setContent("确定要拒绝TA吗？");
                    dialog.setNegativeBtn("取消", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveBtn("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestHireORRefused(2);
                            refusedTv.setText("提交中...");
                            hireTv.setClickable(false);
                            refusedTv.setClickable(false);
                            dialog.dismiss();
                        }
                    });
                } else {// 驳回Ta
                    mIntent = new Intent(DetailMemberActivity.this, CheckRefusedActivity.class);
                    mIntent.putExtra("taskid", taskid);
                    startActivity(mIntent);
                }

            }
        });

        /** 查看他的任务 */
        looTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mIntent = new Intent(DetailMemberActivity.this, MineIssueActivity.class);
                mIntent.putExtra("from", "start");
                mIntent.putExtra("userid", userid);
                startActivity(mIntent);
            }
        });

    }

    private void requestCheck() {

        params.put("token", SpUtil.getUserMsg(DetailMemberActivity.this, "tokenId"));
        params.put("status", "10");
        params.put("taskid", taskid);
        Log.d("----->>>>>>>>>>", taskid);

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=yanshou&ve=ad&no=10",
                params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-->>验收通过返回s", s);

                try {
                    JSONObject o = new JSONObject(s);
                    String re = o.getString("type");
                    String msg = o.getJSONArray("ds").getJSONObject(0).getString("msg");
                    if (re.equals("completed")) {
                        if (msg.contains("16")) {//尾款支付
                            mIntent = new Intent(DetailMemberActivity.this, DetailTaskActivity.class);
                            mIntent.putExtra("from", "yanshou");
                            mIntent.putExtra("taskid", taskid);
                            Toast.makeText(DetailMemberActivity.this, "验收成功，请支付尾款", Toast.LENGTH_LONG).show();
                            finish();
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(DetailMemberActivity.this, "验收成功", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }else if (re.equals("other_login")) {
                        Toast.makeText(DetailMemberActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                    } else if (re.equals("non_login")) {
                        Toast.makeText(DetailMemberActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                    }  else {
                        Toast.makeText(DetailMemberActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailMemberActivity.this, t + "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestHireORRefused(final int status) {

        // 3雇用，2拒绝
        params.put("status", status + "");
        params.put("userid", userid);
        params.put("taskid", taskid);
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=iwantbid1&ve=ad&no=10",
                params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--选标用户返回s", s);
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    String re = object.getString("type");
                    String msg = object.getJSONArray("ds").getJSONObject(0).getString("msg");
                    if (re.equals("completed")) {
                        if (msg.contains("15")) {//首款支付
                            mIntent = new Intent(DetailMemberActivity.this, DetailTaskActivity.class);
                            mIntent.putExtra("from", "detmerber");
                            mIntent.putExtra("taskid", taskid);
                            Toast.makeText(DetailMemberActivity.this, "雇佣成功，请支付首款", Toast.LENGTH_LONG).show();
                            finish();
                            startActivity(mIntent);
                        } else {
                            finish();
                            if (status==2) {
                                Toast.makeText(DetailMemberActivity.this, "拒绝成功", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(DetailMemberActivity.this, "雇佣成功", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }else{
                        Toast.makeText(DetailMemberActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailMemberActivity.this, t + "", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void doBack(View view) {
        finish();
    }

    private void requestUsinfo() {

        params.put("userid", userid);
        params.put("token", SpUtil.getUserMsg(DetailMemberActivity.this, "tokenId"));

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo2&ve=ad&no=10",
                params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--其他用户资料s", s);
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    String re = object.getString("type");
                    JSONArray array = object.getJSONArray("ds");

                    if (re.equals("completed")) {
                        completedTv.setText("完成质量：" + array.getJSONObject(0).getString("s1"));
                        speedTv.setText("工作速度：" + array.getJSONObject(0).getString("s2"));
                        attitudeTv.setText("服务态度：" + array.getJSONObject(0).getString("s3"));
                    }else{
                        Toast.makeText(DetailMemberActivity.this,
                                array.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("---catch", "catch");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailMemberActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        if (from.equals("dettask")) {// 任务验收
            mTitle.setText("任务验收");
            hireTv.setText("通过TA");
            refusedTv.setText("驳回TA");
        } else if (from.equals("zhongbiao")) {
            mTitle.setText("中标详情");
        }else{
            mTitle.setText("会员详情");
        }
        if (from.equals("choosebid")) {
            requestUsinfo();// 如果是会员详情走这个接口
            FinalBitmap bt = FinalBitmap.create(this);
            if (mBean.getAvatar() != null) {
                url = mBean.getAvatar();
                bt.display(headerCiv,
                        "https://203.0.113.10/inter/img.ashx?img=" + url
                                + "&a=1", failbmp, failbmp);
            } else {
                headerCiv.setImageResource(R.mipmap.mine_header);
            }
            priceTv.setText("￥" + mBean.getMoney());
            dayTv.setText(mBean.getWorkDay());
            youshiTv.setText(mBean.getYouShi());
            solutionTv.setText(mBean.getSolution());
            nameTv.setText(mBean.getNick_name());
            deliveryTv.setText(mBean.getDelivery());
            descTv.setText(mBean.getOtherDesc());

        }
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        jiaofuLl = (LinearLayout) findViewById(R.id.memdet_jiaofu_ll);
        nameTv = (TextView) findViewById(R.id.memdet_name_tv);
        priceTv = (TextView) findViewById(R.id.memdet_price_tv);
        dayTv = (TextView) findViewById(R.id.memdet_day_tv);
        youshiTv = (TextView) findViewById(R.id.memdet_youshi_tv);
        solutionTv = (TextView) findViewById(R.id.memdet_solution_tv);
        refusedTv = (TextView) findViewById(R.id.memdet_refused_tv);
        hireTv = (TextView) findViewById(R.id.memdet_hire_tv);
        headerCiv = (CircleImageView) findViewById(R.id.memdet_civ);
        deliveryTv = (TextView) findViewById(R.id.memdet_delivery_tv);
        descTv = (TextView) findViewById(R.id.memdet_desc_tv);
        completedTv = (TextView) findViewById(R.id.memdet_complete_tv);
        speedTv = (TextView) findViewById(R.id.memdet_speed_tv);
        attitudeTv = (TextView) findViewById(R.id.memdet_attitude_tv);
        pzTv = (TextView) findViewById(R.id.memdet_jiaofu_tv);
        pzGv = (CustomGridView) findViewById(R.id.memdet_gv);
        bigLl = (LinearLayout) findViewById(R.id.memdet_ll);
        looTv = (TextView) findViewById(R.id.memdet_look_tv);

        from = getIntent().getStringExtra("from");
        Log.d("---Log--from--", from);
        if (from.equals("choosebid")) {
            taskid = getIntent().getStringExtra("taskid");
            mBean = (MemberBean.Ds) getIntent().getSerializableExtra("bean");
            looTv.setVisibility(View.VISIBLE);
            userid = mBean.getUserId();
            Log.d("---会员详情taskid--userid", taskid+">>>>>"+userid);
        } else if (from.equals("zhongbiao")) {
            taskid = getIntent().getStringExtra("taskid");
            refusedTv.setVisibility(View.GONE);
            hireTv.setVisibility(View.GONE);
            jiaofuLl.setVisibility(View.GONE);
            Log.d("------zhongbiao", taskid);
            requestUserId();
            requestJiaoInfo();
        } else {
            jiaofuLl.setVisibility(View.VISIBLE);
            taskid = getIntent().getStringExtra("taskid");
            requestUserId();
            requestJiaoInfo();
        }

        bt = FinalBitmap.create(this);
        failbmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mine_header);

    }

    private void requestJiaoInfo() {// 按taskid获取交付凭证
        params.put("token", SpUtil.getUserMsg(DetailMemberActivity.this, "tokenId"));
        params.put("taskid", taskid);

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjiaofu&ve=ad&no=10",
                params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----交付凭证s", s);

                JSONObject object;
                try {
                    object = new JSONObject(s);
                    String re = object.getString("type");
                    JSONArray array = object.getJSONArray("ds");

                    if (re.equals("completed")) {
                        String content = array.getJSONObject(0).getString("QuaContent");
                        String imgstr = array.getJSONObject(0).getString("QuaImgs");
                        pzTv.setText(content);
                        if (imgstr != null && imgstr.contains(";")) {
                            String[] imglist = imgstr.split(";");
                            IssuePicGvAdapter adapter = new IssuePicGvAdapter(
                                    DetailMemberActivity.this, imglist);
                            pzGv.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(DetailMemberActivity.this, re, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailMemberActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void requestUserId() {// taskid决定userid
        params.put("taskid",taskid);
        Log.d("---->>taskid", taskid);
        params.put("token", SpUtil.getUserMsg(DetailMemberActivity.this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getbid2&ve=ad&no=10",
                params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--->>验收获取userid", s);
                checkBean = mGson.fromJson(s, CheckUseridBean.class);
                String re = checkBean.getType();
                if (re.equals("completed")) {
                    userid = checkBean.getDs().get(0).getUserId();
                    Log.d("------", userid);
                    nameTv.setText(checkBean.getDs().get(1).getNick_name());//ds->1是用户资料
                    completedTv.setText("完成质量：" + checkBean.getDs().get(1).getS1());
                    speedTv.setText("工作速度：" + checkBean.getDs().get(1).getS2());
                    attitudeTv.setText("服务态度：" + checkBean.getDs().get(1).getS3());
                    priceTv.setText("￥" + checkBean.getDs().get(0).getMoney());//ds->0是投标信息
                    dayTv.setText(checkBean.getDs().get(0).getWorkDay());
                    solutionTv.setText(checkBean.getDs().get(0).getSolution());
                    youshiTv.setText(checkBean.getDs().get(0).getYouShi());
                    deliveryTv.setText(checkBean.getDs().get(0).getDelivery());
                    descTv.setText(checkBean.getDs().get(0).getOtherDesc());

                    FinalBitmap bt = FinalBitmap.create(DetailMemberActivity.this);
                    url = checkBean.getDs().get(1).getAvatar();//头像在ds->1
                    Bitmap fail = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.mine_header);
                    if (url != null) {
                        bt.display(headerCiv, "https://203.0.113.10/inter/img.ashx?img="
                                + url + "&a=1", fail, fail);
                    } else {
                        headerCiv.setImageResource(R.mipmap.mine_header);
                    }
                } else {
                    Toast.makeText(DetailMemberActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(DetailMemberActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }

        });
    }

}
