/*
 * Lets the user withdraw money from their balance to a bank account. The launching intent supplies
 * the available balance as the "money" extra, which becomes the amount field's hint. Pressing
 * submit checks that amount, account name, bank and card number are non-empty, then posts them
 * with the stored token. On a "completed" reply the locally stored balance is reduced by the
 * amount, the amount is returned with RESULT_OK and the screen closes. A type containing "_login"
 * opens LoginActivity instead, and any other reply only shows the server's message.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.math.BigDecimal;

import utils.SpUtil;

public class ValueCashActivity extends BaseActivity{
    private TextView mTitle;
    private ImageButton back;
    private EditText moneyEd;//要提现钱数
    private EditText nameEd;//账户姓名
    private EditText bankEd;//银行开户行
    private EditText cardNoEd;//银行账户
    private Button submitBtn;
    /**
     * Available balance as a decimal string, read in iniView. iniData uses it for the hint, so it
     * must run after iniView.
     */
    String money;
    private AjaxParams params = new AjaxParams();
    private FinalHttp finalHttp = new FinalHttp();
    YzmBean bean = new YzmBean();
    Gson mGson = new Gson();
    Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_value);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only emptiness is checked here; the amount is not compared with the balance
                    // before sending.
                    if (!TextUtils.isEmpty(moneyEd.getText().toString())
                            &&!TextUtils.isEmpty(nameEd.getText().toString())
                            &&!TextUtils.isEmpty(bankEd.getText().toString())
                            &&!TextUtils.isEmpty(cardNoEd.getText().toString())){
                        requestValueCash();
                    }else{
                        Toast.makeText(ValueCashActivity.this,"所填信息不能为空",Toast.LENGTH_LONG).show();
                    }

            }
        });
    }

    private void requestValueCash() {
        params.put("token", SpUtil.getUserMsg(ValueCashActivity.this,"tokenId"));
        // Name, bank and card number are joined into one labelled text sent as mode, while money
        // is sent exactly as typed.
        params.put("mode","姓名："+nameEd.getText().toString()+"、开户行："+bankEd.getText().toString()+"、银行卡号："+cardNoEd.getText().toString());
        params.put("money",moneyEd.getText().toString());
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=tixian&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--提现返回s",s);
                bean = mGson.fromJson(s, YzmBean.class);
                String re = bean.getType();
                if (re.equals("completed")){
                    // BigDecimal keeps the subtraction exact: "100.50" minus "20.3" stores
                    // "80.20", and toPlainString avoids exponent notation. Both strings must parse
                    // as numbers, or BigDecimal throws NumberFormatException.
                    SpUtil.saveUserMsg(ValueCashActivity.this, "user_amount", new BigDecimal(money).subtract(new BigDecimal(moneyEd.getText().toString())).toPlainString());
                    mIntent = new Intent();
                    mIntent.putExtra("value",moneyEd.getText().toString());
                    // The withdrawn amount goes back under the "value" key for the activity that
                    // started this one for a result.
                    setResult(RESULT_OK,mIntent);
                    finish();
                    // Every branch shows the first ds message, so the reply's ds list must hold at
                    // least one entry or get(0) throws.
                    Toast.makeText(ValueCashActivity.this,bean.getDs().get(0).getMsg(),Toast.LENGTH_LONG).show();
                }else if(re.contains("_login")){
                    mIntent = new Intent(ValueCashActivity.this,LoginActivity.class);
                    finish();
                    Toast.makeText(ValueCashActivity.this,bean.getDs().get(0).getMsg(),Toast.LENGTH_LONG).show();
                    startActivity(mIntent);
                }else{
                    Toast.makeText(ValueCashActivity.this,bean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ValueCashActivity.this,"网络连接中断",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("提现");
        // The hint shows the balance passed in, so the user sees the limit before typing an
        // amount.
        moneyEd.setHint("可转出余额："+money);
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        moneyEd = (EditText) findViewById(R.id.value_moneynum_ed);
        nameEd = (EditText) findViewById(R.id.value_name_ed);
        bankEd = (EditText) findViewById(R.id.value_cardno_ed);
        cardNoEd = (EditText) findViewById(R.id.value_bank_ed);
        submitBtn = (Button) findViewById(R.id.value_submit_btn);
        // Precondition: the launching intent carries "money". Log.d throws on a null message, and
        // the success handler parses this value as a number.
        money = getIntent().getStringExtra("money");
        Log.d("---money",money);
    }

    public void doBack(View view){
        finish();
    }
}
