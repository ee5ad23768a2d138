/*
 * Lets the user pick a material through three chained spinners, see its unit price, enter a
 * quantity, get a total from the server, and hand the choice back to the calling screen. On load,
 * a level 0 request fills the first spinner. Each selection posts the next level with the chosen
 * id as parent and fills the next spinner; the third selection fetches the price. The second and
 * third selections also save their ids in parentId and providerId, which the calculation request
 * later sends with the quantity. Every selection and the calculated result are copied into one
 * CartBean, which the add-to-cart view returns as the activity result.
 */
package home;

import adapter.SpAdapter;

import android.app.Activity;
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
import android.widget.Spinner;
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

public class ToolCalculatorActivity extends BaseActivity {


    /**
     * Every request shares this one params object. Each request puts only its own keys and nothing
     * here removes keys, so keys from earlier requests, such as parent or count, stay in it and go
     * out with later posts.
     */
    private AjaxParams params=new AjaxParams();
    private FinalHttp finalHttp=new FinalHttp();
    private TextView mTitle;
    private ImageButton back;
    Spinner sp1,sp2,sp3;
    TextView priceTv,endPriceTv,remarkTv,addCartTv;
    EditText numEd;
    Button calBtn;
    LinearLayout remarkLl;
    /**
     * Category list for the first spinner. It is created once here and only appended to
     * afterwards.
     */
    List<MaterialBean.Ds> list1=new ArrayList<MaterialBean.Ds>();
    /**
     * Second and third level lists, rebuilt as new lists on each completed response. The spinners
     * therefore show only the latest server answer.
     */
    List<MaterialBean.Ds> list2;
    List<MaterialBean.Ds> list3;
    MaterialBean materialBean =new MaterialBean();
    MaterialBean standNameBean=new MaterialBean();
    MaterialBean providerBean=new MaterialBean();
    PriceInfoBean priceInfoBean=new PriceInfoBean();
    PriceInfoBean endpriceBean=new PriceInfoBean();
    /**
     * Built up across the screen: category from the first spinner, name from the second, provider
     * from the third, then end price and quantity after a completed calculation. Returned whole as
     * the result extra named bean.
     */
    CartBean cartBean=new CartBean();
    /**
     * Id of the second-spinner item, sent as parent1 both when fetching the price and when
     * calculating. Null until that spinner first selects an item.
     */
    String parentId;
    /**
     * Id of the third-spinner item, sent as parent2 in the calculation request.
     */
    String providerId;

