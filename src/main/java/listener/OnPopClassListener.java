/*
 * Callback that passes a picked category's id and name.
 */
package listener;

/**
 * 分类弹窗选中某个分类时回调：分类id和分类名
 */
public interface OnPopClassListener {
	void OnGetClassName(String id, String name);
}
