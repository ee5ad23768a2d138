/*
 * Shows a list of recruitment and job-seeking posts and opens a detail screen for any row. When
 * opened from "mine", it also lets the user delete their own posts. onCreate runs iniView, iniData
 * and iniEvent in that order: iniView reads the "from" extra and finds the views, and iniData uses
 * "from" to choose between the user's own list and the home list. Each list callback turns the
 * returned Ds entries into MessageItem rows in messageItemList, which SlideAdapter draws inside
 * sliding SlideView rows. A confirmed delete posts the row's guid and, on success, removes that
 * position from messageItemList and refreshes the adapter.
 */
package mine;

import adapter.RecruitLvAdapter;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.RecruitBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.ScreenUtil;
import utils.SpUtil;

import view.customimg.CustomDialog;
import view.customimg.ListViewCompat1;
import view.customimg.SlideView;

public class MineRecruitActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,SlideView.OnSlideListener {
	

	private ImageButton back;
	private TextView mTitle; //标题
	Button saveBtn;
	ListViewCompat1 myRecruitLv;
	Intent mIntent;
	String from;
	/**
	 * The list and delete requests all put their keys into this one shared object.
	 */
	AjaxParams params=new AjaxParams();
	FinalHttp finalHttp=new FinalHttp();
	Gson mGson=new Gson();
	/**
	 * Sent as pageindex with pagesize 20; nothing here changes it, so each list request asks for
	 * page 1.
	 */
	int page=1;//招聘请求页数
	
	/**
	 * Replaced by the parsed body of each list response.
	 */
	RecruitBean recruitBean=new RecruitBean();
	
