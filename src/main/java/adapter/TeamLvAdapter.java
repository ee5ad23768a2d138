/*
 * Shows team members in swipeable rows, each with an avatar, nickname, description and delete
 * button. A delete confirmed in a dialog posts a server request, and the row is removed from the
 * backing list only when the response type is "completed". The avatar size is set once in the
 * constructor to a fifth of the screen width, and every row shares that layout object. getView
 * recycles rows through a ViewHolder in the view tag. A touch listener on each new row reveals its
 * delete button when a drag is detected.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.TeamBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.ScreenUtil;
import utils.SpUtil;

import view.customimg.CustomDialog;
import view.customimg.SlideView;

public class TeamLvAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    List<TeamBean.Ds> beans;
    LinearLayout.LayoutParams layoutParams;
    DisplayMetrics metrics;
    public TeamLvAdapter(Context context,Activity activity, List<TeamBean.Ds> beans) {
        this.context = context;
        this.beans = beans;
        this.activity =activity;
        layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(activity);
        // A single square LayoutParams is shared by all avatar views; for example a
        // 1080-pixel-wide screen gives 1080/5 = 216, so every avatar is 216×216.
        layoutParams.width = metrics.widthPixels/5;
        layoutParams.height=layoutParams.width;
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
        // Recycled rows are expected to be SlideView instances; the cast happens before the null
        // check, and a null convertView simply yields a null mSlideView.
        SlideView mSlideView = (SlideView) convertView;

        ViewHolder  holder ;
        if (mSlideView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_start_mem_lv,null);
             holder  = new ViewHolder();
            holder.pic = (ImageView)convertView.findViewById(R.id.start_pic);
            holder.name = (TextView)convertView.findViewById(R.id.start_name_tv);
            holder.desc = (TextView)convertView.findViewById(R.id.start_desc_tv);
            holder.type = (TextView)convertView.findViewById(R.id.start_type_tv);
            holder.del = (TextView)convertView.findViewById(R.id.start_del_tv);
            // A move gesture makes the delete button visible. The listener returns true for every
            // event, so the row consumes all its touches itself.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE://移动
                            holder.del.setVisibility(View.VISIBLE);
                        break;
                    }
                    return true;
                }
            });
            convertView.setTag(holder);

        }else{
            holder  = (ViewHolder)convertView.getTag();
        }
         // Reset on each bind so that a recycled row that showed the enterprise label starts
         // hidden again.
         holder.type.setVisibility(View.GONE);
        holder.pic.setLayoutParams(layoutParams);
        // A FinalBitmap instance and a fallback bitmap are created on every bind; the fallback is
        // used as both the loading and the error image.
        FinalBitmap bt = FinalBitmap.create(context);
        Bitmap fail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        if (!TextUtils.isEmpty(beans.get(position).getAvatar())){
            String url = beans.get(position).getAvatar();
            bt.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1",fail,fail);
        }else {
            holder.pic.setImageResource(R.mipmap.bit);
        }
        holder.name.setText(beans.get(position).getNick_name());
        // User type "1" shows the personal description; any other type shows the group description
        // and sets the enterprise label's text.
        if (beans.get(position).getUsertype().equals("1")){
            holder.desc.setText(beans.get(position).getCustomdesc());
        }else{
            holder.desc.setText(beans.get(position).getGroupdesc());
            holder.type.setText("企业");
        }
        // The confirm button sends the delete request for this row's gid, and the cancel button
        // only closes the dialog.
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog  = new CustomDialog(context,activity);
                dialog.setContent("您确定要删除吗？");
                 dialog.setNegativeBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveBtn("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDelGroups(beans.get(position).getGid(),position);
                        dialog.dismiss();
                    }
                });
            }

            // Posts the stored login token and the target id. The JSON reply is parsed with Gson
            // into YzmBean, and its type field chooses the outcome.
            private void requestDelGroups(String id,int position) {
                AjaxParams params = new AjaxParams();
                FinalHttp  finalHttp = new FinalHttp();
                params.put("token", SpUtil.getUserMsg(context,"tokenId"));
                params.put("targetids",id);
                finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=delgroups&ve=ad&no=10",params,new AjaxCallBack<String>(){
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        Log.d("---删除团队成员返回des",s);
                        YzmBean bean  = new YzmBean();
                        Gson mGson  = new Gson();
                        bean = mGson.fromJson(s,YzmBean.class);
                        String  re  =bean.getType();
                         // The first ds entry's message is read before the type is checked, so the
                         // reply must contain at least one ds entry.
                         String  msg = bean.getDs().get(0).getMsg();
                        // Only "completed" removes the row and shows the server message; the two
                        // login-state types get fixed prompts, and any other type is shown as it
                        // is.
                        if (re.equals("completed")){
                            delItem(position);
                            notifyDataSetChanged();
                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        }else if (re.equals("non_login")){
                            Toast.makeText(context,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                        }else if (re.equals("other_login")){
                            Toast.makeText(context,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context,re,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // The throwable's string form is appended to the network-interrupted
                        // prompt.
                        Toast.makeText(context,"网络连接中断"+t,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Removes the bean at that index from the adapter's list and refreshes the view, so the
     * positions of later rows shift down by one.
     */
    void delItem(int postion){
        this.beans.remove(postion);
        notifyDataSetChanged();
    }
     class ViewHolder{
        ImageView pic;
        TextView name,desc,type,del;
     }
}
