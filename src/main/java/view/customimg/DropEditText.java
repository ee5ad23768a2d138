/*
 * Inflates an EditText and a drop button into this horizontal layout. The button toggles a
 * PopupWindow that holds one ListView, reused across openings. Picking a row writes the row's
 * toString() into the EditText and puts the cursor at the end.
 */
package view.customimg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvalia.mashang.R;

/**
 * 可输入也可下拉选择的输入框：点击右侧▼弹出adapter的列表，选中一行就把这一行的文字填进输入框
 */
public class DropEditText extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected EditText mEditText;
    private View mDropBtn;
    private ListView mPopListView;
    private PopupWindow mPopup;
    private BaseAdapter mAdapter;

    public DropEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        // Attaches the inflated views directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.view_drop_edit, this);
        mEditText = (EditText) findViewById(R.id.dropedit_ed);
        mDropBtn = findViewById(R.id.dropedit_btn);
        mDropBtn.setOnClickListener(this);

        mPopListView = new ListView(context);
        mPopListView.setBackgroundColor(Color.WHITE);
        mPopListView.setOnItemClickListener(this);
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mPopListView.setAdapter(adapter);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setmEditText(String text) {
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * 只能输入数字
     */
    public void setEditNumber() {
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void onClick(View v) {
        if (mPopup == null) {
            // Built on the first click, when getWidth() already has a laid-out value; focusable,
            // so the popup takes touches and the back key.
            mPopup = new PopupWindow(mPopListView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // With a background set, taps outside the popup dismiss it.
            mPopup.setOutsideTouchable(true);
        }
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        } else {
            // 列表数据是异步加载进来的，弹出前刷新一下
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // The width is refreshed on every opening in case this view was resized.
            mPopup.setWidth(getWidth());
            // Anchored below this whole view, not just the button.
            mPopup.showAsDropDown(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the item's toString(), so the adapter's getItem must return something whose text is
        // the value to fill in.
        setmEditText(parent.getItemAtPosition(position).toString());
        mPopup.dismiss();
    }
}
