/*
 * Binds CollBean.Ds rows into the same item_coll_lv layout used by MineCollLvAdapter. Type 100
 * shows people or organisations, and type 200 shows tasks. In the people branch the name is always
 * the nickname, and only the description field depends on user type. The task branch shows the
 * first image, the name, the price in orange and the title, plus a status tag when the status is
 * "5". Child views are cached in a ViewHolde tag and reused across recycled rows.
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

import bean.CollBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;

/**
 * 
 * 描    述：我的收藏适配器
 */
public class MineCollLvAdapter2 extends BaseAdapter {
	Context context;
	List<CollBean.Ds> beans;
	int type;
	private Activity activity;
	LinearLayout.LayoutParams layoutParams;
	DisplayMetrics  metrics;
	
	public MineCollLvAdapter2(Context context,Activity activity,List<CollBean.Ds> beans, int type) {
		this.context = context;
		this.activity = activity;
		this.type = type;
		
		
		this.beans = beans;

		
		layoutParams = ScreenUtil.getLinearParams();
		metrics = ScreenUtil.getMetrics(activity);
		
		// Thumbnails here are one fifth of the screen width rather than a quarter, so a 1080 px
		// screen gives 216 x 216.
		layoutParams.width = metrics.widthPixels/5;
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
	public View getView(int position, View convertView,final ViewGroup parent) {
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
		// type is fixed for the life of the adapter. Any value other than 100 or 200 sets only the
		// thumbnail size.
		if (type == 100) {
			if (beans.get(position).getAvatar() != null) {
				String url=beans.get(position).getAvatar();
				bt.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1", fail, fail);
				
			}
			// User type 2 reads getGroupDesc, and any other integer reads getCustomDesc. A
			// non-numeric value makes parseInt throw NumberFormatException.
			int usertype=Integer.parseInt(beans.get(position).getUserType());
			if (usertype==2) {
				holder.name.setText(beans.get(position).getNick_name());
				holder.price.setText("服务范围："+beans.get(position).getGroupDesc());
				
				holder.type.setText("企业");
				
			}else{
				holder.name.setText(beans.get(position).getNick_name());
				holder.price.setText("服务范围："+beans.get(position).getCustomDesc());
				
				holder.type.setText("个人");
			}
			
		}else if (type == 200) {
			if (beans.get(position).getImgs() != null) {
				// For example, "a.jpg;b.jpg" splits into two names, and only "a.jpg" is loaded.
				String[] imglist=beans.get(position).getImgs().split(";");
				String url=imglist[0];
				bt.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1", fail, fail);
			}
			holder.name.setText(beans.get(position).getTaskName());
			holder.price.setText("￥"+beans.get(position).getTaskMoney());
			holder.price.setTextColor(context.getResources().getColor(R.color.orange));
			
			holder.type.setText(beans.get(position).getTitle());

			// The else branch hides the view explicitly because a recycled view may still show the
			// tag from an earlier row. getStatus must not return null here, since equals is called
			// on it.
			if (beans.get(position).getStatus().equals("5")) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("招标中");
			}else {
				holder.status.setVisibility(View.GONE);
			}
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
