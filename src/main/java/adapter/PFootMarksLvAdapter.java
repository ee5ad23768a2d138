/*
 * Shows one group row with a month heading and a nested list of all the footprint entries. The
 * heading comes from the first entry's creation time, and the whole list is handed to
 * CFootMarksLvAdapter, which binds the nested ScrollViewWithListView.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.FootMarksBean;

import com.norvalia.mashang.R;

import java.util.List;

import view.customimg.ScrollViewWithListView;

public class PFootMarksLvAdapter extends BaseAdapter {
    Context context;
    Activity activity;
    CFootMarksLvAdapter cAdapter;
    LinearLayout.LayoutParams layoutParams;
    List<FootMarksBean.Ds> beans;
    DisplayMetrics metrics;

    public PFootMarksLvAdapter(Context context, Activity activity, List<FootMarksBean.Ds> beans) {
        this.context = context;
        this.activity = activity;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // Always one row, whatever the size of beans. getView reads beans.get(0), so beans must
        // hold at least one entry.
        return 1;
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
        ViewHolder hoder;
        if (convertView == null) {
            hoder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_footmark_lv, null);
            hoder.time = (TextView) convertView.findViewById(R.id.item_time_tv);
            hoder.clv = (ScrollViewWithListView) convertView.findViewById(R.id.item_foot_lv);
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHolder) convertView.getTag();
        }
        //set time
        if (beans.get(0).getTaskCreateTime() != null && beans.get(0).getTaskCreateTime().contains("/")) {
            // Splits on '/' and uses the first two parts as year and month; "a/b/c" shows "a年b月".
            // A time without '/' shows a fixed placeholder instead.
            String[] time = beans.get(0).getTaskCreateTime().split("/");
            hoder.time.setText(time[0] + "年" + time[1] + "月");
        } else {
            hoder.time.setText("时间");
        }
        //call cadapter
        cAdapter = new CFootMarksLvAdapter(context, activity, beans);
        hoder.clv.setAdapter(cAdapter);
        return convertView;
    }

    class ViewHolder {
        TextView time;
        ScrollViewWithListView clv;
    }
}
