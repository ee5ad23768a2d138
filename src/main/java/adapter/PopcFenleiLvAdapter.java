/*
 * Builds the second level of the category popup. It shows each value entry's value text as a row.
 * Tapping a row logs the entry, passes its key and value to the listener when there is one, and
 * then dismisses the popup.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.ClassBean;

import com.norvalia.mashang.R;

import java.util.List;

import listener.OnPopClassListener;

public class PopcFenleiLvAdapter extends BaseAdapter {
    Context context;
    /**
     * The value entries of one category, as passed in by PopFenleiLvAdapter.
     */
    List<ClassBean.Value> beans;
    PopupWindow pop;
    OnPopClassListener listener;

    public PopcFenleiLvAdapter(List<ClassBean.Value> beans, Context context, PopupWindow pop, OnPopClassListener listener) {
        this.beans = beans;
        this.context = context;
        this.pop = pop;
        this.listener = listener;
        iniList();
    }

    private void iniList() {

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
        ViewHolder hoder;
        if (convertView == null) {
            hoder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_lv, null);
            hoder.name = (TextView) convertView.findViewById(R.id.item_pop_name_tv);
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHolder) convertView.getTag();
        }

        // The click handler reads the final position captured at bind time, so it reports the
        // entry that was shown when the row was last bound.
        hoder.name.setText(beans.get(position).getValue());
        hoder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("------pop bean", beans.get(position).getKey() + "oooo" + beans.get(position).getValue());
                if (listener != null) { // PopFenleiLvAdapter's three-argument constructor passes none
                    listener.OnGetClassName(beans.get(position).getKey(), beans.get(position).getValue());
                }
                // The popup is dismissed whether or not a listener was notified.
                pop.dismiss();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
