/*
 * Shows the signed-in user's info card. After binding the views and showing the title, it posts
 * the stored token to the getusinfo request and fills name, phone, address and description from
 * the first ds entry, choosing the key prefix by UserType. It also loads the avatar into the
 * circular image when one is given.
 */
package home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;
import view.customimg.CircleImageView;

/**
 * Description：计算器-我的信息主界面
 */
public class ToolInfoActivity extends BaseActivity {
    private TextView mTitle;
    private ImageButton back;
    CircleImageView headCiv;
    TextView descTv, nameTv, numTv, addrTv;
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tool_card);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("我的信息");
        requestUserInfo();
    }

    /*
     * 获取个人信息（getusinfo），名片显示认证的姓名（公司名）、电话、地址、简介和头像
     */
    private void requestUserInfo() {
        // The token is read from stored user data under the key "tokenId" and sent as the only
        // request parameter.
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Any status other than "completed" leaves the views unchanged. A missing key
                    // raises JSONException, which is only printed, so fields set before the
                    // missing one stay filled.
                    if (object.getString("type").equals("completed")) {
                        JSONObject ob = object.getJSONArray("ds").getJSONObject(0);
                        // UserType "1" selects keys prefixed Custom, and any other value selects
                        // Group. Example: UserType "2" reads GroupName, GroupPhone, GroupAddress
                        // and GroupDesc.
                        String who = ob.getString("UserType").equals("1") ? "Custom" : "Group";
                        nameTv.setText(ob.getString(who + "Name"));
                        numTv.setText(ob.getString(who + "Phone"));
                        addrTv.setText(ob.getString(who + "Address"));
                        descTv.setText(ob.getString(who + "Desc"));
                        // An empty avatar name skips the image load. Otherwise the mine_header
                        // bitmap is passed as both the loading image and the failure image for the
                        // avatar URL.
                        if (!TextUtils.isEmpty(ob.getString("avatar"))) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mine_header);
                            FinalBitmap.create(ToolInfoActivity.this).display(headCiv, "https://203.0.113.10/inter/img.ashx?img="
                                    + ob.getString("avatar") + "&a=1", bitmap, bitmap);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void iniView() {
        mTitle=(TextView)findViewById(R.id.title_name_tv);
        back=(ImageButton)findViewById(R.id.title_back_btn);
        nameTv=(TextView)findViewById(R.id.card_name_tv);
        numTv=(TextView)findViewById(R.id.card_num_tv);
        addrTv=(TextView)findViewById(R.id.card_addr_tv);
        descTv=(TextView)findViewById(R.id.card_desc_tv);
        headCiv=(CircleImageView)findViewById(R.id.card_head_civ);
    }


    /*
     * ============标题栏的监听事件===========
     */
    public void doBack(View view) {
        // Closes the screen; the View parameter lets a layout onClick attribute name this method.
        finish();
    }
}
