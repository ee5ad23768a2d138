/*
 * Shows the wallet balance saved in SpUtil and sends each of five rows to another screen. Top-up
 * and withdrawal are started for a result; on RESULT_OK the balance text is re-read from SpUtil,
 * and the top-up path also sets result 132 for whoever opened this screen.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import utils.SpUtil;

/**
 * 我的钱包
 * 
 */
public class MineWalletActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the two screens started for a result; onActivityResult tells their results
	 * apart by these values.
	 */
	final static int REQUEST_VALUE_CODE = 310;
	final static int REQUEST_CASHIN_CODE = 314;

	private TextView mTitle;
	private ImageButton back;
	RelativeLayout valueRl, cashRl, setpwdRl, balanceRl, recordRl;
	private Intent mIntent;
	String hasWallet;
	private TextView amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_minewallet);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {
		valueRl.setOnClickListener(this);
		cashRl.setOnClickListener(this);
		setpwdRl.setOnClickListener(this);
		balanceRl.setOnClickListener(this);
		recordRl.setOnClickListener(this);
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("我的钱包");
		// The balance comes from saved user data, not from a network call, so it is only as
		// current as the last write under "user_amount".
		amount.setText(SpUtil.getUserMsg(this, "user_amount"));
		hasWallet = SpUtil.getUserMsg(this, "user_wallet");
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		amount = (TextView) findViewById(R.id.wallet_amount_tv);
		valueRl = (RelativeLayout) findViewById(R.id.wallet_value_rl);
		cashRl = (RelativeLayout) findViewById(R.id.wallet_cash_rl);
		setpwdRl = (RelativeLayout) findViewById(R.id.wallet_setpwd_rl);
		balanceRl = (RelativeLayout) findViewById(R.id.wallet_balance_rl);
		recordRl = (RelativeLayout) findViewById(R.id.wallet_payrecord_rl);
	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_value_rl:
			mIntent = new Intent(MineWalletActivity.this, ValueCashActivity.class);
			// Passes the balance exactly as displayed, as text, to ValueCashActivity.
			mIntent.putExtra("money", amount.getText().toString());
			Log.d("---moneymine", amount.getText().toString());
			startActivityForResult(mIntent, REQUEST_VALUE_CODE);
			break;
		case R.id.wallet_cash_rl:
			mIntent = new Intent(MineWalletActivity.this, CashInActivity.class);
			startActivityForResult(mIntent, REQUEST_CASHIN_CODE);
			break;
		case R.id.wallet_setpwd_rl:
			mIntent = new Intent(MineWalletActivity.this, SettingPwdActivity.class);
			// The "from" extra set to "true" is read by SettingPwdActivity.
			mIntent.putExtra("from", "true");
			startActivity(mIntent);
			break;
		case R.id.wallet_balance_rl:
			mIntent = new Intent(MineWalletActivity.this, SettlementActivity.class);
			startActivity(mIntent);
			break;
		case R.id.wallet_payrecord_rl:
			mIntent = new Intent(MineWalletActivity.this, MineIssueActivity.class);
			// "wallet" asks MineIssueActivity for its payment-record mode, as opposed to the
			// "start" value sent from the team list.
			mIntent.putExtra("from", "wallet");
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_VALUE_CODE:
			if (resultCode == RESULT_OK) {
				// Result 132 is set only after a successful top-up, so the caller can refresh its
				// own balance; a withdrawal updates only this screen.
				setResult(132);
				amount.setText(SpUtil.getUserMsg(MineWalletActivity.this, "user_amount"));
			}
			break;
		case REQUEST_CASHIN_CODE:
			if(resultCode == RESULT_OK){
				amount.setText(SpUtil.getUserMsg(MineWalletActivity.this, "user_amount"));
			}
			break;
		
		}
	}
	
}