	/**
	 * Avatar size shared by every row; iniView sets it to a square one fifth of the screen width,
	 * e.g. 1080 px wide gives 216 x 216.
	 */
	LinearLayout.LayoutParams layoutParams;
	DisplayMetrics metrics;
	/**
	 * Backing list for SlideAdapter: list callbacks append to it and a successful delete removes
	 * from it by position.
	 */
	List<MessageItem> messageItemList=new ArrayList<MessageItem>();
	/**
	 * The row last reported as slid open, kept so onSlide can close it when a different row opens.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	SlideAdapter sAdapter;
	
	/**
	 * Made visible when a list response is "completed" but has no entries.
	 */
	RelativeLayout noRl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mine_recruit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title); 
		
		// iniView must run first, because iniData reads "from" and the views that it fills in.
		iniView();
		iniData();
		iniEvent();
	}
	//	删除当前Activity
	public void doBack(View view) {
		finish();
	}
	/**
	 * 为控件集成事件
	 */
	private void iniEvent() {
		// The title button opens ApplyAuthActivity with from="recruit"; taps on rows are handled
		// by onItemClick.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntent=new Intent(MineRecruitActivity.this,ApplyAuthActivity.class);
				mIntent.putExtra("from", "recruit");
				startActivity(mIntent);
			}
		});
		myRecruitLv.setOnItemClickListener(this);
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("招聘求职");
		// "from" must not be null here. "mine" shows the title button and loads the user's own
		// posts; any other value hides the button and loads the home list.
		if (from.equals("mine")) {
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setText("招聘/求职");
			requestRecriutList();//请求列表数据
			
		}
		else {
			saveBtn.setVisibility(View.GONE);
			requestHomeRecriutList();
		}
			
		
		
	}

	/**
	 * 首页招聘列表
	 */
	private void requestHomeRecriutList() {
		// The home list is posted without a token, with recruitType "0".
		params.put("pagesize", "20");
		params.put("pageindex", "" + page);
		params.put("recruitType", "0");
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getrecruit&ve=ad&no=10", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----首页招聘列表返回s", s);
				// The response's type picks the path: "completed" fills the list, "other_login"
				// and "non_login" show re-login toasts, and any other value is shown as the toast
				// text.
				recruitBean=mGson.fromJson(s, RecruitBean.class);
				String re=recruitBean.getType();
				if (re.equals("completed")) {
					//假如有数据  设置到adapter中
					if (recruitBean.getDs().size()>0) {
						
						// Each Ds entry becomes one MessageItem; guid is not copied on this path,
						// so home rows carry no post id.
						for (int i = 0; i < recruitBean.getDs().size(); i++) {
							MessageItem item=new MessageItem();
							item.id=recruitBean.getDs().get(i).getUserId();//用户id
							item.workdesc=recruitBean.getDs().get(i).getWorkDesc();//工作描述
							item.otherdesc=recruitBean.getDs().get(i).getOtherDesc();//其他描述
							item.header=recruitBean.getDs().get(i).getAvatar();//头像
							item.type=recruitBean.getDs().get(i).getType();//招聘类型
							String type;
							// Type "1" is labelled 招聘 and any other value 求职, so the title "T"
							// with type "1" becomes "[招聘]T".
							if (recruitBean.getDs().get(i).getType().equals("1")) {
								type="招聘";
							}
							else {
								type="求职";
							}
							item.name="["+type+"]"+recruitBean.getDs().get(i).getTitle();
							item.money=recruitBean.getDs().get(i).getMoney();//金额
							item.skill=recruitBean.getDs().get(i).getCtype();//工种
							item.tel=recruitBean.getDs().get(i).getDesc();//电话
							
							String time=recruitBean.getDs().get(i).getCreateDate();
							// Keeps only the text before the first space, e.g. "A B" becomes "A".
							// A non-empty value must contain a space, or indexOf returns -1 and
							// substring throws; an empty or null value is copied unchanged.
							if (!TextUtils.isEmpty(time)) {
								item.time=time.substring(0, time.indexOf(" "));//时间
							}
							else {
								item.time=time;
							}
							messageItemList.add(item);
						}
						// The adapter reads messageItemList directly, so it shows every item
						// appended above.
						sAdapter=new SlideAdapter();
						myRecruitLv.setAdapter(sAdapter);
					}
					else {
						noRl.setVisibility(View.VISIBLE);
					}
					
				}
				else if (re.equals("other_login")) {
					Toast.makeText(MineRecruitActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
				}
				else if (re.equals("non_login")) {
					Toast.makeText(MineRecruitActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(MineRecruitActivity.this, re, Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MineRecruitActivity.this, "网络连接中断"+t, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	/**
	 * 设置招聘求职列表数据
	 * @param list 接口返回的招聘list
	 */
	private void setAdapter( List<RecruitBean.Ds> list) {
		RecruitLvAdapter recruitLvAdapter=new RecruitLvAdapter(MineRecruitActivity.this, MineRecruitActivity.this, list,from);
		myRecruitLv.setAdapter(recruitLvAdapter);
		
	}

	/**
	 * 获取招聘列表
	 */
	private void requestRecriutList() {
		// The user's own list needs the stored tokenId and posts to the getuserrecruit endpoint;
		// otherwise the handling matches the home list.
		params.put("token",SpUtil.getUserMsg(this, "tokenId"));
		params.put("pagesize", "20");
		params.put("pageindex", "" + page);
		params.put("recruitType", "0");
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getuserrecruit&ve=ad&no=10", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("----我的招聘列表返回s", s);
				recruitBean=mGson.fromJson(s, RecruitBean.class);
				String re=recruitBean.getType();
				if (re.equals("completed")) {
					//假如有数据  设置到adapter中
					if (recruitBean.getDs().size()>0) {
						for (int i = 0; i < recruitBean.getDs().size(); i++) {
							MessageItem item=new MessageItem();
							item.id=recruitBean.getDs().get(i).getUserId();//用户id
							// Only this path stores guid, which the row's delete button later
							// sends as the id.
							item.guid=recruitBean.getDs().get(i).getGuid();//招聘信息id
							item.workdesc=recruitBean.getDs().get(i).getWorkDesc();//工作描述
							item.otherdesc=recruitBean.getDs().get(i).getOtherDesc();//其他描述
							item.header=recruitBean.getDs().get(i).getAvatar();//头像
							item.type=recruitBean.getDs().get(i).getType();//招聘类型
							String type;
							if (recruitBean.getDs().get(i).getType().equals("1")) {
								type="招聘";
							}
							else {
								type="求职";
							}
							item.name="["+type+"]"+recruitBean.getDs().get(i).getTitle();
							item.money=recruitBean.getDs().get(i).getMoney();//金额
							item.skill=recruitBean.getDs().get(i).getCtype();//工种
							item.tel=recruitBean.getDs().get(i).getDesc();//电话
							
							String time=recruitBean.getDs().get(i).getCreateDate();
							if (!TextUtils.isEmpty(time)) {
								item.time=time.substring(0, time.indexOf(" "));//时间
							}
							else {
								item.time=time;
							}
							
							
							messageItemList.add(item);
						}
						sAdapter=new SlideAdapter();
						myRecruitLv.setAdapter(sAdapter);
					}
					else {
						noRl.setVisibility(View.VISIBLE);
					}
				}
				else if (re.equals("other_login")) {
					Toast.makeText(MineRecruitActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
				}
				else if (re.equals("non_login")) {
					Toast.makeText(MineRecruitActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(MineRecruitActivity.this, re, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MineRecruitActivity.this, "网络连接中断"+t, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	//	实例化控件
	private void iniView() {
		// Read before the views are used because iniData branches on it.
		from=getIntent().getStringExtra("from");
		mTitle=(TextView) findViewById(R.id.title_name_tv);
		back=(ImageButton) findViewById(R.id.title_back_btn);
		saveBtn=(Button) findViewById(R.id.title_save_btn);
		myRecruitLv=(ListViewCompat1) findViewById(R.id.recruit_lv);
		noRl=(RelativeLayout) findViewById(R.id.norecruit_rl);
		
		// ScreenUtil supplies the params and screen metrics, which are then sized to a square one
		// fifth of the screen width.
		layoutParams=ScreenUtil.getLinearParams();
		metrics=ScreenUtil.getMetrics(this);
		layoutParams.width=metrics.widthPixels/5;
		layoutParams.height=layoutParams.width;
		
	}

	@Override
	public void onClick(View v) {
		
	}

	//listView点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter returns the MessageItem at this position; its fields, plus "from", are
		// passed to DetaiRecruitActivity as extras.
		MessageItem item=(MessageItem) parent.getAdapter().getItem(position); 
		mIntent=new Intent(MineRecruitActivity.this,DetaiRecruitActivity.class);
		mIntent.putExtra("type", item.type);
		mIntent.putExtra("title", item.name);//招聘title
		mIntent.putExtra("head", item.header);
		mIntent.putExtra("money", item.money);
		mIntent.putExtra("skill", item.skill);
		mIntent.putExtra("workdesc", item.workdesc);
		mIntent.putExtra("otherdesc", item.otherdesc);
		mIntent.putExtra("time", item.time);
		mIntent.putExtra("tel", item.tel);
		mIntent.putExtra("id", item.id);
		mIntent.putExtra("from", from);
		Log.d("----item type", item.type);
		startActivity(mIntent);
	}
	//滑动删除接口
		@Override
		public void onSlide(View view, int status) {
			// Closes the previously opened row when a different row reports a slide.
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			//2: 滑开状态
			if (status == SLIDE_STATUS_ON) {
				// Remembers the newly opened row so that the next slide elsewhere can close it.
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
			
		}

		//数据model
		public class MessageItem implements Serializable {
			
			/**
			 * Set in getView to the row view currently showing this item.
			 */
			public SlideView slideView;
			
			public String id;//用户id
			public String guid;//招聘信息id
			public String header;//头像
			public String name;//类型 + 标题
			public String money;//金额
			public String skill;//工种
			public String tel;//电话
			public String time;//时间
			public String type;//招聘类型
			public String workdesc;//工作描述
			public String otherdesc;//其他详情
		}
		//适配器
		 public class SlideAdapter extends BaseAdapter {
			 
			private LayoutInflater mInflater;

			/**
			 * Inflates rows with the activity's own LayoutInflater.
			 */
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
				// Rows have no separate id, so the position doubles as the id.
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Recycled rows arrive as SlideView with a ViewHolder tag. A new row wraps the
				// inflated item layout in a SlideView and registers the activity as its slide
				// listener.
				SlideView slideView = (SlideView) convertView;
				ViewHolder holder;
				if (slideView == null) {
					View itemView = mInflater.inflate(
							R.layout.item_recruit_lv, null);

					slideView = new SlideView(MineRecruitActivity.this);
					slideView.setContentView(itemView);
					holder = new ViewHolder(slideView);
					slideView.setOnSlideListener(MineRecruitActivity.this);
					slideView.setTag(holder);
				} else {
					holder = (ViewHolder) slideView.getTag();
				}
				final MessageItem item = messageItemList.get(position);
				item.slideView = slideView;
				// Closes the row so that a recycled view that was slid open does not show the next
				// item already opened.
				item.slideView.shrink();
				//设置头像的宽高
				holder.header.setLayoutParams(layoutParams);
				// The same fallback bitmap is used while the avatar loads and if loading fails; an
				// empty avatar name skips the request.
				FinalBitmap bt=FinalBitmap.create(MineRecruitActivity.this);
			    Bitmap fail=BitmapFactory.decodeResource(getResources(), R.mipmap.bit);
			    if (!TextUtils.isEmpty(item.header)) {
			    	bt.display(holder.header, "https://203.0.113.10/inter/img.ashx?img="+item.header+"&a=1", fail, fail);
				}
				holder.name.setText(item.name);
				holder.money.setText(item.money);
				holder.skill.setText(item.skill);
				holder.tel.setText("Tel:"+item.tel);
				holder.time.setText(item.time);
				
				// The delete button shows a confirm dialog; "确定" sends this item's guid and the
				// position captured when the row was bound, and "取消" only dismisses.
				holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						final CustomDialog dialog=new CustomDialog(MineRecruitActivity.this, MineRecruitActivity.this);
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
								requestDelRecruit(item.guid, position);
								dialog.dismiss();
							}
						});
						
					}
				});
				

				return slideView;
			}

		}
		 
		 /**
		  * Caches the row's subviews so that getView looks them up only once per inflated row.
		  */
		 private static class ViewHolder {
			 public ImageView header;
			 public TextView name;
			 public TextView money;
			 public TextView skill;
			 public TextView tel;
			 public TextView time;
			 public ViewGroup deleteHolder;
			 ViewHolder(View view) {
				 	header=(ImageView) view.findViewById(R.id.item_recruit_pic_iv);
					name=(TextView) view.findViewById(R.id.item_recruit_name_tv);
					money=(TextView) view.findViewById(R.id.item_recruit_money_tv);
					skill=(TextView) view.findViewById(R.id.item_recruit_addr_tv);
					tel=(TextView) view.findViewById(R.id.item_recruit_company_tv);
					time=(TextView) view.findViewById(R.id.item_recruit_time_tv);
					deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			}
		}
		/**
		 * 删除招聘接口
		 * @param id
		 * @param position 列表中的位置
		 */
		private void requestDelRecruit(final String id,final int position) {
			Log.d("-----", "del");
			Log.d("-----",id);
			// Sends the stored tokenId and the post id to the delrecruit endpoint.
			params.put("token", SpUtil.getUserMsg(this, "tokenId"));
			params.put("id", id);
			finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=delrecruit&ve=ad&no=10", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					Log.d("---del_s", s);
					Gson mGson=new Gson();
					YzmBean bean=mGson.fromJson(s, YzmBean.class);
					String re=bean.getType();
					if (re.equals("completed")) {
						// Removes the row at the position captured when the row was bound, then
						// redraws. sAdapter already exists here, because delete buttons exist only
						// in rows it created.
						messageItemList.remove(position);
						sAdapter.notifyDataSetChanged();
						// The success text comes from the first Ds entry of the response.
						Toast.makeText(MineRecruitActivity.this, bean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
					}
					else if (re.equals("non_login")) {
						Toast.makeText(MineRecruitActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
					}
					else if (re.equals("other_login")) {
						Toast.makeText(MineRecruitActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(MineRecruitActivity.this, re, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failures only show a toast, and the list is left unchanged.
					Toast.makeText(MineRecruitActivity.this, "网络连接中断"+t, Toast.LENGTH_SHORT).show();
				}
			});
		}

}
