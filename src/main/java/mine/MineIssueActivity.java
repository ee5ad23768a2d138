/*
 * Shows one screen that is reused for several list views: the user's posts, orders, favourites,
 * search results, wallet records, or a shop's profile. The "from" Intent extra picks the mode.
 * iniView reads the extras and builds the tabs, iniData sets the title bar and may load shop data,
 * and iniEvent wires the buttons. Each mode fills pagerItems with titled tabs, and each tab gets a
 * fresh ContentFragment that the ViewPagerAdapter serves. In the shop modes, requestUsinfo fills
 * the shop header and sets the fields that the collect, hire and avatar-popup handlers read later.
 */
package mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.OtherUsInfoBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

import view.customimg.CircleImageView;
import view.customimg.CustomPrograssDialog;
import view.customimg.SlidingTabLayout;

public class MineIssueActivity extends FragmentActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Tabs shown in the pager; iniTab rebuilds this list and the adapter reads it live, so its
     * order is the tab order.
     */
    private List<PagerItem> pagerItems = new ArrayList<>();
    private TextView mTitle;
    private ImageButton back,seek;
    /**
     * from is the mode string every branch here compares against; mKey is the search text used
     * only in "title" mode.
     */
    String from, mKey;
    //试着添加的title 标题
    private RelativeLayout titleRl;
    private EditText seekEd;
    //商铺展示
    private LinearLayout startLl;
    private TextView shopNameTv,shopCompletedTv,shopSheepTv,shopAttitudeTv;
    private CircleImageView shopCiv;
    //bottom
    private LinearLayout shopBottomLl;
    private TextView collTv,contantTv,hireTv;
    //适配器
    ViewPagerAdapter adapter;
    //网络请求
    AjaxParams params = new AjaxParams();
    /**
     * One shared params object serves all the requests here; each request puts its own keys into
     * it before posting.
     */
    FinalHttp finalHttp = new FinalHttp();
    private OtherUsInfoBean infoBean = new OtherUsInfoBean();
    private Gson mGson = new Gson();
    //加载
    Dialog loadingDialog;

    /**
     * isCllo holds the raw collect flag from the shop-info reply, while isColl is the local on/off
     * state that requestColl flips.
     */
    String isCllo = "";
    boolean isColl = false;
    Intent mIntent;

    //图片显示
    FinalBitmap imageLoader;
    /**
     * Default avatar bitmap, passed as both the loading and the failure image for every avatar
     * load.
     */
    Bitmap fail;

    PopupWindow pop;
    /**
     * Avatar path from the last successful requestUsinfo; it stays empty until then, so the
     * large-avatar popup loads with an empty path.
     */
    String url = "";

    String userid;//商铺时传入的userid
    String headerpath;//商铺头像
    String nickname;//商铺名字
    String taskid;//任务id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, and setFeatureInt after it,
        // for the custom title layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mine_issue);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        // iniView must run first because it reads "from" and the extras that iniData and iniEvent
        // depend on; it also builds the tabs before the title is set.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        //点击软键盘弹出  edittext
        seekEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEnter = false;
                // Reacts to the keyboard's search action or to a hardware Enter key; event is null
                // for plain IME actions, hence the null check.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(seekEd.getText().toString())) {
                        mKey = seekEd.getText().toString();
                        Log.d("---get seeked vaule",mKey);
                        //先移除fragment 然后获取数据
                        removeTab();
                        // The old fragments are removed using the current pagerItems before iniTab
                        // clears that list and builds new tabs carrying the new mKey.
                        iniTab();
                    } else {
                        Toast.makeText(MineIssueActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                    // The key press counts as handled even when the text is empty, so the keyboard
                    // does not also act on it.
                    isEnter = true;
                }
                return isEnter;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard path, an empty box here is ignored silently, with no toast.
                if (!TextUtils.isEmpty(seekEd.getText().toString())) {
                    mKey = seekEd.getText().toString();
                    Log.d("---get seeked vaule", mKey);
                    //先移除fragment 然后获取数据
                    removeTab();
                    iniTab();
                }
            }
        });


        collTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestColl();
            }
        });

        hireTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In "start_1" mode a hire request for the passed taskid is sent straight away. In
                // the other modes the user goes on to OwnMisstionActivity with the shop's id, name
                // and avatar. The name and avatar are set only once requestUsinfo has succeeded.
                if(from.equals("start_1")){
                    // The dialog is kept in a field so that both callbacks of requestHireHim can
                    // dismiss it.
                    loadingDialog = CustomPrograssDialog.createLoadingDialog(MineIssueActivity.this, "请稍后");
                    loadingDialog.show();
                    requestHireHim();
                }else {
                    mIntent = new Intent(MineIssueActivity.this, OwnMisstionActivity.class);
                    mIntent.putExtra("from","hire");
                    mIntent.putExtra("userid",userid);
                    mIntent.putExtra("username",nickname);
                    mIntent.putExtra("userpic",headerpath);
                    Log.d("---shop--put--userid",userid+"_"+nickname+"_"+headerpath);
                    startActivity(mIntent);
                }
            }
        });

        startLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看头像大图
                View view = LayoutInflater.from(MineIssueActivity.this).inflate(R.layout.bigpic_pop,null);
                pop = new PopupWindow();
                pop.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                // A non-null background, together with focusable and outside-touchable, lets taps
                // outside the popup or the back key dismiss it.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setFocusable(true);
                pop.setOutsideTouchable(true);
                pop.setContentView(view);

                LinearLayout parent = (LinearLayout) view.findViewById(R.id.big_parent);
                ImageView big = (ImageView) view.findViewById(R.id.big_pic_iv);

                pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                //加载头像大图
                imageLoader.display(big,"https://203.0.113.10/inter/img.ashx?img="+url,fail,fail);
                // Tapping either the backdrop or the image closes the popup.
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                big.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
            }
        });

    }

    private void requestHireHim() {
        // Sends the task id and the target user id with the stored token; the loading dialog was
        // already shown by the caller.
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("taskid",taskid);
        params.put("targetuid",userid);

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=hiretask&ve=ad&no=10",params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                loadingDialog.dismiss();

                Log.d("----hire-ta s",s);
                YzmBean yzmBean = new YzmBean();
                Gson mGson = new Gson();
                yzmBean = mGson.fromJson(s, YzmBean.class);
                // The server's first ds message is shown in both cases; only "completed" also
                // closes the screen.
                if (yzmBean.getType().equals("completed")) {
                    finish();
                    Toast.makeText(MineIssueActivity.this, yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MineIssueActivity.this, yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                loadingDialog.dismiss();
                Toast.makeText(MineIssueActivity.this, "网络连接中断"+t, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestColl() {
        // The attach_type value is sent as given; the same addcollect call serves both collecting
        // and uncollecting.
        params.put("attach_id",userid);
        params.put("attach_type","100");
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=addcollect&ve=ad&no=10",params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----collection-s",s);
                YzmBean yzmBean = mGson.fromJson(s, YzmBean.class);
                String re = yzmBean.getType();
                if (re.equals("completed")) {
                    //需要控制收藏不收藏
                    if(isColl){
                        isColl =false;
                        collTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.issue_def_coll),null,null,null);
                        Toast.makeText(MineIssueActivity.this,"取消收藏",Toast.LENGTH_SHORT).show();
                    }else {
                        isColl = true;
                        collTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.issue_checked),null,null,null);
                        Toast.makeText(MineIssueActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                    }

                } else if(re.equals("non_login")){
                    Toast.makeText(MineIssueActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                }else if(re.equals("other_login")){
                    Toast.makeText(MineIssueActivity.this, "在其他地方登录，请重新登录", Toast.LENGTH_SHORT).show();
                }else {
                    // Any other type string is shown to the user as it came.
                    Toast.makeText(MineIssueActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            // Network failures of this request are not reported to the user.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.mipmap.ic_back);
        mTitle.setVisibility(View.VISIBLE);
        // Sets the title per mode; a "from" value that matches no branch leaves the title text
        // unchanged.
        if (from.equals("issue")) {
            mTitle.setText("我的发布");
        } else if (from.equals("order")) {
            mTitle.setText("我的订单");
            // "order" mode sets RESULT_OK as soon as it opens, so the calling activity gets OK
            // however this screen is left.
            setResult(RESULT_OK);
        } else if (from.equals("coll")) {
            mTitle.setText("我的收藏");
        } else if (from.equals("title")) {
            // "title" mode swaps the plain title for the search bar and its button.
            titleRl.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            seek.setVisibility(View.VISIBLE);
            seek.setBackgroundColor(getResources().getColor(R.color.orange));
        } else if (from.equals("wallet")) {
            mTitle.setText("充值记录");
        } else if(from.equals("start")){
            startLl.setVisibility(View.VISIBLE);
            mTitle.setText("店铺详情");
            //请求网络获取需要的东西  shopdet
            requestUsinfo();
        } else if(from.equals("start_1")){//包括商铺信息 和底部
            startLl.setVisibility(View.VISIBLE);
            //显示下边的view
            shopBottomLl.setVisibility(View.VISIBLE);
            mTitle.setText("店铺详情");
            //请求网络获取需要的东西  shopdet
            requestUsinfo();
        } else if(from.equals("start_2")){
            startLl.setVisibility(View.VISIBLE);
            //隐藏下边的view
            shopBottomLl.setVisibility(View.GONE);
            mTitle.setText("店铺详情");
            requestUsinfo();
        }

    }

    private void requestUsinfo() {
        // userid was taken from the Intent in iniView for the three shop modes.
        params.put("userid", userid);
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                Log.d("--issue userinfo", s);
                infoBean = mGson.fromJson(s, OtherUsInfoBean.class);
                String re = infoBean.getType();

                // ds[0] holds the profile fields; the code also reads ds[1] for the collect flag,
                // so a "completed" reply needs at least two ds entries.
                if (re.equals("completed")) {
                    shopNameTv.setText(infoBean.getDs().get(0).getNick_name());
                    nickname=infoBean.getDs().get(0).getNick_name();
                    headerpath = infoBean.getDs().get(0).getAvatar();

                    url = infoBean.getDs().get(0).getAvatar();
                    // A null avatar path shows the default header image instead of making a
                    // request.
                    if (url!=null) {
                        imageLoader.display(shopCiv,"https://203.0.113.10/inter/img.ashx?img="+url+"&a=1",fail,fail);
                    } else {
                        shopCiv.setImageResource(R.mipmap.mine_header);
                    }
                    shopCompletedTv.setText("完成质量："+infoBean.getDs().get(0).getS1());
                    shopSheepTv.setText("工作速度："+infoBean.getDs().get(0).getS2());
                    shopAttitudeTv.setText("服务态度："+infoBean.getDs().get(0).getS3());
                    // A userType of "1" saves the custom description, and any other value saves
                    // the group description, both under the same preference key.
                    if(infoBean.getDs().get(0).getUserType().equals("1")){
                        SpUtil.saveUserMsg(MineIssueActivity.this,"uesr_desc",infoBean.getDs().get(0).getCustomDesc());
                    }else {
                        SpUtil.saveUserMsg(MineIssueActivity.this,"uesr_desc",infoBean.getDs().get(0).getGroupDesc());
                    }
                    isCllo = infoBean.getDs().get(1).getColl();
                    // Only "1" marks the shop as collected; otherwise isColl keeps its false
                    // default and the icon is left as it is.
                    if(isCllo.equals("1")){
                        isColl=true;
                        collTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.issue_checked),null,null,null);
                    }

                } else if (re.contains("_login")) {
                    Toast.makeText(MineIssueActivity.this, "登录失效或在其他地方登录，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MineIssueActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(MineIssueActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Takes a View so it matches a click-handler signature; it simply closes the activity.
     */
    public void doBack(View view) {
        finish();
    }

    private void iniView() {
        // Read first, since every later branch compares against it.
        from = getIntent().getStringExtra("from");

        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_classfiy_btn);
        seek = (ImageButton) findViewById(R.id.title_seek_ibtn);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
        titleRl = (RelativeLayout) findViewById(R.id.title_search_rl);
        seekEd = (EditText) findViewById(R.id.title_seek_ed);
        //shopping
        startLl = (LinearLayout) findViewById(R.id.shop_ll);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        shopCompletedTv = (TextView) findViewById(R.id.shop_complete_tv);
        shopSheepTv = (TextView) findViewById(R.id.shop_speed_tv);
        shopAttitudeTv = (TextView) findViewById(R.id.shop_attitude_tv);
        shopCiv = (CircleImageView) findViewById(R.id.shop_civ);
        //bottom
        shopBottomLl = (LinearLayout) findViewById(R.id.shop_bottom);
        collTv = (TextView) findViewById(R.id.bottom_coll_tv);
        contantTv = (TextView) findViewById(R.id.bottom_contant_tv);
        hireTv = (TextView) findViewById(R.id.bottom_hire_tv);
        //图片加载器
        imageLoader = FinalBitmap.create(this);
        fail= BitmapFactory.decodeResource(getResources(),R.mipmap.mine_header);

        // Only these modes carry extra data: the search key for "title", userid for the shop
        // modes, and also taskid for "start_1", which requestHireHim sends.
        if(from.equals("title")){
            mKey = getIntent().getStringExtra("key");
            seekEd.setText(mKey);
        }else if(from.equals("start")){
            userid=getIntent().getStringExtra("userid");
            Log.d("----start>>>userid",userid);
        }else if(from.equals("start_1")){
            userid=getIntent().getStringExtra("userid");
            taskid = getIntent().getStringExtra("taskid");
        }else if(from.equals("start_2")){
            userid=getIntent().getStringExtra("userid");
        }
        // Tabs are built here, before iniData runs.
        iniTab();
    }

    private void iniTab() {
        // Each known mode clears the list and adds its tabs. The third argument is the key handed
        // to the tab: the search text, the shop's userid, or an empty string. An unknown mode
        // leaves the list as it was, which is empty on the first call, giving a pager with no
        // pages.
        if (from.equals("issue")) {
            pagerItems.clear();
            pagerItems.add(createPagerItem("未完成", "unfinished", ""));
            pagerItems.add(createPagerItem("已完成", "finished",""));
        } else if (from.equals("order")) {
            pagerItems.clear();
            pagerItems.add(createPagerItem("未完成", "order_unfinished", ""));
            pagerItems.add(createPagerItem("已完成", "order_finished",""));
        } else if (from.equals("coll")) {
            pagerItems.clear();
            pagerItems.add(createPagerItem("需求", "task",""));
            pagerItems.add(createPagerItem("店铺", "shop",""));
        } else if (from.equals("title")) {
            pagerItems.clear();
            pagerItems.add(createPagerItem("需求", "seek_task", mKey));
            pagerItems.add(createPagerItem("店铺", "seek_shop",mKey));
        } else if (from.equals("wallet")) {
            pagerItems.clear();
            pagerItems.add(createPagerItem("充值记录", "chongzhi", ""));
            pagerItems.add(createPagerItem("提现记录", "tixian", ""));
            pagerItems.add(createPagerItem("消费记录", "xiaofei", ""));
        } else if(from.equals("start")){
            pagerItems.clear();
            pagerItems.add(createPagerItem("店铺详情", "shopdet", userid));
            pagerItems.add(createPagerItem("评价详情", "pingjia", userid));
            pagerItems.add(createPagerItem("交易记录", "jiaoyi", userid));
        }  else if(from.equals("start_1")||from.equals("start_2")){
            pagerItems.clear();
            pagerItems.add(createPagerItem("店铺详情", "shopdet", userid));
            pagerItems.add(createPagerItem("评价详情", "pingjia", userid));
            pagerItems.add(createPagerItem("交易记录", "jiaoyi", userid));
        }

        // A new adapter is created on every call, so a search replaces the pager's whole set of
        // pages.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }
    /**
     * FragmentPagerAdapter finds fragments it already added by tag, so the old fragments are
     * removed first; otherwise the new adapter would reuse them instead of the new ones. All
     * removals go in one transaction, and commit schedules it rather than running it at once.
     */
    private void removeTab(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i=0; i<pagerItems.size();i++){
            ft.remove(pagerItems.get(i).getFragment());
        }
        ft.commit();
    }
    private PagerItem createPagerItem(String title, String tab,String key) {
        // Each tab gets a new ContentFragment instance, together with its title, tab code and key.
        return new PagerItem(title, tab,key, new ContentFragment());
    }

    /**
     * Serves fragments and tab titles straight from pagerItems by position; it also supplies
     * SlidingTabLayout with the label for each tab.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return pagerItems.get(i).getFragment();
        }

        @Override
        public int getCount() {
            return pagerItems.size();
        }

        @Override
        public String getTabName(int position) {
            return pagerItems.get(position).getTitle();
        }
    }
}
