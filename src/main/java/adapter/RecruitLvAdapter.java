/*
 * Binds recruitment entries to list rows and reuses inflated rows through a ViewHolder. Each row
 * shows a square avatar thumbnail and a title prefixed by a label picked from the type code. It
 * also shows the money, the ctype in brackets, the desc text behind a "Tel:" label, and the date
 * part of the creation time. delItem removes an entry from the shared list and refreshes the view.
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

import bean.RecruitBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import utils.ScreenUtil;

public class RecruitLvAdapter extends BaseAdapter {
    Context context;
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    List<RecruitBean.Ds> beans;
    Activity activity;
    String flag;
    LinearLayout.LayoutParams layoutParams;
    DisplayMetrics metrics;

    public RecruitLvAdapter(Context context, Activity activity, List<RecruitBean.Ds> beans, String flag) {
        this.context = context;
        this.activity = activity;
        this.beans = beans;
        this.flag = flag;
        layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(activity);
        // Square thumbnail a quarter of the screen width; for example, 1080 pixels gives 270 by
        // 270.
        layoutParams.width = metrics.widthPixels / 4;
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
        ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recruit_lv, null);
            h.pic = (ImageView) convertView.findViewById(R.id.item_recruit_pic_iv);
            h.name = (TextView) convertView.findViewById(R.id.item_recruit_name_tv);
            h.money = (TextView) convertView.findViewById(R.id.item_recruit_money_tv);
            h.skill = (TextView) convertView.findViewById(R.id.item_recruit_addr_tv);
            h.tel = (TextView) convertView.findViewById(R.id.item_recruit_company_tv);
            h.time = (TextView) convertView.findViewById(R.id.item_recruit_time_tv);
            h.del = (TextView) convertView.findViewById(R.id.item_recruit_del_tv);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.pic.setLayoutParams(layoutParams);

        FinalBitmap fb = FinalBitmap.create(context);
        // The placeholder bitmap is decoded again on every bind and used for both loading and
        // failure.
        Bitmap fail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        // Unlike the task adapters, the avatar value is passed to the image endpoint whole, with
        // no splitting on ';'.
        fb.display(h.pic, "https://203.0.113.10/inter/img.ashx?img=" + beans.get(position).getAvatar() + "&a=1", fail, fail);

        String type;
        // Only type "1" gets the recruiting label; any other value gets the job-seeking label.
        if (beans.get(position).getType().equals("1")) {
            type = "[招聘]";
        } else {
            type = "[求职]";
        }

        h.name.setText(type + beans.get(position).getTitle());
        h.money.setText(beans.get(position).getMoney());
        h.skill.setText("[" + beans.get(position).getCtype() + "]");
        // The desc field is what appears behind the phone label.
        h.tel.setText("Tel:" + beans.get(position).getDesc());
        String time = beans.get(position).getCreateDate();
        // Keeps the text before the first space, so a "date time" value shows only its date. An
        // empty or null value is set as it is.
        if (!TextUtils.isEmpty(time)) {
            h.time.setText(time.substring(0, time.indexOf(" ")));
        } else {
            h.time.setText(time);
        }
        return convertView;
    }

    /**
     * Removes the entry from the list the caller passed in, so later entries shift down one
     * position. notifyDataSetChanged then rebinds the visible rows. An index out of range throws
     * IndexOutOfBoundsException.
     */
    void delItem(int position) {
        beans.remove(position);
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView pic;
        TextView name;
        TextView money;
        TextView skill;
        TextView tel;
        TextView time;
        TextView del;
    }
}
