/*
 * Counts the user's published tasks and orders by state and shows a summary for each. onCreate
 * draws zero counts and then starts four paged request chains: two types, each with status "1" and
 * "0". Each reply tallies its ds entries into issueCounts or orderCounts, indexed by state. It
 * requests the next page while a full page comes back and redraws both texts. Counts only
 * accumulate across all replies.
 */
package mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.mashang.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.SpUtil;

/** 我的任务 **/
public class MissionCountActivity extends Activity {
	/** 我的发布中任务各状态的名称（同IssueTskLvAdapter），下标为Status */
	static final String[] ISSUE_STATES = {"", "草稿", "等待审核", "审核拒绝", "待发布", "选标中", "任务关闭", "等待交付", "已交付",
			"验收拒绝", "验收通过", "申请结算中", "交易完成", "申请结算中", "交易完毕", "交易中", "交易中"};
	/** 我的订单中各状态的名称（同OrderLvAdapter）：中标后下标为taskStatus，0为淘汰 */
	static final String[] ORDER_STATES = {"淘汰", "", "", "", "", "待雇主选标", "", "已中标", "待雇主验收", "验收被拒", "验收通过",
			"待结算审核", "交易完成", "结算被拒", "雇主已评价", "支付首款", "支付尾款"};
	/**
	 * A reply with exactly 10 rows triggers another page; for 20 items the chain makes three
	 * requests, the last returning fewer than 10 rows.
	 */
	static final int PAGE_SIZE = 10;

	private TextView mTitle;
	private ImageButton back;
	TextView issueTv, orderTv;
	/**
	 * Sized to match the name arrays, so a state number is used directly as the index into both.
	 */
	int[] issueCounts = new int[ISSUE_STATES.length], orderCounts = new int[ORDER_STATES.length];
	/**
	 * Shared by all four chains; each call puts the same four keys again, overwriting the previous
	 * values before posting.
	 */
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mine_mission);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		issueTv = (TextView) findViewById(R.id.mission_issue_tv);
		orderTv = (TextView) findViewById(R.id.mission_order_tv);
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("我的任务");
		// Drawn before any reply arrives, so both texts start as a zero total with no state lines.
		showCount();
		// 未完成(1)和已完成(0)的都要统计
		requestCount("gettask", "1", 1);
		requestCount("gettask", "0", 1);
		requestCount("getorder", "1", 1);
		requestCount("getorder", "0", 1);
	}

	public void doBack(View view) {
		finish();
	}

	/*
	 * 请求我发布的任务(gettask)或我的订单(getorder)的一页，按状态计数，满一页则接着请求下一页
	 */
	private void requestCount(final String type, final String status, final int page) {
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		params.put("pageindex", "" + page);
		params.put("pagesize", "" + PAGE_SIZE);
		params.put("status", status);
		finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=" + type + "&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject object = new JSONObject(s);
					String re = object.getString("type");
					// Any type other than "completed" shows a toast and stops that chain; both
					// login-failure types share one message.
					if (!re.equals("completed")) {
						Toast.makeText(MissionCountActivity.this, re.contains("_login") ? "登录失效或在其他地方登录，请重新登录" : re,
								Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray ds = object.getJSONArray("ds");
					for (int i = 0; i < ds.length(); i++) {
						JSONObject o = ds.getJSONObject(i);
						if (type.equals("gettask")) {
							count(issueCounts, o.getString("Status"));
						} else {
							// Order state: logStatus "1" counts as 5 (awaiting the employer's
							// selection), "2" as 0 (eliminated), and anything else uses
							// taskStatus. For example, logStatus "3" with taskStatus "7" is
							// counted at index 7, "won".
							String log = o.getString("logStatus");
							count(orderCounts, log.equals("1") ? "5" : log.equals("2") ? "0" : o.getString("taskStatus"));
						}
					}
					if (ds.length() == PAGE_SIZE) {
						requestCount(type, status, page + 1);
					}
					showCount();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MissionCountActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void count(int[] counts, String state) {
		// Out-of-range states are ignored; a state of 17 is dropped because both arrays have 17
		// entries (indexes 0 to 16).
		int i = Integer.parseInt(state);
		if (i >= 0 && i < counts.length) {
			counts[i]++;
		}
	}

	private void showCount() {
		issueTv.setText(countText("我的发布", ISSUE_STATES, issueCounts));
		orderTv.setText(countText("我的订单", ORDER_STATES, orderCounts));
	}

	/** 如“我的订单：共2个”，其下每行一个状态及其个数，同名的状态合在一起 */
	private static String countText(String name, String[] states, int[] counts) {
		// LinkedHashMap keeps the first-seen index order and merges states with the same name.
		// Issue states 11 and 13 are both named "申请结算中", so counts of 2 and 1 become one line
		// showing 3.
		Map<String, Integer> byName = new LinkedHashMap<String, Integer>();
		int all = 0;
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] > 0) {
				all += counts[i];
				Integer n = byName.get(states[i]);
				byName.put(states[i], (n == null ? 0 : n) + counts[i]);
			}
		}
		StringBuilder text = new StringBuilder(name + "：共" + all + "个");
		for (Map.Entry<String, Integer> e : byName.entrySet()) {
			// States with an empty name still add to the total but get no line of their own.
			if (!e.getKey().isEmpty()) {
				text.append("\n").append(e.getKey()).append("：").append(e.getValue());
			}
		}
		return text.toString();
	}
}
