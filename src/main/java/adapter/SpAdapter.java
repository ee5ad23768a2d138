/*
 * Spinner adapter over material records; each row shows the title, while the id stays on the
 * selected item.
 */
package adapter;

import android.content.Context;

import java.util.List;

import bean.MaterialBean;

/**
 * 材料计算器的Spinner适配器（类别、名称、供应商），显示标题
 */
public class SpAdapter extends BaseSpAdapter<MaterialBean.Ds> {

	public SpAdapter(Context context, List<MaterialBean.Ds> list) {
		super(context, list);
	}

	@Override
	String label(MaterialBean.Ds item) {
		return item.getTitle();
	}
}
