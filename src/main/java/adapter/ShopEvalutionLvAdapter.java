/*
 * Fills each row of a shop's review list from one review record, using the ViewHolder pattern so
 * recycled rows skip inflation and view lookups. The avatar loads asynchronously through
 * FinalBitmap, with the bundled default header shown while loading and on failure; an empty avatar
 * value falls back to that resource directly. The creation time is cut to its date part, and the
 * three score fields are shown with their labels.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ShopEvalutionBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 店铺页“评价详情”列表：评价人、时间、完成质量/工作速度/服务态度评分、评价内容
 */
public class ShopEvalutionLvAdapter extends BaseAdapter {
    Context context;
    List<ShopEvalutionBean.Ds> beans;
    /**
     * One FinalBitmap instance is created per adapter and reused for every row's avatar.
     */
    FinalBitmap fb;
    /**
     * Default avatar, decoded once in the constructor and passed to display() as both the loading
     * image and the error image.
     */
    Bitmap bitmap;

    public ShopEvalutionLvAdapter(Context context, List<ShopEvalutionBean.Ds> beans) {
        this.context = context;
        this.beans = beans;
        fb = FinalBitmap.create(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mine_header);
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
            holder = new ViewHolder();
            // Inflation and findViewById run only for new rows; the holder stored as the tag lets
            // recycled rows reuse those lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_evalution_lv, null);
            holder.pic = (ImageView) convertView.findViewById(R.id.item_shopeva_pic_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_shopeva_name_tv);
            holder.time = (TextView) convertView.findViewById(R.id.item_shopeva_time_tv);
            holder.s1 = (TextView) convertView.findViewById(R.id.item_shopeva_s1_tv);
            holder.s2 = (TextView) convertView.findViewById(R.id.item_shopeva_s2_tv);
            holder.s3 = (TextView) convertView.findViewById(R.id.item_shopeva_s3_tv);
            holder.content = (TextView) convertView.findViewById(R.id.item_shopeva_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopEvalutionBean.Ds bean = beans.get(position);

        String url = bean.getAvatar();
        if (!TextUtils.isEmpty(url)) {
            // Only the record's avatar value is inserted into the image URL; until the download
            // finishes, or if it fails, the row shows the default bitmap.
            fb.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img=" + url + "&a=1", bitmap, bitmap);
        } else {
            // Setting an image in this branch too keeps a recycled row from showing the previous
            // record's avatar.
            holder.pic.setImageResource(R.mipmap.mine_header);
        }

        holder.name.setText(bean.getNick_name());

        // 时间只显示日期：2016/5/12 10:20:30 -> 2016.5.12
        String time = bean.getCreateTime();
        if (!TextUtils.isEmpty(time)) {
            // A value with no space is kept whole and only has its slashes replaced.
            if (time.contains(" ")) {
                time = time.substring(0, time.indexOf(" "));
            }
            holder.time.setText(time.replace("/", "."));
        } else {
            // Clearing is needed because convertView may still show the date from the record it
            // displayed before.
            holder.time.setText("");
        }

        // Scores are shown exactly as the record holds them, with no number formatting.
        holder.s1.setText("完成质量：" + bean.getS1());
        holder.s2.setText("工作速度：" + bean.getS2());
        holder.s3.setText("服务态度：" + bean.getS3());
        holder.content.setText(bean.getContent());

        return convertView;
    }

    /**
     * The child views of one row, looked up once and kept as the row's tag.
     */
    class ViewHolder {
        ImageView pic;
        TextView name;
        TextView time;
        TextView s1;
        TextView s2;
        TextView s3;
        TextView content;
    }
}
