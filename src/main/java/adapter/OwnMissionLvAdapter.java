/*
 * Binds hire-task entries to list rows and reuses inflated rows through a ViewHolder. Each row
 * shows a square thumbnail of the first image, the name, the money, the work period in days, and
 * the date part of the creation time. The constructor first marks every entry's state as "false"
 * and then runs BitmapGc. A private method posts a hire request made from the stored token, a task
 * id and userid. It parses the reply into YzmBean, shows the reply's first message, and finishes
 * the activity when the reply type is "completed".
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.HireTaskBean;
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

public class OwnMissionLvAdapter extends BaseAdapter {
    Context context;
    List<HireTaskBean.Ds> beans;
    Activity activity;
    Dialog pdialog;
    /**
     * Sent as the targetuid parameter of the hire request.
     */
    String userid;
    Bitmap fail;
    private LinearLayout.LayoutParams layoutParams;
    private DisplayMetrics metrics;

    public OwnMissionLvAdapter(Context context, Activity activity, List<HireTaskBean.Ds> beans, String userid) {
        this.context = context;
        this.activity = activity;
        this.beans = beans;
        this.userid = userid;
        fail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        metrics = ScreenUtil.getMetrics(activity);
        layoutParams = ScreenUtil.getLinearParams();
        // Square thumbnail a quarter of the screen width; for example, 1080 pixels gives 270 by
        // 270.
        layoutParams.width = metrics.widthPixels / 4;
        layoutParams.height = metrics.widthPixels / 4;
        iniState();
        // Runs last in the constructor, so from then on fail holds null and getView passes null as
        // both the placeholder and the failure image.
        BitmapGc();
    }

    /**
     * Recycles the placeholder bitmap if it is still live, clears the field, and then asks the VM
     * for a collection.
     */
    private void BitmapGc() {
        if (fail != null && !fail.isRecycled()) {
            fail.recycle();
            fail = null;
        }
        System.gc();
    }

    /**
     * Writes "false" into each entry's state, which changes the objects in the list the caller
     * handed in.
     */
    private void iniState() {
        for (int i = 0; i < beans.size(); i++) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_own_lv, null);
            h.cb = (CheckBox) convertView.findViewById(R.id.item_own_cb);
            h.pic = (ImageView) convertView.findViewById(R.id.item_own_pic_iv);
            h.name = (TextView) convertView.findViewById(R.id.item_own_name_tv);
            h.money = (TextView) convertView.findViewById(R.id.item_own_money_tv);
            h.date = (TextView) convertView.findViewById(R.id.item_own_date_tv);
            h.day = (TextView) convertView.findViewById(R.id.item_own_day_tv);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.pic.setLayoutParams(layoutParams);

        FinalBitmap fb = FinalBitmap.create(context);
        String url = "";
        // A null image list skips the split. With a ';', the first piece is used, so ";b.jpg"
        // gives an empty name.
        if ((beans.get(position).getImgs() != null) && (beans.get(position).getImgs().contains(";"))) {
            String[] imags = beans.get(position).getImgs().split(";");
            url = imags[0];
        } else {
            url = beans.get(position).getImgs();
        }
        fb.display(h.pic, "https://203.0.113.10/inter/img.ashx?img=" + url + "&a=1", fail, fail);

        h.name.setText(beans.get(position).getTaskName());
        h.money.setText("￥" + beans.get(position).getTaskMoney());
        h.date.setText("工作周期：" + beans.get(position).getTaskWorkDay() + "天");
        String time = "";
        if (!TextUtils.isEmpty(beans.get(position).getTaskCreateTime())) {
            // Keeps the text before the first space, which is the date part of a value such as
            // "yyyy-MM-dd HH:mm:ss".
            time = beans.get(position).getTaskCreateTime().substring(0, beans.get(position).getTaskCreateTime().indexOf(" "));
        }
        h.day.setText(time);
        // The checkbox in this layout is hidden on every row this adapter binds.
        h.cb.setVisibility(View.GONE);

        return convertView;
    }

    private void requestHireToHime(String id) {
        AjaxParams params = new AjaxParams();
        FinalHttp finalHttp = new FinalHttp();
        // The token comes from the stored user data under the key "tokenId".
        params.put("token", SpUtil.getUserMsg(activity, "tokenId"));
        params.put("taskid", id);
        params.put("targetuid", userid);
        Log.d("----adapter--param", userid + "userid+" + id + "id");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=hiretask&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The dialog is dismissed before the reply is parsed, so it closes even if the
                // message lookup below fails.
                pdialog.dismiss();
                Log.d("----hire-ta s", s);
                YzmBean yzmBean = new YzmBean();
                Gson mGson = new Gson();
                yzmBean = mGson.fromJson(s, YzmBean.class);
                // Both branches show the first ds message; only a "completed" reply also finishes
                // the host activity.
                if (yzmBean.getType().equals("completed")) {
                    activity.finish();
                    Toast.makeText(context, yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, yzmBean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The throwable's string form is appended to the message shown to the user.
                Toast.makeText(activity, "网络连接中断" + t, Toast.LENGTH_SHORT).show();
            }
        });
    }

    class ViewHolder {
        CheckBox cb;
        ImageView pic;
        TextView name;
        TextView money;
        TextView date;
        TextView day;
    }
}
