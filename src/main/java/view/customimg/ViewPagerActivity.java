/*
 * Full-screen gallery: the intent carries a String array under "url" and the starting index as
 * text under "position". Each page is an ImageView made on demand that loads its image through
 * FinalBitmap from a fixed server with the name appended, shows a bundled bitmap while loading or
 * on failure, and closes the screen when tapped. Pages the pager drops are removed from the
 * container.
 */
package view.customimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.norvalia.mashang.R;

import net.tsz.afinal.FinalBitmap;

/**
 * <br>功能简述:大图浏览，左右滑动查看多张图片，点击图片关闭
 */
public class ViewPagerActivity extends Activity {
	private ViewPager viewPager;
	private String[] urls;
	private int position;
	FinalBitmap bt;
	Bitmap failbmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_pager);
		viewPager = (ViewPager) findViewById(R.id.view_pager_vp);
		urls = (String[]) getIntent().getSerializableExtra("url");
		// The index arrives as text; Integer.parseInt throws NumberFormatException on anything
		// that isn't a whole number.
		position = Integer.parseInt(getIntent().getStringExtra("position"));
		bt = FinalBitmap.create(this);
		failbmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bit);
		viewPager.setAdapter(new PicPagerAdapter());
		// Set after the adapter, so the index refers to a page of this adapter.
		viewPager.setCurrentItem(position);
	}

	private class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, since instantiateItem returns the ImageView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView pic = new ImageView(ViewPagerActivity.this);
			pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bt.display(pic, "https://203.0.113.10/inter/img.ashx?img=" + urls[position], failbmp, failbmp);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Added to the container before being returned, so the pager has the view to show and
			// destroyItem can remove it.
			container.addView(pic, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return pic;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
