/*
 * Shows a static help screen under the shared custom title bar. onCreate requests the title
 * feature, inflates the help layout and applies the title layout; it then runs iniView before
 * iniData, because iniData uses the title views that iniView finds.
 */
package mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

public class HelpActivity extends BaseActivity {

    private TextView mTitle;
    private ImageButton back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mine_help);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("帮助");
    }


    /**
     * Public with a View argument so a layout onClick attribute can call it; it simply closes the
     * screen.
     */
    public void doBack(View v) {
        finish();
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);

    }
}
