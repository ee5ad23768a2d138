/*
 * Builds three ListViews from a JSON array in assets. Each province object has a name and a city
 * array, and each city has a name and an area array of plain strings. The three String lists back
 * their adapters, so each selection clears and refills the next list in place and notifies its
 * adapter. Selection must run province, then city, then area, because selectCity looks up the
 * province by strProvince and selectArea only marks a row. strProvince, strCity and strArea hold
 * the current choice that OK reports.
 */
package view.customimg;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.mashang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区三级地址选择框，数据来自assets/address.json。
 * 市、区两级第一项是"不限"；构造参数为"yes"时省一级也有"不限"(即全国)。
 * 点确定把选中的省、市、区回调给OnAddressCListener。
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

    /**
     * This is always the first entry of the city and area lists, and of the province list only
     * when showAll is set. Choosing it finds no JSON match unless an entry carries that name, so
     * the lists below it then hold only this entry.
     */
    private static final String UNLIMITED = "不限";

    private ListView provinceLv;
    private ListView cityLv;
    private ListView areaLv;
    private TextView okTv;
    private TextView cancelTv;

    private boolean showAll;
    private JSONArray provinceArr;
    /**
     * These lists are handed to ArrayAdapter and stay shared with it, so they are changed in place
     * and never reassigned.
     */
    private List<String> provinces = new ArrayList<String>();
    private List<String> cities = new ArrayList<String>();
    private List<String> areas = new ArrayList<String>();
    private AddressAdapter provinceAdapter;
    private AddressAdapter cityAdapter;
    private AddressAdapter areaAdapter;

    private String strProvince;
    private String strCity;
    private String strArea;

    private OnAddressCListener onAddressCListener;

    public ChangeAddressDialog(Context context, String isAll) {
        super(context);
        // Only the exact string "yes" enables the nationwide entry; null or anything else leaves
        // it off.
        showAll = "yes".equals(isAll);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_address);
        Window window = getWindow();
        // Docks the dialog at the bottom of the screen at full width.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        provinceLv = (ListView) findViewById(R.id.address_province_lv);
        cityLv = (ListView) findViewById(R.id.address_city_lv);
        areaLv = (ListView) findViewById(R.id.address_area_lv);
        okTv = (TextView) findViewById(R.id.address_ok_tv);
        cancelTv = (TextView) findViewById(R.id.address_cancel_tv);
        okTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        // readAddressData returns an empty array when the asset can't be read or parsed.
        provinceArr = readAddressData(context);
        if (showAll) {
            provinces.add(UNLIMITED);
        }
        for (int i = 0; i < provinceArr.length(); i++) {
            try {
                provinces.add(provinceArr.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        provinceAdapter = new AddressAdapter(context, provinces);
        cityAdapter = new AddressAdapter(context, cities);
        areaAdapter = new AddressAdapter(context, areas);
        provinceLv.setAdapter(provinceAdapter);
        cityLv.setAdapter(cityAdapter);
        areaLv.setAdapter(areaAdapter);

        provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rebuilt city list starts with UNLIMITED, so index 0 resets the city, and
                // then the area, to UNLIMITED.
                selectProvince(provinces.get(position));
                selectCity(cities.get(0));
                selectArea(areas.get(0));
            }
        });
        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(cities.get(position));
                selectArea(areas.get(0));
            }
        });
        areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectArea(areas.get(position));
            }
        });

        // Initial state: the first province (UNLIMITED when showAll is set), with city and area
        // both UNLIMITED.
        selectProvince(provinces.get(0));
        selectCity(cities.get(0));
        selectArea(areas.get(0));
    }

    /**
     * 设置默认选中的省市区，不在列表里的一级选第一项
     */
    public void setAddress(String province, String city, String area) {
        // Each level is checked against the list the previous call rebuilt. A city not under the
        // given province falls back to UNLIMITED, and its area list then holds only UNLIMITED.
        selectProvince(provinces.contains(province) ? province : provinces.get(0));
        selectCity(cities.contains(city) ? city : cities.get(0));
        selectArea(areas.contains(area) ? area : areas.get(0));
        // Scrolling runs after all three selects, because selectProvince and selectCity reset
        // their child lists to the top.
        provinceLv.setSelection(provinces.indexOf(strProvince));
        cityLv.setSelection(cities.indexOf(strCity));
        areaLv.setSelection(areas.indexOf(strArea));
    }

    public void setAddresskListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or any other view, only dismisses. OK reports the choice to the listener, if one
        // is set, and then dismisses.
        if (v == okTv) {
            Log.d("----address", strProvince + "_" + strCity + "_" + strArea);
            if (onAddressCListener != null) {
                onAddressCListener.onClick(strProvince, strCity, strArea);
            }
        }
        dismiss();
    }

    // 选中省，刷新市列表
    private void selectProvince(String province) {
        strProvince = province;
        // indexOf gives -1 for a name not in the list, which highlights no row.
        provinceAdapter.setSelected(provinces.indexOf(province));
        cities.clear();
        cities.add(UNLIMITED);
        JSONObject provinceObj = findByName(provinceArr, province);
        if (provinceObj != null) {
            try {
                JSONArray cityArr = provinceObj.getJSONArray("city");
                for (int i = 0; i < cityArr.length(); i++) {
                    cities.add(cityArr.getJSONObject(i).getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cityAdapter.notifyDataSetChanged();
        // Scrolls the new city list back to its first row.
        cityLv.setSelection(0);
    }

    // 选中市，刷新区列表
    private void selectCity(String city) {
        strCity = city;
        cityAdapter.setSelected(cities.indexOf(city));
        areas.clear();
        areas.add(UNLIMITED);
        JSONObject provinceObj = findByName(provinceArr, strProvince);
        if (provinceObj != null) {
            try {
                JSONObject cityObj = findByName(provinceObj.getJSONArray("city"), city);
                if (cityObj != null) {
                    JSONArray areaArr = cityObj.getJSONArray("area");
                    for (int i = 0; i < areaArr.length(); i++) {
                        // Areas are plain strings, unlike provinces and cities, which are objects
                        // with a name.
                        areas.add(areaArr.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        areaAdapter.notifyDataSetChanged();
        areaLv.setSelection(0);
    }

    private void selectArea(String area) {
        strArea = area;
        areaAdapter.setSelected(areas.indexOf(area));
    }

    private JSONObject findByName(JSONArray array, String name) {
        // Linear scan: the first object whose name equals the given one wins, and null is returned
        // when none does. Entries that fail to parse are logged and skipped.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                if (obj.getString("name").equals(name)) {
                    return obj;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private JSONArray readAddressData(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("address.json"), "UTF-8"));
            String line;
            // Lines are joined without their breaks, which JSON does not need between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return new JSONArray(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public interface OnAddressCListener {
        /**
         * Any of the three values may be UNLIMITED.
         */
        void onClick(String province, String city, String area);
    }

    // 选中的一项文字标橙色
    private static class AddressAdapter extends ArrayAdapter<String> {
        /**
         * -1 means no row is highlighted.
         */
        private int selected = -1;

        AddressAdapter(Context context, List<String> list) {
            super(context, android.R.layout.simple_list_item_1, list);
        }

        void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            // setTextSize(float) reads the value as sp.
            tv.setTextSize(15);
            tv.setTextColor(position == selected ? 0xFFFF7A00 : 0xFF333333);
            return tv;
        }
    }
}
