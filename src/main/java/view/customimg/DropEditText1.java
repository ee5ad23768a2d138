/*
 * Extends DropEditText so that picking a row from the drop-down list toggles that row's text in
 * the input. The current text is split on runs of spaces, and the picked name is removed if
 * already there or appended otherwise. The rest is joined again with single spaces and written
 * back through setmEditText, which also records it as the appended text that getAppenText returns.
 */
package view.customimg;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选的下拉输入框：点击▼弹出adapter的列表，点一行把这一行的文字追加到输入框(空格分隔)，
 * 再点一次已选的行则去掉它；弹出框点外面关闭
 */
public class DropEditText1 extends DropEditText {

    // 选择追加出来的文字
    private String mAppendText = "";

    public DropEditText1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setmEditText(String text) {
        // Recorded before the superclass call, so getAppenText matches every value written through
        // this method, including the one onItemClick writes.
        mAppendText = text;
        super.setmEditText(text);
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
        // With focus and cursor off the field can't be typed into, and a tap on it goes to this
        // view's own click listener instead.
        mEditText.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = parent.getItemAtPosition(position).toString();
        List<String> names = new ArrayList<String>();
        String text = getText().trim();
        if (!TextUtils.isEmpty(text)) {
            // Example: "a  b" splits on " +" into [a, b]; picking b then gives "a", and picking c
            // gives "a b c". An empty field skips the split, so the first pick is the whole text.
            names.addAll(Arrays.asList(text.split(" +")));
        }
        if (names.contains(name)) {
            // List.remove drops only the first equal entry, so a name that appears twice loses one
            // copy per pick.
            names.remove(name);
        } else {
            names.add(name);
        }
        setmEditText(TextUtils.join(" ", names));
    }
}
