/*
 * Shows one picture full screen: the image name from the intent's "url" extra is appended to a
 * fixed server address and loaded through FinalBitmap, with a bundled bitmap shown while loading
 * and on failure. Any tap on the picture closes the screen.
 */
package view.customimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norvalia.mashang.R;

import net.tsz.afinal.FinalBitmap;

/**
 * <br>功能简述:单张大图浏览，点击图片关闭
 */
public class SimpleSampleActivity extends Activity {
	private ImageView pic;
	FinalBitmap bt;
	Bitmap failbmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simple_sample);
		pic = (ImageView) findViewById(R.id.simple_pic_iv);
		String url = getIntent().getStringExtra("url");
		bt = FinalBitmap.create(this);
		failbmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bit);
		// failbmp is passed for both placeholder arguments, so loading and failure look the same.
		bt.display(pic, "https://203.0.113.10/inter/img.ashx?img=" + url, failbmp, failbmp);
		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
