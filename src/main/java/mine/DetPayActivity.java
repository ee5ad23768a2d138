/*
 * Shows the details of one account record, chosen by the "flag" extra: recharge ("chongzhi"),
 * withdrawal ("tixian") or spending ("xiaofei"). The "bean" extra must hold the matching record
 * class. iniView reads the flag and binds every text view, then iniData takes one branch that
 * fills the shared amount, time, type and remark fields and shows or hides the rows that record
 * kind lacks. A flag matching none of the three leaves the title text and fields as the layout
 * defines them.
 */
package mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.ChongzhiBean;
import bean.TiXianBean;
import bean.XiaoFeiBean;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * 收支明细详情
 */
public class DetPayActivity extends BaseActivity {

	private TextView mTitle;
	private ImageButton back;
	TextView nameTv,moneyTv,cardNameTv,cardTv,timeNameTv,timeTv,typeNameTv,typeTv,
			dealNameTv,dealTv,remarkNameTv,remarkTv,usernameTv;
	RelativeLayout detpayRl,nameRl;
	ChongzhiBean.Ds chongzhiBean;
	TiXianBean.Ds tiXianBean;
	XiaoFeiBean.Ds xiaoFeiBean;
	String from;

	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_detpay);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {

	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		// from is set in iniView; a missing extra makes it null, and equals would then throw here.
		if(from.equals("chongzhi")){
			mTitle.setText("充值明细");
			// The extra must be a ChongzhiBean.Ds, or the cast throws ClassCastException.
			chongzhiBean = (ChongzhiBean.Ds)getIntent().getSerializableExtra("bean");
			moneyTv.setText(chongzhiBean.getAmount());
			timeTv.setText(chongzhiBean.getAdd_time());
			// Payment ids "0" to "3" each map to one of four fixed method labels; any other id
			// leaves the type text as the layout has it.
			if(chongzhiBean.getPayment_id().equals("0")){
				typeTv.setText("余额");
			}else if(chongzhiBean.getPayment_id().equals("1")){
				typeTv.setText("支付宝");
			}else if(chongzhiBean.getPayment_id().equals("2"))
			{
				typeTv.setText("微信");
			}else if(chongzhiBean.getPayment_id().equals("3"))
			{
				typeTv.setText("银联");
			}
			// parseInt throws NumberFormatException if attach_type is not a whole number.
			int type = Integer.parseInt(chongzhiBean.getAttach_type());

			// Both bounds are inclusive. Example: 250 gives the task-spending label, while 199 or
			// 300 gives the user-spending label.
			if(type>=200 && type<=299)
			{
				remarkTv.setText("任务类消费");
			}else{
				remarkTv.setText("用户类消费");
			}
		}else if(from.equals("tixian")){
			mTitle.setText("提现明细");
			tiXianBean = (TiXianBean.Ds) getIntent().getSerializableExtra("bean");
			detpayRl.setVisibility(View.VISIBLE);
			nameRl.setVisibility(View.VISIBLE);
			nameTv.setText("提现金额");
			moneyTv.setText(tiXianBean.getMoney());
			timeTv.setText(tiXianBean.getCreateTime());
			nameTv.setVisibility(View.VISIBLE);
			Log.d("----tixianbean",tiXianBean.getMode());
			// The withdrawal mode text is split on the full-width enumeration comma into
			// label：value parts. Example: "A：x、B：y、C：z" puts x in the user name, y in the card
			// name and z in the card number.
			String[] item = tiXianBean.getMode().split("、");
			Log.d("----itme size",""+item.length);
			// The fields are filled only when there are exactly three parts and the first contains
			// a full-width colon; otherwise they keep their layout text.
			if(item !=null && item.length == 3 )
			{
				if(item[0].contains("："))
				{
					// If the second or third part has no colon, indexOf returns -1 and +1 gives 0,
					// so the whole part is shown.
					cardNameTv.setText(item[1].substring(item[1].indexOf("：")+1));
					usernameTv.setText(item[0].substring(item[0].indexOf("：")+1));
					cardTv.setText(item[2].substring(item[2].indexOf("：")+1));
				}
			}
			// Withdrawal records carry no payment method, so both the type label and its value are
			// hidden.
			typeTv.setVisibility(View.GONE);
			typeNameTv.setVisibility(View.GONE);
			remarkTv.setText(tiXianBean.getRemark());
		}else if(from.equals("xiaofei")){
			mTitle.setText("消费明细");
			xiaoFeiBean = (XiaoFeiBean.Ds) getIntent().getSerializableExtra("bean");
			nameTv.setText("消费金额");
			moneyTv.setText(xiaoFeiBean.getValue());
			// Spending records carry no card, so both card views are hidden; the withdrawal-only
			// rows keep the visibility the layout gives them.
			cardTv.setVisibility(View.GONE);
			cardNameTv.setVisibility(View.GONE);
			timeTv.setText(xiaoFeiBean.getAdd_time());
			if(xiaoFeiBean.getPayment_id().equals("0")){
				typeTv.setText("余额");
			}else if(xiaoFeiBean.getPayment_id().equals("1")){
				typeTv.setText("支付宝");
			}else if(xiaoFeiBean.getPayment_id().equals("2"))
			{
				typeTv.setText("微信");
			}else if(xiaoFeiBean.getPayment_id().equals("3"))
			{
				typeTv.setText("银联");
			}
			remarkTv.setText(xiaoFeiBean.getRemark());
		}
	}

	private void iniView() {
		// Must be set before iniData, which branches on it.
		from = getIntent().getStringExtra("flag");
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		nameTv = (TextView) findViewById(R.id.detpay_name_tv);
		moneyTv = (TextView) findViewById(R.id.detpay_money_tv);
		cardNameTv = (TextView) findViewById(R.id.detpay_cardname_tv);
		cardTv = (TextView) findViewById(R.id.detpay_cardno_tv);
		timeNameTv = (TextView) findViewById(R.id.detpay_timename_tv);
		timeTv = (TextView) findViewById(R.id.detpay_time_tv);
		typeNameTv = (TextView) findViewById(R.id.detpay_typename_tv);
		typeTv = (TextView) findViewById(R.id.detpay_type_tv);
		dealNameTv = (TextView) findViewById(R.id.detpay_dealname_tv);
		dealTv = (TextView) findViewById(R.id.detpay_deal_tv);
		remarkNameTv = (TextView) findViewById(R.id.detpay_remarkname_tv);
		remarkTv = (TextView) findViewById(R.id.detpay_remark_tv);
		detpayRl = (RelativeLayout) findViewById(R.id.detpay_rl);
		nameRl = (RelativeLayout) findViewById(R.id.detpay_name_rl);
		usernameTv = (TextView) findViewById(R.id.detpay_cardusername_tv);
	}

	public void doBack(View view) {
		finish();
	}
}
