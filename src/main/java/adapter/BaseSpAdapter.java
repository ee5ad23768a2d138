/*
 * Shared base for the Spinner adapters. ArrayAdapter inflates and recycles both the closed spinner
 * view and each drop-down row, then labelled() overwrites the row text with the subclass's label
 * for that item, so subclasses only implement label().
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner适配器的共同部分：系统的spinner行布局，每行显示 {@link #label} 给出的文字
 */
public abstract class BaseSpAdapter<T> extends ArrayAdapter<T> {

	public BaseSpAdapter(Context context, List<T> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	abstract String label(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return labelled(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return labelled(position, super.getDropDownView(position, convertView, parent));
	}

	private View labelled(int position, View row) {
		((TextView) row).setText(label(getItem(position)));
		return row;
	}
}
