/*
 * Supplies ImageViews to a recycling view pager, one per image id, and loads each through
 * FinalBitmap from a remote image endpoint built from that id. getView reuses a view the pager
 * hands back via its ViewHolder tag, maps the pager position onto the list with getPosition, and
 * starts the asynchronous load. After setInfiniteLoop(true) the pager reports Integer.MAX_VALUE
 * pages, and positions wrap around the list.
 */
package adapter;

import AutoScrollViewPagerRecycling.RecyclingPagerAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvalia.mashang.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AdvertImagePagerAdapter extends RecyclingPagerAdapter{
    private Context context;
    private List<String> imageIdList;
    /**
     * Captured once in the constructor, so later changes to the list's length do not change the
     * wrap-around in getPosition.
     */
    private int size;
    private boolean isInfiniteLoop;
    Bitmap bt;
    public AdvertImagePagerAdapter(Context context, List<String> imageIdList) {
    	
        this.context = context; 
        bt = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fail);
        this.imageIdList = imageIdList;
        this.size = imageIdList.size();
        isInfiniteLoop = false; 
        BitmapGc();
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

	private void BitmapGc()
	{
		// The isRecycled check keeps a second call from recycling twice; the field is then nulled
		// and a garbage collection is requested.
		if(bt != null && !bt.isRecycled())
		{
			bt.recycle();
			bt = null;
		}
		System.gc();
	}
    /**
     * Maps a pager position onto the image list.
     */
    private int getPosition(int position) {
        // Example: with size 3, position 7 gives 1. size must be non-zero, because an empty list
        // makes this modulo throw ArithmeticException.
        return position % size;
    }

    
    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(context); 
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
		FinalBitmap fb = FinalBitmap.create(context);
		fb.display(holder.imageView,
				"https://203.0.113.1/inter/img.ashx?img=" +
                imageIdList.get(getPosition(position)) + "&a=1",bt,bt);
        return view;
    }

 

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained directly after the constructor.
     */
    public AdvertImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

	private static class ViewHolder {

        ImageView imageView;
    }

}