    Gson mGson=new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature must be requested before setContentView, and the title layout can
        // only be applied after it with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tool_cal);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // Views must be bound before iniData touches mTitle and back and before iniEvent attaches
        // listeners.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MaterialBean.Ds bean= (MaterialBean.Ds) parent.getAdapter().getItem(position);
                Toast.makeText(ToolCalculatorActivity.this,bean.getTitle()+bean.getId(),Toast.LENGTH_SHORT).show();
                cartBean.setCategory(bean.getTitle());
                // Starts the second level. When the returned adapter with items is set on sp2,
                // that spinner selects an item, which triggers the provider request, so one choice
                // here cascades down to a price.
                requestStandardName(bean.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MaterialBean.Ds bean= (MaterialBean.Ds) parent.getAdapter().getItem(position);
                cartBean.setName(bean.getTitle());
                // Stored before the request so that requestPriceInfo and requestCal can later send
                // it as parent1.
                parentId=bean.getId();
                requestProvider(bean.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MaterialBean.Ds bean= (MaterialBean.Ds) parent.getAdapter().getItem(position);
                cartBean.setProvider(bean.getTitle());
                providerId=bean.getId();
                // Sends this id as parent2 together with the stored parentId, so the price request
                // relies on sp2 having selected first.
                requestPriceInfo(bean.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        calBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks for empty text; the raw string is posted as count without parsing,
                // e.g. an entry of 3 goes out as the string 3.
                if (!TextUtils.isEmpty(numEd.getText().toString())){
                    requestCal();
                }else {
                    Toast.makeText(ToolCalculatorActivity.this,"数量不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });

        addCartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // CartBean is passed as an extra, so it must be Serializable or Parcelable. Before
                // any calculation, the end price and quantity are still unset in it.
                intent.putExtra("bean",cartBean);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("计算器");
        requestMaterialCategory();
    }

    /**
     * 请求计算最终价格
     */
    private void requestCal() {
        // count is the quantity text, while parent1 and parent2 are the ids saved by the second
        // and third spinner selections.
        params.put("count",numEd.getText().toString());
        params.put("parent1",parentId);
        params.put("parent2",providerId);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=jisuan&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("---最终价格返回s", s);
                // A completed response is read at index 1 of ds for both price and remark, so ds
                // must hold at least two entries; the price request reads index 0 instead. The
                // quantity stored in the cart is read from the field when the response arrives,
                // not when the button was pressed.
                endpriceBean =mGson.fromJson(s, PriceInfoBean.class);
                String re= endpriceBean.getType();
                // The type field selects the branch. completed fills the result; other_login and
                // non_login show that the account was logged in elsewhere or the login expired;
                // any other value is shown as the toast text itself. Every request below repeats
                // this branching.
                if (re.equals("completed")){
                    // The remark row becomes visible only once a calculation completes.
                    remarkLl.setVisibility(View.VISIBLE);
                    endPriceTv.setText(endpriceBean.getDs().get(1).getPrice());
                    remarkTv.setText(endpriceBean.getDs().get(1).getRemark());


                 //将最终价格存入bean中
                    cartBean.setEndPrice(endpriceBean.getDs().get(1).getPrice());
                    //存入数量
                    cartBean.setNum(numEd.getText().toString());
                }else if (re.equals("other_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ToolCalculatorActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            // On failure, only the base handler runs and no message is shown, unlike the category,
            // spec-name and price requests.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 请求物资价格
     */
    private void requestPriceInfo(String id) {
        // Level 3 asks for the price of the chosen provider under the chosen spec name; parent1
        // comes from the stored field and parent2 from the argument.
        params.put("ceng","3");
        params.put("parent1",parentId);
        params.put("parent2",id);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----价格返回s", s);
                priceInfoBean = mGson.fromJson(s, PriceInfoBean.class);
                String re=priceInfoBean.getType();
                if (re.equals("completed")) {
                    // Only the first ds entry's price is displayed; the full response stays in
                    // priceInfoBean.
                    priceTv.setText(priceInfoBean.getDs().get(0).getPrice());
                }else if (re.equals("other_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ToolCalculatorActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ToolCalculatorActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求该材料的供应商
     * @param id 规格名称id
     */
    private void requestProvider(String id) {
        // Level 2 lists providers for the spec-name id passed in, overwriting the parent key that
        // requestStandardName set.
        params.put("ceng","2");
        params.put("parent",id);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----供应商s",s);
                providerBean =mGson.fromJson(s, MaterialBean.class);
                String re= providerBean.getType();
                if (re.equals("completed")){
                    // Entries are copied one by one into a new list. Setting adapter3 then drives
                    // sp3's selection and so the price request.
                    list3=new ArrayList<MaterialBean.Ds>();
                    for (int i=0;i < providerBean.getDs().size();i++){
                        list3.add(providerBean.getDs().get(i));
                    }

                    SpAdapter adapter3=new SpAdapter(ToolCalculatorActivity.this,list3);
                    sp3.setAdapter(adapter3);
                }else if (re.equals("other_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ToolCalculatorActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            // As with the calculation, failure here only calls the base handler without a message.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 请求规格名称
     * @param id 类别id
     */
    private void requestStandardName(String id) {
        // Level 1 lists spec names under the chosen category, with the category id sent as parent.
        params.put("ceng","1");
        params.put("parent", id);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----规格名称",s);
                standNameBean =mGson.fromJson(s, MaterialBean.class);
                String re= standNameBean.getType();
                if (re.equals("completed")){
                    // Replacing list2 drops spec names from an earlier category before the new
                    // adapter is set.
                    list2=new ArrayList<MaterialBean.Ds>();
                    for (int i=0;i < standNameBean.getDs().size();i++){
                        list2.add(standNameBean.getDs().get(i));
                    }
                    Log.d("----材料list2数量", "" + list2.size());

                    SpAdapter adapter2=new SpAdapter(ToolCalculatorActivity.this,list2);
                    sp2.setAdapter(adapter2);
                }else if (re.equals("other_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ToolCalculatorActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ToolCalculatorActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求材料类别
     */
    private void requestMaterialCategory() {
        // Level 0 needs no parent; it runs once from iniData to fill the first spinner.
        params.put("ceng","0");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getjisuanqi&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----材料类别s",s);
                materialBean =mGson.fromJson(s, MaterialBean.class);
                String re= materialBean.getType();
                if(re.equals("completed")){
                    // Appends to list1 without clearing it, so any further completed response
                    // would add its categories after the existing ones.
                    for (int i=0;i < materialBean.getDs().size();i++){
                        list1.add(materialBean.getDs().get(i));
                    }
                    Log.d("----材料list1数量",""+list1.size());

                    SpAdapter adapter1=new SpAdapter(ToolCalculatorActivity.this,list1);
                    sp1.setAdapter(adapter1);
                }else if (re.equals("other_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"在其他设备登录，请重新登录",Toast.LENGTH_SHORT).show();
                }else if (re.equals("non_login")){
                    Toast.makeText(ToolCalculatorActivity.this,"登录失效，请重新登录",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ToolCalculatorActivity.this,re,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ToolCalculatorActivity.this, "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds every view by id; it must run after setContentView and setFeatureInt, or findViewById
     * finds nothing.
     */
    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back= (ImageButton) findViewById(R.id.title_back_btn);
        sp1= (Spinner) findViewById(R.id.tool_sp1);
        sp2= (Spinner) findViewById(R.id.tool_sp2);
        sp3= (Spinner) findViewById(R.id.tool_sp3);
        priceTv= (TextView) findViewById(R.id.tool_price_tv);
        numEd= (EditText) findViewById(R.id.tool_num_tv);
        calBtn= (Button) findViewById(R.id.tool_cal_btn);
        remarkLl= (LinearLayout) findViewById(R.id.remark_ll);
        endPriceTv= (TextView) findViewById(R.id.tool_endprice_tv);
        remarkTv= (TextView) findViewById(R.id.tool_remark_tv);
        addCartTv= (TextView) findViewById(R.id.tool_add_tv);
    }


    /**
     * Has the public single-View signature that a layout onClick attribute needs. It finishes
     * without setResult, so the caller receives RESULT_CANCELED and no bean.
     */
    public void doBack(View v) {
        finish();
    }
}
