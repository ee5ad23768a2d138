/*
 * Fragment form for posting a job-seeking entry, with five text fields plus a skill chosen from a
 * spinner. On view creation it requests the category list. The reply is either an error object
 * whose first message is shown, or a JSON array of id/name keys that are split into FenleiBean
 * spinner items. Selecting an item stores its name in skill. Submit requires all five text fields
 * to be non-empty, shows a loading dialog and posts the form with the stored token and recruitType
 * 2. A "completed" reply finishes the hosting activity.
 */
package mine;

import adapter.MajorSpAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import bean.ClassBean;
import bean.FenleiBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvalia.mashang.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

import view.customimg.CustomPrograssDialog;

public class WantedFragment extends Fragment {
    EditText titleEd;//标题
    EditText telEd;//联系电话或者微信
    EditText moneyEd;//金额
    EditText content1Ed;//工作经历和证书
    EditText content2Ed;//自我评价
    Spinner skillSp;//技能类型
    Button submitBtn;//提交按钮
    View view;
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    /**
     * Every ClassBean parsed from a category reply, in reply order; entries are only appended,
     * never cleared.
     */
    private List<ClassBean> daFlist = new ArrayList<ClassBean>();//存放分立集合的集合
    ClassBean cBean = new ClassBean();
    /**
     * Spinner items built from daFlist in the same order, so spinner position i matches daFlist
     * entry i.
     */
    List<FenleiBean> fenleiBeans = new ArrayList<>();//存放分类信息id和名称
    /**
     * Selected skill name, sent as Class; it stays null until onItemSelected runs.
     */
    String skill;
    AjaxParams params = new AjaxParams();
    YzmBean yzmBean = new YzmBean();
    /**
     * Loading dialog created on each valid submit. The success callback dismisses it without a
     * null check, relying on the click handler creating it before requestWanted is called.
     */
    Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // view must be set before iniView, whose lookups run on it.
        view = inflater.inflate(R.layout.fragment_recruit, container, false);
        iniView();
        iniData();
        inEvent();
        return view;
    }

    private void inEvent() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(titleEd.getText().toString())
                        &&!TextUtils.isEmpty(telEd.getText().toString())
                        &&!TextUtils.isEmpty(moneyEd.getText().toString())
                        &&!TextUtils.isEmpty(content1Ed.getText().toString())
                        &&!TextUtils.isEmpty(content2Ed.getText().toString())){
                    // The dialog is created and shown before the request starts, so it is set by
                    // the time either callback runs.
                    dialog = CustomPrograssDialog.createLoadingDialog(getActivity(), "请稍后...");//创建加载式的对话框
                    dialog.show();//显示
                    requestWanted();
                }else {
                    Toast.makeText(getActivity(),"请将信息填写完整",Toast.LENGTH_SHORT).show();
                }

            }
        });

        skillSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the MajorSpAdapter set in reuestClass holding FenleiBean
                // items; only the name is kept, not the id.
                FenleiBean bean = (FenleiBean) parent.getAdapter().getItem(position);
                skill = bean.getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void iniData() {
        reuestClass();
    }

    private void iniView() {
        titleEd = (EditText) view.findViewById(R.id.recruit_title_ed);
        telEd = (EditText) view.findViewById(R.id.recruit_tel_ed);
        moneyEd = (EditText) view.findViewById(R.id.recruit_money_ed);
        content1Ed = (EditText) view.findViewById(R.id.recruit_workex_ed);
        content2Ed = (EditText) view.findViewById(R.id.recruit_mineeva_ed);
        skillSp = (Spinner) view.findViewById(R.id.recruit_skill_sp);
        submitBtn = (Button) view.findViewById(R.id.recruit_submit_btn);
    }
    private void reuestClass() {
        // Posted with no parameters; the handler tells the two reply shapes apart by first trying
        // to read the reply as an error object.
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-->>分类获取s",s);
                if (s!=null){
                    try {
                        // A category list arrives as a top-level JSON array, which the JSONObject
                        // constructor rejects with JSONException, so that case falls through to
                        // the catch block.
                        JSONObject object = new JSONObject(s);
                        // The value is read only so that a missing type key throws. A missing ds
                        // or an empty array likewise throws from the next two lines and lands in
                        // the catch block.
                        object.getString("type");
                        JSONArray jsonArray = object.getJSONArray("ds");
                        JSONObject object1 = jsonArray.getJSONObject(0);
                        // Reaching here means the reply was an error object; its first message is
                        // shown and the spinner gets no adapter.
                        Toast.makeText(getActivity(),object1.getString("msg"),Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Not an error object: the response is the category list
                        Type listType = new TypeToken<LinkedList<ClassBean>>() {
                        }.getType();
                        // The anonymous TypeToken subclass keeps the generic LinkedList<ClassBean>
                        // type at runtime, so Gson builds ClassBean elements instead of maps.
                        LinkedList<ClassBean> classBeans = mGson.fromJson(s, listType);
                        for (Iterator iterator = classBeans.listIterator(); iterator.hasNext(); ) {
                            cBean = (ClassBean) iterator.next();
                            daFlist.add(cBean);
                        }
                        for (int i = 0;i <daFlist.size();i++){
                            FenleiBean bean = new FenleiBean();
                            ClassBean c = daFlist.get(i);
                            // Each key is split at its first slash: "3/Welding" gives id "3" and
                            // name "Welding", and "3/a/b" gives name "a/b". A key with no slash
                            // makes indexOf return -1, and substring(0, -1) throws
                            // StringIndexOutOfBoundsException.
                            String id = c.getKey().substring(0, c.getKey().indexOf("/"));
                            String name = c.getKey().substring(c.getKey().indexOf("/")+1);
                            bean.setId(id);
                            bean.setName(name);
                            fenleiBeans.add(bean);
                        }
                        MajorSpAdapter adapter = new MajorSpAdapter(getActivity(),fenleiBeans);
                        skillSp.setAdapter(adapter);
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Failure is only logged, so the spinner stays empty and skill stays null.
                Log.d("--分类获取t", "" + t);
            }
        });
    }
    /*------------------------———————————————————提交请求----------------------------------*/
    private void requestWanted() {
        // Desc carries the contact field and Class the selected skill name, which may be null if
        // nothing was selected. recruitType is fixed at "2" for this form.
        params.put("token", SpUtil.getUserMsg(getActivity(),"tokenId"));
        params.put("Title",titleEd.getText().toString());
        params.put("Desc",telEd.getText().toString());
        params.put("Class",skill);
        params.put("Money",moneyEd.getText().toString());
        params.put("OtherDesc",content2Ed.getText().toString());
        params.put("WorkDesc",content1Ed.getText().toString());
        params.put("recruitType","2");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=addrecruit&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----求职返回s",s);
                yzmBean = mGson.fromJson(s, YzmBean.class);
                String re = yzmBean.getType();
                // The dialog is dismissed before the type is checked, so it closes for both
                // success and error replies.
                dialog.dismiss();
                if (re.equals("completed")){
                    Toast.makeText(getActivity(),yzmBean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
                    // Success finishes the hosting activity, not just this fragment, so the whole
                    // screen closes.
                    getActivity().finish();
                }else{
                    Toast.makeText(getActivity(),yzmBean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The check covers a failure arriving with no dialog created; on the submit path
                // the dialog is set before the request.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(),"网络连接中断"+t,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
