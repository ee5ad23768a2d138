/*
 * Binds recharge records to list rows that show recharge type, payment method, amount, date and
 * status. getView reuses rows through the ViewHolder tag and turns each record's numeric and
 * string codes into fixed labels.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.ChongzhiBean;

import com.norvalia.mashang.R;

import java.util.List;

public class ChongZhiLvAdapter extends BaseAdapter {
    Context context;
    List<ChongzhiBean.Ds> beans;

    public ChongZhiLvAdapter(Context context, List<ChongzhiBean.Ds> beans) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chognzhi_lv, null);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.chongzhi_typename_tv);
            holder.payment = (TextView) convertView.findViewById(R.id.chongzhi_zhitype_tv);
            holder.price = (TextView) convertView.findViewById(R.id.chongzhi_price_tv);
            holder.time = (TextView) convertView.findViewById(R.id.chongzhi_time_tv);
            holder.status = (TextView) convertView.findViewById(R.id.chongzhi_status_tv);
            holder.name = (TextView) convertView.findViewById(R.id.chongzhi_type_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText("充值类型：");
        // The attach type is parsed as an int: 1 selects the first label and any other number the
        // second. Non-numeric text throws NumberFormatException.
        if (Integer.parseInt(beans.get(position).getAttach_type()) == 1) {
            holder.type.setText("用户充值");
        } else
            holder.type.setText("任务充值");
        // Payment ids 0 to 3 each map to a fixed label. Any other id leaves paymentName empty, so
        // the view shows no text.
        int pay = Integer.parseInt(beans.get(position).getPayment_id());

        String paymentName = "";
        switch (pay) {
            case 0:
                paymentName = "余额";
                break;
            case 1:
                paymentName = "支付宝";
                break;
            case 2:
                paymentName = "微信";
                break;
            case 3:
                paymentName = "银联";
                break;
        }
        holder.payment.setText(paymentName);
        // Visibility is set on every bind because a reused row keeps whatever visibility it had
        // before.
        holder.status.setVisibility(View.VISIBLE);
        // Status "0" and "1" each get their own label, and any other value clears the text. A null
        // status throws NullPointerException here.
        String zhuang = beans.get(position).getStatus();
        if (zhuang.equals("0"))
            holder.status.setText("未完成");
        else if (zhuang.equals("1"))
            holder.status.setText("充值完成");
        else
            holder.status.setText("");
        holder.price.setText("￥" + beans.get(position).getAmount());
        if (beans.get(position).getAdd_time() != null) {
            // Keeps the text before the first space, e.g. "abc def" gives "abc". A non-null time
            // without a space makes indexOf return -1, and substring then throws.
            String time = beans.get(position).getAdd_time().substring(0, beans.get(position).getAdd_time().indexOf(" "));
            holder.time.setText(time);
        } else
            holder.time.setText("");
        return convertView;
    }


    class ViewHolder {
        TextView type, price, status, name, time, payment;
    }
}
