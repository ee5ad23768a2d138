/*
 * Shows the signed-in user's friend list, lets them invite someone by phone number or nickname,
 * and removes entries. On creation it binds the views, reads the "from" extra and posts the stored
 * token to a list endpoint. The reply is parsed with Gson into TeamBean and flattened into
 * MessageItem rows, which SlideAdapter draws inside SlideView rows. Swiping a row reveals a delete
 * holder; confirming removes that position from messageItemList after the server replies
 * "completed". onSlide collapses the previously opened row when another one slides, and tapping a
 * row opens MineIssueActivity with the row's gid.
 */
package mine;

import adapter.TeamLvAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.TeamBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.ScreenUtil;
import utils.SpUtil;

import view.customimg.CustomDialog;
import view.customimg.CustomPrograssDialog;
import view.customimg.ListViewCompat;
import view.customimg.SlideView;

/**
 * The slide listener interface is what lets each SlideView report its open or closed state back to
 * onSlide.
 */
public class MineTeamActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SlideView.OnSlideListener {
	private TextView mTitle;
	private ImageButton back;
	EditText telEd;
	Button joinBtn;
	ListViewCompat teamLv;
	LinearLayout.LayoutParams layoutParams;
	DisplayMetrics metrics;
	TeamLvAdapter teamLvAdapter;
	Intent mIntent;
	RelativeLayout noRl;
	Dialog dialog;

