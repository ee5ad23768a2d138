/*
 * One static factory that inflates loading_dialog into a new title-less Dialog with the given
 * message; it does not show the dialog.
 */
package view.customimg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvalia.mashang.R;

/**
 * 加载中对话框：转圈 + 提示文字，不可取消，由调用者show()/dismiss()
 */
public class CustomPrograssDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tipTv = (TextView) view.findViewById(R.id.loading_dialog_tv);
        tipTv.setText(msg);
        // An empty message hides the text view, leaving only the rest of the layout.
        if (msg.length() == 0) {
            tipTv.setVisibility(View.GONE);
        }
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor outside taps can dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view);
        // Transparent, so only the layout's own background shows.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return loadingDialog;
    }
}
