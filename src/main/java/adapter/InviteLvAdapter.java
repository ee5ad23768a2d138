/*
 * Feeds a list of invitable members, one row per InviteMemberBean.Ds, and tracks which rows are
 * ticked by storing "true" or "false" in each bean's state. The constructor resets every bean's
 * state to "false" and fixes a square picture size at a quarter of the screen width. getView then
 * binds the avatar, name, description, score and type name into a recycled row. Each user toggle
 * of a checkbox writes the bean's state and passes the bean's user id and the new checked value to
 * the listener, so setListener must be called before rows can be ticked.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.InviteMemberBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import utils.ScreenUtil;
import utils.ShowTypePopUtil;

public class InviteLvAdapter extends BaseAdapter {

    Activity activity;
    Context context;
    /**
     * Shared with the caller, not copied: iniState overwrites the state of every element, so the
     * caller's beans lose any earlier selection when the adapter is built.
     */
    List<InviteMemberBean.Ds> beans;
    LinearLayout.LayoutParams layoutParams;
    DisplayMetrics metrics;
    OnInvitedCBStateListener listener;


    public InviteLvAdapter(Activity activity, Context context, List<InviteMemberBean.Ds> beans){
        this.activity = activity;
        this.context = context;
        this.beans = beans;

        metrics = ScreenUtil.getMetrics(activity);
        layoutParams = ScreenUtil.getLinearParams();
        // Square picture side, for example a 1080-pixel-wide screen gives 270 by 270; the one
        // params object is applied to every row's picture.
        layoutParams.width = metrics.widthPixels / 4;
        layoutParams.height = layoutParams.width;
        iniState();

    }

    /**
     * Runs once from the constructor; an empty list leaves nothing to reset.
     */
    private void iniState(){
        for (int i=0;i<beans.size();i++){
            beans.get(i).setState("false");
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView==null){
           holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_lv,null);
            holder.cb = (CheckBox)convertView.findViewById(R.id.item_invite_cb);
            holder.pic = (ImageView)convertView.findViewById(R.id.item_invite_pic_iv);
            holder.name = (TextView)convertView.findViewById(R.id.item_invite_name_tv);
            holder.desc = (TextView)convertView.findViewById(R.id.item_invite_desc_tv);
            holder.count = (TextView)convertView.findViewById(R.id.item_invite_count_tv);
            holder.good = (TextView)convertView.findViewById(R.id.item_invite_good_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.pic.setLayoutParams(layoutParams);

        // The same placeholder bitmap is passed for both the loading and the failure image; the
        // avatar value is appended as the img query parameter.
        FinalBitmap fb = FinalBitmap.create(context);
        Bitmap failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        String url = beans.get(position).getAvatar();
        fb.display(holder.pic,"https://203.0.113.10/inter/img.ashx?img="+url+"&a=1",failbmp,failbmp);

        holder.name.setText(beans.get(position).getNick_name());
        // A userType of "1" shows the custom description; any other value shows the group
        // description.
        if (beans.get(position).getUserType().equals("1")){
        holder.desc.setText("简介"+ beans.get(position).getCustomDesc());
        }else {
            holder.desc.setText("简介"+ beans.get(position).getGroupDesc());
        }
        holder.good.setText(beans.get(position).getScore());
        ShowTypePopUtil util = new ShowTypePopUtil();
        String classname = util.searchClassName(context,beans.get(position).getType());
        // The looked-up type name gives three outcomes: a real name is shown, the literal text
        // "null" shows a placeholder word, and an empty result clears the field so a recycled row
        // keeps no stale text.
        if (!TextUtils.isEmpty(classname) && !classname.equals("null")) {
            holder.count.setText(classname);
        }else if (classname.equals("null")){
            holder.count.setText("暂无");
        }else {
            holder.count.setText("");
        }

        holder.cb.setOnCheckedChangeListener(null); // a recycled row's listener still points at its old position
        // Any state other than "false" counts as checked; because this happens before the new
        // listener is attached, restoring the box neither rewrites state nor notifies the
        // listener.
        if (beans.get(position).getState().equals("false")){
            holder.cb.setChecked(false);
        }else {
            holder.cb.setChecked(true);
        }
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){
                    beans.get(position).setState("true");
                }else {
                    beans.get(position).setState("false");
                }

                // The first argument carries the member's user id even though the interface calls
                // it type; every user toggle reaches the listener, both checking and unchecking.
                listener.OnStateId(beans.get(position).getUserid(), isChecked);


            }
        });


        return convertView;
    }


    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
       ImageView pic;
       TextView name,desc,count,good;
       CheckBox cb;
   }

    /**
     * Receives checkbox toggles as a user id plus the new checked value.
     */
    public interface OnInvitedCBStateListener{
        void OnStateId(String type, boolean checked);
    }

    public OnInvitedCBStateListener getListener() {
        return listener;
    }

    public void setListener(OnInvitedCBStateListener listener) {
        this.listener = listener;
    }
}
