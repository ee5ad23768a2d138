/*
 * Shows a collection screen under the custom title bar, reusing the issue screen layout with its
 * tab strip and pager. onCreate requests the title feature before setContentView and applies the
 * title layout after it. iniView then finds the views and binds the tabs to the pager, iniData
 * fills the title, and iniEvent has nothing to wire.
 */
package mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvalia.mashang.R;

import java.util.ArrayList;
import java.util.List;

import view.customimg.SlidingTabLayout;

public class MineCollectionActivity extends FragmentActivity {

    private TextView mTitle;
    private ImageButton back;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Emptied in iniTab; no page items are added in this class.
     */
    private List<PagerItem> pagerItems = new ArrayList<>();
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mine_issue);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();

    }

    private void iniEvent() {

    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("收藏列表");
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.id_tab);
        iniTab();
    }

    /**
     * Called from iniView only after the pager and tab strip have been found, because setViewPager
     * needs both; it empties pagerItems before binding.
     */
    private void iniTab() {
        pagerItems.clear();
        tabLayout.setViewPager(viewPager);
    }
}
