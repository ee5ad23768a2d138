/*
 * Collects a person's certification details and submits them to the server. `onCreateView` runs
 * `iniView`, `iniData` and `iniEvent`, and `iniData` starts the fetch of business categories that
 * fills `majorSp`. Tapping either photo grid opens a camera or album popup; `onActivityResult`
 * decodes the chosen image, adds it to a shared static list in `BitmapUtil`, and uploads it at
 * once. Each server reply to an upload is appended to `fileString` or `fileString2`. The submit
 * button validates the form, builds `classid` from the chosen categories, and asks a yes/no
 * question whose answer sets `isStart` before `reuestSubmit` posts everything.
 */
package mine;

import adapter.CompanyAuthGvAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ClassBean;
import bean.FenleiBean;
import bean.YzmBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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

import utils.BitmapUtil;
import utils.ImageItem;
import utils.ShowTypePopUtil;
import utils.SpUtil;
import utils.TakePhotoUtil;
import utils.ValidateUtil;

import view.customimg.ChangeAddressDialog;
import view.customimg.CustomDialog;
import view.customimg.CustomGridView;
import view.customimg.CustomPrograssDialog;
import view.customimg.DropEditText1;

/**
 * The fragment's fields are shared state between the listeners and the asynchronous HTTP
 * callbacks, so a value set in one callback is what a later request reads.
 */
public class PersonFragment extends Fragment {
    private View view;
    private EditText name;
    private RadioGroup sexRg;
    private RadioButton menRb;
    private RadioButton womenRb;
    private EditText tel;
    private EditText addrdel;
    private CustomGridView personGv;
    private CustomGridView personSkillGv;

    private EditText introduce;
    private EditText idno;
    private Button submitBtn;
    private EditText email;

    CheckBox startCb;

    private CompanyAuthGvAdapter gvAdapter;
    TextView addrTv;


    private Intent mIntent;
    /**
     * Holds the ID-card photo references returned by the upload endpoint, each followed by ";"; an
     * empty value blocks submission.
     */
    String fileString = "";
    /**
     * Holds the skill photo references in the same ";"-terminated form; it is sent as "imgs" but
     * not required for submission.
     */
    String fileString2="";

    /**
     * Reused by every call to `reuestSubmit`, which writes the same keys into it each time.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    private RadioButton radioButton;
    /**
     * Starts as the male label, so the value sent matches the default radio choice until the user
     * changes it.
     */
    String sex = "男";

    /**
     * Overwritten by every upload and submit response, so it always holds the most recently parsed
     * reply.
     */
    YzmBean bean = new YzmBean();
    Gson mGson = new Gson();
    String isStart = "1";//1  是，0  否
    /**
     * Grows by the full category list on every successful `reuestClass` reply and is never cleared
     * here.
     */
    private List<ClassBean> daFlist = new ArrayList<>();
    ClassBean cBean = new ClassBean();
    /**
     * Built from `daFlist`, with each "id/name" key split into its two parts.
     */
    List<FenleiBean> fenleiBeans = new ArrayList<>();

