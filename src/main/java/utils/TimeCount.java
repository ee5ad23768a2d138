/*
 * Counts down on a TextView used as a resend-code button. Each tick disables the button and shows
 * the remaining seconds, and the finish callback re-enables it. switchBackground also swaps the
 * gray and orange backgrounds.
 */
package utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.norvalia.mashang.R;

public class TimeCount extends CountDownTimer {
	private Activity activity;
	private TextView button;
	boolean switchBackground;

	/**
	 * switchBackground stays false with this constructor, so only the text and colours change.
	 */
	public TimeCount(long millisInFuture, long countDownInterval, Activity activity,
			TextView button) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.activity = activity;
		this.button = button;
	}

	public TimeCount(long millisInFuture, long countDownInterval, Activity activity,
			TextView button, boolean switchBackground) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.activity = activity;
		this.button = button;
		this.switchBackground = switchBackground;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		button.setText("重新获取验证码");
		if (!switchBackground) {
			button.setClickable(true);
		} else {
			button.setTextColor(activity.getResources()
					.getColor(R.color.white));
			button.setClickable(true);
			button.setBackground(activity.getResources().getDrawable(
					R.drawable.yzm_orange_bg));
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		button.setClickable(false);
		// Integer division truncates, so 59999 ms shows 59. The span below colours characters 0 to
		// 2, which is the two digits here; with one digit left it also covers the next character.
		button.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		if (!switchBackground) {
			// The span is built from the text just set, because setText would otherwise replace
			// the coloured text with plain text.
			Spannable span = new SpannableString(button.getText().toString());
			button.setTextColor(activity.getResources().getColor(
					R.color.colorTitle));
			span.setSpan(new ForegroundColorSpan(activity.getResources()
					.getColor(R.color.yzm_blue)), 0, 2,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			button.setText(span);
		} else {
			button.setBackground(activity.getResources().getDrawable(
					R.drawable.yzm_gray_bg));
			Spannable span = new SpannableString(button.getText().toString());
			button.setTextColor(activity.getResources().getColor(
					R.color.colorTitle));
			span.setSpan(new ForegroundColorSpan(activity.getResources()
					.getColor(R.color.yzm_blue)), 0, 2,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			button.setText(span);
		}

	}
}
