/*
 * Binds task records to list rows for two screens, selected by which constructor ran. The
 * three-argument constructor takes home tasks; the four-argument one takes class tasks plus a from
 * string. A non-null from switches getCount, getItem and getView to the class list, so only the
 * list matching the constructor is set. Each row gets a square, quarter-screen picture loaded
 * through FinalBitmap from the first image name, plus a name and price. Home rows also show
 * publisher type, task type, bidder count and creation date.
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

import bean.ClassTaskBean;
import bean.HomeTaskBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;

public class HomeMissionLvAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private List<HomeTaskBean.Ds> beans;
    private List<ClassTaskBean.Ds> cbeans;
    private LinearLayout.LayoutParams layoutParams;
    private DisplayMetrics metrics;
    FinalBitmap bt;
    Bitmap failbmp;
    /**
     * Null when the home-task constructor was used; otherwise it is also the text shown as each
     * row's task type.
     */
    String from;

    public HomeMissionLvAdapter(Context context, Activity activity, List<HomeTaskBean.Ds> beans) {
        this.context = context;
        this.activity = activity;
        this.beans = beans;
        this.failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(this.activity);
        bt = FinalBitmap.create(context);
        layoutParams.width = metrics.widthPixels / 4;
        // Example: a 720-pixel-wide screen gives a 180 by 180 picture. The one params object is
        // applied to every row.
        layoutParams.height = layoutParams.width;
    }

    /**
     * Recycles failbmp only if it exists and is not yet recycled, then clears the field and
     * requests a garbage collection. Only the class-task constructor calls it.
     */
    private void BitmapGc() {
        if (failbmp != null && !failbmp.isRecycled()) {
            failbmp.recycle();
            failbmp = null;
        }
        System.gc();
    }

    public HomeMissionLvAdapter(Context context, Activity activity, List<ClassTaskBean.Ds> cbeans, String from) {
        this.context = context;
        this.activity = activity;
        this.cbeans = cbeans;
        this.from = from;
        this.failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(this.activity);
        bt = FinalBitmap.create(context);
        layoutParams.width = metrics.widthPixels / 4;
        layoutParams.height = layoutParams.width;
        BitmapGc();
    }

    @Override
    public int getCount() {
        // A null from means home mode. from must match the constructor used, since the other list
        // stays null and reading it throws.
        return from != null ? cbeans.size() : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return from != null ? cbeans.get(position) : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_lv, null);
            holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.item_missionpic_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_missionname_tv);
            holder.price = (TextView) convertView.findViewById(R.id.item_missionprice_tv);
            holder.isPush = (TextView) convertView.findViewById(R.id.item_missionpush_tv);
            holder.missionType = (TextView) convertView.findViewById(R.id.item_missiontype_tv);
            holder.num = (TextView) convertView.findViewById(R.id.item_missionnum_tv);
            holder.time = (TextView) convertView.findViewById(R.id.item_missiontime_tv);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.pic.setLayoutParams(layoutParams);
        if (from != null) {
            holder.name.setText(cbeans.get(position).getTaskName());
            holder.price.setText("￥" + cbeans.get(position).getTaskMoney());
            holder.missionType.setText(from);
            // Class rows hide the bidder count, and this branch does not write the publisher type
            // or time.
            holder.num.setVisibility(View.GONE);
            String url;
            // Keeps the text before the first semicolon, e.g. "a.jpg;b.jpg" gives "a.jpg"; without
            // a semicolon the whole string is the name. A null imgs throws here.
            if (cbeans.get(position).getImgs().contains(";")) {
                url = cbeans.get(position).getImgs().substring(0, cbeans.get(position).getImgs().indexOf(";"));
            } else
                url = cbeans.get(position).getImgs();
            bt.display(holder.pic, "https://203.0.113.1/inter/img.ashx?img=" + url + "&a=1", failbmp, failbmp);
        } else {
            holder.name.setText(beans.get(position).getTaskName());
            holder.price.setText("￥" + beans.get(position).getTaskMoney());
            // A new FinalBitmap is created for each home row and used instead of the bt field.
            FinalBitmap bt = FinalBitmap.create(context);
            String url;
            if (beans.get(position).getImgs().contains(";")) {
                url = beans.get(position).getImgs().substring(0, beans.get(position).getImgs().indexOf(";"));
            } else
                url = beans.get(position).getImgs();
            // User type "1" labels the row personal, and any other value labels it company.
            if (beans.get(position).getUserType().equals("1")) {
                holder.isPush.setText("个人");
            } else
                holder.isPush.setText("企业");
            bt.display(holder.pic, "https://203.0.113.1/inter/img.ashx?img=" + url + "&a=1", failbmp, failbmp);
            holder.missionType.setText(beans.get(position).getType());
            // Appends a fixed suffix to the people count.
            holder.num.setText(beans.get(position).getPeople() + "人竞标");
            holder.time.setVisibility(View.VISIBLE);
            String time = beans.get(position).getTaskCreateTime();
            // Trims at the first space, e.g. "abc def" becomes "abc". A non-empty time without a
            // space makes substring throw, while an empty or null time is passed straight to
            // setText.
            if (!TextUtils.isEmpty(time))
                time = time.substring(0, time.indexOf(" "));
            holder.time.setText(time);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView pic;
        TextView name, price, isPush, missionType, num, time;
    }

}