	/**
	 * Shared by requestJoin and requestMyTeam, so keys put by one call stay in this instance for
	 * the next post; requestDelGroups builds its own params instead.
	 */
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	YzmBean yzmBean = new YzmBean();
	Gson mGson = new Gson();
	/**
	 * Rows shown by SlideAdapter, appended in server order by requestMyTeam; list positions equal
	 * adapter positions, which the row click listener and delete rely on.
	 */
	List<MessageItem> messageItemList = new ArrayList<MessageItem>();
	TeamBean teamBean = new TeamBean();
	SlideAdapter slideAdapter;
	/**
	 * The SlideView that last reported SLIDE_STATUS_ON; onSlide shrinks it when a different row
	 * slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Holds the caller's "from" extra; the value "sup" makes iniView prefill the search box with
	 * the "con" extra.
	 */
	String from = "";
	String con = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_myteam);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// iniView must run first because iniData and iniEvent use the views it binds; iniData also
		// starts the list request.
		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and sends nothing; otherwise a loading dialog is
				// shown, and both callbacks of requestJoin dismiss it.
				if (!TextUtils.isEmpty(telEd.getText().toString())) {
					dialog = CustomPrograssDialog.createLoadingDialog(
							MineTeamActivity.this, "请稍后...");
					dialog.show();
					requestJoin();
				} else {
					Toast.makeText(MineTeamActivity.this, "请输入要搜索的好友手机号或昵称",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		teamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes messageItemList directly, which works because SlideAdapter
				// serves that same list in the same order.
				MessageItem messageItem = messageItemList.get(position);
				mIntent = new Intent(MineTeamActivity.this,
						MineIssueActivity.class);
				mIntent.putExtra("userid", messageItem.gid);
				mIntent.putExtra("from", "start");
				startActivity(mIntent);
			}
		});
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("我的好友");
		requestMyTeam();
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		telEd = (EditText) findViewById(R.id.join_tel_ed);
		joinBtn = (Button) findViewById(R.id.join_submit_btn);
		teamLv = (ListViewCompat) findViewById(R.id.join_lv);
		noRl = (RelativeLayout) findViewById(R.id.noteam_rl);
		layoutParams = ScreenUtil.getLinearParams();
		metrics = ScreenUtil.getMetrics(MineTeamActivity.this);
		// Avatars are square at one fifth of the screen width; on a 1080-pixel-wide screen that is
		// 216 by 216, and getView applies these params to every row's image.
		layoutParams.width = metrics.widthPixels / 5;
		layoutParams.height = layoutParams.width;
		from = getIntent().getStringExtra("from");
		// Only "sup" triggers the prefill; any other value leaves the box empty.
		if (from.equals("sup")) {
			con = getIntent().getStringExtra("con");
			telEd.setText(con);
		}
	}

	public void doBack(View view) {
		finish();
	}

	/**
	 * Posts the token with the typed text as "phone". Every reply dismisses the loading dialog and
	 * toasts the first ds message. Only "completed" also closes the screen; the other two branches
	 * show the same message and keep it open.
	 */
	private void requestJoin() {
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		params.put("phone", telEd.getText().toString());
		finalHttp.post(
				"https://203.0.113.10/Inter/inter.ashx?type=yaoqing&ve=ad&no=10",
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						Log.d("---邀请加入团队s", s);
						yzmBean = mGson.fromJson(s, YzmBean.class);
						String re = yzmBean.getType();
						dialog.dismiss();
						if (re.equals("completed")) {
							finish();
							Toast.makeText(MineTeamActivity.this,
									yzmBean.getDs().get(0).getMsg(),
									Toast.LENGTH_SHORT).show();
						} else if (re.equals("not_exists")) {
							Toast.makeText(MineTeamActivity.this,
									yzmBean.getDs().get(0).getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MineTeamActivity.this,
									yzmBean.getDs().get(0).getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(MineTeamActivity.this, "网络连接中断",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						Log.d("-----邀请加入失败", t + "");
					}
				});
	}

	/**
	 * Posts the token for the user's list and builds one MessageItem per ds entry. A fresh
	 * SlideAdapter is attached after the loop, so the list is shown only once all rows exist.
	 */
	private void requestMyTeam() {
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		finalHttp.post(
				"https://203.0.113.10/Inter/inter.ashx?type=getmygroups&ve=ad&no=10",
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						Log.d("----我的团队", s);
						teamBean = mGson.fromJson(s, TeamBean.class);
						String re = teamBean.getType();
						if (re.equals("completed")) {
							// An empty ds shows noRl, the empty-state layout, and no adapter is
							// set.
							if (teamBean.getDs().size() > 0) {
								for (int i = 0; i < teamBean.getDs().size(); i++) {
									MessageItem messageItem = new MessageItem();
									messageItem.gid = teamBean.getDs().get(i)
											.getGid();
									messageItem.header = teamBean.getDs()
											.get(i).getAvatar();
									messageItem.name = teamBean.getDs().get(i)
											.getNick_name();
									messageItem.type = teamBean.getDs().get(i)
											.getUsertype();
									// Usertype "1" takes the custom description and any other type
									// takes the group description; getView makes the same "1"
									// check to choose the type label.
									if (teamBean.getDs().get(i).getUsertype()
											.equals("1")) {
										messageItem.desc = teamBean.getDs()
												.get(i).getCustomdesc();
									} else {
										messageItem.desc = teamBean.getDs()
												.get(i).getGroupdesc();
									}
									messageItemList.add(messageItem);
								}
								slideAdapter = new SlideAdapter();
								teamLv.setAdapter(slideAdapter);
							} else {
								noRl.setVisibility(View.VISIBLE);
							}
						} else if (re.equals("non_login")) {
							mIntent = new Intent(MineTeamActivity.this,
									LoginActivity.class);
							Toast.makeText(MineTeamActivity.this, "登录失效，请重新登录",
									Toast.LENGTH_LONG).show();
							finish();
							startActivity(mIntent);
						} else if (re.equals("other_login")) {
							mIntent = new Intent(MineTeamActivity.this,
									LoginActivity.class);
							Toast.makeText(MineTeamActivity.this, "在其他设备登录，请重新登录",
									Toast.LENGTH_LONG).show();
							finish();
							startActivity(mIntent);
						} else {
							Toast.makeText(MineTeamActivity.this, re,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(MineTeamActivity.this, "网络连接中断",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void setAdapter(List<TeamBean.Ds> datas) {
		teamLvAdapter = new TeamLvAdapter(this, this, datas);
		teamLv.setAdapter(teamLvAdapter);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TeamBean.Ds bean = (TeamBean.Ds) parent.getAdapter().getItem(position);
		mIntent = new Intent(this, MineIssueActivity.class);
		mIntent.putExtra("userid", bean.getGid());
		mIntent.putExtra("from", "start");
		startActivity(mIntent);
	}

	/**
	 * One list row. slideView points to the row view that getView last bound to this item.
	 */
	public class MessageItem {
		public String gid;
		public String header;
		public String name;
		public String desc;
		public String type;
		public SlideView slideView;
	}

	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return messageItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView as a SlideView when the list recycles one; otherwise it inflates the
		 * row layout into a new SlideView, builds a ViewHolder for it, stores the holder as the
		 * tag and registers the activity as its slide listener.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.item_start_mem_lv,
						null);
				slideView = new SlideView(MineTeamActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(MineTeamActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			final MessageItem item = messageItemList.get(position);
			item.slideView = slideView;
			// Shrinking on every bind keeps a recycled view that was swiped open from showing up
			// open for a different item.
			item.slideView.shrink();
			holder.header.setLayoutParams(layoutParams);
			FinalBitmap bt = FinalBitmap.create(MineTeamActivity.this);
			Bitmap defbmp = BitmapFactory.decodeResource(getResources(),
					R.mipmap.bit);
			// The avatar is fetched only when header is non-empty; the decoded default bitmap
			// serves as both the loading and the failure image.
			if (!TextUtils.isEmpty(item.header)) {
				bt.display(holder.header,
						"https://203.0.113.10/inter/img.ashx?img=" + item.header + "&a=1",
						defbmp, defbmp);
			}
			holder.name.setText(item.name);
			holder.desc.setText(item.desc);
			// Type "1" gets the first label; every other type, including unexpected values, gets
			// the second.
			if (item.type.equals("1")) {
				holder.type.setText("个人");
			} else {
				holder.type.setText("企业");
			}

			// The listener is replaced on each bind, so it captures the current item and position.
			// Cancel only dismisses the dialog; confirm calls requestDelGroups and then dismisses
			// it.
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(
							MineTeamActivity.this, MineTeamActivity.this);
					dialog.setContent("您确定要删除吗？");
					dialog.setNegativeBtn("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveBtn("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestDelGroups(item.gid, position);
							dialog.dismiss();
						}
					});
				}
			});
			return slideView;
		}

	}

	/**
	 * Caches the row's child views so findViewById runs once per created SlideView and not on
	 * every bind.
	 */
	private static class ViewHolder {
		public TextView name;
		public TextView desc;
		public TextView type;
		public ViewGroup deleteHolder;
		public ImageView header;

		ViewHolder(View view) {
			header = (ImageView) view.findViewById(R.id.start_pic);
			name = (TextView) view.findViewById(R.id.start_name_tv);
			desc = (TextView) view.findViewById(R.id.start_desc_tv);
			type = (TextView) view.findViewById(R.id.start_type_tv);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// Only a different view is shrunk, so a row that slides again does not collapse itself.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		// 2: the slide view has been opened
		if (status == SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * Uses local params and a local FinalHttp, so the shared fields used by the other requests are
	 * unaffected. On "completed" it removes the position captured when the row was bound and
	 * refreshes the adapter. Login failures and other types only show a toast and keep the row.
	 */
	private void requestDelGroups(String gid, final int position) {
		AjaxParams params = new AjaxParams();
		FinalHttp finalHttp = new FinalHttp();
		params.put("token", SpUtil.getUserMsg(this, "tokenId"));
		params.put("targetids", gid);
		finalHttp.post(
				"https://203.0.113.10/Inter/inter.ashx?type=delgroups&ve=ad&no=10",
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						Log.d("---删除团队成员返回s", s);
						YzmBean yzmBean = new YzmBean();
						Gson mGson = new Gson();
						yzmBean = mGson.fromJson(s, YzmBean.class);
						String re = yzmBean.getType();
						// The message is read from the first ds entry before the type is checked,
						// so every branch expects at least one entry.
						String msg = yzmBean.getDs().get(0).getMsg();
						if (re.equals("completed")) {
							messageItemList.remove(position);
							slideAdapter.notifyDataSetChanged();
							Toast.makeText(MineTeamActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} else if (re.equals("non_login")) {
							Toast.makeText(MineTeamActivity.this, "登录失效，请重新登录",
									Toast.LENGTH_SHORT).show();
						} else if (re.equals("other_login")) {
							Toast.makeText(MineTeamActivity.this, "在其他设备登录，请重新登录",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MineTeamActivity.this, re,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(MineTeamActivity.this,
								"网络连接中断" + t, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
