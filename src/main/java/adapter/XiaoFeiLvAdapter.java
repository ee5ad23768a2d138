/*
 * Binds XiaoFeiBean.Ds records to item_chognzhi_lv rows, each showing a category label, a payment
 * label, a price and a date. Count, item and id are read straight from the list given to the
 * constructor, and the item id is the position. getView reuses recycled rows through a ViewHolder
 * kept in the row tag. The category label is chosen from the numeric range of the attach type, and
 * the payment label from a fixed switch on the payment id.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.XiaoFeiBean;

import com.norvalia.mashang.R;

import java.util.List;

public class XiaoFeiLvAdapter extends BaseAdapter {
    /**
     * Held by reference; the caller's list is read on each call.
     */
    List<XiaoFeiBean.Ds> beans;
    Context context;

    public XiaoFeiLvAdapter(Context context, List<XiaoFeiBean.Ds> beans) {
        this.beans = beans;
        this.context = context;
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
        // Only a null convertView is inflated and looked up; a reused row supplies its holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chognzhi_lv, null);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.chongzhi_typename_tv);
            holder.payment = (TextView) convertView.findViewById(R.id.chongzhi_zhitype_tv);
            holder.price = (TextView) convertView.findViewById(R.id.chongzhi_price_tv);
            holder.time = (TextView) convertView.findViewById(R.id.chongzhi_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Attach types 200 through 299 inclusive get the first label; for example 250 gets it,
        // while 199 or 300 get the second. A null or non-numeric value throws
        // NumberFormatException.
        int type = Integer.parseInt(beans.get(position).getAttach_type());
        if (type >= 200 && type <= 299) {
            holder.type.setText("任务消费");
        } else {
            holder.type.setText("用户消费");
        }
        // Ids 0 to 3 each map to a fixed label; any other id leaves the label empty, which also
        // clears text from a recycled row.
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
        // The value string is shown as received after the currency sign, with no number
        // formatting.
        holder.price.setText("￥" + beans.get(position).getValue());

        // Keeps only the text before the first space, so "D T" shows as "D"; a null time shows as
        // empty.
        if (beans.get(position).getAdd_time() != null) {
            String time = beans.get(position).getAdd_time().substring(0, beans.get(position).getAdd_time().indexOf(" "));
            holder.time.setText(time);
        } else {
            holder.time.setText("");
        }

        return convertView;
    }

    /**
     * Holds the four text views so later binds skip findViewById.
     */
    class ViewHolder {
        TextView type;
        TextView payment;
        TextView price;
        TextView time;
    }
}
