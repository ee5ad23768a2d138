/*
 * Picks members to receive a task, in a mode chosen by the from extra. In hire mode it loads
 * members for an address, collects the ids the user ticks into targetusid and sends them with the
 * title Send button. A phone search replaces the list with search results and sets seekFlag so row
 * taps act. In tool mode a tapped result opens MineIssueActivity, and in any other mode the tap
 * sends the invite to that one user. Every request shares one params object and the tokenId stored
 * via SpUtil, and a reply type of completed means success.
 */
package mine;

import adapter.FriendsLvAdapter;
import adapter.InviteLvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.FriendsBean;
import bean.InviteMemberBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.MainActivity;
import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

import view.customimg.ClearEditText;

public class InviteActivity extends BaseActivity {
    private TextView mTitle;
    private ImageButton back;
    Button saveBtn;
    ListView inviteLv;
    FriendsLvAdapter friendsLvAdapter;
    Intent mIntent;
    /**
     * Read in iniData and compared with equals there and on row taps, so the starting intent must
     * supply it; only tool and hire change the behaviour.
     */
    String from;
    //悬赏任务id
    String taskid,addr;
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    /**
     * Sent as pageindex; nothing here changes it, so the member request always asks for page 1
     * with a page size of 10.
     */
    int page = 1;
    InviteMemberBean inviteMemberBean = new InviteMemberBean();
    /**
     * Comma-separated user ids, each followed by a comma, such as a,b, after ticking a and b. It
     * is sent as targetuids.
     */
    String targetusid = "";
    int size;
    FriendsBean friendsBean = new FriendsBean();
    RelativeLayout noRl;
    ClearEditText searchEd;
    ImageView serchIv;
    /**
     * False until a search starts. While it is false, row taps are ignored, so in the member list
     * selection happens only through the checkbox listener.
     */
    boolean seekFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mine_invitie);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();

    }

    public void doBack(View v) {
        finish();
    }

    private void iniEvent() {
        inviteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // seekFlag is set as soon as a search is requested, and from then on rows are read
                // as search results of type FriendsBean.Ds.
                if (seekFlag) {
                    FriendsBean.Ds bean = (FriendsBean.Ds) parent.getAdapter().getItem(position);
                    if (from.equals("tool")) {
                        mIntent = new Intent(InviteActivity.this,MineIssueActivity.class);
                        mIntent.putExtra("from","start_1");
                        mIntent.putExtra("userid",bean.getGid());
                        Log.d("----tel_hire_id",bean.getGid());
                        mIntent.putExtra("taskid",taskid);
                        startActivity(mIntent);
                    }else {
                        targetusid = bean.getGid();
                        Log.d("----targetusid--invited",targetusid);
                        requestSendInvite();
                    }
                }else {
                    Log.d("---cannot click","----");
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs at least one ticked id; an empty string shows a prompt instead.
                if (!TextUtils.isEmpty(targetusid)) {
                    Log.d("----pu","---requset---");
                    requestSendInvite();
                }else {
                    Toast.makeText(InviteActivity.this,"请至少选择一个会员",Toast.LENGTH_SHORT).show();
                }
            }
        });
        serchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search needs non-empty text in the search box; the text is sent unchanged as
                // the t parameter.
                if (!TextUtils.isEmpty(searchEd.getText().toString())) {
                    requestFriends();
                }else {
                    Toast.makeText(InviteActivity.this,"好友手机号不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sets seekFlag before posting, so rows count as search results even while the reply is
     * pending. A completed reply with entries replaces the adapter, and an empty result shows
     * noRl.
     */
    private void requestFriends() {
        seekFlag = true;
        params.put("token", SpUtil.getUserMsg(InviteActivity.this, "tokenId"));
        params.put("t",searchEd.getText().toString());
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=searchuser&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----手机号搜索好友s",s);
                friendsBean = mGson.fromJson(s,FriendsBean.class);
                String re = friendsBean.getType();
                if (re.equals("completed")) {
                    if (friendsBean.getDs().size() > 0) {
                        setFriendsAdapter(friendsBean.getDs());
                    }else {
                        noRl.setVisibility(View.VISIBLE);
                    }
                }else if (re.equals("other_login")) {
                    // Login-state results only show a toast here; unlike the password reset
                    // screen, this screen does not redirect to login.
                    Toast.makeText(InviteActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(InviteActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(InviteActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(InviteActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new adapter is built for each search, so earlier results and any ticked state are dropped.
     */
    private void setFriendsAdapter(List<FriendsBean.Ds> ds) {
        friendsLvAdapter = new FriendsLvAdapter(InviteActivity.this,InviteActivity.this,ds);
        inviteLv.setAdapter(friendsLvAdapter);
    }

    /**
     * In tool mode only the task id is kept and no list is loaded until a search. In hire mode the
     * address is read, the Send button is shown and the first page of members is requested.
     */
    private void iniData() {
        from = getIntent().getStringExtra("from");
        if (from.equals("tool")) {
            taskid = getIntent().getStringExtra("taskid");
        }else if (from.equals("hire")) {
            taskid = getIntent().getStringExtra("taskid");
            addr = getIntent().getStringExtra("addr");
            // Hire mode must receive an addr extra, because equals is called on it. The value 全国
            // is sent as an empty address.
            if (addr.equals("全国")){
                addr = "";
            }else {
                Log.d("----",addr);
            }
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setText("发送");
            requestInviteMeber();
        }
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("邀请好友");
    }

    /**
     * Posts the token, the task id and targetusid as built, trailing comma included. On success it
     * shows the server message, closes this screen and opens MainActivity.
     */
    private void requestSendInvite() {
        params.put("token", SpUtil.getUserMsg(InviteActivity.this, "tokenId"));
        params.put("taskid",taskid);
        params.put("targetuids",targetusid);
        Log.d("----push",targetusid);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=pushtasktous&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----push_invite_json",s);
                YzmBean yzmBean = mGson.fromJson(s,YzmBean.class);
                String re = yzmBean.getType();
                if (re.equals("completed")) {
                    // This branch, and the default branch below, read the message from the first
                    // ds entry, so the reply is expected to hold at least one.
                    Toast.makeText(InviteActivity.this,yzmBean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
                    finish();
                    mIntent = new Intent(InviteActivity.this,MainActivity.class);
                    startActivity(mIntent);
                }else if (re.equals("other_login")) {
                    Toast.makeText(InviteActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(InviteActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(InviteActivity.this,yzmBean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(InviteActivity.this,"网络连接中断"+t,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests one page of members for addr. Keys put by an earlier search, such as t, are still
     * present in the shared params.
     */
    private void requestInviteMeber() {
        params.put("token",SpUtil.getUserMsg(InviteActivity.this,"tokenId"));
        params.put("address",addr);
        params.put("pagesize","10");
        params.put("pageindex",""+page);
        Log.d("----邀请好友参数","addredss"+addr+",pagepage");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getstore&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----addr_meber_josn",s);
                inviteMemberBean = mGson.fromJson(s,InviteMemberBean.class);
                String re = inviteMemberBean.getType();
                if (re.equals("completed")) {
                    if (inviteMemberBean.getDs().size() > 0) {
                        setAdapter(inviteMemberBean.getDs());
                    }else {
                        // An empty page hides noRl and leaves the current adapter in place.
                        noRl.setVisibility(View.GONE);
                    }
                }else if (re.equals("other_login")) {
                    Toast.makeText(InviteActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(InviteActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(InviteActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(InviteActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Installs the member list and keeps targetusid in step with each checkbox change reported by
     * the adapter.
     */
    private void setAdapter(List<InviteMemberBean.Ds> ds) {
        InviteLvAdapter inviteLvAdapter = new InviteLvAdapter(InviteActivity.this,InviteActivity.this,ds);
        inviteLv.setAdapter(inviteLvAdapter);
        inviteLvAdapter.setListener(new InviteLvAdapter.OnInvitedCBStateListener() {
            @Override
            public void OnStateId(String id, boolean checked) {
                // Ticking appends id plus a comma. Unticking adds a leading comma so every id sits
                // between commas, removes that one match and drops the leading comma again.
                // Example: from a,b, unticking b gives ,a,b, then ,a, then a,; from a,b, unticking
                // a gives ,a,b, then ,b, then b,.
                targetusid = checked ? targetusid + id +"," : ("," + targetusid).replace("," + id + ",", ",").substring(1);
            }
        });
    }

    /**
     * The Send button lives in the shared title layout and is made visible only in hire mode.
     */
    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        saveBtn = (Button) findViewById(R.id.title_save_btn);
        inviteLv = (ListView) findViewById(R.id.invite_lv);
        noRl = (RelativeLayout) findViewById(R.id.noinvite_rl);
        serchIv = (ImageView) findViewById(R.id.invite_search_iv);
        searchEd = (ClearEditText) findViewById(R.id.invite_search_ed);
    }
}
