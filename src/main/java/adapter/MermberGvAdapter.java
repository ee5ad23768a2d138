/*
 * Binds MemberBean.Ds rows into grid cells that show an avatar, a nickname and a quoted price.
 * Each cell view is inflated from item_merber_gv when no view is recycled, and its children are
 * cached in a ViewHolder tag. getView refills every cell from the row at its position. All avatars
 * share one square LayoutParams sized in the constructor.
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

import bean.MemberBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;

/**
 * 描    述：雇佣人员/机构数据
 */
public class MermberGvAdapter extends BaseAdapter {
	
	List<MemberBean.Ds> beans;
	Context context;
	LinearLayout.LayoutParams layoutParams;
	private DisplayMetrics metrics;
	private Activity activity;
	
	public MermberGvAdapter(Context context,Activity activity,List<MemberBean.Ds> beans) {
		this.context = context;
		this.beans = beans;
		this.activity = activity;
		
		layoutParams = ScreenUtil.getLinearParams();
		metrics = ScreenUtil.getMetrics(activity);
		
		// Each cell image is a quarter of the screen width, so a 720 px screen gives 180 x 180 for
		// every cell.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_merber_gv, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.item_compic_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_comname_tv);
			holder.price = (TextView) convertView.findViewById(R.id.item_comprice_tv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared params carry the computed size, so they are applied on every bind, including
		// to recycled cells.
		holder.pic.setLayoutParams(layoutParams);
		
		FinalBitmap bt = FinalBitmap.create(context);
		// A null avatar leaves url empty. The image request is still issued with an empty name,
		// and the bundled placeholder serves as its fallback.
		String url = "";
		if (beans.get(position).getAvatar() != null) {
			url=beans.get(position).getAvatar();
		}
		Bitmap failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
		bt.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1", failbmp, failbmp);
		
		holder.name.setText(beans.get(position).getNick_name());
		// The price is shown exactly as getMoney returns it, after a label and a currency sign.
		holder.price.setText("报价：￥"+beans.get(position).getMoney());
		return convertView;
	}
	class ViewHolder{
		ImageView pic;
		TextView name;
		TextView price;
	}
}
