/*
 * Displays withdrawal records in rows of the item_chognzhi_lv layout, filling them from each
 * record's mode text, status code, amount and creation time. The mode text is split into labelled
 * parts, and the value after each full-width colon is shown. A status code becomes a label, and
 * the creation time is cut to the text before its first space. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.TiXianBean;

import com.norvalia.mashang.R;

import java.util.Arrays;
import java.util.List;

public class TiXianLvAdapter extends BaseAdapter {

    Context context;
    List<TiXianBean.Ds> beans;

    public TiXianLvAdapter(Context context, List<TiXianBean.Ds> beans) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if ( convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chognzhi_lv,null);
          holder = new ViewHolder();
            holder.first = (TextView)convertView.findViewById(R.id.chongzhi_type_tv);
            holder.second = (TextView)convertView.findViewById(R.id.chongzhi_zhi_tv);
            holder.type = (TextView)convertView.findViewById(R.id.chongzhi_typename_tv);
            holder.payment = (TextView)convertView.findViewById(R.id.chongzhi_zhitype_tv);
            holder.price = (TextView)convertView.findViewById(R.id.chongzhi_price_tv);
            holder.time = (TextView)convertView.findViewById(R.id.chongzhi_time_tv);
            holder.status = (TextView)convertView.findViewById(R.id.chongzhi_status_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        if (!TextUtils.isEmpty(beans.get(position).getMode())) {
            //银行卡号、开户银行：一个人的体育场、提现类型：庆功会
            String[] mode = Arrays.copyOf(beans.get(position).getMode().split("、"), 3); // parts it lacks are null

            Log.d("----mode", mode[0] + mode[1] + mode[2]);
            // indexOf returns -1 when there is no full-width colon, so +1 gives 0 and the whole
            // part is shown; for example "a、b：c" splits into ["a", "b：c", null], showing "c" in
            // first and "" in type.
            if (!TextUtils.isEmpty(mode[1])) {
                Log.d("----mode2", mode[1].substring(mode[1].indexOf("：") + 1));
                holder.first.setText(mode[1].substring(mode[1].indexOf("：") + 1));
            } else {
                holder.first.setText("开户行：");
            }
            // A null third part leaves type blank. When mode is empty, neither first nor type is
            // set here, so a recycled row keeps their earlier text.
            if (mode[2] != null) {
                holder.type.setText(mode[2].substring(mode[2].indexOf("：") + 1));
            } else {
                holder.type.setText("");
            }
        }
        holder.second.setText("审核状态：");
        String msg = "";
        // Codes 1 to 4 map to pending, closed, rejected and approved labels; any other code leaves
        // the payment text empty.
        switch (beans.get(position).getStatus()) {
            case "1":
                msg = "待处理";
                break;
            case "2":
                msg = "关闭";
                break;
            case "3":
                msg = "被拒绝";
                break;
            case "4":
                msg = "通过";
                break;
        }
        holder.payment.setText(msg);
        holder.price.setText("￥" + beans.get(position).getMoney());
        // Shows only the part before the first space of the creation time, and blanks the field
        // when there is no time.
        if (!TextUtils.isEmpty(beans.get(position).getCreateTime())) {
            String time = beans.get(position).getCreateTime().substring(0, beans.get(position).getCreateTime().indexOf(" "));
            holder.time.setText(time);
        } else {
            holder.time.setText("");
        }
        return convertView;
    }

    class  ViewHolder{
        TextView first,second,type;
        TextView payment,price,time,status;
    }
}
