/*
 * Binds ListWorkBean.Ds items into rows showing the first order image, the creation date, the
 * order content, a source tag, and the poster's nickname and round avatar. Exactly one of the two
 * source tag views is visible per row, chosen by whether the type equals the literal "服务商".
 * requestUsinfo posts the stored token and a user id to the user-info endpoint. On a "completed"
 * reply it stores the first record's nickname and avatar in the name and headpath fields.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ListWorkBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ScreenUtil;
import utils.SpUtil;

import view.customimg.CircleImageView;

public class ListWorkLvAdapter1 extends BaseAdapter {

    Context context;
    Activity activity;
    List<ListWorkBean.Ds> beans;
    LinearLayout.LayoutParams layoutParams;
    DisplayMetrics metrics;
    String which;
    /**
     * Written only by requestUsinfo's success callback; they stay null until such a reply arrives.
     */
    String name,headpath;
    public ListWorkLvAdapter1(Context context, Activity activity, List<ListWorkBean.Ds> beans,String which){
        this.context = context;
        this.beans = beans;
        this.activity = activity;
        this.which = which;

        layoutParams = ScreenUtil.getLinearParams();
        metrics = ScreenUtil.getMetrics(activity);
        layoutParams.width = metrics.widthPixels / 4;
        layoutParams.height = layoutParams.width;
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

        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list1_lv,null);

            holder.pic = (ImageView)convertView.findViewById(R.id.item_list_pic_iv);
            holder.time = (TextView)convertView.findViewById(R.id.item_list_time_tv);
            holder.content = (TextView)convertView.findViewById(R.id.item_list_desc_tv);
            holder.name = (TextView)convertView.findViewById(R.id.item_list_name_tv);
            holder.from = (TextView)convertView.findViewById(R.id.item_list_from_tv);
            holder.from1 = (TextView)convertView.findViewById(R.id.item_list_from2_tv);
            holder.civ = (CircleImageView)convertView.findViewById(R.id.item_list_civ);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.pic.setLayoutParams(layoutParams);

        FinalBitmap fb = FinalBitmap.create(context);
        Bitmap bt = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        String url = "";
        // A null image list leaves the url empty, so the request goes out with an empty img value.
        if (beans.get(position).getOrderImgs() != null){
            if (beans.get(position).getOrderImgs().contains(";")){
                // Takes the first of the semicolon-separated names, so "a.jpg;b.jpg" yields
                // "a.jpg".
                url = beans.get(position).getOrderImgs().substring(0,beans.get(position).getOrderImgs().indexOf(";"));
            }else {
                url = beans.get(position).getOrderImgs();
            }
        }
        fb.display(holder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1",bt,bt);
        String time = "";
        if (!TextUtils.isEmpty(beans.get(position).getCreateTime())){
            // Keeps only the part before the first space and turns slashes into dashes, so a value
            // shaped "Y/M/D h:m" becomes "Y-M-D"; an empty time leaves the field blank.
            time = beans.get(position).getCreateTime().substring(0,beans.get(position).getCreateTime().indexOf(" ")).replace("/","-");
        }
        holder.time.setText(time);
        holder.content.setText(beans.get(position).getOrderContent());

        // Any type other than that exact literal shows the second tag view instead.
        if (beans.get(position).getType().equals("服务商")){
            holder.from.setVisibility(View.VISIBLE);
            holder.from1.setVisibility(View.GONE);
        }else {
            holder.from1.setVisibility(View.VISIBLE);
            holder.from.setVisibility(View.GONE);
        }
        holder.name.setText(beans.get(position).getNick_name());



        FinalBitmap header = FinalBitmap.create(context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.mine_header);
        String path = beans.get(position).getAvatar();
        // An empty avatar sets the default header image directly, with no network load.
        if (!TextUtils.isEmpty(path)){
            header.display(holder.civ, "https://203.0.113.10/inter/img.ashx?img="+path+"&a=1",bitmap,bitmap);
        }else {
            holder.civ.setImageResource(R.mipmap.mine_header);
        }



        return convertView;
    }

    /**
     * The token is read from stored user data under the key "tokenId".
     */
    private void requestUsinfo(String userId){
        AjaxParams par = new AjaxParams();
        FinalHttp fh = new FinalHttp();

        par.put("token", SpUtil.getUserMsg(context,"tokenId"));
        par.put("userid",userId);

        fh.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", par, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----touxaings",s);
                JSONObject o = null;
                try {
                    o = new JSONObject(s);
                    // ds is read before type is checked, so a reply missing either key ends in the
                    // catch and the name and headpath fields keep their previous values.
                    String re = o.getString("type");
                    JSONArray array = o.getJSONArray("ds");
                    if (re.equals("completed")) {
                        name = array.getJSONObject(0).getString("nick_name");
                        headpath = array.getJSONObject(0).getString("avatar");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure only shows a toast on the activity; name and headpath stay
                // unchanged.
                Toast.makeText(activity,"网络中断，头像获取失败",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Caches a row's child views, including the round avatar, in the row's tag.
     */
    class ViewHolder{
        ImageView pic;
        TextView time,content,name;
        TextView from,from1;
        CircleImageView civ;
    }

}
