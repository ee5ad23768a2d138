/*
 * Wraps the custom_dialog layout. The constructor finds the four views, shows the dialog and then
 * resizes its window; the setters only change text, listeners and button visibility.
 */
package view.customimg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norvalia.mashang.R;

/**
 * 通用提示框：标题、内容、取消/确定两个按钮。
 * 创建即显示，调用者随后设置内容和按钮，点击按钮由调用者自己dismiss()。
 */
public class CustomDialog extends Dialog {

    private TextView titleTv;
    private TextView contentTv;
    private Button positiveBtn;
    private Button negativeBtn;

    public CustomDialog(Context context, Activity activity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleTv = (TextView) findViewById(R.id.customdialog_title_tv);
        contentTv = (TextView) findViewById(R.id.customdialog_content_tv);
        positiveBtn = (Button) findViewById(R.id.customdialog_positive_btn);
        negativeBtn = (Button) findViewById(R.id.customdialog_negative_btn);
        // The window width is set after show(), on the window that is already showing.
        show();
        // 宽度为屏幕的五分之四
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: a 1080px-wide screen gives 864px.
        lp.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(lp);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Takes a String, so only String arguments reach this overload; a CharSequence or a resource
     * id goes to Dialog.setTitle instead.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setPositiveBtn(String text, View.OnClickListener listener) {
        positiveBtn.setText(text);
        positiveBtn.setOnClickListener(listener);
        // Forces the button visible, whatever visibility the layout gave it.
        positiveBtn.setVisibility(View.VISIBLE);
    }

    public void setNegativeBtn(String text, View.OnClickListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setOnClickListener(listener);
        negativeBtn.setVisibility(View.VISIBLE);
    }
}
