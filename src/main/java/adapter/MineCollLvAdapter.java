/*
 * Binds SearchTaskBean.Ds rows into the collection list, and status chooses between two ways of
 * filling the same item_coll_lv view. Status 1 shows a person or organisation: an avatar, plus a
 * name, description and type label chosen by user type. Status 2 shows a task: its first image,
 * its name, its money in orange, and a category name looked up through ShowTypePopUtil. Views are
 * recycled through a ViewHolde tag. For any other status only the thumbnail size is applied.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.SearchTaskBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;
import utils.ShowTypePopUtil;

/**
 * 
 * 描    述：我的收藏适配器
 */
public class MineCollLvAdapter extends BaseAdapter {
	Context context;
	List<SearchTaskBean.Ds> beans;
	int status;
	int type;
	private Activity activity;
	LinearLayout.LayoutParams layoutParams;
	DisplayMetrics  metrics;
	
	public MineCollLvAdapter(Context context,Activity activity,List<SearchTaskBean.Ds> beans, int status) {
		this.context = context;
		this.beans = beans;
		this.status = status;
		this.activity = activity;
		
		layoutParams = ScreenUtil.getLinearParams();
		metrics = ScreenUtil.getMetrics(activity);
		
		// On a 1080 px wide screen this gives 270 x 270 square thumbnails.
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
		ViewHolde holder=null;
		if (convertView == null) {
			holder = new ViewHolde();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coll_lv, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.coll_pic_iv);
			holder.name = (TextView) convertView.findViewById(R.id.coll_name_tv);
			holder.price = (TextView) convertView.findViewById(R.id.coll_price_tv);
			holder.type = (TextView) convertView.findViewById(R.id.coll_type_tv);
			holder.status = (TextView) convertView.findViewById(R.id.coll_status_tv);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolde) convertView.getTag();
		}
		holder.pic.setLayoutParams(layoutParams);
		
		FinalBitmap bt = FinalBitmap.create(context);
		
		Bitmap fail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
		// status is fixed at construction, so every row in one adapter takes the same branch.
		if (status == 1) {
			if (beans.get(position).getAvatar() != null) {
				String url=beans.get(position).getAvatar();
				bt.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1", fail, fail);
				
			}
			// getUserType must hold an integer string, or Integer.parseInt throws
			// NumberFormatException. User type 2 reads the group fields, and every other value
			// reads the custom fields.
			int usertype=Integer.parseInt(beans.get(position).getUserType());
			if (usertype==2) {
				holder.name.setText(beans.get(position).getGroupName());
				holder.price.setText("服务范围："+beans.get(position).getGroupDesc());
				
				holder.type.setText("企业");
				
			}else{
				holder.name.setText(beans.get(position).getCustomName());
				holder.price.setText("服务范围："+beans.get(position).getCustomDesc());
				
				holder.type.setText("个人");
			}
			
		}else if (status == 2) {
			if (beans.get(position).getImgs() != null) {
				// Only the text before the first ';' is loaded. For example, "a.jpg;b.jpg" gives
				// "a.jpg", and a string without ';' is used whole.
				String url=beans.get(position).getImgs().split(";")[0];
				bt.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1", fail, fail);
			}
			holder.name.setText(beans.get(position).getTaskName());
			holder.price.setText("￥"+beans.get(position).getTaskMoney());
			holder.price.setTextColor(context.getResources().getColor(R.color.orange));
			ShowTypePopUtil util = new ShowTypePopUtil();
			// ShowTypePopUtil maps the row's classify code to a display name using the context.
			String classname=util.searchClassName(context,beans.get(position).getClassfiy());
			holder.type.setText(classname);
		}
		
		return convertView;
	}
	
	class ViewHolde{
		ImageView pic;//图标
		TextView name;//名字
		TextView price;//金额
		TextView type;
		TextView status;//任务状态
	}
}
