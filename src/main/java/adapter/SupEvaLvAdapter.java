/*
 * Lists SupEvaBean.Ds evaluation records as rows with avatar, nickname, task address, user type,
 * creation time, order content and an image grid. The constructor decodes the mine_header drawable
 * once and creates one FinalBitmap loader. Every row reuses that loader for its avatar, with the
 * drawable as loading and failure image. getView recycles rows through a ViewHolder and builds a
 * new grid adapter on each bind.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.SupEvaBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import view.customimg.CircleImageView;
import view.customimg.CustomGridView;

public class SupEvaLvAdapter extends BaseAdapter {
    /**
     * Holds the image names of the row bound last; every getView that has images overwrites it and
     * reads it only right after setting it.
     */
    String[] list;
    Context context;
    List<SupEvaBean.Ds> beans;

    /**
     * Decoded once and shared as placeholder and error bitmap for all avatar loads.
     */
    Bitmap bt;
    FinalBitmap fb;
    public SupEvaLvAdapter(Context context,List<SupEvaBean.Ds> beans) {
        this.context = context;
        this.beans=beans;
        bt=BitmapFactory.decodeResource(context.getResources(), R.mipmap.mine_header);
        fb=FinalBitmap.create(context);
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
            convertView= LayoutInflater.from(context).inflate(R.layout.item_sup_eva_lv,null);
            holder=new ViewHolder();
            holder.civ= (CircleImageView) convertView.findViewById(R.id.item_sup_eva_civ);
            holder.name= (TextView) convertView.findViewById(R.id.item_sup_eva_name_tv);
            holder.addr= (TextView) convertView.findViewById(R.id.item_sup_eva_addr_tv);
            holder.usertype= (TextView) convertView.findViewById(R.id.item_sup_eva_usertype_tv);
            holder.date= (TextView) convertView.findViewById(R.id.item_sup_eva_workday_tv);
            holder.content= (TextView) convertView.findViewById(R.id.item_sup_eva_taskcontent_tv);
            holder.gv= (CustomGridView) convertView.findViewById(R.id.item_sup_eva_gv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        //头像
        String url=beans.get(position).getAvatar();
        // An empty or null avatar falls back to mine_header directly, so a recycled row does not
        // keep the previous user's picture.
        if(!TextUtils.isEmpty(url)){
            fb.display(holder.civ, "https://203.0.113.1/inter/img.ashx?img="+url+"&a=1",bt,bt);
        }else{
            holder.civ.setImageResource(R.mipmap.mine_header);
        }
        //地址
        String addr=beans.get(position).getTaskAddress();
        // Underscores in the address become vertical bars, e.g. "A_B" shows as "A|B"; an empty or
        // null address shows the nationwide label.
        if(!TextUtils.isEmpty(addr)) {
            if (addr.contains("_")) {
                holder.addr.setText(addr.replace("_", "|"));
            } else {
                holder.addr.setText(addr);
            }
        }else{
            holder.addr.setText("全国");
        }
        //名称
        holder.name.setText(beans.get(position).getNick_name());
        //日期
        holder.date.setText(beans.get(position).getCreateTime());
        //内容
        holder.content.setText(beans.get(position).getOrderContent());
        //用户类型
        if(beans.get(position).getUserType().equals("1")){
            // Type 1 is labelled personal and anything else company; getUserType must not be null.
            holder.usertype.setText("个人");
        }else{
            holder.usertype.setText("企业");
        }

        //图片
        String imgs=beans.get(position).getOrderImgs();
        // orderImgs is split on semicolons into image names for a new IssuePicGvAdapter. Without
        // images the grid adapter is set to null, so a recycled row drops the previous row's
        // pictures.
        if(!TextUtils.isEmpty(imgs)){
            if(imgs.contains(";")){
                list=imgs.split(";");
            }else{
                list=new String[]{imgs};
            }
            IssuePicGvAdapter adapter=new IssuePicGvAdapter(context,list);
            holder.gv.setAdapter(adapter);

        }else{
            holder.gv.setAdapter(null);
        }


        return convertView;
    }

    class ViewHolder{
        CircleImageView civ;//头像
        TextView name,addr,usertype,date;//名字，地址，个人或者企业，日期
        TextView content;//任务描述
        CustomGridView gv;
    }
}
