/*
 * Binds a list of supervision tasks to rows of the item_sup_lv layout, and its buttons open the
 * task detail or supervisor-selection screens. The flag passed to the constructor picks the row
 * mode: "issue" and "order" show status labels and edit/start buttons, while "team" shows user
 * type, address and a single detail button. getView reuses recycled rows through a ViewHolder
 * stored as the view tag, then fills every field from the bean at that position. The click
 * listeners read beans by the captured position each time they are clicked, so they follow the
 * list's contents at that moment.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.SupTaskBean;

import com.norvalia.mashang.R;

import home.DetailSuperviseActivity;
import home.SuperFriendsActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import view.customimg.CircleImageView;

public class SupTaskLvAdapter extends BaseAdapter {

    Context context;
    List<SupTaskBean.Ds> beans;
    /**
     * Row mode compared in getView and forwarded as the "from" extra to SuperFriendsActivity; it
     * must be non-null, because equals is called on it.
     */
    String flag;
    FinalBitmap finalBitmap;
    /**
     * Default avatar, decoded once here and reused as both the loading and the failure image for
     * every row.
     */
    Bitmap bt;

    public SupTaskLvAdapter(Context context, List<SupTaskBean.Ds> beans, String flag) {
        this.context = context;
        this.beans = beans;
        this.flag = flag;
        bt = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mine_header);
        finalBitmap = FinalBitmap.create(context);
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

    /**
     * Shared by all click listeners; each click overwrites it with a fresh Intent before starting
     * the activity.
     */
    Intent  mIntent;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views cached in a holder; otherwise the cached holder is read back from the tag.
        if (convertView == null){
            holder  = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sup_lv,null);
            holder.civ = (CircleImageView)convertView.findViewById(R.id.item_sup_civ);
            holder.name =(TextView)convertView.findViewById(R.id.item_sup_taskname_tv);
            holder.type = (TextView)convertView.findViewById(R.id.item_sup_usertype_tv);
            holder.addr = (TextView)convertView.findViewById(R.id.item_sup_addr_tv);
            holder.time = (TextView)convertView.findViewById(R.id.item_sup_time_tv);
            holder.day = (TextView)convertView.findViewById(R.id.item_sup_workday_tv);
            holder.money = (TextView)convertView.findViewById(R.id.item_sup_taskmoney_tv);
            holder.state1 = (TextView)convertView.findViewById(R.id.item_sup_no_state_tv);
            holder.state2 = (TextView)convertView.findViewById(R.id.item_sup_yes_state_tv);
            holder.content = (TextView)convertView.findViewById(R.id.item_sup_taskcontent_tv);
            holder.btn1 = (TextView)convertView.findViewById(R.id.item_sup_intosup_tv);
            holder.btn2 = (TextView)convertView.findViewById(R.id.item_sup_modyfysup_tv);
            holder.btn3 = (TextView)convertView.findViewById(R.id.item_sup_startsup_tv);
            holder.btn4 = (TextView)convertView.findViewById(R.id.item_sup_intosup2_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(beans.get(position).getTaskName());
        // Keeps only the text before the first space, so a "date time" value shows just its date
        // part.
        if (beans.get(position).getDate()!=null){
            holder.time.setText("发布日期："+beans.get(position).getDate().substring(0,beans.get(position).getDate().indexOf(" ")));
        }else{
            holder.time.setText("发布日期："+beans.get(position).getDate());
        }
        holder.day.setText("任务工期："+beans.get(position).getWorkDay()+"天");
        holder.money.setText("￥"+beans.get(position).getMoney());
        holder.content.setText(beans.get(position).getTaskContent());
        // The avatar value is appended as the img query parameter of the image URL; FinalBitmap
        // loads it asynchronously, showing bt while loading or on failure.
        if (beans.get(position).getAvatar()!=null){
            String url = beans.get(position).getAvatar();
            finalBitmap.display(holder.civ, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1",bt,bt);
        }else {
            holder.civ.setImageResource(R.mipmap.mine_header);
        }

         // Stored in the instance field type; "1" shows the personal label, and any other value
         // shows the enterprise label.
         type =  beans.get(position).getUserType();
        if (type.equals("1")){
            holder.type.setText("个人");
        }else  {
            holder.type.setText("企业");
        }
        // In "issue"/"order" mode btn1 opens the task detail, passing the task guid and owner user
        // id.
        if (flag.equals("issue")||flag.equals("order")){
            holder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIntent = new Intent(context, DetailSuperviseActivity.class);
                    mIntent.putExtra("taskid",beans.get(position).getGuid());
                    mIntent.putExtra("userid",beans.get(position).getUserId());
                    context.startActivity(mIntent);
                }
            });
            // Status "0" shows the first state label and only the start button (btn3); any other
            // status shows the second label with the detail and modify buttons. Both branches set
            // every view they touch, so a recycled row keeps no stale visibility from another row.
            if (beans.get(position).getStatus().equals("0")){
                holder.state1.setVisibility(View.VISIBLE);
                holder.state2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                holder.btn3.setVisibility(View.VISIBLE);
            }else{
                holder.state1.setVisibility(View.GONE);
                holder.state2.setVisibility(View.VISIBLE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn3.setVisibility(View.GONE);
            }
        }else if (flag.equals("team")){
            // Team mode hides all status labels and the three buttons used in the other modes, and
            // uses btn4 for the detail screen instead.
            holder.type.setVisibility(View.VISIBLE);
            holder.addr.setVisibility(View.VISIBLE);
            holder.state1.setVisibility(View.GONE);
            holder.state2.setVisibility(View.GONE);
            holder.btn1.setVisibility(View.GONE);
            holder.btn2.setVisibility(View.GONE);
            holder.btn3.setVisibility(View.GONE);
            holder.btn4.setVisibility(View.VISIBLE);
            holder.btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIntent = new Intent(context, DetailSuperviseActivity.class);
                    mIntent.putExtra("taskid",beans.get(position).getGuid());
                    mIntent.putExtra("userid",beans.get(position).getUserId());
                    context.startActivity(mIntent);
                }
            });
            // Underscores in the address become "|" separators, and an empty or null address falls
            // back to the nationwide label.
            if (!TextUtils.isEmpty(beans.get(position).getAddress())){
                if (beans.get(position).getAddress().contains("_")){
                    holder.addr.setText(beans.get(position).getAddress().replace("_","|"));
                }else{
                    holder.addr.setText(beans.get(position).getAddress());
                }
            }else{
                holder.addr.setText("全国");
            }
        }
        // btn2 and btn3 get listeners whatever the flag; btn2 sends only the task id, while btn3
        // also sends the owner user id.
        holder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(context,SuperFriendsActivity.class);
                mIntent.putExtra("from",flag);
                mIntent.putExtra("taskid",beans.get(position).getGuid());
                context.startActivity(mIntent);
            }
        });
        holder.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(context,SuperFriendsActivity.class);
                mIntent.putExtra("from",flag);
                mIntent.putExtra("taskid",beans.get(position).getGuid());
                mIntent.putExtra("userid",beans.get(position).getUserId());
                context.startActivity(mIntent);
            }
        });
        return convertView;

    }
    /**
     * Holder for the row currently being bound, reassigned on every getView call.
     */
    ViewHolder  holder;
    String type = "";
    class  ViewHolder{
        CircleImageView civ;
        TextView name,type,addr,time,day,money,state1,state2,content,btn1,btn2,btn3,btn4;
    }
}
