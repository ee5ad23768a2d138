/*
 * Shows a full-height category picker popup, fills it from a server category list, and maps
 * category names and ids to each other. showFenleipop builds the popup and starts requestFenlei,
 * whose callback caches the raw response through SpUtil under "beanString", binds the top-level
 * categories to the list, and flattens both levels into fenleiBeans. searchClassId and
 * searchClassName rebuild the same flat list from that cached text, so they work without the
 * popup. ClickItem needs classLv, so showFenleipop must run before it.
 */
package utils;

import adapter.PopFenleiLvAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import bean.ClassBean;
import bean.FenleiBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvalia.mashang.R;

import home.HomeMoreTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import listener.OnPopClassListener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.customimg.ScrollViewWithListView;

public class ShowTypePopUtil {
	private PopupWindow pop;
	LinearLayout fenleiParent; // 分类选择框外层
	private ListView classLv;
	private ScrollViewWithListView cclassLv;
	private PopFenleiLvAdapter pAdapter;
	Activity activity;
	OnPopClassListener listener;
	/**
	 * Top-level categories as parsed by Gson; the list adapter and the flattening loops read it,
	 * and each parse appends to it without clearing.
	 */
	private List<ClassBean> daFlist = new ArrayList<ClassBean>();
	ClassBean cBean = new ClassBean();
	private AjaxParams params = new AjaxParams();
	private FinalHttp finalHttp = new FinalHttp();
	Gson mGson = new Gson();
	/**
	 * Flat list of top-level and child categories as id/name pairs, searched front to back by the
	 * two lookup methods.
	 */
	List<FenleiBean> fenleiBeans = new ArrayList<FenleiBean>(); // 总分类

