/*
 * Binds friend records to list rows with an avatar, nickname, description and a
 * personal-or-company label. The constructor sets the avatar width to a quarter of the screen and
 * creates the FinalBitmap loader. getView reuses rows via the ViewHolder tag, loads the avatar
 * asynchronously or falls back to a bundled image, and picks the description field by user type.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.FriendsBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;

public class FriendsLvAdapter extends BaseAdapter {
	Context context;
	List<FriendsBean.Ds> beans;
	Activity activity;
	LinearLayout.LayoutParams layoutParams;
	DisplayMetrics metrics;
	FinalBitmap bt;
	Bitmap fail;

	public FriendsLvAdapter(Context context,Activity activity,List<FriendsBean.Ds> beans) {
		this.context = context;
		this.beans = beans;
		this.activity = activity;
		this.layoutParams = ScreenUtil.getLinearParams();
		metrics = ScreenUtil.getMetrics(this.activity);
		// Only the width is set here, so the height keeps whatever ScreenUtil.getLinearParams
		// returned. One params object is shared by every row.
		layoutParams.width = metrics.widthPixels/4;
		bt = FinalBitmap.create(context);
		fail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fail);
	}
	
	private void BitmapGc()
	{
		// Recycles the placeholder at most once, then clears the field and requests a garbage
		// collection.
		if(fail != null && !fail.isRecycled())
		{
			fail.recycle();
			fail = null;
		}
		System.gc();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_start_mem_lv, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.start_pic);
			holder.name = (TextView) convertView.findViewById(R.id.start_name_tv);
			holder.desc = (TextView) convertView.findViewById(R.id.start_desc_tv);
			holder.type = (TextView) convertView.findViewById(R.id.start_type_tv);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.pic.setLayoutParams(layoutParams);
		// An empty or null avatar shows the bundled bitmap directly instead of starting a network
		// load.
		if(!TextUtils.isEmpty(beans.get(position).getAvatar())){
			String url = beans.get(position).getAvatar();
			bt.display(holder.pic, "https://203.0.113.1/inter/img.ashx?img="+url+"&a=1",fail,fail);
		}else{
			holder.pic.setImageResource(R.mipmap.bit);
		}
		holder.name.setText(beans.get(position).getNick_name());
		// User type "1" shows the personal description and label, and any other value shows the
		// group description and company label. A null type throws NullPointerException.
		if(beans.get(position).getUserType().equals("1")){

			holder.desc.setText(beans.get(position).getCustomDesc());
			holder.type.setText("个人");
		}else{
			holder.desc.setText(beans.get(position).getGroupDesc());
			holder.type.setText("企业");
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView pic;
		TextView desc, name, type;
	}
}
