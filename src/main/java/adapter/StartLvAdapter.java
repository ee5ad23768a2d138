/*
 * Binds StartBean.Ds member records to rows with a square avatar, nickname, description and a
 * personal-or-company label. The constructor sizes one LinearLayout.LayoutParams to a square a
 * quarter of the screen width wide, and getView applies it to every row's avatar. The constructor
 * also creates one FinalBitmap loader reused by all rows. getView recycles rows through a
 * ViewHolder and picks the description source from the user type.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.StartBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;

public class StartLvAdapter extends BaseAdapter {
    Context context;
    List<StartBean.Ds> beans;

    DisplayMetrics metrics;
    /**
     * A single params object is set on every avatar view, so changing its size changes all rows.
     */
    LinearLayout.LayoutParams layoutParams;
    Activity activity;
    /**
     * Created once in the constructor and shared by every row's avatar load.
     */
    FinalBitmap bt;
    Bitmap failbmp;

    public StartLvAdapter(Context context, Activity activity, List<StartBean.Ds> beans) {
        this.context = context;
        this.beans = beans;
        this.activity = activity;
        layoutParams=ScreenUtil.getLinearParams();// LayoutParams
        metrics=ScreenUtil.getMetrics(activity);// 获取屏幕大小
        // Example: a 1080-pixel-wide screen gives a 270 by 270 avatar; integer division drops any
        // remainder.
        layoutParams.width=metrics.widthPixels /4;
        layoutParams.height=layoutParams.width;

        bt=FinalBitmap.create(context);
        failbmp= BitmapFactory.decodeResource(context.getResources(),R.mipmap.fail);

        BitmapGc();
    }

    private void BitmapGc() {
        if(failbmp!=null&&!failbmp.isRecycled()){
            failbmp.recycle();
            failbmp=null;
        }
        System.gc();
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
            convertView= LayoutInflater.from(context).inflate(R.layout.item_start_mem_lv,null);
            holder=new ViewHolder();
            holder.pic= (ImageView) convertView.findViewById(R.id.start_pic);
            holder.name= (TextView) convertView.findViewById(R.id.start_name_tv);
            holder.desc= (TextView) convertView.findViewById(R.id.start_desc_tv);
            holder.type= (TextView) convertView.findViewById(R.id.start_type_tv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        //头像的大小
        holder.pic.setLayoutParams(layoutParams);
        //设置头像
        if(!TextUtils.isEmpty(beans.get(position).getAvatar())){
            // A non-empty avatar is loaded from the image endpoint. An empty or null one falls
            // back to the bundled bit drawable, which also replaces any image left on a recycled
            // row.
            String url=beans.get(position).getAvatar();
            bt.display(holder.pic,"https://203.0.113.1/inter/img.ashx?img="+url+"&a=1",failbmp,failbmp);
        }else{
            holder.pic.setImageResource(R.mipmap.bit);//默认头像
        }

        holder.name.setText(beans.get(position).getNick_name());//昵称
        //判断是企业还是个人
        if(beans.get(position).getUserType().equals("1")){//个人
           // User type 1 is personal and uses the custom description. Every other value, including
           // unknown ones, is shown as a company with the group description. getUserType must not
           // be null.
           holder.desc.setText(beans.get(position).getCustomDesc());//个人描述
            holder.type.setText("个人");
        }else{
            holder.desc.setText(beans.get(position).getGroupDesc());//企业描述
            holder.type.setText("企业");
        }


        return convertView;
    }

    class ViewHolder{
        ImageView pic;
        TextView name,desc,type;//type:企业或者个人
    }
}
