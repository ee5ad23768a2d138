/*
 * Binds a list of SetBean.Ds records to settlement rows, each showing task name, earned amount,
 * date and a review-status label. getView inflates item_settle_lv only when no recycled row is
 * offered. It caches the four TextViews in a ViewHolder stored as the view's tag and rebinds them
 * from the record at the given position on every call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.SetBean;

import com.norvalia.mashang.R;

import java.util.List;

public class SettleLvAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, not copied, and read directly by getCount, getItem and getView, so it
     * must be non-null.
     */
    List<SetBean.Ds> beans;

    public SettleLvAdapter(Context context, List<SetBean.Ds> beans) {
        this.context = context;
        this.beans = beans;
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
        // The row id is just the position, so ids do not follow a record if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available; otherwise the holder saved in its
        // tag is reused and the findViewById lookups are skipped.
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_settle_lv,null);
            holder.name= (TextView) convertView.findViewById(R.id.set_name_tv);
            holder.time= (TextView) convertView.findViewById(R.id.set_time_tv);
            holder.money= (TextView) convertView.findViewById(R.id.set_money_tv);
            holder.state= (TextView) convertView.findViewById(R.id.set_state_tv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        holder.name.setText(beans.get(position).getTaskName());//任务名字
        holder.money.setText("￥"+beans.get(position).getMoney());//所赚金额
        // Only the part of postDate before its first space is shown, e.g. "day time" becomes
        // "day".
        if(beans.get(position).getPostDate()!=null){
            holder.time.setText(beans.get(position).getPostDate().substring(0,beans.get(position).getPostDate().indexOf(" ")));//日期
        }
        // Status codes 12 and 13 both map to the success label and 11 to the in-review label; any
        // other code leaves the state view empty.
        String msg="";
        switch (beans.get(position).getStatus()){
            case "11":
                msg="审核中";
                break;
            case "12":
                msg="审核成功";
                break;
            case "13":
                msg="审核成功";
                break;
        }
        holder.state.setText(msg);

        return convertView;
    }



    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        TextView name,time,money,state;
    }
}
