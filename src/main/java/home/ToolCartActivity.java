/*
 * Keeps a quote cart of CartBean records in a ListView. Each record carries the string "true" or
 * "false" as its selection state and a total price as text, and the price field holds the sum of
 * the selected totals, which moneyTv shows. Records come in from two places: the inline form,
 * which multiplies quantity by unit price, or a serialized bean returned by ToolCalculatorActivity
 * when it is launched with REQUEST_ADD_CART. Both paths append to cartList and rebuild the
 * adapter. Item taps and the select-all toggle keep price and checkState in step. The request
 * methods post to the same handler with different type query values and read a "type" status,
 * treating "completed", "other_login" and "non_login" specially and showing any other value as a
 * toast.
 */
package home;

import adapter.SpAdapter;
import adapter.ToolCartLvAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.CartBean;
import bean.MaterialBean;
import bean.PriceInfoBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Description：计算器-报价计算器主界面
 */
public class ToolCartActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only
     * results from the calculator launch add a cart record.
     */
    static final int REQUEST_ADD_CART = 433;
    private TextView mTitle;
    private ImageButton back;
    //购物车列表
    ListView recordLv;
    /**
     * Source list for every adapter built by setAdapter; each bean's getEndPrice must parse as a
     * double, because the click handlers call Double.parseDouble on it.
     */
    List<CartBean> cartList = new ArrayList<>();
    //全选button
    TextView allCheckTv, moneyTv;
    /**
     * True only while every record is selected; it picks the select-all icon and decides whether
     * the next select-all click selects or clears.
     */
    boolean checkState = false;
    //总金额
    double price;
    //添加自定义记录view
    EditText classEd, nameEd, numEd, priceEd;
    TextView endPriceTv, addCartTv;
    ToolCartLvAdapter cartAdapter;
    /**
     * Always the record appended most recently, whether from the form or from the calculator;
     * requestCal writes its server total and quantity into this bean.
     */
    CartBean cartBean;
    //计算器
    TextView addTv, priceTv;
    Button calBtn;
    //备注
    TextView remarkTv;
    LinearLayout remarkLl;
    //主页的ll
    LinearLayout topLl;
    /**
     * parentId and providerId are sent as parent1 and parent2 by requestCal, while
     * requestPriceInfo pairs parentId with its own id argument.
     */
    String lb, cl, parentId, providerId;
    /**
     * list1 is appended to on every successful level-0 response and never recreated, whereas list2
     * and list3 are replaced with fresh lists on each successful level-1 or level-2 response.
     */
    List<MaterialBean.Ds> list1 = new ArrayList<>(), list2, list3;
    MaterialBean materialBean = new MaterialBean(), standNameBean = new MaterialBean(), providerBean = new MaterialBean();
    PriceInfoBean priceInfoBean = new PriceInfoBean(), endpriceBean = new PriceInfoBean();
    Intent mIntent;

    /*
     * =================================================================================
     * ============网络请求=============
     */
    private AjaxParams params = new AjaxParams();
    /**
     * Every request method puts its keys into the single params object declared above, so keys set
     * by one call (ceng, parent, parent1, parent2, count) are still present in later posts unless
     * overwritten.
     */
    private FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.cal_recored);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        // iniView has to run first, since iniData and iniEvent dereference the view fields it
        // assigns.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        recordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped record between "false" and "true" and adds or subtracts its
                // total; any other state string changes nothing. Example: totals 12.5 and 7.5,
                // both unselected. Tapping the first gives price 12.5, tapping the second gives
                // 20.0, and tapping the first again gives 7.5.
                CartBean bean = (CartBean) parent.getAdapter().getItem(position);
                if (bean.getState().equals("false")) {
                    bean.setState("true");
                    double jiage = Double.parseDouble(bean.getEndPrice());
                    price += jiage;
                } else if (bean.getState().equals("true")) {
                    bean.setState("false");
                    double jiage = Double.parseDouble(bean.getEndPrice());
                    price -= jiage;
                }
                cartAdapter.notifyDataSetChanged();
                // String concatenation formats the double with Double.toString, so a total of 20
                // is shown as ￥20.0.
                moneyTv.setText("￥" + price);

                // Counts the selected records to sync the select-all icon with manual taps.
                // Example: with 3 records and 2 selected, 2 is not 3, so checkState becomes false
                // and the default icon is shown.
                double trueNum = 0;
                for (int i = 0; i < cartList.size(); i++) {
                    if (cartList.get(i).getState().equals("true")) {
                        trueNum++;
                    }
                }
                if (trueNum == cartList.size()) {
                    checkState = true;
                    allCheckTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.record_check), null, null, null);
                } else {
                    checkState = false;
                    allCheckTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.record_def), null, null, null);
                }
            }
        });
        /*
            全选
         */
        allCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart only gets a toast. Otherwise the click selects every record if
                // checkState is false, or clears every record if it is true.
                if (cartList.size() > 0) {
                    if (!checkState) {
                        checkState = true;
                        allCheckTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.record_check), null, null, null);
                        //重新累计，避免已选中的记录被重复计入
                        price = 0;
                        for (int i = 0; i < cartList.size(); i++) {
                            cartList.get(i).setState("true");
                            double jiage = Double.parseDouble(cartList.get(i).getEndPrice());
                            price += jiage;
                        }
                        cartAdapter.notifyDataSetChanged();
                        moneyTv.setText("￥" + price);
                    } else {
                        allCheckTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.record_def), null, null, null);
                        checkState = false;
                        // Clearing sets price straight to zero instead of subtracting each total,
                        // so the shown amount cannot drift from the selection.
                        for (int i = 0; i < cartList.size(); i++) {
                            cartList.get(i).setState("false");
                        }
                        cartAdapter.notifyDataSetChanged();
                        price = 0;
                        moneyTv.setText("￥" + price);
                    }
                } else {
                    Toast.makeText(ToolCartActivity.this, "请至少添加一条记录", Toast.LENGTH_SHORT).show();
                }

            }
        });

        /*
            添加记录：打开计算器
         */
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the calculator screen; the record it builds comes back through
                // onActivityResult under REQUEST_ADD_CART.
                mIntent = new Intent(ToolCartActivity.this, ToolCalculatorActivity.class);
                startActivityForResult(mIntent, REQUEST_ADD_CART);
            }
        });
        /*
            点击加入报价车
         */
        addCartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity and unit price must both be non-empty; category and name may be blank
                // and are stored as typed.
                if (!TextUtils.isEmpty(numEd.getText().toString()) && !TextUtils.isEmpty(priceEd.getText().toString())) {
                    //先把数量和单价相乘
                    double money = Double.parseDouble(priceEd.getText().toString());//单价
                    double number = Double.parseDouble(numEd.getText().toString());//数量
                    // Example: quantity 3 and unit price 2.5 give 7.5, which is stored as the text
                    // "7.5" and later parsed back when the record is selected.
                    double count = money * number;//合价
                    endPriceTv.setText(priceEd.getText().toString());

                    cartBean = new CartBean();//自定义记录
                    cartBean.setNum(numEd.getText().toString());//数量
                    cartBean.setEndPrice(count + "");//合价
                    cartBean.setName(nameEd.getText().toString());//材料名称
                    cartBean.setCategory(classEd.getText().toString());//类别
                    cartBean.setState("false");//默认未选中
                    cartList.add(cartBean);//加入的购物车list
                    // Builds a new adapter over the same list instead of notifying the old one,
                    // which also replaces the adapter that the click handlers refresh.
                    setAdapter(cartList);//加入购物车后，刷新列表
                    // Clears remark, quantity and unit price after each add, but keeps category
                    // and name so similar records can be entered quickly.
                    remarkTv.setText("");
                    numEd.setText("");
                    priceEd.setText("");
                } else {
                    Toast.makeText(ToolCartActivity.this, "数量和单价不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or non-OK returns leave the cart unchanged; the extra "bean" must hold a
        // serializable CartBean.
        if (requestCode == REQUEST_ADD_CART && resultCode == RESULT_OK) {
            cartBean = (CartBean) data.getSerializableExtra("bean");//计算器返回的记录
            // Returned records start unselected, so adding one never changes price; checkState and
            // the select-all icon are not touched here.
            cartBean.setState("false");//默认未选中
            cartList.add(cartBean);
            setAdapter(cartList);
        }
    }

    private void iniData() {
        // The back button and title come from the custom title layout installed in onCreate and
        // are shown here.
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("报价计算器");
    }

    private void iniView() {
        // Binds the title-bar views from R.layout.title and the cart, form and calculator views
        // from R.layout.cal_recored.
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        addTv = (TextView) findViewById(R.id.record_add_tv);
        recordLv = (ListView) findViewById(R.id.record_lv);
        allCheckTv = (TextView) findViewById(R.id.cart_all_check_tv);
        moneyTv = (TextView) findViewById(R.id.cart_money_tv);

        priceTv = (TextView) findViewById(R.id.tool_price_tv);
        numEd = (EditText) findViewById(R.id.tool_num_tv);
        calBtn = (Button) findViewById(R.id.tool_cal_btn);
        remarkLl = (LinearLayout) findViewById(R.id.remark_ll);
        endPriceTv = (TextView) findViewById(R.id.tool_endprice_tv);
        remarkTv = (TextView) findViewById(R.id.tool_remark_tv);
        addCartTv = (TextView) findViewById(R.id.tool_add_tv);
        topLl = (LinearLayout) findViewById(R.id.top);
        classEd = (EditText) findViewById(R.id.tool_ed1);
        nameEd = (EditText) findViewById(R.id.tool_ed2);
        priceEd = (EditText) findViewById(R.id.tool_ed4);
    }

    /**
     * Rebinds the list to a fresh adapter and stores it in cartAdapter, so the tap and select-all
     * handlers always notify the adapter currently shown.
     */
    private void setAdapter(List<CartBean> list) {
        cartAdapter = new ToolCartLvAdapter(this, list);
        recordLv.setAdapter(cartAdapter);
    }

    /*
         ================================================================================================
         网络请求
         */
    /*
        最终价格计算请求
     */
    private void requestCal() {
        // Sends the quantity and the two ids. On "completed" it reads entry 1 of ds, the second
        // one, for price and remark, shows them and copies the price and quantity into cartBean.
        // The response therefore needs at least two ds entries.
        params.put("count", numEd.getText().toString());//数量
        //三级的id和供应商id
        params.put("parent1", parentId);
        params.put("parent2", providerId);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=jisuan&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---最终价格返回s", s);
                endpriceBean = mGson.fromJson(s, PriceInfoBean.class);
                String re = endpriceBean.getType();
                if (re.equals("completed")) {
                    //显示数值
                    remarkLl.setVisibility(View.VISIBLE);
                    //合计的数值
                    endPriceTv.setText(endpriceBean.getDs().get(1).getPrice());
                    remarkTv.setText(endpriceBean.getDs().get(1).getRemark());
                    //设置合价和数量的值
                    cartBean.setEndPrice(endpriceBean.getDs().get(1).getPrice());
                    cartBean.setNum(numEd.getText().toString());
                } else if (re.equals("other_login")) {
                    Toast.makeText(ToolCartActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                } else if (re.equals("non_login")) {
                    Toast.makeText(ToolCartActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ToolCartActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /*
         3级别-获取价格信息列表请求
         */
    private void requestPriceInfo(String id) {
        // Level-3 request: the category id goes as parent1 and the given id as parent2. On
        // success, priceTv shows the price of the first ds entry.
        params.put("ceng", "3");
        params.put("parent1", parentId);//一级类别id
        params.put("parent2", id);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----价格返回s", s);
                priceInfoBean = mGson.fromJson(s, PriceInfoBean.class);
                String re = priceInfoBean.getType();
                if (re.equals("completed")) {
                    //单价
                    priceTv.setText(priceInfoBean.getDs().get(0).getPrice());
                } else if (re.equals("other_login")) {
                    Toast.makeText(ToolCartActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                } else if (re.equals("non_login")) {
                    Toast.makeText(ToolCartActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ToolCartActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A transport failure only shows a toast; priceTv keeps its previous text.
                Toast.makeText(ToolCartActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
         2级别-获取材料供应商请求
         */
    private void requestProvider(String id) {
        // Level-2 request for providers under the given id. On success, ds is copied into a new
        // list3 and an SpAdapter is constructed from it.
        params.put("ceng", "2");
        params.put("parent", id);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----供应商s", s);
                providerBean = mGson.fromJson(s, MaterialBean.class);
                String re = providerBean.getType();
                if (re.equals("completed")) {
                    list3 = new ArrayList<>();
                    for (int i = 0; i < providerBean.getDs().size(); i++) {
                        list3.add(providerBean.getDs().get(i));
                    }
                    new SpAdapter(ToolCartActivity.this, list3);
                } else if (re.equals("other_login")) {
                    Toast.makeText(ToolCartActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                } else if (re.equals("non_login")) {
                    Toast.makeText(ToolCartActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ToolCartActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    /*
         1级别-获取规格材料名称请求
         */
    private void requestStandardName(String id) {
        // Level-1 request for the specification names under the given category id. On success, ds
        // is copied into a new list2 and its size is logged before an SpAdapter is constructed.
        params.put("ceng", "1");
        params.put("parent", id);//一级类别id
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----规格名称", s);
                standNameBean = mGson.fromJson(s, MaterialBean.class);
                String re = standNameBean.getType();
                if (re.equals("completed")) {
                    list2 = new ArrayList<>();
                    for (int i = 0; i < standNameBean.getDs().size(); i++) {
                        list2.add(standNameBean.getDs().get(i));
                    }
                    Log.d("----材料list2数量", list2.size() + "");
                    new SpAdapter(ToolCartActivity.this, list2);

                } else if (re.equals("other_login")) {
                    Toast.makeText(ToolCartActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                } else if (re.equals("non_login")) {
                    Toast.makeText(ToolCartActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ToolCartActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ToolCartActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
        0级别-获取材料类别列表请求
     */
    private void requestMaterialCategory() {
        // Level-0 request for material categories, sent with ceng 0 plus any keys already in the
        // shared params. Each successful response appends to list1, so repeated calls add the same
        // categories again.
        params.put("ceng", "0");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----材料类别s", s);
                materialBean = mGson.fromJson(s, MaterialBean.class);
                String re = materialBean.getType();
                if (re.equals("completed")) {
                    for (int i = 0; i < materialBean.getDs().size(); i++) {
                        list1.add(materialBean.getDs().get(i));
                    }
                    Log.d("----材料list1数量", list1.size() + "");
                    new SpAdapter(ToolCartActivity.this, list1);

                } else if (re.equals("other_login")) {
                    Toast.makeText(ToolCartActivity.this, "在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                } else if (re.equals("non_login")) {
                    Toast.makeText(ToolCartActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ToolCartActivity.this, re, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ToolCartActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /*
        ============标题栏的监听事件===========
         */
    public void doBack(View view) {
        // Closes the screen; the single View parameter fits the signature Android requires of
        // handlers named in a layout onClick attribute.
        finish();
    }

}
