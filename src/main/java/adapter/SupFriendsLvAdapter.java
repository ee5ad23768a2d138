/*
 * Displays team members from TeamBean.Ds records. Each row shows an avatar, nickname,
 * personal-or-company type, a review-status badge and the login name as a contact number. The
 * constructor decodes the mine_header fallback bitmap and creates one FinalBitmap loader shared by
 * all rows. getView recycles rows through a ViewHolder and sets every field on each bind, so no
 * field keeps a value from a recycled row.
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

import bean.TeamBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import view.customimg.CircleImageView;

public class SupFriendsLvAdapter extends BaseAdapter {
    Context context;
    List<TeamBean.Ds> beans;

    /**
     * Fallback avatar decoded once and passed as both loading and failure image to every load.
     */
    Bitmap bitmap;
    FinalBitmap fb;

    public SupFriendsLvAdapter(Context context,List<TeamBean.Ds> beans) {
        this.context = context;
        this.beans=beans;
        bitmap= BitmapFactory.decodeResource(context.getResources(),R.mipmap.mine_header);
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
            holder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_friends_lv,null);
            holder.civ= (CircleImageView) convertView.findViewById(R.id.item_fri_civ);
            holder.name= (TextView) convertView.findViewById(R.id.item_fir_name_tv);
            holder.type= (TextView) convertView.findViewById(R.id.item_fri_usertype_tv);
            holder.no= (TextView) convertView.findViewById(R.id.item_fri_no_check_tv);
            holder.yes= (TextView) convertView.findViewById(R.id.item_fri_yes_check_tv);
            holder.tel= (TextView) convertView.findViewById(R.id.item_fri_tel_tv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        //头像
        String url=beans.get(position).getAvatar();
        // Non-empty avatars load from the image endpoint with the decoded header bitmap as
        // placeholder and error image; otherwise the header resource is set directly.
        if(!TextUtils.isEmpty(url)){
            fb.display(holder.civ, "https://203.0.113.1/inter/img.ashx?img="+url+"&a=1",bitmap,bitmap);
        }else{
            holder.civ.setImageResource(R.mipmap.mine_header);
        }

        holder.name.setText(beans.get(position).getNick_name());//用户名

        //判断用户类型 ：1-个人，其他-企业
        if(beans.get(position).getUsertype().equals("1")){
            // Any usertype other than 1 is shown as a company; usertype must be non-null since
            // equals is called on it.
            holder.type.setText("个人");
        }else{
            holder.type.setText("企业");//用户类型
        }

        //是否通过审核：0-未通过
        if(beans.get(position).getCheck().equals("0")){
            //未通过
            holder.no.setVisibility(View.VISIBLE);
            // Exactly one badge ends up visible: check value 0 shows the not-passed badge, and any
            // other value the passed one. Both visibilities are set each time because rows are
            // recycled. getCheck must not be null.
            holder.yes.setVisibility(View.GONE);
        }else{
            holder.yes.setVisibility(View.VISIBLE);
            holder.no.setVisibility(View.GONE);
        }

        //登录名
        holder.tel.setText("联系电话："+beans.get(position).getLoginname());
        // The phone line is the contact-phone label followed by the login name as stored, without
        // any formatting.
        return convertView;
    }
    class ViewHolder{
        CircleImageView civ;
        TextView name,type,no,yes,tel;
    }
}
