/*
 * Adapts ShopDealBean.Ds records into deal rows showing the other party's avatar, nickname, task
 * name, task amount and a status label. getView reuses recycled rows through a ViewHolder kept in
 * the view tag. When the record has an avatar, it hands the image load to afinal's FinalBitmap,
 * and it maps the status string to a stage label before filling the text fields.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.ShopDealBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import view.customimg.CircleImageView;

public class ShopDealLvAdapter extends BaseAdapter {
    Context context;
    List<ShopDealBean.Ds> beans;

    public ShopDealLvAdapter(Context context, List<ShopDealBean.Ds>beans) {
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
        if(convertView==null){
            holder=new ViewHolder();
            // Inflating with a null parent means the item layout's root layout attributes are not
            // resolved against the list view.
            convertView=LayoutInflater.from(context).inflate(R.layout.item_shop_deal_lv,null);
            holder.name= (TextView) convertView.findViewById(R.id.shop_deal_name_tv);
            holder.civ= (CircleImageView) convertView.findViewById(R.id.shop_deal_civ);
            holder.state= (TextView) convertView.findViewById(R.id.shop_deal_state_tv);
            holder.taskname= (TextView) convertView.findViewById(R.id.shop_deal_taskname_tv);
            holder.price= (TextView) convertView.findViewById(R.id.shop_deal_price_tv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        //头像
        if(beans.get(position).getAvatar()!=null) {
            // The avatar is requested from the image endpoint with the stored avatar value as the
            // img query parameter. The bundled bit drawable serves as both loading and failure
            // image. A FinalBitmap instance and that fallback bitmap are created again on each
            // bind of a row that has an avatar.
            String url = beans.get(position).getAvatar();
            FinalBitmap bt = FinalBitmap.create(context);
            Bitmap fail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
            bt.display(holder.civ, "https://203.0.113.1/inter/img.ashx?img="+url+"&a=1",fail,fail);
        }
        //用户名
        holder.name.setText(beans.get(position).getNick_name());
        String stateName="";
        // Status codes 7 through 14 each map to one stage label: in progress, delivered,
        // acceptance refused, accepted, settlement requested, settled, settlement refused and
        // evaluated. Any other code leaves the label empty.
        switch (beans.get(position).getStatus()){
            case "7":
                stateName="进行中";
                break;
            case "8":
                stateName="已交付";
                break;
            case "9":
                stateName="验收拒绝";
                break;
            case "10":
                stateName="验收成功";
                break;
            case "11":
                stateName="申请结算";
                break;
            case "12":
                stateName="结算完毕";
                break;
            case "13":
                stateName="结算拒绝";
                break;
            case "14":
                stateName="评价完毕";
                break;
        }
        holder.state.setText(stateName);
        holder.taskname.setText(beans.get(position).getTaskName());
        // Price text is the task-amount label followed by the yuan sign and the raw money string,
        // with no number formatting.
        holder.price.setText("任务金额："+"￥"+beans.get(position).getMoney());
        return convertView;
    }

    /**
     * Holds the row's views so rebinding a recycled row skips the view lookups.
     */
    class ViewHolder{
        TextView name,taskname,state,price;
        CircleImageView civ;
    }
}
