/*
 * Shows the statistics menu with a custom title bar and two entries: one opens
 * MissionCountActivity, and the other opens MineIssueActivity with from set to "wallet".
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

public class MineStatisticsActivity extends BaseActivity {

	private ImageButton back;
	private TextView mTitle; //标题
	
	RelativeLayout missionRl;
	RelativeLayout financeRl;
	Intent mIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set afterwards
		// with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mine_statistics);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title); 
		
		// iniView must run first, because iniData and iniEvent use the views it finds.
		iniView();
		iniData();
		iniEvent();
	}
	// 删除当前Activity
	public void doBack(View view) {
		finish();
	}

	

	private void iniEvent() {
		// Each entry starts a new activity and leaves this screen on the back stack.
		missionRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntent=new Intent(MineStatisticsActivity.this,MissionCountActivity.class);
				startActivity(mIntent);
			}
		});
		financeRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 财务记录：钱包的充值、提现、消费记录
				mIntent=new Intent(MineStatisticsActivity.this,MineIssueActivity.class);
				mIntent.putExtra("from", "wallet");
				startActivity(mIntent);
			}
		});
		
	}

	private void iniData() {
		// The shared title layout hides these by default, so they are shown here.
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("我的统计");
		
	}

	private void iniView() {
		mTitle=(TextView) findViewById(R.id.title_name_tv);
		back=(ImageButton) findViewById(R.id.title_back_btn);
		missionRl=(RelativeLayout) findViewById(R.id.statistics_mission_rl);
		financeRl=(RelativeLayout) findViewById(R.id.statistics_finance_rl);
		
	}

}
