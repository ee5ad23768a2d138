/*
 * Shows one paged list for a tab of the personal centre, the search results or a shop page, chosen
 * by the mMsg key that the host sets, together with mKey, before the view is created. onCreateView
 * picks a first-page request from mMsg. Each request posts the shared params, parses the JSON
 * reply with Gson into a bean, and binds that bean's Ds rows to a new adapter on taskLv. A first
 * page of exactly 10 rows advances page and attaches refreshListener. Pulling up from the end then
 * runs requestMoreInfo, whose load-more requests append the next page to the first bean's list,
 * while GetDataTask closes the refresh state after a delay. The flag and goWhere fields, set from
 * the same key, decide how a tapped row is cast and which detail screen opens.
 */
package mine;

import adapter.ChongZhiLvAdapter;
import adapter.IssueTskLvAdapter;
import adapter.MineCollLvAdapter;
import adapter.MineCollLvAdapter2;
import adapter.OrderLvAdapter;
import adapter.ShopDealLvAdapter;
import adapter.ShopDescLvAdapter;
import adapter.ShopEvalutionLvAdapter;
import adapter.TiXianLvAdapter;
import adapter.XiaoFeiLvAdapter;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ChongzhiBean;
import bean.CollBean;
import bean.IssueTaskBean;
import bean.OrderBean;
import bean.OtherUsInfoBean;
import bean.SearchTaskBean;
import bean.ShopBean;
import bean.ShopDealBean;
import bean.ShopEvalutionBean;
import bean.TiXianBean;
import bean.XiaoFeiBean;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

public class ContentFragment extends Fragment {
    /**
     * Shared by every request in this fragment. Each request method writes its own keys, including
     * pageindex, into this object right before posting, so the values sent always reflect the
     * current page.
     */
    private AjaxParams params=new AjaxParams();//上传参数
    private FinalHttp finalHttp=new FinalHttp();//联网获取数据
    /**
     * The single list used by every mode. Its adapter is whatever the last set...Adapter call
     * installed, and the click handler and load-more paths all read from that adapter.
     */
    private PullToRefreshListView taskLv;//任务list
    private IssueTskLvAdapter adapter;//发布的任务adapter
    private ChongZhiLvAdapter chongZhiAdapter;//充值记录adapter
    private MineCollLvAdapter collAdapter;//搜索结果adapter
    /**
     * Built by setCollAdapter2 from a collection reply; the collection load-more path only
     * notifies this instance, so it must already exist when more rows arrive.
     */
    private MineCollLvAdapter2 collAdapter2;//我的收藏adapter,已关注的店铺与领取的任务分开
    private OrderLvAdapter orderAdapter;//我的订单adapter
    /**
     * Reused for every navigation; each click or login redirect assigns a new Intent before
     * filling in extras.
     */
    private Intent mIntent;
    /**
     * Shown in the header TextView. The seek modes send it as the search input, and the shopdet,
     * pingjia and jiaoyi modes send it as userid.
     */
    public String mKey;
    /**
     * Mode key read by three switches: onCreateView, requestMoreInfo and
     * GetDataTask.onPostExecute. It must be set before onCreateView runs, because a switch on a
     * null String throws NullPointerException.
     */
    public String mMsg;
    /**
     * Made visible only when a first-page reply is completed but holds zero rows.
     */
    private RelativeLayout rl;//没有数据时显示的布局
    private LinearLayout sumLl;//显示金额的布局
    /**
     * Next pageindex to send, starting at 1. It is raised by one only after a reply returns
     * exactly 10 rows, which matches the pagesize sent with each paged request. For example, 23
     * rows on the server give replies of 10, 10 and 3 rows, with page moving 1, 2, 3 and staying
     * at 3.
     */
    int page=1;//当前请求的页码
    private IssueTaskBean taskBean =new IssueTaskBean();//任务数据包装类
    /**
     * A load-more reply is parsed into the new... bean, and its rows are then copied into the list
     * held by the matching first-page bean. The adapter was built on that first-page list. The
     * same pairing holds for the order, search, collection, money-record, evaluation and deal
     * beans below.
     */
    IssueTaskBean newtaskBean=new IssueTaskBean();//上拉加载更多数据的任务包装类
    private OrderBean orderBean=new OrderBean();//订单数据包装类
    private OrderBean neworderBean=new OrderBean();//上拉获取更多订单数据的包装类
    private SearchTaskBean staskBean=new SearchTaskBean();//搜索数据的包装类
    private SearchTaskBean newstaskBean=new SearchTaskBean();//上拉获取更多搜索数据的包装类
    private CollBean newcollBean=new CollBean();
    private CollBean collBean=new CollBean();
    private Gson mGson=new Gson();
    private TiXianBean tiXianBean=new TiXianBean();
    private TiXianBean newtiXianBean=new TiXianBean();
    private XiaoFeiBean xiaoFeiBean=new XiaoFeiBean();
    private XiaoFeiBean newxiaoFeiBean=new XiaoFeiBean();
    private ChongzhiBean chongzhiBean=new ChongzhiBean();//充值记录的包装类
    private ChongzhiBean newchongzhiBean=new ChongzhiBean();
    private ShopEvalutionBean shopEvalutionBean=new ShopEvalutionBean();
    private ShopEvalutionBean newshopEvalutionBean=new ShopEvalutionBean();
    private ShopEvalutionLvAdapter shopEvalutionLvAdapter;
    private ShopDealBean shopDealBean=new ShopDealBean();
    private ShopDealBean newshopDealBean=new ShopDealBean();
    private ShopDealLvAdapter shopDealLvAdapter;
    private OtherUsInfoBean infoBean=new OtherUsInfoBean();
    /**
     * Set in onCreateView to issue, order, coll, seek, chongzhi, tixian or xiaofei. The click
     * handler casts the tapped row to the Ds type that matches it, so flag must agree with the
     * adapter on taskLv. It stays empty for shopdet, pingjia and jiaoyi.
     */
    private String flag="";//该标志检测一次请求的具体页面
    /**
     * task, shop or paydet select DetailTaskActivity, MineIssueActivity or DetPayActivity when a
     * row is tapped. An empty value, as in the shopdet, pingjia and jiaoyi modes, makes a tap do
     * nothing.
     */
    private String goWhere="";
    private String desc="";
    /**
     * Receives getSum() from the chongzhi, tixian and xiaofei replies.
     */
    TextView moneyTv;//充值、提现、消费记录获取之后，显示总金额