    CustomPrograssDialog customPrograssDialog;
    DropEditText1 majorSp;
    /**
     * Rebuilt from scratch on each submit tap as a ";"-terminated list of category ids, for
     * example "3;7;" for two categories.
     */
    String classid = "";
    ValidateUtil validateUtil = new ValidateUtil();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated first, because `iniView` looks up every widget through
        // `view`, and `iniEvent` needs those widgets to be bound.
        view = inflater.inflate(R.layout.fragment_auth_person, container, false);
        iniView();
        iniData();
        iniEvent();
        return view;
    }

    /**
     * Wires the photo grids, the sex radio group, the submit button and the address picker; it
     * needs the widgets already bound by `iniView`.
     */
    private void iniEvent() {

        personGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopWindow("card");
            }
        });
        sexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked button's own text rather than `checkedId`, so the value sent
                // to the server is the radio label itself.
                radioButton = (RadioButton) view.findViewById(sexRg.getCheckedRadioButtonId());
                sex = radioButton.getText().toString();
            }
        });

        personSkillGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopWindow("skill");
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any empty required field stops submission; the chain below reports only the
                // first missing field, in the order name, ID number, email, region, detailed
                // address, introduction.
                if(TextUtils.isEmpty(name.getText().toString())||TextUtils.isEmpty(addrdel.getText().toString())||TextUtils.isEmpty(addrTv.getText().toString())||TextUtils.isEmpty(idno.getText().toString())||TextUtils.isEmpty(introduce.getText().toString())||TextUtils.isEmpty(email.getText().toString())){
                    if(TextUtils.isEmpty(name.getText().toString())){
                        Toast.makeText(getActivity(),"请将姓名填写完整",Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(idno.getText().toString())){
                        Toast.makeText(getActivity(),"请将身份证号填写完整",Toast.LENGTH_SHORT).show();

                    }else if(TextUtils.isEmpty(email.getText().toString())){
                        Toast.makeText(getActivity(),"请将邮箱填写完整",Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(addrTv.getText().toString())){
                        Toast.makeText(getActivity(),"认证的地址应是本人所在地",Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(addrdel.getText().toString())){
                        Toast.makeText(getActivity(),"请将详细地址填写完整",Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(introduce.getText().toString())){
                        Toast.makeText(getActivity(),"请将简介填写完整",Toast.LENGTH_SHORT).show();
                    }
                }else if(TextUtils.isEmpty(addrTv.getText().toString())||addrTv.getText().toString().contains("不限")){
                    Toast.makeText(getActivity(),"请填写明确地址，省市区必填",Toast.LENGTH_SHORT).show();
                }else {
                    if (validateUtil.emailValidation(email.getText().toString())) {
                        // Checks only the length of the ID number, accepting 15 or 18 characters,
                        // for example "11010519491231002X" passes; the characters themselves are
                        // not checked.
                        if(!(idno.getText().toString().length()==18||idno.getText().toString().length()==15)){
                            Toast.makeText(getActivity(), "请填写合法的身份证号", Toast.LENGTH_SHORT).show();
                        }else {
                            // The loading dialog is created here but shown only once a category
                            // and at least one ID photo are present.
                            dialog = CustomPrograssDialog.createLoadingDialog(getActivity(), "请稍后");

                            if (TextUtils.isEmpty(majorSp.getText().toString())) {
                                Toast.makeText(getActivity(), "请选择主营业务", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!TextUtils.isEmpty(fileString)) {
                                    dialog.show();
                                    final ShowTypePopUtil util = new ShowTypePopUtil();
                                    // The category field holds names separated by single spaces,
                                    // so "Plumbing Electrical" yields two names, each mapped to
                                    // its id by `searchClassId`.
                                    String[] classList = majorSp.getText().split(" ");

                                    classid = "";
                                    for (int i = 0; i < classList.length; i++) {
                                        // Each id is followed by ";", so two categories with ids 3
                                        // and 7 give "3;7;".
                                        classid = classid + util.searchClassId(getActivity(), classList[i]) + ";";
                                    }
                                    Log.d("+++ppclasssid", classid);
                                    final CustomDialog dialog1 = new CustomDialog(getActivity(), getActivity());
                                    dialog1.setContent("是否成为明星安装团队？");
                                    dialog1.setCancelable(false);
                                    // Both buttons set `isStart` before calling `reuestSubmit`,
                                    // because the request reads that field when it builds its
                                    // parameters.
                                    dialog1.setNegativeBtn("否", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isStart = "0";
                                            dialog1.dismiss();
                                            reuestSubmit();
                                        }
                                    });
                                    dialog1.setPositiveBtn("是", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            isStart = "1";
                                            dialog1.dismiss();
                                            reuestSubmit();
                                        }
                                    });
                                } else if (TextUtils.isEmpty(fileString)) {
                                    Toast.makeText(getActivity(), "请上传身份证照片", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), "请填写合法的邮箱地址", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        addrTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports province, city and area; the listener turns them into the
                // underscore-joined region string that `reuestSubmit` later extends.
                ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(getActivity(),"no");
                mChangeAddressDialog.show();
                mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String area) {
                        // The first "不限" level cuts the string short; for example, province P with
                        // city "不限" gives "P", and full choices give "P_C_A".
                        if(province.equals("不限")){
                            addrTv.setText("");
                        }else if(city.equals("不限")){
                            addrTv.setText(province);
                        }else if(area.equals("不限")){
                            addrTv.setText(province+"_"+city);
                        }else {
                            addrTv.setText(province+"_"+city+"_"+area);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the complete form with the current token, the accumulated photo references, `classid`
     * and `isStart`, then closes the activity when the server answers "completed".
     */
    private void reuestSubmit() {
        params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
        params.put("UserType","1");//1，个人
        // Underscores are stripped from the detailed address so that "_" stays a pure level
        // separator; region "P_C_A" with detail "No_5" is sent as "P_C_ANo5" after the joining
        // underscore, that is "P_C_A_No5".
        params.put("CustomAddress", addrTv.getText().toString() + "_" + addrdel.getText().toString().replace("_", ""));
        params.put("CustomDesc",introduce.getText().toString());
        params.put("CustomIdCard", idno.getText().toString());
        params.put("CustomName", name.getText().toString());
        params.put("CustomPhone", tel.getText().toString());
        params.put("email",email.getText().toString());
        params.put("CustomSex", sex);
        // Sends the ";"-terminated list of ID-card photo references gathered by `requestLoadPic`,
        // not the images themselves.
        params.put("CustomImgs", fileString);
        params.put("class",classid);
        params.put("IsStar",isStart);
        // Skill photos travel the same way, as references gathered by `requestSkillLoadPic`.
        params.put("imgs",fileString2);
        Log.d("----//个人认证classid", classid);
        Log.d("----是否成为明星团队", isStart);


        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=renzheng1&ve=ad&no=10",
                params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        Log.d("--个人资质s", s);
                        // The reply is read as a type plus a "ds" list whose first entry's msg is
                        // the text shown to the user.
                        bean = mGson.fromJson(s, YzmBean.class);
                        String result = bean.getType();
                        String msg = bean.getDs().get(0).getMsg();
                        dialog.dismiss();
                        // "completed" closes the hosting activity; "other_login" also closes it
                        // and opens the login screen; any other type only shows the message.
                        if (result.equals("completed")) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else if (result.equals("other_login")) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            mIntent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().finish();
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.d("--个人资质t", t + "");
                        dialog.dismiss();
                        submitBtn.setText("提交");
                        submitBtn.setClickable(true);
                        Toast.makeText(getActivity(), t + "网络连接中断", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Resets both photo grids: it clears the shared static bitmap lists and the reference strings,
     * so photos left over from an earlier visit are neither shown nor sent. It then starts the
     * category fetch.
     */
    private void iniData() {
        gvAdapter = new CompanyAuthGvAdapter(getActivity(), "card");
        personGv.setAdapter(gvAdapter);
        // `tempSelectBitmap` is static and shared through `BitmapUtil`, so the adapter reads it
        // directly; clearing it before `notifyDataSetChanged` empties the grid.
        BitmapUtil.tempSelectBitmap.clear();
        gvAdapter.notifyDataSetChanged();
        fileString = "";
        skillAdapter = new CompanyAuthGvAdapter(getActivity(), "skill");
        personSkillGv.setAdapter(skillAdapter);
        BitmapUtil.tempSelectBitmap2.clear();
        skillAdapter.notifyDataSetChanged();
        fileString2 = "";
        // The request is asynchronous, so the category dropdown stays empty until the reply
        // arrives.
        reuestClass();
    }

    /**
     * Fetches the business categories and fills the `majorSp` dropdown with their names; a reply
     * that parses as an error object is shown as a toast instead.
     */
    private void reuestClass() {
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10",
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        Log.d("-->>分类获取s", s);
                        if (s != null) {
                            try {
                                // Success here means the reply is an object carrying "type" and
                                // "ds", which is treated as a message to show; anything that fails
                                // to parse as such an object, such as a JSON array, falls through
                                // to the catch block.
                                JSONObject jsonObject = new JSONObject(s);
                                jsonObject.getString("type");
                                JSONArray jsonArray = jsonObject.getJSONArray("ds");
                                String msg = jsonArray.getJSONObject(0).getString("msg");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                // Not an error object, so the response is the class list
                                e.printStackTrace();
                                // Gson parses the same reply as a list of `ClassBean`, each
                                // carrying a "key" string.
                                Type listType = new TypeToken<LinkedList<ClassBean>>() {}.getType();
                                LinkedList<ClassBean> classBeans = mGson.fromJson(s, listType);
                                for (Iterator iterator = classBeans.listIterator(); iterator.hasNext(); ) {
                                    cBean = (ClassBean) iterator.next();
                                    daFlist.add(cBean);
                                }
                                for (int i = 0; i < daFlist.size(); i++) {
                                    FenleiBean bBean = new FenleiBean();
                                    ClassBean classBean = daFlist.get(i);
                                    // Each key must have the form "id/name"; for example
                                    // "12/Plumbing" gives id "12" and name "Plumbing". A key
                                    // without "/" makes `substring(0, -1)` throw.
                                    String id = classBean.getKey().substring(0, classBean.getKey().indexOf("/"));
                                    String name = classBean.getKey().substring(classBean.getKey().indexOf("/") + 1);
                                    bBean.setId(id);
                                    bBean.setName(name);
                                    fenleiBeans.add(bBean);
                                }
                                // Only the names reach the dropdown; the ids are looked up again
                                // by name at submit time through `ShowTypePopUtil`.
                                for (int i = 0; i < fenleiBeans.size(); i++) {
                                    classNames.add(fenleiBeans.get(i).getName());
                                }
                                // The adapter reads `classNames` directly, so its count and items
                                // follow that list.
                                majorSp.setAdapter(new BaseAdapter() {
                                    @Override
                                    public int getCount() {
                                        return classNames.size();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        return classNames.get(position);
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        return position;
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // A fresh row is inflated on every call instead of reusing
                                        // `convertView`.
                                        convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_drop_tv, null);
                                        TextView tv = (TextView) convertView.findViewById(R.id.drop_tv);
                                        tv.setText(classNames.get(position));
                                        return convertView;
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.d("--分类获取t", t + "");
                    }
                }
        );
    }

    private void iniView() {
        name = (EditText) view.findViewById(R.id.person_name_ed);
        sexRg = (RadioGroup) view.findViewById(R.id.person_rg);
        menRb = (RadioButton) view.findViewById(R.id.person_men_rb);
        womenRb = (RadioButton) view.findViewById(R.id.person_women_rb);
        tel = (EditText) view.findViewById(R.id.person_tel_ed);
        addrdel = (EditText) view.findViewById(R.id.person_addrdet_ed);
        addrTv = (TextView) view.findViewById(R.id.person_add_ed);
        personGv = (CustomGridView) view.findViewById(R.id.person_gv);
        personSkillGv = (CustomGridView) view.findViewById(R.id.person_skill_gv);
        introduce=(EditText) view.findViewById(R.id.person_introduce_ed);
        email=(EditText) view.findViewById(R.id.person_email_ed);
        idno=(EditText) view.findViewById(R.id.person_idno_ed);
        submitBtn = (Button) view.findViewById(R.id.person_submit_btn);
        startCb = (CheckBox) view.findViewById(R.id.person_start_cb);
        majorSp = (DropEditText1) view.findViewById(R.id.person_major_sp);
        majorSp.setNoEdit();
    }

    private PopupWindow pop;
    private RelativeLayout parent;

    private TextView photo, alumbs, cancel;
    private CompanyAuthGvAdapter skillAdapter;

    /**
     * `from` is "card" for the ID-card grid or "skill" for the skill grid; it only selects which
     * request codes the popup's buttons use.
     */
    private void showPopWindow(final String from) {
        View view = getLayoutInflater(getArguments()).inflate(R.layout.popupwindows, null);
        pop = new PopupWindow();
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set together with focusable and outside-touchable, so that a
        // touch outside the content or the back key can dismiss the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        iniPop(view, from);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    /**
     * Binds the popup's rows. The camera button uses request code 102 for card and 112 for skill;
     * the album button uses 103 for card and 113 for skill. Tapping the backdrop or cancel only
     * dismisses.
     */
    private void iniPop(View view, final String from) {
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        photo = (TextView) view.findViewById(R.id.photo_camera_tv);
        alumbs = (TextView) view.findViewById(R.id.photo_ablums_tv);
        cancel = (TextView) view.findViewById(R.id.photo_cancel_tv);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size image to the file at `util.getPhotopath()`;
                // `onActivityResult` reads that same path back.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                File file = new File(util.getPhotopath());
                Uri fileUri = Uri.fromFile(file);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Any `from` other than "skill" is treated as the ID-card grid.
                if (from.equals("skill")) {
                    startActivityForResult(intent, 112);
                } else {
                    startActivityForResult(intent, 102);
                }
                pop.dismiss();

            }
        });
        alumbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Below KitKat the picker uses `ACTION_GET_CONTENT` with an image type; from
                // KitKat on it uses `ACTION_PICK` on the external images collection.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                if (from.equals("skill")) {
                    startActivityForResult(intent, 113);
                } else {
                    startActivityForResult(intent, 103);
                }
                pop.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    TakePhotoUtil util = new TakePhotoUtil();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102://照相

                // The camera result is only used when the result code is `RESULT_OK`, since a
                // cancelled capture leaves no new file at the photo path.
                if (BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (resultCode == getActivity().RESULT_OK) { //当返回成功的时候
                        // The camera file is decoded scaled to the 513.5 by 762 target passed to
                        // `TakePhotoUtil`, and the scaled copy is saved.
                        Bitmap bitmap = util.getBitmapFromUrl(util.getPhotopath(), 513.5, 762);
                        util.saveScalePhoto(bitmap);
                        // The upload starts before the grid refresh; its reply later appends a
                        // reference to `fileString`.
                        requestLoadPic(bitmap);
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bitmap);

                        BitmapUtil.tempSelectBitmap.add(takePhoto);
                        gvAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case 103:
                if (BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (data != null) {
                        // `geturi` replaces the Uri delivered by the picker before the media store
                        // query.
                        Uri iamgeUri = data.getData();
                        iamgeUri = util.geturi(data, getActivity());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 3;

                        // Column 1 is the file path and column 2 the size in bytes, read by index
                        // below.
                        Cursor cursor = getActivity().getContentResolver().query(iamgeUri,
                                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, null); //根据Uri在多媒体数据库里查找
                        cursor.moveToFirst();
                        String path = cursor.getString(1);
                        String size=cursor.getString(2);

                        cursor.close();
                        Bitmap thumb;
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = false;
                        options2.inSampleSize = 6;
                        Log.d("103size",size);
                        // Files larger than 2 * 1024 * 1024 = 2097152 bytes are decoded with the
                        // coarser sample size of 6 instead of 3; for example, a 3 MB photo takes
                        // the sample-6 path.
                        if (!TextUtils.isEmpty(size) && (Integer.parseInt(size) > 2 * 1024 * 1024 )) {
                            thumb = BitmapFactory.decodeFile(path, options2);
                            Log.d("103size","if");
                        } else {
                            thumb = BitmapFactory.decodeFile(path, options);
                        }
                        // A null bitmap means the path could not be decoded; the toast is shown
                        // and the switch ends without adding or uploading anything.
                        if (thumb == null) {
                            Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(thumb);

                        BitmapUtil.tempSelectBitmap.add(takePhoto);
                        requestLoadPic(thumb);

                        gvAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 112:
                // The skill camera branch decodes and saves the photo the same way as case 102,
                // but adds it to `tempSelectBitmap2` and uploads it as a skill photo.
                if (BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (resultCode == getActivity().RESULT_OK) { //当返回成功的时候
                        Bitmap bitmap = util.getBitmapFromUrl(util.getPhotopath(), 513.5, 762);
                        util.saveScalePhoto(bitmap);
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bitmap);

                        // The skill grid's adapter reads `tempSelectBitmap2`, which is why
                        // `skillAdapter` is refreshed afterwards.
                        BitmapUtil.tempSelectBitmap2.add(takePhoto);
                        gvAdapter.notifyDataSetChanged();
                        requestSkillLoadPic(bitmap);
                        skillAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 113:
                if (BitmapUtil.tempSelectBitmap.size() < 8 && data != null) {
                    Uri iamgeUri = data.getData();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // Nothing has been decoded at this point, so `outHeight` is 0, 0 / 200 gives
                    // 0, and the sample size falls back to 3.
                    int be = (int) (options.outHeight / (float) 200);
                    if (be <= 0)
                        be = 3;
                    options.inSampleSize = be;

                    Cursor cursor = getActivity().getContentResolver().query(iamgeUri,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, null); //根据Uri在多媒体数据库里查找
                    // Without a cursor nothing is decoded and no toast is shown; the toast in the
                    // else branch covers only a full list or a missing result Intent.
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String path = cursor.getString(1);
                        cursor.getString(2);
                        cursor.close();
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        if (bitmap == null) {
                            Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bitmap);
                        BitmapUtil.tempSelectBitmap2.add(takePhoto);
                        requestSkillLoadPic(bitmap);
                        skillAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Uploads one skill photo on its own as a Base64 data string; the server's reply message is
     * the reference that gets appended to `fileString2`.
     */
    private void requestSkillLoadPic(Bitmap bitmap) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
        params.put("photo", "data:image/png;base64," + Bitmap2StrByBase64(bitmap));
        Log.d("--照片参数", "data:image/png;base64," + Bitmap2StrByBase64(bitmap).length());

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=renzheng2&ve=ad&no=10",
                params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        Log.d("--单张照片skill返回—", s);
                        bean = mGson.fromJson(s, YzmBean.class);
                        String result = bean.getType();
                        String cImg = bean.getDs().get(0).getMsg();

                        if (result.equals("completed")) {
                            // References build up in upload order, for example "a.jpg;b.jpg;"
                            // after two uploads; a failed upload adds nothing.
                            fileString2 = fileString2+cImg+";";
                            Toast.makeText(getActivity(), "照片上传成功", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("other_login")) {
                            Toast.makeText(getActivity(), cImg, Toast.LENGTH_SHORT).show();
                            mIntent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().finish();
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(getActivity(), cImg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.d("--单张照片错误—", t + "");
                        Toast.makeText(getActivity(), "网络连接中断,照片上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );




    }

    /**
     * Uploads one ID-card photo on its own; on "completed" the returned message is appended to
     * `fileString`, which is the value that lets the form submit.
     */
    private void requestLoadPic(final Bitmap bitmap) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
        params.put("photo", "data:image/png;base64," + Bitmap2StrByBase64(bitmap));
        Log.d("--照片参数", "data:image/png;base64," + Bitmap2StrByBase64(bitmap).length());

        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=renzheng2&ve=ad&no=10",
                params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        Log.d("--单张照片返回—", s);
                        bean = mGson.fromJson(s, YzmBean.class);
                        String result = bean.getType();
                        String cImg = bean.getDs().get(0).getMsg();

                        if (result.equals("completed")) {
                            // Each successful upload makes `fileString` non-empty, which the
                            // submit handler requires before it goes on.
                            fileString = fileString + cImg + ";";
                            Toast.makeText(getActivity(), "上传照片成功", Toast.LENGTH_SHORT).show();
                        } else if (result.equals("other_login")) {
                            Toast.makeText(getActivity(), cImg, Toast.LENGTH_SHORT).show();
                            mIntent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().finish();
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(getActivity(), cImg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.d("--单张照片错误—", t + "");
                        Toast.makeText(getActivity(), "网络延时，照片上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );


    }

    /**
     * Filled by `reuestClass` and read by the dropdown adapter; it keeps growing if categories are
     * fetched again.
     */
    List<String> classNames = new ArrayList<>();
    /**
     * Created on each valid submit tap and dismissed by the submit callbacks.
     */
    Dialog dialog;
    /**
     * 把Bitmap转为Base64字符串
     *
     * @param bit
     * @return
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encodes the whole bitmap as a quality-100 JPEG into memory, so large bitmaps give large
        // request bodies.
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = bos.toByteArray();
        // `Base64.DEFAULT` inserts line breaks into the output, and those become part of the
        // posted photo string.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
