/*
 * Spinner adapter for a plain string list; label returns each string unchanged as the row text.
 */
package adapter;

import android.content.Context;

import java.util.List;

/**
 * 文字列表的Spinner适配器（评价内容、排序方式）
 */
public class TaskSpAdapter extends BaseSpAdapter<String> {

	public TaskSpAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	String label(String item) {
		return item;
	}
}
