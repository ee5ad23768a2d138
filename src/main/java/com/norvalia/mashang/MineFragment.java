/*
 * Builds the account page: onCreateView inflates the layout, finds the header and eleven entry
 * views and makes this fragment the click listener of all twelve. The header is redrawn from
 * values read through SpUtil on each resume and again when the profile or settings screen returns
 * a matching result. An empty tokenId means logged out: the header shows defaults and every click
 * opens the login page. Logged-in clicks open a screen chosen by view id; issue, order and coll
 * share one screen and differ only in the from extra.
 */
package com.norvalia.mashang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mine.FootMarksAcitivity;
import mine.HelpActivity;
import mine.MineInfoActivity;
import mine.MineIssueActivity;
import mine.MineMsgActivity;
import mine.MineRecruitActivity;
import mine.MineStatisticsActivity;
import mine.MineTeamActivity;
import mine.MineWalletActivity;
import mine.SettingActivity;

import net.tsz.afinal.FinalBitmap;

import utils.SpUtil;

/**
 * <br>功能简述:“我的”页面，头部显示登录用户的头像、昵称、余额，下面是各个入口
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes handed to startActivityForResult; onActivityResult switches on them to decide
     * whether the header needs redrawing.
     */
    final static int REQUEST_INFO_CODE = 110;
    final static int REQUEST_SETTING_CODE = 120;
    /**
     * A result code, not a request code: it is compared with resultCode for the settings request
     * and differs from Activity.RESULT_OK, which is -1.
     */
    final static int RESULT_EXIT_CODE = 121;//设置界面退出登录

    private View view;
    private RelativeLayout headerRl;
    private ImageView headerIv;
    private TextView nickTv, amountTv;
    private TextView issueTv, orderTv, collTv, walletTv, msgTv, teamTv, recruitTv, footTv, statisticsTv, settingTv, helpTv;
    private Intent mIntent;
    /**
     * bt is the image loader for headerIv, created in iniView; failbmp is the default header
     * bitmap, decoded once from the same resource shown when logged out.
     */
    FinalBitmap bt;
    Bitmap failbmp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // iniView must run before iniEvent, because iniEvent sets listeners on view fields that
        // stay null until iniView finds them.
        iniView();
        iniEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume covers changes made where no result comes back, such as logging
        // in on the login page, which onClick starts without a request code.
        iniHeader();
    }

    private void iniView() {
        headerRl = (RelativeLayout) view.findViewById(R.id.mine_header_rl);
        headerIv = (ImageView) view.findViewById(R.id.mine_header_iv);
        nickTv = (TextView) view.findViewById(R.id.mine_nick_tv);
        amountTv = (TextView) view.findViewById(R.id.mine_amount_tv);
        issueTv = (TextView) view.findViewById(R.id.mine_issue_tv);
        orderTv = (TextView) view.findViewById(R.id.mine_order_tv);
        collTv = (TextView) view.findViewById(R.id.mine_coll_tv);
        walletTv = (TextView) view.findViewById(R.id.mine_wallet_tv);
        msgTv = (TextView) view.findViewById(R.id.mine_msg_tv);
        teamTv = (TextView) view.findViewById(R.id.mine_team_tv);
        recruitTv = (TextView) view.findViewById(R.id.mine_recruit_tv);
        footTv = (TextView) view.findViewById(R.id.mine_foot_tv);
        statisticsTv = (TextView) view.findViewById(R.id.mine_statistics_tv);
        settingTv = (TextView) view.findViewById(R.id.mine_setting_tv);
        helpTv = (TextView) view.findViewById(R.id.mine_help_tv);
        // FinalBitmap needs a context; getActivity is not null here because onCreateView only runs
        // while the fragment is attached.
        bt = FinalBitmap.create(getActivity());
        failbmp = BitmapFactory.decodeResource(getResources(), R.mipmap.mine_header);
    }

    private void iniEvent() {
        headerRl.setOnClickListener(this);
        issueTv.setOnClickListener(this);
        orderTv.setOnClickListener(this);
        collTv.setOnClickListener(this);
        walletTv.setOnClickListener(this);
        msgTv.setOnClickListener(this);
        teamTv.setOnClickListener(this);
        recruitTv.setOnClickListener(this);
        footTv.setOnClickListener(this);
        statisticsTv.setOnClickListener(this);
        settingTv.setOnClickListener(this);
        helpTv.setOnClickListener(this);
    }

    /**
     * 头部：已登录显示头像、昵称、余额；未登录显示默认头像和“点击登录”
     */
    void iniHeader() {
        // TextUtils.isEmpty is true for null and "", so a missing token counts as logged out; a
        // token made of spaces would count as logged in.
        if (TextUtils.isEmpty(SpUtil.getUserMsg(getActivity(), "tokenId"))) {
            headerIv.setImageResource(R.mipmap.mine_header);
            nickTv.setText("点击登录");
            // The amount is cleared explicitly, since the same views survive across resumes and
            // would otherwise keep the previous user's balance.
            amountTv.setText("");
            return;
        }
        String header = SpUtil.getUserMsg(getActivity(), "user_header");
        if (!TextUtils.isEmpty(header)) {
            // The stored header value is appended to the image URL as it is; failbmp is passed as
            // both the loading and the failure bitmap.
            bt.display(headerIv, "https://203.0.113.10/inter/img.ashx?img=" + header + "&a=1", failbmp, failbmp);
        } else {
            headerIv.setImageResource(R.mipmap.mine_header);
        }
        nickTv.setText(SpUtil.getUserMsg(getActivity(), "user_nick"));
        amountTv.setText("余额：" + SpUtil.getUserMsg(getActivity(), "user_amount"));
    }

    @Override
    public void onClick(View v) {
        // The login check runs before the switch, so every entry, even help, leads to the login
        // page while tokenId is empty.
        if (TextUtils.isEmpty(SpUtil.getUserMsg(getActivity(), "tokenId"))) {//未登录，先去登录
            mIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(mIntent);
            return;
        }
        // An id with no case matches nothing in the switch and the click does nothing.
        switch (v.getId()) {
            case R.id.mine_header_rl://个人资料
                mIntent = new Intent(getActivity(), MineInfoActivity.class);
                mIntent.putExtra("name", SpUtil.getUserMsg(getActivity(), "user_nick"));
                // Started for a result so that onActivityResult can redraw the header once the
                // profile screen returns RESULT_OK.
                startActivityForResult(mIntent, REQUEST_INFO_CODE);
                break;
            case R.id.mine_issue_tv://我的发布
                mIntent = new Intent(getActivity(), MineIssueActivity.class);
                // issue, order and coll open the same activity; the from extra is the only
                // difference between the three intents.
                mIntent.putExtra("from", "issue");
                startActivity(mIntent);
                break;
            case R.id.mine_order_tv://我的订单
                mIntent = new Intent(getActivity(), MineIssueActivity.class);
                mIntent.putExtra("from", "order");
                startActivity(mIntent);
                break;
            case R.id.mine_coll_tv://我的收藏
                mIntent = new Intent(getActivity(), MineIssueActivity.class);
                mIntent.putExtra("from", "coll");
                startActivity(mIntent);
                break;
            case R.id.mine_wallet_tv://我的钱包
                mIntent = new Intent(getActivity(), MineWalletActivity.class);
                startActivity(mIntent);
                break;
            case R.id.mine_msg_tv://我的消息
                mIntent = new Intent(getActivity(), MineMsgActivity.class);
                startActivity(mIntent);
                break;
            case R.id.mine_team_tv://我的团队
                mIntent = new Intent(getActivity(), MineTeamActivity.class);
                mIntent.putExtra("from", "mine");
                startActivity(mIntent);
                break;
            case R.id.mine_recruit_tv://我的招聘
                mIntent = new Intent(getActivity(), MineRecruitActivity.class);
                mIntent.putExtra("from", "mine");
                startActivity(mIntent);
                break;
            case R.id.mine_foot_tv://我的足迹
                mIntent = new Intent(getActivity(), FootMarksAcitivity.class);
                startActivity(mIntent);
                break;
            case R.id.mine_statistics_tv://我的统计
                mIntent = new Intent(getActivity(), MineStatisticsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.mine_setting_tv://设置
                mIntent = new Intent(getActivity(), SettingActivity.class);
                // Started for a result; only RESULT_EXIT_CODE coming back makes onActivityResult
                // redraw the header, which then reads the stored token again.
                startActivityForResult(mIntent, REQUEST_SETTING_CODE);
                break;
            case R.id.mine_help_tv://帮助
                mIntent = new Intent(getActivity(), HelpActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes other than the two request codes, and results other than the expected one for
        // each, leave the header as it is here.
        switch (requestCode) {
            case REQUEST_INFO_CODE://资料修改后刷新头部
                if (resultCode == Activity.RESULT_OK) {
                    iniHeader();
                }
                break;
            case REQUEST_SETTING_CODE://退出登录后头部显示未登录
                if (resultCode == RESULT_EXIT_CODE) {
                    iniHeader();
                }
                break;
        }
    }
}
