/*
 * Spinner adapter over category records; each row shows the name, and the selected record still
 * carries its id.
 */
package adapter;

import android.content.Context;

import java.util.List;

import bean.FenleiBean;

/**
 * 技能分类的Spinner适配器，显示分类名
 */
public class MajorSpAdapter extends BaseSpAdapter<FenleiBean> {

	public MajorSpAdapter(Context context, List<FenleiBean> list) {
		super(context, list);
	}

	@Override
	String label(FenleiBean item) {
		return item.getName();
	}
}
