/*
 * Shows a single profile-description row built from the first ShopBean.Ds record: name,
 * description, a major line resolved from class ids, and an image grid, plus size and nature
 * fields for companies. getCount is fixed at 1 and getView always reads beans.get(0), so the list
 * must hold at least one record and later records are ignored. User type 1 fills the personal
 * fields, and type 2 reveals the company fields and hides tv3. Any other type sets only the major
 * text.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.ShopBean;

import com.norvalia.mashang.R;

import java.util.List;

import utils.ShowTypePopUtil;

import view.customimg.CustomGridView;

public class ShopDescLvAdapter extends BaseAdapter{
    Context context;
    List<ShopBean.Ds> beans;

    public ShopDescLvAdapter(Context context,List<ShopBean.Ds>beans) {
        this.context = context;
        this.beans=beans;
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * The single row is not tied to a list element, so no item object is exposed and the id is a
     * constant 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.iitem_shop_desc,null);
            holder.name= (TextView) convertView.findViewById(R.id.desc_name_tv);
            holder.content= (TextView) convertView.findViewById(R.id.desc_content_tv);
            holder.major= (TextView) convertView.findViewById(R.id.desc_major_tv);
            holder.size= (TextView) convertView.findViewById(R.id.desc_size_tv);
            holder.nature= (TextView) convertView.findViewById(R.id.desc_nature_tv);
            holder.tv1= (TextView) convertView.findViewById(R.id.desc_tv1);
            holder.tv2= (TextView) convertView.findViewById(R.id.desc_tv2);
            holder.tv3= (TextView) convertView.findViewById(R.id.desc_tv3);
            holder.gv= (CustomGridView) convertView.findViewById(R.id.desc_gv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        ShopBean.Ds bean=beans.get(0);
        String ustype=bean.getUserType();//判断个人还是企业
        //专业
        String classname="";
        // The classes field is a semicolon-separated list of class ids. Each id is resolved to a
        // name through ShowTypePopUtil, and the names are joined with no separator; e.g. ids "3;5"
        // yield the name for 3 immediately followed by the name for 5.
        ShowTypePopUtil util=new ShowTypePopUtil();
        String classes=bean.getClasses();
        if(!TextUtils.isEmpty(classes)){
            String[] list=classes.split(";");
            for(int i=0;i<list.length;i++) {
                //查询id对应的名字
                String className=util.searchClassName(context,list[i]);

                // A lookup that returns the literal string "null" counts as no name and
                // contributes nothing to the major text.
                if(className.equals("null")){//为空
                    className="";
                }
                classname=classname+className;
            }
        }
        // When classes is empty or no id resolved to a name, the major shows the placeholder label
        // meaning none.
        if(TextUtils.isEmpty(classname)){
            holder.major.setText("暂无");
        }else{
            holder.major.setText(classname);
        }
        // ustype must be non-null here because equals is called on it.
        if(ustype.equals("1")){//个人
            holder.name.setText(bean.getCustomName());
            holder.content.setText(bean.getCustomDesc());
            // imgs holds semicolon-separated image names. A value without a semicolon becomes a
            // one-element array, and the array is handed to a new IssuePicGvAdapter for the grid.
            if(!TextUtils.isEmpty(bean.getImgs())){
                String[] list;
                if(bean.getImgs().contains(";")){//多张图片
                    list=bean.getImgs().split(";");
                }else{
                    list=new String[]{bean.getImgs()};//一张图片
                }

                IssuePicGvAdapter adapter=new IssuePicGvAdapter(context,list);
                holder.gv.setAdapter(adapter);
            }

        }else if(ustype.equals("2")){//企业

            // The company layout shows the size and nature fields with their labels and hides tv3.
            holder.tv1.setVisibility(View.VISIBLE);
            holder.size.setVisibility(View.VISIBLE);
            holder.tv2.setVisibility(View.VISIBLE);
            holder.nature.setVisibility(View.VISIBLE);
            holder.tv3.setVisibility(View.GONE);

            holder.name.setText(bean.getGroupName());
            holder.size.setText(bean.getGroupScale());
            holder.nature.setText(bean.getGroupType());
            holder.content.setText(bean.getGroupDesc());

            if(!TextUtils.isEmpty(bean.getImgs())){
                String[] list;
                if(bean.getImgs().contains(";")){//多张图片
                    list=bean.getImgs().split(";");
                }else{
                    list=new String[]{bean.getImgs()};//一张图片
                }

                IssuePicGvAdapter adapter=new IssuePicGvAdapter(context,list);
                holder.gv.setAdapter(adapter);
            }
        }
        return convertView;
    }


    class ViewHolder{
        TextView name,content,major,size,nature,tv1,tv2,tv3;
        CustomGridView gv;
    }
}
