/*
 * Lists cart materials in rows of the item_record_lv layout, with a check icon and the category,
 * name, supplier, total price and quantity. getView inflates a row only when no recycled view is
 * given, and otherwise reads the cached ViewHolder from its tag. Each bind sets every field from
 * the bean at that position, so a reused row shows no leftover data.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.CartBean;

import com.norvalia.mashang.R;

import java.util.List;

public class ToolCartLvAdapter extends BaseAdapter {

    Context context;
    List<CartBean> beans;

    public ToolCartLvAdapter(Context context, List<CartBean> beans) {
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
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_lv,null);
            holder.check = (ImageView) convertView.findViewById(R.id.record_check_iv);
            holder.category = (TextView)convertView.findViewById(R.id.record_category_tv);
            holder.name = (TextView)convertView.findViewById(R.id.record_name_tv);
            holder.provider = (TextView)convertView.findViewById(R.id.record_provider_tv);
            holder.price = (TextView)convertView.findViewById(R.id.record_price_tv);
            holder.num = (TextView)convertView.findViewById(R.id.record_num_tv);
            convertView.setTag(holder);
        }else{
          holder = (ViewHolder) convertView.getTag();
        }

        // The selection state is stored as a string; only the exact value "true" shows the checked
        // icon, and any other value shows the default one.
        if (beans.get(position).getState().equals("true")){
            holder.check.setImageResource(R.mipmap.record_check);
        }else{
            holder.check.setImageResource(R.mipmap.record_def);
        }
        holder.category.setText("材料类别:"+beans.get(position).getCategory());
        holder.name.setText("材料名称："+beans.get(position).getName());
        holder.provider.setText("供应商："+beans.get(position).getProvider());
        // Shows the bean's end price as the material total, and the quantity that follows is
        // prefixed with "x", so for example a quantity of 3 reads "x3".
        holder.price.setText("材料总价："+beans.get(position).getEndPrice());
        holder.num.setText("x"+beans.get(position).getNum());
        return convertView;
    }

    class ViewHolder{
        ImageView check;
        TextView category,name,provider,price,num;
    }
}