    private ShopDescLvAdapter descLvAdapter;
    /**
     * Holds the last shopdet reply, which is shown through descLvAdapter and is never paged.
     */
    ShopBean shopBean=new ShopBean();



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view that the asynchronous callbacks write into is looked up below, before the
        // switch starts any request.
        View view=inflater.inflate(R.layout.pager_item,null);//显示具体内容的fragment布局文件
        TextView textView= (TextView) view.findViewById(R.id.id_text_msg);//显示具体内容的TextView
        textView.setText(mKey);

        taskLv= (PullToRefreshListView) view.findViewById(R.id.issue_lv);//listview显示数据列表
        // Only pulling up at the bottom is enabled. A pull has no effect until a full first page
        // attaches refreshListener.
        taskLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        rl= (RelativeLayout) view.findViewById(R.id.noissue_ll);//没有数据时显示的布局

        // Stays hidden unless one of the three money-record modes makes it visible.
        sumLl= (LinearLayout) view.findViewById(R.id.sum_money_ll);//充值、提现、消费记录获取之后，显示总金额的布局
        moneyTv= (TextView) view.findViewById(R.id.sum_money_tv);//显示总金额的textview

        //根据mMsg的值请求对应页面的数据
        switch (mMsg){
            case "unfinished"://我发布的任务--未完成的任务
                requestIssueask(1);
                flag="issue";//请求到的数据列表，是我发布的任务
                goWhere="task";//跳转界面是任务详情
                break;
            case "finished"://我发布的任务--完成的任务
                requestIssueask(0);
                flag="issue";//请求到的数据列表，是我发布的任务
                goWhere="task";//跳转界面是任务详情
                break;
            case "order_unfinished"://我的订单，未完成的任务
                requestMyorder(1);
                flag="order";
                goWhere="task";
                break;
            case "order_finished"://我的订单,已完成的任务
                requestMyorder(0);
                flag="order";
                goWhere="task";
                break;
            case "task"://我的收藏---领取的任务
                // 200 asks for collected tasks and 100 for followed shops. requestCollTask sends
                // the code as attach_type and passes it on to MineCollLvAdapter2.
                requestCollTask(200);
                goWhere="task";
                flag="coll";
                break;
            case "shop"://我的收藏---关注的店铺
                requestCollTask(100);
                flag="coll";
                goWhere="shop";
                break;
            case "seek_task"://搜索任务
                // 2 searches tasks and 1 searches shops. The code is sent as msgtype and passed on
                // to MineCollLvAdapter.
                requestSearch(2);
                goWhere="task";
                flag="seek";
                break;
            case "seek_shop"://搜索店铺
                requestSearch(1);
                flag="seek";
                goWhere="shop";
                break;
            case "chongzhi"://充值记录
                // The sum bar is made visible before the request, so the total that the reply
                // writes into moneyTv is on screen.
                sumLl.setVisibility(View.VISIBLE);
                requestChongZhi();
                flag="chongzhi";
                goWhere="paydet";
                break;
            case "tixian"://提现记录
                sumLl.setVisibility(View.VISIBLE);
                requestTiXian();
                flag="tixian";
                goWhere="paydet";
                break;
            case "xiaofei"://消费记录
                sumLl.setVisibility(View.VISIBLE);
                requestXiaoFei();
                flag="xiaofei";
                goWhere="paydet";
                break;
            // The shop-page modes set neither flag nor goWhere, so their rows do not respond to
            // taps.
            case "shopdet"://店铺详情
                requestUsinfo();
                break;
            case "pingjia"://评价记录
                requestPingjiaRecored();
                break;
            case "jiaoyi"://店铺交易记录
                requestJiaoyiRecored();
                break;
        }
        // Installed once. Every tap dispatches on goWhere first and then on flag, so the pair set
        // in onCreateView decides the target screen and the cast.
        taskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(goWhere.equals("task")){
                    mIntent=new Intent(getActivity(),DetailTaskActivity.class);//任务详情界面
                    if(flag.equals("issue")){//如果是我发布的任务
                        // The adapter row is cast to the Ds type implied by flag. A row of any
                        // other type would throw ClassCastException, which is why flag must match
                        // the adapter that is installed.
                        IssueTaskBean.Ds bean= (IssueTaskBean.Ds) parent.getAdapter().getItem(position);
                        // from=mine, with both userid and taskid, marks a task opened from the
                        // user's own published list. The other task branches send only taskid with
                        // their own from value.
                        mIntent.putExtra("from","mine");//表示是个人中心任务详情跳转
                        mIntent.putExtra("userid",bean.getUserID());
                        mIntent.putExtra("taskid",bean.getGuid());
                        startActivity(mIntent);
                    }else if(flag.equals("order")){//如果是我领取的任务
                        OrderBean.Ds bean= (OrderBean.Ds) parent.getAdapter().getItem(position);
                        mIntent.putExtra("from","order");
                        mIntent.putExtra("taskid",bean.getTaskId());
                        startActivity(mIntent);
                    }else if(flag.equals("seek")){//如果是搜索任务
                        SearchTaskBean.Ds bean= (SearchTaskBean.Ds) parent.getAdapter().getItem(position);
                        // Opening a searched task needs a stored tokenId. TextUtils.isEmpty treats
                        // null or a zero-length token as missing, and then only a not-logged-in
                        // toast appears and nothing opens.
                        String token= SpUtil.getUserMsg(getActivity(),"tokenId");
                        if(!TextUtils.isEmpty(token)){
                            mIntent.putExtra("from","seek");
                            mIntent.putExtra("taskid",bean.getGuid());
                            Log.d("-->>id--",bean.getGuid());
                            startActivity(mIntent);
                        }else{
                            Toast.makeText(getActivity(),"您还没有登录",Toast.LENGTH_SHORT).show();
                        }

                    }else if(flag.equals("coll")){//如果是个人中心里获取的收藏任务
                        CollBean.Ds bean= (CollBean.Ds) parent.getAdapter().getItem(position);
                        mIntent.putExtra("from","coll");
                        mIntent.putExtra("taskid",bean.getGuid());
                        startActivity(mIntent);
                    }
                }else if(goWhere.equals("shop")){
                    // For both the search and the collection rows, the shop screen gets from=start
                    // and the row's Gid as userid.
                    mIntent=new Intent(getActivity(),MineIssueActivity.class);//店铺详情界面
                    if(flag.equals("seek")){//搜索界面的店铺数据跳转
                        SearchTaskBean.Ds bean= (SearchTaskBean.Ds) parent.getAdapter().getItem(position);
                        mIntent.putExtra("from","start");
                        mIntent.putExtra("userid",bean.getGid());
                    }else if(flag.equals("coll")){
                        CollBean.Ds bean= (CollBean.Ds) parent.getAdapter().getItem(position);
                        mIntent.putExtra("from","start");
                        mIntent.putExtra("userid",bean.getGid());
                    }
                    // Runs after the inner branches for every flag under goWhere shop.
                    startActivity(mIntent);
                }else if(goWhere.equals("paydet")){
                    mIntent=new Intent(getActivity(),DetPayActivity.class);//充值，提现，消费记录的详情界面
                    // flag goes along so that DetPayActivity can tell which of the three record
                    // kinds its bean extra holds.
                    mIntent.putExtra("flag",flag);
                    if(flag.equals("chongzhi")){
                        ChongzhiBean.Ds bean= (ChongzhiBean.Ds) parent.getAdapter().getItem(position);
                        // The row bean travels whole as an Intent extra, which compiles only
                        // because each of these Ds types is Serializable or Parcelable.
                        mIntent.putExtra("bean",bean);
                    }else if(flag.equals("tixian")){
                        TiXianBean.Ds bean= (TiXianBean.Ds) parent.getAdapter().getItem(position);
                        mIntent.putExtra("bean",bean);
                    }else if(flag.equals("xiaofei")){
                        XiaoFeiBean.Ds bean= (XiaoFeiBean.Ds) parent.getAdapter().getItem(position);
                        mIntent.putExtra("bean",bean);
                    }
                    startActivity(mIntent);
                }
            }
        });

        return view;
    }

    /**
     * 获取店铺信息的联网请求
     */
    private void requestUsinfo() {
        // Requests the shop whose user id is mKey. The reply is not paged, so no page keys are
        // written and refreshListener is never attached in this mode.
        params.put("userid",mKey);
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--++issue userinfo",s);
                // Branches on the reply's type. completed with rows fills the list through
                // setInfoAdapter, completed with none shows rl, and a type containing _login only
                // shows a toast and does not redirect.
                shopBean=mGson.fromJson(s,ShopBean.class);
                String re=shopBean.getType();
                if(re.equals("completed")) {
                    if(shopBean.getDs().size()>0) {
                        setInfoAdapter(shopBean.getDs());
                    }else{
                        rl.setVisibility(View.VISIBLE);
                    }
                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"登录失效或在其他地方登录，请重新登录",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failure reaches only the base callback, so the list stays empty and the user
                // sees nothing.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /*
   获取交易明细数据
    */
    private void requestJiaoyiRecored() {
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        // Sends the shop's trade history request for the user in mKey, using the current page and
        // 10 rows per page.
        params.put("userid",""+mKey);
        Log.d("----jiaoyi userid",mKey);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getorderhistory&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---店铺交易记录s",s);
                // Replaces shopDealBean with the first page. Its Ds list becomes the list that
                // requestMoreJiaoyiRecored later appends to.
                shopDealBean=mGson.fromJson(s,ShopDealBean.class);
                String re=shopDealBean.getType();
                if(re.equals("completed")) {
                    if(shopDealBean.getDs().size()>0){
                        // Exactly 10 rows means another page may exist: page moves to the next
                        // index and pulling up will load it. Fewer rows, for example 7, mark the
                        // last page, so pulling is disabled and reaching the bottom shows the
                        // no-more toast instead.
                        if(shopDealBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        // Bound after the paging state is set, so the list and the pull mode
                        // change together.
                        setShopDealAdapter(shopDealBean.getDs());
                    }else{
                        // Zero rows show the empty layout. The no-more listener is attached as
                        // well, but refreshListener is not.
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"登录失效或在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
        获取评价记录的联网请求
     */
    private void requestPingjiaRecored() {
        // Same paged request shape as the trade history, for the evaluation records of the user in
        // mKey.
        params.put("userid",mKey);
        Log.d("----start_userid",mKey);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getpingjia&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--获取评价记录",s);
                // The first page's list is kept in shopEvalutionBean for the load-more path to
                // grow.
                shopEvalutionBean=mGson.fromJson(s,ShopEvalutionBean.class);
                String re=shopEvalutionBean.getType();
                if(re.equals("completed")) {
                    if(shopEvalutionBean.getDs().size()>0){
                        if(shopEvalutionBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        setShopEvalutionAdapter(shopEvalutionBean.getDs());
                    }else{
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"登录失效或在其他地方登录",Toast.LENGTH_LONG).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取提现记录的联网请求
    private void requestTiXian() {
        // The withdrawal records belong to the token's own user, so only the token and the paging
        // keys are sent.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettixian&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---提现记录返回s",s);
                tiXianBean=mGson.fromJson(s,TiXianBean.class);
                String re=tiXianBean.getType();
                // The total is written before type is checked, so any reply that carries a sum
                // updates the bar, including a non-completed one.
                moneyTv.setText(tiXianBean.getSum());
                if(re.equals("completed")) {
                    if(tiXianBean.getDs().size()>0){
                        if(tiXianBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        // tiXianLvAdapter is created here. Both the load-more path and GetDataTask
                        // later notify this same instance.
                        setTiXianAdapter(tiXianBean.getDs());
                    }else{
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"登录失效或在其他地方登录",Toast.LENGTH_LONG).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Failure is only logged; the list and the sum keep their previous state.
                Log.d("---提现记录错误",""+t);
            }
        });
    }

    /**
     * 获取消费记录的联网请求
     */
    private void requestXiaoFei() {
        // Consumption records use the same token-plus-paging request shape as the withdrawal
        // records.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getxiaofei&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---消费记录返回s",s);
                xiaoFeiBean=mGson.fromJson(s,XiaoFeiBean.class);
                String re=xiaoFeiBean.getType();
                // As with the withdrawals, the sum text is applied before the reply's type is
                // inspected.
                moneyTv.setText(xiaoFeiBean.getSum());
                if(re.equals("completed")) {
                    if(xiaoFeiBean.getDs().size()>0){
                        if(xiaoFeiBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        // xiaoFeiLvAdapter is created here on xiaoFeiBean's list, which
                        // requestMoreXiaoFei appends to.
                        setXiaoFeiAdapter(xiaoFeiBean.getDs());
                    }else{
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"在其他设备登录或登录时效",Toast.LENGTH_LONG).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("---消费记录错误",""+t);
            }
        });
    }

    /*充值记录的联网请求
    */
    private void requestChongZhi() {
        // Top-up records, again keyed only by the stored token plus the page keys.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getchongzhi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---充值记录返回s",s);
                chongzhiBean=mGson.fromJson(s,ChongzhiBean.class);
                String re=chongzhiBean.getType();
                // The first page's sum is shown right away, before the type check.
                moneyTv.setText(chongzhiBean.getSum());
                if(re.equals("completed")) {
                    if(chongzhiBean.getDs().size()>0){
                        if(chongzhiBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        // chongZhiAdapter is built on chongzhiBean's list. Later pages are
                        // appended to that list and the adapter is notified.
                        setChongZhiAdapter(chongzhiBean.getDs());
                    }else{
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else if(re.contains("_login")){
                    // Unlike most modes, an invalid session here only shows a toast and stays on
                    // the current screen.
                    Toast.makeText(getActivity(),"在其他设备登录或登录时效", Toast.LENGTH_LONG).show();

                }else{
                    // Any other non-completed type is shown as a toast exactly as the server sent
                    // it.
                    Toast.makeText(getActivity(),re,Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("---充值记录错误",""+t);
            }
        });
    }

    /*
            搜索的联网请求
         */
    private void requestSearch(int status) {
        // Sends the search kind, the keyword from mKey, the page keys and the stored ADDR value as
        // address, which is also logged.
        params.put("msgtype",""+status);
        params.put("input",mKey);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("address", SpUtil.getUserMsg(getActivity(),"ADDR"));
        Log.d("------search-addr","$$$"+SpUtil.getUserMsg(getActivity(),"ADDR"));

        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=indexsearch&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---搜索返回s",s);
                String msg=null;
                // staskBean keeps the first page's rows; requestMoreSearch appends to its list and
                // notifies collAdapter.
                staskBean=mGson.fromJson(s,SearchTaskBean.class);
                String re=staskBean.getType();
                if(re.equals("completed")) {//请求成功
                    if(staskBean.getDs().size()>0){
                        if(staskBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        // status goes on to MineCollLvAdapter along with the rows, so the same
                        // adapter class serves both task and shop searches.
                        setCollAdapter(staskBean.getDs(),status);
                    }else{
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else if(re.equals("non_login")||re.equals("other_login")){
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
            我的收藏页面内数据的获取
            requestCollTask(200);//收藏店铺任务
            requestCollTask(100);//收藏店铺
         */
    private void requestCollTask(final int type) {
        // type is final because the callback below reads it to pass on to setCollAdapter2.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("attach_type",""+type);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getcollect&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-----我的收藏s",s);
                String msg=null;
                // collBean holds the first page's rows for requestMoreCollTask to grow.
                collBean=mGson.fromJson(s,CollBean.class);
                String re=collBean.getType();
                if(re.equals("completed")) {//请求成功
                    if(collBean.getDs().size()>0){
                        if(collBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        setCollAdapter2(collBean.getDs(),type);
                    }else{
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else{
                    // A non-completed reply always becomes a toast. other_login and non_login get
                    // fixed texts, and any other type is shown as sent. Only those two login codes
                    // then finish the host and open LoginActivity.
                    switch (re){
                        case "other_login":
                            msg="在其他设备登录";
                            break;
                        case "non_login":
                            msg="登录失效";
                            break;
                        default:
                            msg=re;
                            break;
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    if(re.equals("other_login")||re.equals("non_login")){//需要重新登录
                        mIntent=new Intent(getActivity(), LoginActivity.class);
                        getActivity().finish();
                        startActivity(mIntent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("-----我的收藏失败",""+t);
            }
        });
    }

    /*
       请求个人中心--我的订单数据
     */
    private void requestMyorder(int status) {
        // Sends the token, the page keys and status, where 0 asks for finished orders and 1 for
        // unfinished ones.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pageindex",""+page);
        params.put("pagesize","10");
        params.put("status",""+status);//0为已完成，1未完成
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getorder&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--我的订单返回s",s);
                // orderBean holds the first page; requestMoreMyorder appends to its list.
                orderBean=mGson.fromJson(s,OrderBean.class);
                String re=orderBean.getType();
                if(re.equals("completed")) {
                    if(orderBean.getDs().size()>0){
                        if(orderBean.getDs().size()==10){
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                        // The same status value reaches OrderLvAdapter, so the adapter knows which
                        // order tab it is rendering.
                        setOrderAdapter(orderBean.getDs(),status);
                    }else{
                        rl.setVisibility(View.VISIBLE);//隐藏textview显示
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }

                }else if(re.contains("_login")){
                    // Any type containing _login finishes the host and sends the user to
                    // LoginActivity.
                    Toast.makeText(getActivity(), "其他地方登陆", Toast.LENGTH_SHORT).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The failure toast shows the Throwable's string form.
                Toast.makeText(getActivity(),""+t,Toast.LENGTH_SHORT).show();
            }
        });

    }

    /*
    请求个人中心--我发布的任务
     */
    private void requestIssueask(int status) {
        // Same request shape as the orders, with status 1 for unfinished and 0 for finished
        // published tasks.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pageindex",""+page);
        params.put("pagesize","10");
        params.put("status",""+status);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettask&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--我发布的任务返回s",s);
                // taskBean is replaced by the first page. Its Ds list is the one
                // requestMoreIssueask appends to before rebuilding the adapter.
                taskBean=mGson.fromJson(s,IssueTaskBean.class);
                String re=taskBean.getType();
                // Any runtime exception inside this block is caught, printed and logged instead of
                // escaping the callback. That includes a null type or a missing Ds list, where a
                // method call on null throws.
                try{
                    if(re.equals("completed")) {
                        if(taskBean.getDs().size()>0){
                            if(taskBean.getDs().size()==10){
                                page++;
                                taskLv.setOnRefreshListener(refreshListener);
                            }else{
                                taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                                taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                            // setAdapter receives status so that IssueTskLvAdapter can tell which
                            // task tab it renders.
                            setAdapter(taskBean.getDs(),status);
                        }else{
                            rl.setVisibility(View.VISIBLE);//隐藏textview显示
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }

                    }else if(re.contains("_login")){
                            Toast.makeText(getActivity(), "其他地方登陆", Toast.LENGTH_SHORT).show();
                            mIntent=new Intent(getActivity(), LoginActivity.class);
                            getActivity().finish();
                            startActivity(mIntent);
                        }
                    }catch(Exception e){
                    e.printStackTrace();
                    Log.d("--catch","-----");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The exception text is both toasted and logged.
                Toast.makeText(getActivity(),""+t,Toast.LENGTH_SHORT).show();
                Log.d("---请求失败",""+t);
            }
        });
    }

    /**
     * Each set...Adapter method builds a new adapter on the given list and installs it in place of
     * the previous one. The issue and order load-more paths call these again to show their grown
     * lists.
     */
    void setAdapter(List<IssueTaskBean.Ds> list,int status){
        adapter=new IssueTskLvAdapter(getActivity(),getActivity(), list,status);
        taskLv.setAdapter(adapter);
    }
    private void setOrderAdapter(List<OrderBean.Ds> list,int status){
        orderAdapter=new OrderLvAdapter(getActivity(),getActivity(), list,status);
        taskLv.setAdapter(orderAdapter);
    }

    /*
      搜索结果列表
       */
    private void setCollAdapter(List<SearchTaskBean.Ds> olddata,int status){
        // Search rows and the kind code go into a new MineCollLvAdapter, kept in collAdapter for
        // later notification.
        collAdapter=new MineCollLvAdapter(getActivity(),getActivity(), olddata,status);
        taskLv.setAdapter(collAdapter);
    }
    private void setCollAdapter2(List<CollBean.Ds> olddata,int type){//我的收藏分情况
        // Collection rows and the attach_type code go into a new MineCollLvAdapter2, kept in
        // collAdapter2.
        collAdapter2=new MineCollLvAdapter2(getActivity(),getActivity(), olddata,type);
        taskLv.setAdapter(collAdapter2);
    }
    private void setChongZhiAdapter(List<ChongzhiBean.Ds> list){
        // The money-record, evaluation and deal adapters take only the context and the list.
        chongZhiAdapter=new ChongZhiLvAdapter(getActivity(),list);
        taskLv.setAdapter(chongZhiAdapter);
    }
    private void setTiXianAdapter(List<TiXianBean.Ds> list){
        tiXianLvAdapter=new TiXianLvAdapter(getActivity(),list);
        taskLv.setAdapter(tiXianLvAdapter);
    }
    private void setXiaoFeiAdapter(List<XiaoFeiBean.Ds> list){
        xiaoFeiLvAdapter=new XiaoFeiLvAdapter(getActivity(),list);
        taskLv.setAdapter(xiaoFeiLvAdapter);
    }
    private void setShopEvalutionAdapter(List<ShopEvalutionBean.Ds> list){
        shopEvalutionLvAdapter=new ShopEvalutionLvAdapter(getActivity(),list);
        taskLv.setAdapter(shopEvalutionLvAdapter);
    }
    private void setShopDealAdapter(List<ShopDealBean.Ds> list){
        shopDealLvAdapter=new ShopDealLvAdapter(getActivity(),list);
        taskLv.setAdapter(shopDealLvAdapter);
    }

    /**
     * Declared here but used like the other adapter fields: set by setTiXianAdapter and
     * setXiaoFeiAdapter, then notified by the load-more paths and GetDataTask.
     */
    private TiXianLvAdapter tiXianLvAdapter;
    private XiaoFeiLvAdapter xiaoFeiLvAdapter;



    /**
     * Attached only in a full-page branch. Each pull-up starts the next-page request and a
     * GetDataTask together. The two are not linked: the refresh state ends when the task's delay
     * runs out, and the request's own callback updates the list whenever the reply arrives.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener=new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            requestMoreInfo();
            new GetDataTask().execute();

        }
    };
    /**
     * Attached once a page comes back short or empty. It toasts each time the list's last item
     * becomes visible.
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener=new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            Toast.makeText(getActivity(),"没有更多！",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Used only by the shopdet mode, and never paged.
     */
    private void setInfoAdapter(List<ShopBean.Ds> beans) {
        descLvAdapter=new ShopDescLvAdapter(getActivity(),beans);
        taskLv.setAdapter(descLvAdapter);
    }

    /*
    当listview到底部之后，待listview执行刷新动作时执行的操作
     */
    private void requestMoreInfo() {
        // Mirrors the switch in onCreateView, calling each mode's load-more twin with the same
        // codes. shopdet repeats requestUsinfo. An unknown mMsg does nothing.
        switch (mMsg){
            case "unfinished":
                requestMoreIssueask(1);
                break;
            case "finished":
                requestMoreIssueask(0);
                break;
            case "order_unfinished":
                requestMoreMyorder(1);
                break;
            case "order_finished":
                requestMoreMyorder(0);
                break;
            case "task":
                requestMoreCollTask(200);
                break;
            case "shop":
                requestMoreCollTask(100);
                break;
            case "seek_task":
                requestMoreSearch(2);
                break;
            case "seek_shop":
                requestMoreSearch(1);
                break;
            case "chongzhi":
                requestMoreChongZhi();
                break;
            case "tixian":
               requestMoreTiXian();
                break;
            case "xiaofei":
                requestMoreXiaoFei();
                break;
            case "shopdet":
                requestUsinfo();
                break;
            case "pingjia":
                requestMorePingjiaRecored();
                break;
            case "jiaoyi":
                requestMoreJiaoyiRecored();
                break;

        }


    }

    /*
     listview刷新时----我发布的任务更多数据的加载
   */
    private void requestMoreIssueask(int status) {
        // Sends the page that the previous full reply already advanced, for example 2 after the
        // first 10 rows.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pageindex",""+page);
        params.put("pagesize","10");
        params.put("status",""+status);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettask&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--我发布的任务返回s",s);
                // The extra page is parsed into newtaskBean so that taskBean, and the list the
                // adapter shows, keeps every earlier row.
                newtaskBean=mGson.fromJson(s,IssueTaskBean.class);
                String type=newtaskBean.getType();
                try{
                    if(type.equals("completed")) {
                        if(newtaskBean.getDs().size()>0){
                            // Appends the new rows to the end of taskBean's list in server order.
                            // For example, 10 rows plus 4 new rows give 14.
                            for (int i = 0; i < newtaskBean.getDs().size(); i++) {
                                IssueTaskBean.Ds det = newtaskBean.getDs().get(i);
                                taskBean.getDs().add(det);
                            }
                            // Shows the grown list by installing a fresh IssueTskLvAdapter on it
                            // instead of notifying the old one.
                            setAdapter(taskBean.getDs(),status);
                            // Paging state is updated after the rows are shown. Another 10 rows
                            // advance page again, while a shorter page disables pulling. A
                            // completed reply with no rows skips this whole block, so page is
                            // unchanged.
                            if(newtaskBean.getDs().size()==10) {
                                page++;
                                taskLv.setOnRefreshListener(refreshListener);
                            }else{
                                taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                                taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                        }


                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Log.d("--catch","-----");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),""+t,Toast.LENGTH_SHORT).show();
                Log.d("---请求失败",""+t);
            }
        });
    }

    /*
        我的订单更多数据的加载
     */
    private void requestMoreMyorder(final int status) {
        // status is final because the callback passes it to setOrderAdapter when the list is
        // rebuilt.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pageindex",""+page);
        params.put("pagesize","10");
        params.put("status",""+status);//0为已完成，1未完成
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getorder&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--我的订单返回s",s);
                neworderBean=mGson.fromJson(s,OrderBean.class);
                String re=neworderBean.getType();
                if(re.equals("completed")) {
                    if(neworderBean.getDs().size()>0){
                        for (int i = 0; i <neworderBean.getDs().size(); i++) {
                            OrderBean.Ds det = neworderBean.getDs().get(i);
                            // New order rows are appended to orderBean's list, which
                            // setOrderAdapter then redisplays.
                            orderBean.getDs().add(det);
                        }
                        setOrderAdapter(orderBean.getDs(),status);
                        // Checks the size of the new page, not the accumulated list. 10 + 10 rows
                        // still count as full, and 10 + 6 rows stop paging.
                        if(neworderBean.getDs().size()==10) {
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }

                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(), "其他地方登陆", Toast.LENGTH_SHORT).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),""+t,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
        我的收藏更多数据的加载
     */
    private void requestMoreCollTask(final int type) {
        // Requests the next collection page of the same attach_type as the first request.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("attach_type",""+type);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getcollect&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-----我的收藏s",s);
                String msg=null;
                newcollBean=mGson.fromJson(s,CollBean.class);
                String re=newcollBean.getType();
                if(re.equals("completed")) {//请求成功
                    if(newcollBean.getDs().size()>0){

                        for (int i = 0; i <newcollBean.getDs().size(); i++) {
                            CollBean.Ds det = newcollBean.getDs().get(i);
                            // Rows go into collBean's list, the one that setCollAdapter2 was given
                            // for the first page.
                            collBean.getDs().add(det);
                        }
                        // Unlike the issue and order paths, this keeps the existing collAdapter2
                        // and only signals a data change. That adapter is always set by then,
                        // because refreshListener is attached only after requestCollTask has built
                        // it.
                        collAdapter2.notifyDataSetChanged();
                        if(newcollBean.getDs().size()==10) {
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                }else{
                    // Non-completed replies get the same toast and login handling as the
                    // first-page collection request.
                    switch (re){
                        case "other_login":
                            msg="在其他设备登录";
                            break;
                        case "non_login":
                            msg="登录失效";
                            break;
                        default:
                            msg=re;
                            break;
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    if(re.equals("other_login")||re.equals("non_login")){//需要重新登录
                        mIntent=new Intent(getActivity(), LoginActivity.class);
                        getActivity().finish();
                        startActivity(mIntent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("-----我的收藏失败",""+t);
            }
        });
    }

    /*
        搜索更多数据的加载
     */
    private void requestMoreSearch(final int status) {
        // Repeats the search with the same kind, keyword and address, at the advanced page.
        params.put("msgtype",""+status);
        params.put("input",mKey);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("address", SpUtil.getUserMsg(getActivity(),"ADDR"));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=indexsearch&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---搜索返回s",s);
                String msg=null;
                newstaskBean=mGson.fromJson(s,SearchTaskBean.class);
                String re=newstaskBean.getType();
                if(re.equals("completed")) {//请求成功
                    if(newstaskBean.getDs().size()>0){

                    for (int i = 0; i <newstaskBean.getDs().size(); i++) {
                        SearchTaskBean.Ds det =newstaskBean.getDs().get(i);
                        // New search rows join staskBean's list, which collAdapter was built on.
                        staskBean.getDs().add(det);
                    }
                    // collAdapter exists here for the same reason as collAdapter2: pulling is
                    // enabled only after requestSearch has installed it.
                    collAdapter.notifyDataSetChanged();
                    if(newstaskBean.getDs().size()==10) {
                        page++;
                        taskLv.setOnRefreshListener(refreshListener);
                    }else{
                        taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                }
                }else if(re.equals("non_login")||re.equals("other_login")){
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Next page of top-up records, sent with the current page.
     */
    private void requestMoreChongZhi() {
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getchongzhi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---充值记录返回s",s);
                newchongzhiBean=mGson.fromJson(s,ChongzhiBean.class);
                String re=newchongzhiBean.getType();
                // Both sums are parsed before the type is checked. A null sum throws
                // NullPointerException and a non-numeric one throws NumberFormatException, either
                // of which ends the callback before any rows are appended. For example, 12.5 and
                // 7.5 give the string 20.0.
                double oldSum=Double.parseDouble(chongzhiBean.getSum());
                double newSum=Double.parseDouble(newchongzhiBean.getSum());
                String sum=String.valueOf(oldSum+newSum);
                moneyTv.setText(chongzhiBean.getSum());
                if(re.equals("completed")) {
                    if(newchongzhiBean.getDs().size()>0){

                    for (int i = 0; i <newchongzhiBean.getDs().size(); i++) {
                        ChongzhiBean.Ds det =newchongzhiBean.getDs().get(i);
                        // Appended to chongzhiBean's list, the list that chongZhiAdapter was built
                        // from.
                        chongzhiBean.getDs().add(det);
                    }
                    chongZhiAdapter.notifyDataSetChanged();
                    if(newchongzhiBean.getDs().size()==10) {
                        page++;
                        taskLv.setOnRefreshListener(refreshListener);
                    }else{
                        taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                }
                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"在其他设备登录或登录时效", Toast.LENGTH_LONG).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }else{
                    Toast.makeText(getActivity(),re,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("---充值记录错误",""+t);
            }
        });
    }

    /*
        提现记录更多数据的加载
     */
    private void requestMoreTiXian() {
        // Next page of withdrawal records.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=gettixian&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---提现记录返回s",s);
                newtiXianBean=mGson.fromJson(s,TiXianBean.class);
                String re=newtiXianBean.getType();
                // The same parsing rules as the top-up path apply. Both sums must be numeric
                // strings, or the callback stops here.
                double oldSum=Double.parseDouble(tiXianBean.getSum());
                double newSum=Double.parseDouble(newtiXianBean.getSum());
                String sum=String.valueOf(oldSum+newSum);
                moneyTv.setText(tiXianBean.getSum());
                if(re.equals("completed")) {
                    if(newtiXianBean.getDs().size()>0){

                    for (int i = 0; i <newtiXianBean.getDs().size(); i++) {
                        TiXianBean.Ds det =newtiXianBean.getDs().get(i);
                        // Appended to tiXianBean's list, followed by a data-change signal to
                        // tiXianLvAdapter.
                        tiXianBean.getDs().add(det);
                    }
                    tiXianLvAdapter.notifyDataSetChanged();
                    if(newtiXianBean.getDs().size()==10) {
                        page++;
                        taskLv.setOnRefreshListener(refreshListener);
                    }else{
                        taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                }
                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"登录失效或在其他地方登录", Toast.LENGTH_LONG).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("---提现记录错误",""+t);
            }
        });
    }

    /**
     * 消费记录更多数据的加载
     */
    private void requestMoreXiaoFei() {
        // Next page of consumption records.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getxiaofei&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---消费记录返回s",s);
                newxiaoFeiBean=mGson.fromJson(s,XiaoFeiBean.class);
                String re=newxiaoFeiBean.getType();
                // Both sums are parsed as doubles before anything else, so a missing or
                // non-numeric sum ends this callback.
                double oldSum=Double.parseDouble(xiaoFeiBean.getSum());
                double newSum=Double.parseDouble(newxiaoFeiBean.getSum());
                String sum=String.valueOf(oldSum+newSum);
                moneyTv.setText(xiaoFeiBean.getSum());
                if(re.equals("completed")) {
                    if(newxiaoFeiBean.getDs().size()>0){
                    if(newxiaoFeiBean.getDs().size()>0){
                        for (int i = 0; i <newxiaoFeiBean.getDs().size(); i++) {
                            XiaoFeiBean.Ds det =newxiaoFeiBean.getDs().get(i);
                            // Appended to xiaoFeiBean's list, the list that xiaoFeiLvAdapter
                            // shows.
                            xiaoFeiBean.getDs().add(det);
                        }
                        xiaoFeiLvAdapter.notifyDataSetChanged();
                        // A full page of 10 keeps pulling enabled and advances page; anything less
                        // disables pulling.
                        if(newxiaoFeiBean.getDs().size()==10) {
                            page++;
                            taskLv.setOnRefreshListener(refreshListener);
                        }else{
                            taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                            taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                        }
                    }
                    }else if(re.contains("_login")){
                        Toast.makeText(getActivity(),"在其他设备登录或登录时效", Toast.LENGTH_LONG).show();
                        mIntent=new Intent(getActivity(), LoginActivity.class);
                        getActivity().finish();
                        startActivity(mIntent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("---消费记录错误",""+t);
            }
        });
    }

    private void requestMorePingjiaRecored() {
        // Next page of evaluation records for the user in mKey.
        params.put("userid",mKey);
        Log.d("----start_userid",mKey);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getpingjia&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--获取评价记录",s);
                newshopEvalutionBean=mGson.fromJson(s,ShopEvalutionBean.class);
                String re=newshopEvalutionBean.getType();
                if(re.equals("completed")) {
                    if(newshopEvalutionBean.getDs().size()>0){

                    for (int i = 0; i <newshopEvalutionBean.getDs().size(); i++) {
                        ShopEvalutionBean.Ds det =newshopEvalutionBean.getDs().get(i);
                        // Appended to shopEvalutionBean's list, followed by a data-change signal
                        // to shopEvalutionLvAdapter.
                        shopEvalutionBean.getDs().add(det);
                    }
                    shopEvalutionLvAdapter.notifyDataSetChanged();
                    if(newshopEvalutionBean.getDs().size()==10) {
                        page++;
                        taskLv.setOnRefreshListener(refreshListener);
                    }else{
                        taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                        taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                    }
                }
                }else if(re.contains("_login")){
                    Toast.makeText(getActivity(),"登录失效或在其他地方登录", Toast.LENGTH_LONG).show();
                    mIntent=new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                }else{
                    Toast.makeText(getActivity(),re,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
        更多数据获取
     */
    private void requestMoreJiaoyiRecored() {
        // Next page of the trade history for the user in mKey.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("userid",""+mKey);
        Log.d("----jiaoyi userid",mKey);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getorderhistory&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---店铺交易记录s",s);
                newshopDealBean=mGson.fromJson(s,ShopDealBean.class);
                String re=newshopDealBean.getType();
                if(re.equals("completed")) {
                    if(newshopDealBean.getDs().size()>0){
                        if(newshopDealBean.getDs().size()>0){

                            for (int i = 0; i <newshopDealBean.getDs().size(); i++) {
                                ShopDealBean.Ds det =newshopDealBean.getDs().get(i);
                                // Appended to shopDealBean's list, which shopDealLvAdapter was
                                // built on.
                                shopDealBean.getDs().add(det);
                            }
                            shopDealLvAdapter.notifyDataSetChanged();
                            // The page-size rule is the same as elsewhere: 10 new rows advance
                            // page, and fewer disable pulling.
                            if(newshopDealBean.getDs().size()==10) {
                                page++;
                                taskLv.setOnRefreshListener(refreshListener);
                            }else{
                                taskLv.setMode(PullToRefreshBase.Mode.DISABLED);
                                taskLv.setOnLastItemVisibleListener(lastItemVisibleListener);
                            }
                        }
                    }else if(re.contains("_login")){
                        Toast.makeText(getActivity(),"登录失效或在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 刷新结束后通知adapter更新列表
     */
    private class GetDataTask extends AsyncTask<Void,Void,Void>{

        /**
         * doInBackground sleeps for two seconds on the AsyncTask's background thread. This keeps
         * the pull-to-refresh header showing for that time without blocking the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the delay and notifies the adapter for the current mMsg.
            // Each adapter named here is set by then, because a pull is only possible after a full
            // first page built it. shopdet notifies nothing.
            switch (mMsg){
                case "unfinished":   adapter.notifyDataSetChanged();break;
                case "finished":adapter.notifyDataSetChanged();break;
                case "order_unfinished":orderAdapter.notifyDataSetChanged();break;
                case "order_finished":orderAdapter.notifyDataSetChanged();break;
                case "task":collAdapter2.notifyDataSetChanged();break;
                case "shop":collAdapter2.notifyDataSetChanged();break;
                case "seek_task": collAdapter.notifyDataSetChanged();break;
                case "seek_shop":collAdapter.notifyDataSetChanged();break;
                case "chongzhi":chongZhiAdapter.notifyDataSetChanged();break;
                case "tixian":tiXianLvAdapter.notifyDataSetChanged();break;
                case "xiaofei":xiaoFeiLvAdapter.notifyDataSetChanged();break;
                case "pingjia":shopEvalutionLvAdapter.notifyDataSetChanged();break;
                case "jiaoyi":shopDealLvAdapter.notifyDataSetChanged();break;
                case "shopdet":break;

            }

            // Ends the refresh state that the pull started, whether or not the next page has
            // arrived yet.
            taskLv.onRefreshComplete();//结束刷新状态
        }
    }
}
