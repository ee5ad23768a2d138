/*
 * Drives a photo-picker grid backed by one of two static bitmap lists in BitmapUtil, chosen by the
 * from string: "skill" uses tempSelectBitmap2 and anything else uses tempSelectBitmap. The grid
 * shows each selected bitmap with a delete button, plus one trailing add tile, up to 8 cells.
 * Pressing delete removes that bitmap from the shared list and calls notifyDataSetChanged, so
 * getCount and getView rebuild from it.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvalia.mashang.R;

import utils.BitmapUtil;

public class CompanyAuthGvAdapter extends BaseAdapter{
	private Context context;
	String from;
	public CompanyAuthGvAdapter(Context context, String from) {
		this.context = context;	
		this.from = from;
	}

	@Override
	public int getCount() {
		// Example: 3 selected bitmaps give 4 cells, the last being the add tile. At 8 selected the
		// add tile is dropped and the count stays 8. A null from throws NullPointerException at
		// equals.
		int i = 8;
		if(from.equals("skill")){
			if (BitmapUtil.tempSelectBitmap2.size() == 8) {
				i = 8;
			} else {
				i = (BitmapUtil.tempSelectBitmap2.size() + 1);
			}
		}else{
			if (BitmapUtil.tempSelectBitmap.size() == 8) {
				i = 8;
			} else {
				i = (BitmapUtil.tempSelectBitmap.size() + 1);
			}
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		// Cells read straight from the static lists by position, so no item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder hoder;
		if (convertView == null) {
			hoder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_gv, null);
			hoder.pic = (ImageView) convertView.findViewById(R.id.item_photo_iv);
			hoder.x = (ImageView) convertView.findViewById(R.id.item_del_iv);
			convertView.setTag(hoder);

		} else {
			hoder = (viewHolder) convertView.getTag();

		}
		if(from.equals("skill")){
			// The cell at index size is the add tile: its delete button is hidden and a
			// placeholder icon is decoded from resources on each bind.
			if (position ==BitmapUtil.tempSelectBitmap2.size()) {
				hoder.x.setVisibility(View.GONE);
				hoder.pic.setImageBitmap(BitmapFactory.decodeResource(convertView.getResources(),
						R.mipmap.ic_photo));
				if (position == 8) {
					hoder.pic.setVisibility(View.GONE);
				}
			} else {
				hoder.pic.setImageBitmap(BitmapUtil.tempSelectBitmap2.get(position).getBitmap());
			}

			if (position == BitmapUtil.tempSelectBitmap2.size()) {
				hoder.x.setVisibility(View.GONE);
			} else {
				hoder.x.setVisibility(View.VISIBLE);
			}

			hoder.x.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the final parameter captured when the cell was bound.
					// notifyDataSetChanged rebinds every cell, so indices stay in step with the
					// list after a removal.
					BitmapUtil.tempSelectBitmap2.remove(position);
					notifyDataSetChanged();
				}
			});
		}else{
			if (position ==BitmapUtil.tempSelectBitmap.size()) {
				hoder.x.setVisibility(View.GONE);
				hoder.pic.setImageBitmap(BitmapFactory.decodeResource(convertView.getResources(),
						R.mipmap.ic_photo));
				if (position == 8) {
					hoder.pic.setVisibility(View.GONE);
				}
			} else {
				hoder.pic.setImageBitmap(BitmapUtil.tempSelectBitmap.get(position).getBitmap());
			}

			if (position == BitmapUtil.tempSelectBitmap.size()) {
				hoder.x.setVisibility(View.GONE);
			} else {
				hoder.x.setVisibility(View.VISIBLE);
			}

			hoder.x.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BitmapUtil.tempSelectBitmap.remove(position);
					notifyDataSetChanged();
				}
			});
		}

		return convertView;

	}

	static class viewHolder {
		ImageView pic,x;
	}

}
