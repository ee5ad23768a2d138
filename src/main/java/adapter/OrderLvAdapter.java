/*
 * Binds a list of order entries to list rows, one row per entry, and reuses inflated rows through
 * a ViewHolder kept as the view tag. Each row shows a square thumbnail of the entry's first image,
 * the task name, a price, a friendly form of the creation time, and a state label. An action label
 * sits beside the state label and is shown or hidden according to the log status and task status
 * codes. The thumbnail size is worked out once in the constructor, and every row shares that size.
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

import bean.OrderBean;

import com.norvalia.mashang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.FriendlyTime;
import utils.ScreenUtil;

public class OrderLvAdapter extends BaseAdapter {
    Context context;
    /**
     * A single LayoutParams object is shared by every row's thumbnail, so changing it later
     * resizes all of them at once.
     */
    LinearLayout.LayoutParams layoutParams;
    DisplayMetrics metrics;
    Activity activity;
    /**
     * Scratch field for the formatted date of the row being bound. getView resets it for each row,
     * so it never carries a value over to the next row.
     */
    String dis;
    List<OrderBean.Ds> beans;
    int status;

    public OrderLvAdapter(Context context, Activity activity, List<OrderBean.Ds> beans, int status) {
        this.context = context;
        this.beans = beans;
        this.activity = activity;
        this.status = status;
        layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(activity);
        // Makes the thumbnail a square one fifth of the screen width; for example, 1080 pixels
        // wide gives 216 by 216.
        layoutParams.width = metrics.widthPixels / 5;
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
        // The position doubles as the id, so ids follow list order and change when entries are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reapplied on every bind because recycled rows may come from inflation with no parent,
        // which gives them no sizing of their own.
        holder.pic.setLayoutParams(layoutParams);
        FinalBitmap pic = FinalBitmap.create(context);
        String url = "";
        // Only the text before the first ';' is used: "a.jpg;b.jpg" gives "a.jpg", and a value
        // with no ';' is used whole.
        if ((beans.get(position).getImgs().contains(";"))) {
            url = beans.get(position).getImgs().substring(0, beans.get(position).getImgs().indexOf(";"));
        } else {
            url = beans.get(position).getImgs();
        }
        // The same decoded bitmap is passed as both the loading placeholder and the failure image.
        Bitmap failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        pic.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img=" + url + "&a=1", failbmp, failbmp);
        holder.name.setText(beans.get(position).getTaskName());

        holder.money.setVisibility(View.VISIBLE);
        // A non-empty bid price is shown with a winning-price label; otherwise the row falls back
        // to the task's listed money with only a currency sign.
        if (!TextUtils.isEmpty(beans.get(position).getMoney())) {
            holder.money.setText("中标价格：￥" + beans.get(position).getMoney());
        } else {
            holder.money.setText("￥" + beans.get(position).getTaskMoney());
        }

        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dis = "";
        try {
            // Only times written with '/' are parsed. The slashes are replaced by '-' to fit the
            // yyyy-MM-dd HH:mm:ss pattern, and a time already using '-' leaves dis empty, so just
            // the label prefix shows.
            if (!TextUtils.isEmpty(beans.get(position).getTaskCreateTime()) && (beans.get(position).getTaskCreateTime().contains("/"))) {
                String time = beans.get(position).getTaskCreateTime().replace("/", "-");
                Date d = sim.parse(time);//设置时间
                FriendlyTime ftime = new FriendlyTime();
                dis = FriendlyTime.formatFriendly(d);//格式化
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("----||", "catch");
        }
        holder.date.setText("发布日期：" + dis);//设置时间

        // recycled rows may have been hidden by an earlier item
        holder.type.setVisibility(View.VISIBLE);
        holder.state.setVisibility(View.VISIBLE);
        // Log status "1" and "2" set the state text without looking at the task status. Status "3"
        // defers to the task status. Any other value matches no case, so only the visibility reset
        // above applies.
        String logState = beans.get(position).getLogStatus();
        String taskState = beans.get(position).getTaskStatus();
        switch (logState) {
            case "1":
                holder.state.setText("[待雇主选标]");
                holder.type.setVisibility(View.GONE);
                break;
            case "2":
                holder.state.setText("[淘汰]");
                holder.type.setVisibility(View.GONE);
                break;
            case "3":
                // Task statuses 7, 9, 10 and 13 keep the action label visible with their own text.
                // The other listed statuses hide it, and an unlisted status hides both labels.
                switch (taskState) {
                    case "5":
                        holder.state.setText("[待雇主选标]");
                        holder.type.setVisibility(View.GONE);
                        break;
                    case "7":
                        holder.type.setText("我要交付");
                        holder.state.setText("[已中标]");
                        break;
                    case "8":
                        holder.state.setText("[待雇主验收]");
                        holder.type.setVisibility(View.GONE);
                        break;
                    case "14":
                        holder.state.setText("[雇主已评价]");
                        holder.type.setVisibility(View.GONE);
                        break;
                    case "15":
                        holder.state.setText("[支付首款]");
                        holder.type.setVisibility(View.GONE);
                        break;
                    case "9":
                        holder.type.setText("重新交付");
                        holder.state.setText("[验收被拒]");
                        break;
                    case "10":
                        holder.type.setText("申请结算");
                        holder.state.setText("[验收通过]");
                        break;
                    case "11":
                        holder.state.setText("[待结算审核]");
                        holder.type.setVisibility(View.GONE);
                        break;
                    case "12":
                        holder.state.setText("[交易完成]");
                        holder.type.setVisibility(View.GONE);
                        break;
                    case "13":
                        holder.type.setText("重新申请");
                        holder.state.setText("[结算被拒]");
                        break;
                    case "16":
                        holder.state.setText("[支付尾款]");
                        holder.type.setVisibility(View.GONE);
                        break;
                    default:
                        holder.type.setVisibility(View.GONE);
                        holder.state.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView money;
        TextView type;
        TextView state;
        TextView date;
        ImageView pic;
    }
}
