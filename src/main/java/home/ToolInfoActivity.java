package home;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import view.customimg.CircleImageView;

/**
 * Description：计算器-我的信息主界面
 */
public class ToolInfoActivity extends BaseActivity {
    private TextView mTitle;
    private ImageButton back;
    CircleImageView headCiv;
    TextView descTv, nameTv, numTv, addrTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tool_card);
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
        mTitle.setText("我的信息");
    }

    private void iniView() {
        mTitle=(TextView)findViewById(R.id.title_name_tv);
        back=(ImageButton)findViewById(R.id.title_back_btn);
        nameTv=(TextView)findViewById(R.id.card_name_tv);
        numTv=(TextView)findViewById(R.id.card_num_tv);
        addrTv=(TextView)findViewById(R.id.card_addr_tv);
        descTv=(TextView)findViewById(R.id.card_desc_tv);
        headCiv=(CircleImageView)findViewById(R.id.card_head_civ);
    }


    /*
     * ============标题栏的监听事件===========
     */
    public void doBack(View view) {
        finish();
    }
}
