/*
 * Binds a list of PiZhuBean.Ds records to list rows, inflating one item_eva_lv row per record.
 * getCount, getItem and getItemId read straight from the list given to the constructor, so that
 * list must not be null, and changes to it appear only after the owning list view is refreshed.
 * getView reuses a recycled row through the ViewHolder stored in its tag, then fills the avatar,
 * name, one of three rating labels, text, a date and an image grid from the record at that
 * position. Each of the eight holder views is set on every path, so a recycled row keeps nothing
 * from the record it showed before.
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

import bean.PiZhuBean;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import view.customimg.CircleImageView;
import view.customimg.CustomGridView;

public class WorkEvaLvAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount sees the caller's current size on each call.
     */
    List<PiZhuBean.Ds> beans;
    Context context;

    public WorkEvaLvAdapter(Context context, List<PiZhuBean.Ds> beans) {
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
        // The position doubles as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle; only then is the layout inflated
        // and every child looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_eva_lv, null);
            holder.civ = (CircleImageView) convertView.findViewById(R.id.item_workeva_civ);
            holder.name = (TextView) convertView.findViewById(R.id.item_workeva_name_tv);
            holder.state1 = (TextView) convertView.findViewById(R.id.item_workeva_state1_tv);
            holder.state2 = (TextView) convertView.findViewById(R.id.item_workeva_state2_tv);
            holder.state3 = (TextView) convertView.findViewById(R.id.item_workeva_state3_tv);
            holder.content = (TextView) convertView.findViewById(R.id.item_workeva_context_tv);
            holder.gv = (CustomGridView) convertView.findViewById(R.id.item_workeva_gv);
            holder.time = (TextView) convertView.findViewById(R.id.item_workeva_time_tv);
            // Storing the holder in the tag lets the else branch skip findViewById on reused rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A FinalBitmap and the decoded default header are obtained on every bind; the same bitmap
        // serves as both the loading and the failure image.
        FinalBitmap fb = FinalBitmap.create(context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mine_header);
        String url = beans.get(position).getAvatar();
        if (!TextUtils.isEmpty(url)) {
            // The avatar value goes into the img query parameter of a fixed image path, followed
            // by a=1.
            fb.display(holder.civ, "https://203.0.113.10/inter/img.ashx?img=" + url + "&a=1", bitmap, bitmap);

        } else {
            // Setting the bundled header here also replaces an avatar left on a recycled row.
            holder.civ.setImageResource(R.mipmap.mine_header);
        }


        holder.name.setText(beans.get(position).getNick_name());


        // A null or non-numeric type throws NumberFormatException; any number other than 1, 2 or 3
        // leaves all three labels hidden.
        int type = Integer.parseInt(beans.get(position).getType());
        // a recycled row may show the rating of an earlier item
        holder.state1.setVisibility(View.GONE);
        holder.state2.setVisibility(View.GONE);
        holder.state3.setVisibility(View.GONE);
        switch (type) {
            case 1:
                holder.state1.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.state2.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.state3.setVisibility(View.VISIBLE);
                break;
        }
        holder.content.setText(beans.get(position).getReceiptContent());
        String time = beans.get(position).getCreateTime();
        // Keeps the text before the first space and turns slashes into dots, so "A/B/C T" shows as
        // "A.B.C"; anything without a slash shows as empty.
        if (!TextUtils.isEmpty(time) && time.contains("/")) {
            holder.time.setText(time.substring(0, time.indexOf(" ")).replace("/", "."));
        } else {
            holder.time.setText("");
        }
        String strimg = beans.get(position).getOrderImgs();
        if (!TextUtils.isEmpty(strimg)) {
            // Splitting on ';' turns "x;y;" into two entries, because String.split drops trailing
            // empty strings; a new grid adapter is built on every bind.
            String[] imgList = strimg.split(";");
            IssuePicGvAdapter adapter = new IssuePicGvAdapter(context, imgList);
            holder.gv.setAdapter(adapter);
        } else {
            // A null adapter empties the grid, so images from a recycled row are not shown.
            holder.gv.setAdapter(null);
        }


        return convertView;
    }

    /**
     * Caches the row's child views so binding does no lookups after the first inflate.
     */
    class ViewHolder {
        CircleImageView civ;
        TextView name;
        TextView state1;
        TextView state2;
        TextView state3;
        TextView content;
        TextView time;
        CustomGridView gv;
    }
}
