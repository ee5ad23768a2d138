/*
 * Builds the first level of a category popup. Each ClassBean row shows its key with everything up
 * to and including the first '/' removed. Tapping the name shows or hides a nested list of that
 * category's values, which is bound by PopcFenleiLvAdapter. The popup and listener are passed on
 * to that child adapter; the three-argument constructor leaves the listener null.
 */
package adapter;

import android.content.Context;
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

import view.customimg.ScrollViewWithListView;

public class PopFenleiLvAdapter extends BaseAdapter {
    Context context;
    PopcFenleiLvAdapter adapter;
    List<ClassBean> beans;
    List<String> xbeans;
    PopupWindow pop;
    /**
     * Stays null when the three-argument constructor is used, and is handed to each child adapter
     * as it is.
     */
    OnPopClassListener listener;

    public PopFenleiLvAdapter(Context context, List<ClassBean> beans, PopupWindow pop, OnPopClassListener listener) {
        this.context = context;
        this.beans = beans;
        this.pop = pop;
        this.listener = listener;
    }

    public PopFenleiLvAdapter(Context context, List<ClassBean> beans, PopupWindow pop) {
        this.context = context;
        this.beans = beans;
        this.pop = pop;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cclass_lv, null);
            hoder.name = (TextView) convertView.findViewById(R.id.item_name_tv);
            hoder.listView = (ScrollViewWithListView) convertView.findViewById(R.id.item_class_lv);
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHolder) convertView.getTag();
        }
        // indexOf gives -1 when there is no '/', so substring(0) keeps the whole key. "a/b" shows
        // "b", and "a/b/c" shows "b/c".
        int p = beans.get(position).getKey().indexOf("/");
        hoder.name.setText(beans.get(position).getKey().substring(p + 1));

        // The click handler is reattached on each bind so it toggles this row's own nested list.
        // Visibility is not reset here, so a recycled row keeps whatever expanded or collapsed
        // state it had.
        hoder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hoder.listView.getVisibility() == View.GONE) {
                    hoder.listView.setVisibility(View.VISIBLE);
                } else {
                    hoder.listView.setVisibility(View.GONE);
                }
            }
        });

        // A fresh child adapter is made per bind from this category's values; the field only keeps
        // the most recent one.
        adapter = new PopcFenleiLvAdapter(beans.get(position).getValue(), context, pop, listener);
        hoder.listView.setAdapter(adapter);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ScrollViewWithListView listView;
    }
}
