/*
 * Shows the user's messages as list rows and handles two actions on each row. A row shows the time
 * and title, an unread marker when is_read is 0, and an action button whose text and icon depend
 * on system_type. The action button opens IssueNeedActivity with the message's task id for task
 * review results, or MineInfoActivity for certification results. The delete button asks for
 * confirmation in a CustomDialog, then posts the message id with the stored token. A "completed"
 * reply removes the row from the shared beans list and refreshes; other replies toast the server
 * message, and a type containing other_login also opens LoginActivity.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MsgBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import home.IssueNeedActivity;

import java.util.List;

import mine.MineInfoActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;

import view.customimg.CustomDialog;

/**
 * 
 * 描    述：我的消息
 */
public class MineMsgLvAdapter extends BaseAdapter {
    Context context;
    List<MsgBean.Ds> beans;
    Activity activity;
    Intent mIntent;
    /**
     * Holds the most recent delete reply, and each response that reaches onSuccess overwrites it.
     */
    YzmBean bean = new YzmBean();
    Gson mGson = new Gson();

    public MineMsgLvAdapter(Context context, List<MsgBean.Ds> beans, Activity activity) {
        this.context = context;
        this.beans = beans;
        this.activity = activity;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_lv, null);
            holder.time = (TextView) convertView.findViewById(R.id.item_msg_time_tv);
            holder.name = (TextView) convertView.findViewById(R.id.item_msg_name);
            holder.isRead = (ImageView) convertView.findViewById(R.id.item_msg_isread_iv);
            holder.del = (Button) convertView.findViewById(R.id.item_mine_msg_del_btn);
            holder.stutes = (Button) convertView.findViewById(R.id.item_mine_msg_statue_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time.setText(beans.get(position).getPost_time());
        holder.name.setText(beans.get(position).getTitle());

        // is_read must be an integer string. A value of 0 shows the unread marker, and any other
        // value hides it.
        int isread = Integer.parseInt(beans.get(position).getIs_read());
        if (isread == 0) {
            holder.isRead.setVisibility(View.VISIBLE);
        } else {
            holder.isRead.setVisibility(View.GONE);
        }
        // Declared final so the click listeners created below capture this row's system type. For
        // example, 202 gives the edit label with the refused icon.
        final int state = Integer.parseInt(beans.get(position).getSystem_type());

        if(state == 201) {//任务审核通过
            holder.stutes.setText("查看该任务");
            holder.stutes.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_pass), null, null, null);
        }else if(state == 202) {//任务审核未通过
            holder.stutes.setText("编辑该任务");
            holder.stutes.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ic_refused), null, null, null);
        }else if(state == 101) {//认证通过
            holder.stutes.setText("认证通过");
        }else if(state == 102) {//重新申请认证
            holder.stutes.setText("重新申请认证");
        }

        // A new listener is attached on every bind, so it refers to the current position and state
        // rather than to the row the view was first created for.
        holder.stutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both task review outcomes open IssueNeedActivity. The extras carry flag "msg",
                // the state as a string, and the attached task id.
                if (state == 201 || state == 202) {
                    mIntent = new Intent(activity, IssueNeedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag","msg");
                    bundle.putString("state","" + state);
                    bundle.putString("taskid", beans.get(position).getAttach_id() );
                    mIntent.putExtras(bundle);
                    Log.d("-->>state",""+state);
                    Log.d("-->>taskid",beans.get(position).getAttach_id());
                    activity.startActivity(mIntent);
                } else if(state == 101 || state == 102) {
                    mIntent = new Intent(activity, MineInfoActivity.class);
                    activity.startActivity(mIntent);
                }

            }
        });

        // Deletion runs only from the positive button of the confirmation dialog, and the negative
        // button just closes it.
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final CustomDialog dialog = new CustomDialog(context, activity);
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
                        AjaxParams params= new AjaxParams();
                        FinalHttp finalHttp=new FinalHttp();


                        // The request sends the tokenId saved through SpUtil and this row's id as
                        // readid.
                        params.put("token", SpUtil.getUserMsg(context, "tokenId"));
                        params.put("readid", beans.get(position).getId() );
                        Log.d("--readid", beans.get(position).getId() );
                        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=delmsg&ve=ad&no=10", params, new AjaxCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                super.onSuccess(s);
                                Log.d("--消息删除返回s",s);
                                // The reply is parsed into the shared bean field. getType must be
                                // non-null, and getDs must be non-empty for the toast branches.
                                bean = mGson.fromJson(s, YzmBean.class);
                                String result = bean.getType();

                                // The local row is removed only after the server confirms, so an
                                // unsuccessful reply leaves the list unchanged. The position was
                                // captured when the row was bound, so it must still point at the
                                // same row when the reply arrives.
                                if (result.equals("completed")) {
                                    removeItem(position);
                                    notifyDataSetChanged();

                                    dialog.dismiss();
                                } else if (result.contains("other_login")) {
                                    mIntent = new Intent(context, LoginActivity.class);
                                    context.startActivity(mIntent);
                                    Toast.makeText(context, bean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, bean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                            }
                        });
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Removes by index from the same list the adapter displays. Callers must call
     * notifyDataSetChanged afterwards, as the delete reply does.
     */
    public void removeItem(int po) {
        beans.remove(po);
    }

    /**
     * Removes the first element equal to the given bean, following List.remove(Object). It does
     * not trigger a refresh.
     */
    public void removeItemById(MsgBean.Ds bean) {
        beans.remove(bean);
    }

    class ViewHolder {
        TextView time;//消息时间
        TextView name;//消息名字

        Button stutes;//查看该任务/编辑该任务
        ImageView isRead;//是否已阅标志
        Button del;//删除按钮
    }
}
