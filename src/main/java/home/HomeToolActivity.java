/*
 * Shows a menu of tool entries, each opening another screen when tapped. onCreate sets up the
 * custom title, finds the five entry rows, sets the title text and attaches one click handler per
 * row. Every entry except the calculator first checks for a stored tokenId and shows a
 * not-logged-in message instead of opening its screen when the token is empty. Two entries pass a
 * from extra, "work" or "tool", to the screen they open.
 */
package home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import mine.OwnMisstionActivity;

import utils.SpUtil;

public class HomeToolActivity extends BaseActivity {

    private ImageButton back;
    private TextView mTitle;

    private RelativeLayout calculatorLl;     //计算器
    private RelativeLayout cardLl;           //名片
    private RelativeLayout manageRl;         //管理部监督
    private RelativeLayout workorderRl;     //工单
    private RelativeLayout toolRl;         //我的工具
    /**
     * Shared by all handlers; each one builds a fresh Intent before starting.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and its layout set
        // after.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.home_tool);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        cardLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty tokenId read through SpUtil counts as logged in; a null or empty
                // value blocks the card screen.
                if(!TextUtils.isEmpty(SpUtil.getUserMsg(HomeToolActivity.this, "tokenId"))){
                    mIntent = new Intent(HomeToolActivity.this,ToolInfoActivity.class);
                    startActivity(mIntent);
                }else{
                    Toast.makeText(HomeToolActivity.this,"您还没有登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        calculatorLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator is the one entry that opens without a login check.
                mIntent = new Intent(HomeToolActivity.this,ToolCartActivity.class);
                startActivity(mIntent);
            }
        });

        manageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(SpUtil.getUserMsg(HomeToolActivity.this, "tokenId"))){
                    mIntent = new Intent(HomeToolActivity.this,SuperviseActivity.class);
                    startActivity(mIntent);
                }else{
                    Toast.makeText(HomeToolActivity.this,"您还没有登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        workorderRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(SpUtil.getUserMsg(HomeToolActivity.this, "tokenId"))){
                    mIntent = new Intent(HomeToolActivity.this,ProgramManageActivity.class);
                    // The from extra set to "work" is the only input passed to the program
                    // management screen.
                    mIntent.putExtra("from","work");
                    startActivity(mIntent);
                }else{
                    Toast.makeText(HomeToolActivity.this,"您还没有登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(SpUtil.getUserMsg(HomeToolActivity.this, "tokenId"))){
                    mIntent = new Intent(HomeToolActivity.this,OwnMisstionActivity.class);
                    // Marks this launch with from set to "tool", the only extra the task screen
                    // receives here.
                    mIntent.putExtra("from","tool");
                    startActivity(mIntent);
                }else{
                    Toast.makeText(HomeToolActivity.this,"您还没有登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Runs after iniView because back and mTitle are found there; calling it first would
     * dereference null fields.
     */
    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("工具");
    }

    private void iniView() {
        mTitle = (TextView)findViewById(R.id.title_name_tv);
        back = (ImageButton)findViewById(R.id.title_back_btn);
        calculatorLl = (RelativeLayout)findViewById(R.id.tool_cal_ll);
        cardLl = (RelativeLayout)findViewById(R.id.tool_card_ll);
        manageRl = (RelativeLayout)findViewById(R.id.tool_manage_ll);
        workorderRl = (RelativeLayout)findViewById(R.id.tool_workorder_ll);
        toolRl = (RelativeLayout)findViewById(R.id.tool_tool_ll);

    }

    /**
     * Public with a single View parameter, the form a layout's android:onClick attribute can call;
     * it closes this screen.
     */
    public void doBack(View view){
        finish();
    }

}
