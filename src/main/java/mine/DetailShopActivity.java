/*
 * Shows a shop detail screen that only sets up the shared custom title bar with a visible back
 * button and the title "店铺详情". onCreate requests the title feature before setContentView, finds
 * the two title views, then fills them.
 */
package mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

/**
 * 店铺详情页面
 */
public class DetailShopActivity extends BaseActivity{
    private TextView mTitle;
    private ImageButton back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_det_shop);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("店铺详情");
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
    }

    /**
     * The public single-View signature lets a layout XML onClick attribute call it; it just closes
     * the screen.
     */
    public void doBack(View v) {
        finish();
    }

}
