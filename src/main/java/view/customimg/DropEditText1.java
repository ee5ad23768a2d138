package view.customimg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选的下拉输入框：点击▼弹出adapter的列表，点一行把这一行的文字追加到输入框(空格分隔)，
 * 再点一次已选的行则去掉它；弹出框点外面关闭
 */
public class DropEditText1 extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText mEditText;
    private View mDropBtn;
    private ListView mPopListView;
    private PopupWindow mPopup;
    private BaseAdapter mAdapter;
    // 选择追加出来的文字
    private String mAppendText = "";

    public DropEditText1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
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
        mAppendText = text;
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
    }

    public String getAppenText() {
        return mAppendText;
    }

    /**
     * 不能手动输入，只能从列表里选，点输入框也弹出列表
     */
    public void setNoEdit() {
        mEditText.setFocusable(false);
        mEditText.setCursorVisible(false);
        mEditText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mPopup == null) {
            mPopup = new PopupWindow(mPopListView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mPopup.setOutsideTouchable(true);
        }
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        } else {
            // 列表数据是异步加载进来的，弹出前刷新一下
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mPopup.setWidth(getWidth());
            mPopup.showAsDropDown(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = parent.getItemAtPosition(position).toString();
        List<String> names = new ArrayList<String>();
        String text = getText().trim();
        if (!TextUtils.isEmpty(text)) {
            names.addAll(Arrays.asList(text.split(" +")));
        }
        if (names.contains(name)) {
            names.remove(name);
        } else {
            names.add(name);
        }
        setmEditText(TextUtils.join(" ", names));
    }
}
