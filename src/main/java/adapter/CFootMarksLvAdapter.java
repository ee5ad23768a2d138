/*
 * Binds a list of footmark records to list rows that show a square picture, name, price and title.
 * The constructor sizes one shared LayoutParams to a quarter of the screen width and creates the
 * FinalBitmap loader. getView reuses rows through the ViewHolde tag and starts an asynchronous
 * load of the first image named in each record.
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

import bean.FootMarksBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;

public class CFootMarksLvAdapter extends BaseAdapter{
    Context context;
    Activity activity;
    List<FootMarksBean.Ds> beans;
    LinearLayout.LayoutParams layoutParams;
    DisplayMetrics metrics;
    FinalBitmap bt;
    Bitmap fail;
    public CFootMarksLvAdapter(Context context,Activity activity,List<FootMarksBean.Ds> beans){
        this.context = context;
        this.context = context;
        this.activity = activity;
        this.beans = beans;
        this.layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(this.activity);
        // Example: on a 1080-pixel-wide screen the picture is 270 by 270. The same params object
        // is set on every row, so any change to it resizes all of them.
        layoutParams.width = metrics.widthPixels/4;
        layoutParams.height = layoutParams.width;
        bt =FinalBitmap.create(context);
        fail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        BitmapGc();
    }

    
    /**
     * Recycles the decoded placeholder only while it still exists and is not yet recycled, then
     * clears the field and asks for a garbage collection.
     */
    private void BitmapGc()
	{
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
        ViewHolde holde;
        if(convertView == null){
            holde = new ViewHolde();
            // Inflated with a null parent, so the inflater does not apply the root layout
            // parameters declared in the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coll_lv,null);
            holde.pic = (ImageView) convertView.findViewById(R.id.coll_pic_iv);
            holde.name =(TextView)convertView.findViewById(R.id.coll_name_tv);
            holde.price = (TextView)convertView.findViewById(R.id.coll_price_tv);
            holde.type = (TextView)convertView.findViewById(R.id.coll_type_tv);
            holde.status = (TextView) convertView.findViewById(R.id.coll_status_tv);
            convertView.setTag(holde);
        }else{
            holde = (ViewHolde)convertView.getTag();
        }
        holde.pic.setLayoutParams(layoutParams);
        if(beans.get(position).getImgs() != null) {
            // getImgs holds semicolon-separated names and only the first is shown, e.g.
            // "a.jpg;b.jpg" gives "a.jpg". With no semicolon the whole string is used.
            String url = beans.get(position).getImgs().split(";")[0];
			bt.display(holde.pic,
					"https://203.0.113.1/inter/img.ashx?img=" + url + "&a=1",fail,fail);
		}
        holde.name.setText(beans.get(position).getTaskName());
        // The price is prefixed with the currency sign and is always drawn in the orange color
        // resource.
        holde.price.setText("￥"+beans.get(position).getTaskMoney());
        holde.price.setTextColor(context.getResources().getColor(R.color.orange));
        holde.type.setText(beans.get(position).getTitle());
        return convertView;
    }

    class ViewHolde{
        ImageView pic;
        TextView name,price,type,status;
    }
}
