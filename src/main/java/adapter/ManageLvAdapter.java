/*
 * Binds a list of ManageBean.Ds rows into list items. Each item shows a square thumbnail, the task
 * name, a relative publish time and a count. getView inflates item_issuetask_lv only when no view
 * is recycled, caches its child views in a ViewHolder tag, and refills every field from the row at
 * that position. The thumbnail size is computed once in the constructor from the screen width, and
 * every row shares that one LayoutParams object.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ManageBean;

import com.norvalia.mashang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.FriendlyTime;
import utils.ScreenUtil;

public class ManageLvAdapter extends BaseAdapter {
	Context context;
	Activity activity;
	List<ManageBean.Ds> beans;
	int status;
	/**
	 * Holds the relative time text for the row being bound. getView resets it to empty before each
	 * row, so a row whose date is missing or fails to parse shows only the label.
	 */
	String dis="";

	private LinearLayout.LayoutParams layoutParams;
	private DisplayMetrics metrics;
	
	
	String[] imgList;
	public ManageLvAdapter(Context context,Activity activity,List<ManageBean.Ds> beans, int status) {
		this.context = context;
		this.activity = activity;
		this.beans = beans;
		this.status = status;
		
		layoutParams = ScreenUtil.getLinearParams();
		metrics = ScreenUtil.getMetrics(activity);
		
		// The thumbnail is square and a quarter of the screen width, so a 1080 px wide screen
		// gives 270 x 270.
		layoutParams.width = metrics.widthPixels/4;
		layoutParams.height = layoutParams.width;

		
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_issuetask_lv, null);
			
			holder.pic = (ImageView) convertView.findViewById(R.id.item_task_pic_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_task_name_tv);
			holder.money = (TextView) convertView.findViewById(R.id.item_task_money_tv);
			holder.date = (TextView) convertView.findViewById(R.id.item_task_date_tv);
			holder.state = (TextView) convertView.findViewById(R.id.item_task_state_tv);
			holder.type = (TextView) convertView.findViewById(R.id.item_task_type_tv);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may carry state from an earlier row, so the state view is hidden and the
		// type colors are reset on every bind.
		holder.state.setVisibility(View.GONE);
		holder.type.setTextColor(context.getResources().getColor(R.color.normal_text));
		holder.type.setBackgroundColor(context.getResources().getColor(R.color.white));
		
		holder.pic.setLayoutParams(layoutParams);
		
		FinalBitmap finalBitmap = FinalBitmap.create(context);
		String url;
		// only the first of the ';'-separated images is shown
		if (beans.get(position).getImgs().contains(";")) {
			// For example, "a.jpg;b.jpg" yields "a.jpg". A string with no ';' is used whole.
			url = beans.get(position).getImgs().substring(0, beans.get(position).getImgs().indexOf(";"));
		}else {
			url = beans.get(position).getImgs();
		}
		// The same decoded placeholder is passed to FinalBitmap as both the loading image and the
		// failure image.
		Bitmap failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
		finalBitmap.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1", failbmp, failbmp);
		
		
		holder.name.setText(beans.get(position).getTaskName());

		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dis = "";
		Date d;
		try {
			if (!TextUtils.isEmpty(beans.get(position).getDate())) {
				// Only dates containing '/' are converted. Slashes become dashes so the text
				// matches the yyyy-MM-dd HH:mm:ss pattern, and FriendlyTime then renders it. A
				// date without '/' leaves dis empty.
				if (beans.get(position).getDate().contains("/")) {
					String dateStr=beans.get(position).getDate().replace("/", "-");
					d = sim.parse(dateStr);
					FriendlyTime friendlyTime=new FriendlyTime();
					dis = friendlyTime.formatFriendly(d);
				}
			}
		} catch (ParseException e) {
			// A parse failure is only logged, and the item shows the label with an empty time.
			e.printStackTrace();
			Log.d("----||", "catch");
		}
		
		holder.date.setText("发布日期："+dis);
		holder.type.setText("工单数:"+beans.get(position).getCount());
		
		return convertView;
	}
	class ViewHolder{
		ImageView pic;
		TextView name;
		TextView money;
		TextView date;//发布时间
		
		TextView state;
		TextView type;
	}
}
