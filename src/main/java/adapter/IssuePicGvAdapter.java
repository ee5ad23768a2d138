/*
 * Shows a grid of image names as thumbnails loaded from the image endpoint, with each cell's
 * delete icon hidden. Tapping a thumbnail opens ViewPagerActivity with the tapped index as a
 * string and the whole name array. The fields bt, failbmp, url and hoder are overwritten on every
 * getView call, so they only hold the values of the most recently bound cell.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norvalia.mashang.R;

import java.io.Serializable;

import net.tsz.afinal.FinalBitmap;

import view.customimg.PhotoViewAttacher;
import view.customimg.ViewPagerActivity;

public class IssuePicGvAdapter extends BaseAdapter {

    String[] list;
    Context context;
    PopupWindow pop;
    FinalBitmap bt;
    Bitmap failbmp;
    private PhotoViewAttacher mAttacher;

    String url = "";

    viewHolder hoder = null;


    public IssuePicGvAdapter(Context context, String[] list){
        this.context = context;
        this.list = list;

        // failbmp is still null when the constructor runs, so this step only asks the runtime for
        // a garbage collection.
        BitmapGc();
    }

    private void BitmapGc(){
        if (failbmp != null && !failbmp.isRecycled()){
            failbmp.recycle();
            failbmp = null;
        }
        System.gc();
    }

    @Override
    public int getCount() {
        // One cell per array entry; an empty array gives an empty grid.
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null){

            hoder = new viewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_gv,null);

            hoder.pic = (ImageView)convertView.findViewById(R.id.item_photo_iv);
            hoder.x = (ImageView)convertView.findViewById(R.id.item_del_iv);

            convertView.setTag(hoder);
        }else {
            hoder = (viewHolder)convertView.getTag();
        }

        // Hidden on every bind, including recycled cells, so no cell offers deletion.
        hoder.x.setVisibility(View.GONE);
        bt = FinalBitmap.create(context);
        failbmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.bit);
        url = list[position];
        bt.display(hoder.pic, "https://203.0.113.10/inter/img.ashx?img="+url+"&a=1",failbmp,failbmp);

        hoder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ViewPagerActivity.class);
                // The index is sent as a string, so the receiving activity has to parse it back;
                // the full array goes as a Serializable extra under "url".
                intent.putExtra("position",""+position);
                Log.d("****position",""+position);
                intent.putExtra("url",(Serializable)list);
                context.startActivity(intent);

            }
        });

        return convertView;
    }


    /**
     * Scales the tap's relative coordinates to percentages, so a tap at 0.25 gives 25.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            float xPercentage = x * 100f ;
            float yPercentage = y * 100f ;
        }
    }

    /**
     * 更换图片大小监听
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener{

        @Override
        public void onMatrixChanged(RectF rect) {
            }
        }


    /**
     * Holds one cell's thumbnail and delete icon, stored as the cell view's tag.
     */
    static final class viewHolder{
        ImageView pic;
        ImageView x;
    }

}
