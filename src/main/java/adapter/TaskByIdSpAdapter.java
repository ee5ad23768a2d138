/*
 * Spinner adapter over task records; each row shows the task's name, and the selected record still
 * carries its id.
 */
package adapter;

import android.content.Context;

import java.util.List;

import bean.TaskIdBean;

/**
 * 工单页任务名称的Spinner适配器，显示任务名
 */
public class TaskByIdSpAdapter extends BaseSpAdapter<TaskIdBean> {

	public TaskByIdSpAdapter(Context context, List<TaskIdBean> list) {
		super(context, list);
	}

	@Override
	String label(TaskIdBean item) {
		return item.getName();
	}
}
