/*
 * Top-up screen. It checks that the entered amount is a positive number and calls PayService.pay
 * with it. When the payment reports success, it adds the amount to the balance stored under
 * "user_amount", returns RESULT_OK and closes.
 */
package mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.math.BigDecimal;

import pay.PayService;

import utils.SpUtil;

/**
 * <br>功能简述:充值界面，支付成功后更新余额并返回钱包
 */
public class CashInActivity extends BaseActivity {
	private TextView mTitle;
	private ImageButton back;
	private EditText moneyEd;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_cash_in);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		moneyEd = (EditText) findViewById(R.id.cashin_money_ed);
		submitBtn = (Button) findViewById(R.id.cashin_submit_btn);
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("充值");
	}

	private void iniEvent() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// BigDecimal keeps decimal amounts exact. Empty or non-numeric text throws
				// NumberFormatException and is treated as zero.
				String money = moneyEd.getText().toString();
				BigDecimal add;
				try {
					add = new BigDecimal(money);
				} catch (NumberFormatException e) {
					add = BigDecimal.ZERO;
				}
				// Zero or negative amounts are refused, for example "0", "-5" or "" (which became
				// zero above).
				if (add.signum() <= 0) {
					Toast.makeText(CashInActivity.this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				// The raw entered text is what PayService.pay receives, not the parsed value.
				if (PayService.pay(CashInActivity.this, money)) {
					String old = SpUtil.getUserMsg(CashInActivity.this, "user_amount");
					// With no stored balance yet, the sum starts from zero.
					if (TextUtils.isEmpty(old)) {
						old = "0";
					}
					// Example: stored "30" plus entered "12.50" gives 42.50, saved with
					// toPlainString as "42.50", with no exponent notation.
					SpUtil.saveUserMsg(CashInActivity.this, "user_amount", new BigDecimal(old).add(add).toPlainString());
					Toast.makeText(CashInActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					// Lets a caller that used startActivityForResult know the balance changed.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(CashInActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void doBack(View view) {
		finish();
	}
}
