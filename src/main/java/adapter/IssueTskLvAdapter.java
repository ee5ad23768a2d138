/*
 * Lists the tasks a user has issued, one row per IssueTaskBean.Ds, showing the first image, task
 * name, a price line, a friendly creation date and a status label with an optional action label.
 * The numeric status string picks both labels in one switch. Statuses that have no action hide the
 * action view, and every bind first makes it visible again so recycled rows do not inherit that.
 * Date parsing failures are caught per row and leave the date text blank.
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

import bean.IssueTaskBean;

import com.norvalia.mashang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.FriendlyTime;
import utils.ScreenUtil;

public class IssueTskLvAdapter extends BaseAdapter {

    String[] imgList;
    Context context;
    List<IssueTaskBean.Ds> beans;
    Activity activity;
    String dis;
    private DisplayMetrics metrics;
    private LinearLayout.LayoutParams layoutParams;
    int status;

    public IssueTskLvAdapter(Context context, Activity activity, List<IssueTaskBean.Ds> beans, int status){
        this.context = context;
        this.activity = activity;
        this.beans = beans;
        this.status = status;

        layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(activity);
        // Quarter-screen square picture, for example a 720-pixel-wide screen gives 180 by 180.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_issuetask_lv,null);

            holder.pic = (ImageView)convertView.findViewById(R.id.item_task_pic_iv);
            holder.name = (TextView)convertView.findViewById(R.id.item_task_name_tv);
            holder.money = (TextView)convertView.findViewById(R.id.item_task_money_tv);
            holder.date = (TextView)convertView.findViewById(R.id.item_task_date_tv);
            holder.state = (TextView)convertView.findViewById(R.id.item_task_state_tv);
            holder.type = (TextView)convertView.findViewById(R.id.item_task_type_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        holder.pic.setLayoutParams(layoutParams);

        FinalBitmap pic = FinalBitmap.create(context);
        String url;
        // Images are a semicolon-separated list and only the first is shown, so "a.jpg;b.jpg"
        // loads "a.jpg"; a value with no semicolon is used whole.
        if (beans.get(position).getImgs().contains(";")){
            url = beans.get(position).getImgs().substring(0,beans.get(position).getImgs().indexOf(";"));
        }else {
            url = beans.get(position).getImgs();
        }

        Bitmap failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        pic.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1",failbmp,failbmp);

        holder.name.setText(beans.get(position).getTaskName());

        holder.money.setVisibility(View.VISIBLE);
        // A non-empty money value is shown as the winning bid price; otherwise the task budget is
        // shown.
        if (!TextUtils.isEmpty(beans.get(position).getMoney())){
            holder.money.setText("中标价格：￥"+beans.get(position).getMoney()+"");
        }else {
            holder.money.setText("任务预算￥"+beans.get(position).getTaskMoney());
        }

        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Reset for each row so a recycled row never shows the previous row's date.
        dis = "";
        try {
            if (!TextUtils.isEmpty(beans.get(position).getTaskCreateTime())){
                // Only slash-separated times are parsed: slashes become dashes to fit the
                // yyyy-MM-dd HH:mm:ss pattern. An empty time or one without slashes leaves the
                // date blank, and a parse failure is logged and also leaves it blank.
                if (beans.get(position).getTaskCreateTime().contains("/")){
                    String str = beans.get(position).getTaskCreateTime().replace("/","-");
                    Date d = sim.parse(str);
                    dis = new FriendlyTime().formatFriendly(d);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("----||","catch");
        }
        holder.date.setText("发布日期："+dis+"");

        String state = beans.get(position).getStatus();

        // a recycled row may have the action hidden by a previous status
        holder.type.setVisibility(View.VISIBLE);
        // Values outside "1" to "16" match no case, so the state and action texts keep whatever
        // the view already showed.
        switch (state){
            case "1":
                holder.type.setText("编辑");
                holder.state.setText("[草稿]");
                break;
            case "2":
                holder.state.setText("[等待审核]");
                holder.type.setVisibility(View.GONE);
                break;
            case "3":
                holder.type.setText("重新编辑");
                holder.state.setText("[审核拒绝]");
                break;
            case "4":
                holder.type.setText("发布");
                holder.state.setText("[待发布]");
                break;
            case "5":
                holder.type.setText("选标");
                holder.state.setText("[选标中]");
                break;
            case "6":
                holder.state.setText("[任务关闭]");
                holder.type.setVisibility(View.GONE);
                break;
            case "7":
                holder.state.setText("[等待交付]");
                holder.type.setVisibility(View.GONE);
                break;
            case "8":
                holder.type.setText("验收");
                holder.state.setText("[已交付]");
                break;
            case "9":
                holder.state.setText("[验收拒绝]");
                holder.type.setVisibility(View.GONE);
                break;
            case "10":
                holder.state.setText("[验收通过]");
                holder.type.setVisibility(View.GONE);
                break;
            case "11":
                holder.type.setVisibility(View.GONE);
                // Codes "11" and "13" produce the same label and both hide the action.
                holder.state.setText("[申请结算中]");
                break;
            case "12":
                holder.type.setText("评价");
                holder.state.setText("[交易完成]");
                break;
            case "13":
                holder.type.setVisibility(View.GONE);
                holder.state.setText("[申请结算中]");
                break;
            case "14":
                holder.state.setText("[交易完毕]");
                holder.type.setVisibility(View.GONE);
                break;
            case "15":
                holder.type.setText("支付首款");
                holder.state.setText("[交易中]");
                break;
            case "16":
                holder.type.setText("支付尾款");
                holder.state.setText("[交易中]");
                break;
        }

        return convertView;
    }


    /**
     * Caches a row's child views in the row's tag for reuse when rows are recycled.
     */
    class ViewHolder{
        ImageView pic;
        TextView name,money,date,state,type;
    }


}
