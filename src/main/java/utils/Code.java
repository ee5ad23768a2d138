/*
 * Draws a random numeric code onto a 100×40 bitmap and keeps the last code drawn, so a later input
 * can be compared with getCode(). It is a lazily created shared instance. Each createBitmap call
 * replaces the stored code.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 本地图片验证码：随机生成字符画到Bitmap上，并记住生成的验证码
 */
public class Code {

	// 只用数字，避免大小写和 0/O、1/l 混淆
	private static final char[] CHARS = {'2', '3', '4', '5', '6', '7', '8', '9'};

	private static Code bmpCode;

	public static Code getInstance() {
		// Lazily created on first call, with no locking.
		if (bmpCode == null) {
			bmpCode = new Code();
		}
		return bmpCode;
	}

	// 默认设置
	private static final int DEFAULT_CODE_LENGTH = 4;
	private static final int DEFAULT_FONT_SIZE = 25;
	private static final int DEFAULT_LINE_NUMBER = 2;
	private static final int BASE_PADDING_LEFT = 10, RANGE_PADDING_LEFT = 10, BASE_PADDING_TOP = 25, RANGE_PADDING_TOP = 10;
	private static final int DEFAULT_WIDTH = 100, DEFAULT_HEIGHT = 40;

	private int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
	private int base_padding_left = BASE_PADDING_LEFT, range_padding_left = RANGE_PADDING_LEFT,
			base_padding_top = BASE_PADDING_TOP, range_padding_top = RANGE_PADDING_TOP;
	private int codeLength = DEFAULT_CODE_LENGTH, line_number = DEFAULT_LINE_NUMBER, font_size = DEFAULT_FONT_SIZE;

	private String code;
	private int padding_left, padding_top;
	private Random random = new Random();

	/** 生成验证码图片 */
	public Bitmap createBitmap() {
		// Reset because randomPadding adds to this value for each character.
		padding_left = 0;

		Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);

		// The code is replaced here, before drawing, so getCode() returns the text of the latest
		// bitmap.
		code = createCode();

		c.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(font_size);

		for (int i = 0; i < code.length(); i++) {
			randomTextStyle(paint);
			randomPadding();
			c.drawText(code.charAt(i) + "", padding_left, padding_top, paint);
		}

		// The lines are drawn after the text so they cross over the digits.
		for (int i = 0; i < line_number; i++) {
			drawLine(c, paint);
		}

		c.save();
		c.restore();
		return bp;
	}

	/** 最近一次生成的验证码 */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < codeLength; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	private void drawLine(Canvas canvas, Paint paint) {
		int color = randomColor();
		int startX = random.nextInt(width);
		int startY = random.nextInt(height);
		int stopX = random.nextInt(width);
		int stopY = random.nextInt(height);
		paint.setStrokeWidth(1);
		paint.setColor(color);
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	private int randomColor() {
		// Each channel stays below 200, so text and lines are darker than the white background.
		int red = random.nextInt(200);
		int green = random.nextInt(200);
		int blue = random.nextInt(200);
		return Color.rgb(red, green, blue);
	}

	private void randomTextStyle(Paint paint) {
		int color = randomColor();
		paint.setColor(color);
		paint.setFakeBoldText(random.nextBoolean());
		// Skew is 0.0 to 0.5, made negative half the time.
		float skewX = random.nextInt(6) / 10f;
		skewX = random.nextBoolean() ? skewX : -skewX;
		paint.setTextSkewX(skewX);
	}

	private void randomPadding() {
		// x grows by 10 to 19 per character, so four characters land between 10 and 76 inside
		// width 100. The baseline y is 25 to 34 within height 40.
		padding_left += base_padding_left + random.nextInt(range_padding_left);
		padding_top = base_padding_top + random.nextInt(range_padding_top);
	}
}