	/* 点击分类弹出pop */
	@SuppressWarnings("deprecation")
	public void showFenleipop(Activity activity,
			OnPopClassListener listener) {
		this.activity = activity;
		this.listener = listener;
		View view = activity.getLayoutInflater().inflate(R.layout.fenleipop,
				null);
		// The popup height is the activity's content area height, so it covers everything below
		// the title/status area while its width matches the parent.
		pop = new PopupWindow();
		Rect outRect = new Rect();
		activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getDrawingRect(outRect);

		pop.setHeight(outRect.height());

		pop.setWidth(LayoutParams.MATCH_PARENT);
		// A background drawable is set so that, together with focusable and outside-touchable, a
		// touch outside or Back dismisses the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.setClippingEnabled(false);
		pop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		classLv = (ListView) view.findViewById(R.id.pop_lv);
		cclassLv = (ScrollViewWithListView) LayoutInflater.from(
				activity.getBaseContext()).inflate(R.layout.item_cclass_lv,
				null).findViewById(R.id.item_class_lv);

		// The request is asynchronous, so the list stays empty until onSuccess sets its adapter.
		requestFenlei();
		fenleiParent = (LinearLayout) view.findViewById(R.id.fenlei_parent);
		fenleiParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/* 分类 */
	private void requestFenlei() {
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10",
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						Log.d("-->>分类获取s", s);
						// The raw text is cached before any parsing, so the lookup methods can use
						// it later even when it holds only a server message.
						SpUtil.saveUserMsg(activity, "beanString", s);
						JSONObject jObject;
						if (s != null) {
							// A message reply is an object with "type" and a "ds" array whose
							// first element has "msg"; it is shown as a toast. Any other shape,
							// such as a plain JSON array, throws JSONException and takes the
							// category path below.
							try {
								jObject = new JSONObject(s);
								String type = jObject.getString("type");
								JSONArray ja = jObject.getJSONArray("ds");
								JSONObject jo = ja.getJSONObject(0);
								String msg = jo.getString("msg");
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) { // 不是错误信息，按分类列表解析
								e.printStackTrace();
								Type classListType = new TypeToken<LinkedList<ClassBean>>() {
								}.getType();
								LinkedList<ClassBean> classBeans = mGson
										.fromJson(s, classListType);
								Iterator iterator = classBeans.listIterator();
								while (iterator.hasNext()) {
									cBean = (ClassBean) iterator.next();
									daFlist.add(cBean);
								}

								pAdapter = new PopFenleiLvAdapter(activity,
										daFlist, pop, listener);
								classLv.setAdapter(pAdapter);
								/* 把分类中的大分类和小分类取出来放在总分类中 */
								for (int k = 0; k < daFlist.size(); k++) {
									FenleiBean fb = new FenleiBean();

									ClassBean b = daFlist.get(k);
									// A top-level key is split at its first "/": for "12/Food" the
									// id is "12" and the name "Food". A key without "/" makes
									// indexOf return -1 and substring throw.
									String classid = b.getKey().substring(0,
											b.getKey().indexOf("/"));
									String classname = b.getKey().substring(
											b.getKey().indexOf("/") + 1);
									fb.setId(classid);
									fb.setName(classname);
									fenleiBeans.add(fb);

									// Child categories come straight from each entry's key/value
									// pairs, so after a parent the flat list holds its children in
									// order.
									for (int i = 0; i < b.getValue().size(); i++) {
										FenleiBean fc = new FenleiBean();
										String cid = b.getValue().get(i)
												.getKey();
										String cname = b.getValue().get(i)
												.getValue();
										fc.setId(cid);
										fc.setName(cname);
										fenleiBeans.add(fc);

									}

								}
							}
						}
						/* 分类结束 */
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.d("--分类获取t", t + "");
					}

				});
	}

	/* 根据分类名查找分类id */
	public String searchClassId(Context context, String classname) {
		// 取出bean
		String beanString = SpUtil.getUserMsg(context, "beanString");
		// On an empty cache the lists are left as they are, and the scan below runs over whatever
		// an earlier parse added.
		if (beanString != null && !beanString.isEmpty()) {

			Type classListType = new TypeToken<LinkedList<ClassBean>>() {
			}.getType();
			LinkedList<ClassBean> classBeans = mGson.fromJson(beanString,
					classListType);
			Iterator iterator = classBeans.listIterator();
			while (iterator.hasNext()) {
				cBean = (ClassBean) iterator.next();
				daFlist.add(cBean);
			}
			/* 把分类中的大分类和小分类取出来放在总分类中 */
			for (int k = 0; k < daFlist.size(); k++) {
				FenleiBean fb = new FenleiBean();

				ClassBean b = daFlist.get(k);
				String classid = b.getKey().substring(0, b.getKey().indexOf("/"));
				String classname1 = b.getKey().substring(
						b.getKey().indexOf("/") + 1);
				fb.setId(classid);
				fb.setName(classname1);
				fenleiBeans.add(fb);

				for (int i = 0; i < b.getValue().size(); i++) {
					FenleiBean fc = new FenleiBean();
					String cid = b.getValue().get(i).getKey();
					String cname = b.getValue().get(i).getValue();
					fc.setId(cid);
					fc.setName(cname);
					fenleiBeans.add(fc);

				}

			}
		}
		String classid="";
		// Returns the id of the first entry whose name equals classname. With no match the result
		// is the text "null", and with an empty list it is "". For example, [12/Food, 13/Drink]
		// searched for "Drink" gives "13". Repeated calls append duplicates, but the first match
		// still wins.
		for (int i = 0; i < fenleiBeans.size(); i++) {
			FenleiBean fb = fenleiBeans.get(i);
			if (fb.getName().equals(classname)) {
				classid=fb.getId();
				break;
			}else{
				classid="null";
			}
		}
		return classid;
	}
	/* 根据分类id查找分类名 */
	public String searchClassName(Context context, String classid) {
		// 取出bean
		String beanString = SpUtil.getUserMsg(context, "beanString");
		// Same rebuild as searchClassId, keyed the other way: it looks up a name from an id.
		if (beanString != null && !beanString.isEmpty()) {

			Type classListType = new TypeToken<LinkedList<ClassBean>>() {
			}.getType();
			LinkedList<ClassBean> classBeans = mGson.fromJson(beanString,
					classListType);
			Iterator iterator = classBeans.listIterator();
			while (iterator.hasNext()) {
				cBean = (ClassBean) iterator.next();
				daFlist.add(cBean);
			}
			/* 把分类中的大分类和小分类取出来放在总分类中 */
			for (int k = 0; k < daFlist.size(); k++) {
				FenleiBean fb = new FenleiBean();

				ClassBean b = daFlist.get(k);
				String classid1 = b.getKey().substring(0, b.getKey().indexOf("/"));
				String classname = b.getKey().substring(
						b.getKey().indexOf("/") + 1);
				fb.setId(classid1);
				fb.setName(classname);
				fenleiBeans.add(fb);

				for (int i = 0; i < b.getValue().size(); i++) {
					FenleiBean fc = new FenleiBean();
					String cid = b.getValue().get(i).getKey();
					String cname = b.getValue().get(i).getValue();
					fc.setId(cid);
					fc.setName(cname);
					fenleiBeans.add(fc);

				}

			}
		}
		String classname="";
		// Returns the name of the first entry whose id equals classid. With no match the result is
		// "null", and with an empty list it is "".
		for (int i = 0; i < fenleiBeans.size(); i++) {
			FenleiBean fb = fenleiBeans.get(i);
			if (fb.getId().equals(classid)) {
				classname=fb.getName();
				break;
			}else{
				classname="null";
			}
		}
		return classname;
	}
	
	/* 处理点击点击分类进入activity */
	public void ClickItem(final Activity activity,final String cid){
		// Every row opens HomeMoreTask with the same cid passed in here, whatever position was
		// tapped. Calling this before showFenleipop fails because classLv is still null.
		classLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("-------classid", cid+"2");
				Intent intent = new Intent(activity, HomeMoreTask.class);
				intent.putExtra("from", "home");
				intent.putExtra("classid", cid);
				activity.startActivity(intent);
			}
		});
	}
}
