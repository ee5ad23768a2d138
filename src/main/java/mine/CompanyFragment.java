/*
 * Drives a company certification form. The user fills text fields and two spinners, picks a region
 * through an address dialog, picks business-scope names from a drop list that requestClass fills,
 * and adds photos to two grids. Each photo is uploaded on its own as soon as it is picked. A
 * successful upload appends the server's returned message plus ";" to fileString (qualification
 * photos) or fileString2 (skill photos). The submit handler checks the fields, builds classid,
 * asks the star-team question and then calls requestSubmitCompany, which sends everything in the
 * shared params. The grids display the static BitmapUtil lists tempSelectBitmap and
 * tempSelectBitmap2, which iniData empties.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

import view.customimg.ChangeAddressDialog;
import view.customimg.CustomDialog;
import view.customimg.CustomGridView;
import view.customimg.CustomPrograssDialog;
import view.customimg.DropEditText1;

/**
 * 我的》》》修改信息》》》 企业认证
 */
public class CompanyFragment extends Fragment {
    /**
     * Root layout inflated in onCreateView; iniView finds every widget from it, so it must be
     * assigned before iniView runs.
     */
    private View view;

    /**
     * Form inputs; the submit handler checks their texts and requestSubmitCompany copies them into
     * the request.
     */
    private EditText name, tel, major, introduce, addrdel,email;
    /**
     * Filled from string-array resources in iniData; the selected item's text is sent as
     * GroupScale and GroupType.
     */
    private Spinner scale, nature;
    CheckBox startCb;
    /**
     * zizhiGV shows the qualification photos (adapter tagged "card"); comSkillGv shows the skill
     * photos (adapter tagged "skill").
     */
    private CustomGridView comSkillGv,zizhiGV;
    /**
     * 选择图片来源的PopupWindow对象
     */
    private PopupWindow pop;
    BitmapUtil bitmapUtil = new BitmapUtil(this.getActivity());
    /**
     * Parameter set shared by requestSubmitCompany and requestDelPic; the single-photo uploads
     * build their own local AjaxParams instead, so photo data never lands here.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    private Button submitBtn;
    Button dialogBtn;
    private Intent mIntent;
    private TextView photo, alumbs, cancel;
    TextView addrTv;
    RelativeLayout parent;
    static final int CAMREA = 0x1000;
    static final int ALUBMS = 0x1001;
    private Uri camreaUri;
    private Uri alubmsUri;
    /**
     * iniRequest calls requestDelPic only while this is false.
     */
    private boolean flag = false;
    /**
     * Each successful upload appends "msg;" here, so two uploads answered with x and y give
     * "x;y;". Submission is refused while fileString is empty.
     */
    String fileString = "",fileString2="";
    /**
     * Overwritten by every response parse, in whichever callback finishes last.
     */
    YzmBean bean = new YzmBean();
    Gson mGson = new Gson();
    String imageFilePath;
    /**
     * Set to "0" or "1" by the star-team dialog buttons just before requestSubmitCompany, which
     * sends it as isstart.
     */
    String isStart = "1";

    private CompanyAuthGvAdapter gvAdapter,comskillAdapter;
    Uri tempUri;

    private List<ClassBean> daFlist = new ArrayList<>();
    ClassBean cBean = new ClassBean();
    List<FenleiBean> fenleiBeans = new ArrayList<>();
    /**
     * Always begins and ends with ";": the submit handler resets it and appends each scope id
     * followed by ";". For example, scopes with ids 3 and 7 give ";3;7;".
     */
    String classid = ";";
    /**
     * Its text holds the chosen scope names separated by spaces; the submit handler splits it on "
     * " to look up ids.
     */
    DropEditText1 classSp;

    TakePhotoUtil util = new TakePhotoUtil();
    /**
     * Filled by requestClass from the category response; the drop-list adapter reads from it by
     * position.
     */
    List<String> classNames = new ArrayList<>();
    /**
     * Loading dialog created in the submit handler before any submission can start, so both
     * requestSubmitCompany callbacks can dismiss it.
     */
    Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: iniView needs the inflated view, iniData needs the spinners and grids
        // that iniView found, and inEvent attaches listeners to them.
        view = inflater.inflate(R.layout.fragment_auth_company, container, false);
        iniView();
        iniData();
        inEvent();
        return view;
    }

    /**
     * Sends the shared params through requestDelPic only while flag is false.
     */
    private void iniRequest() {
        if (!flag) {
            requestDelPic();
        }
    }

    /**
     * Posts the shared params; both callbacks only call super, so the response is not read.
     */
    private void requestDelPic() {
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=renzheng3&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Wires the submit button, taps on both photo grids and the address picker.
     */
    private void inEvent() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First gate: seven text fields must be non-empty. The region text is not part of
                // this gate; with all seven filled, an empty region is caught by the next check.
                if (!TextUtils.isEmpty(name.getText().toString())
                        && !TextUtils.isEmpty(addrdel.getText().toString()) && !TextUtils.isEmpty(tel.getText().toString())
                        && !TextUtils.isEmpty(major.getText().toString()) && !TextUtils.isEmpty(introduce.getText().toString())
                        && !TextUtils.isEmpty(classSp.getText().toString())&&!TextUtils.isEmpty(email.getText().toString())) {
                    // Rejects an empty region and any region text that contains "不限".
                    if (!TextUtils.isEmpty(addrTv.getText().toString())&&!addrTv.getText().toString().contains("不限")) {
                        // Only checks that "@" and "." both occur somewhere, so "a.b@c" passes.
                        if (email.getText().toString().contains("@")&&email.getText().toString().contains(".")){
                            // Requires at least one qualification photo that the server accepted.
                            // A photo that is shown in the grid but whose upload failed does not
                            // count.
                            if (!TextUtils.isEmpty(fileString)) {
                                dialog = CustomPrograssDialog.createLoadingDialog(getActivity() , "请稍后") ;
                                dialog.show();
                                /**
                                 * 经营范围的id编号组合
                                 */
                                ShowTypePopUtil util = new ShowTypePopUtil();
                                // Splits the chosen names on spaces and looks up each id with
                                // searchClassId. For "A B" this gives ";idA;idB;". The reset to
                                // ";" keeps a second submit from appending to the first result.
                                String[] classList = classSp.getText().split(" ");
                                classid = ";";
                                for(int i=0;i<classList.length;i++){
                                    classid += util.searchClassId(getActivity(),classList[i])+";";
                                }
                                Log.d("+++classsid",classid);

                                // The request is sent only from these two buttons. Each one
                                // records the star choice in isStart, dismisses the dialog and
                                // calls requestSubmitCompany.
                                final CustomDialog dialog1 = new CustomDialog(getActivity(), getActivity());
                                dialog1.setContent("是否成为明星安装团队？");
                                dialog1.setCancelable(false);
                                dialog1.setNegativeBtn("否", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isStart = "0";
                                        dialog1.dismiss();
                                        requestSubmitCompany();
                                    }
                                });
                                dialog1.setPositiveBtn("是", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isStart = "1";
                                        dialog1.dismiss();
                                        requestSubmitCompany();
                                    }
                                });

                                submitBtn.setText("提交中....");
                            } else {
                                Toast.makeText(getActivity(), "请上传企业资质照片！", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), "请填写合法的邮箱！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "请填写明确地址，省市区必填", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when a gated field is empty; only the first empty field, in this
                    // fixed order, gets a toast.
                    if (TextUtils.isEmpty(name.getText().toString())) {
                        Toast.makeText(getActivity(), "请将姓名填写完整", Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(addrTv.getText().toString())) {
                        Toast.makeText(getActivity(), "认证的地址应是企业的所在地", Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(addrdel.getText().toString())) {
                        Toast.makeText(getActivity(), "请将详细地址填写完整", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(tel.getText().toString())) {
                        Toast.makeText(getActivity(), "请将电话填写完整", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(email.getText().toString())) {
                        Toast.makeText(getActivity(), "请将邮箱填写完整", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(major.getText().toString())) {
                        Toast.makeText(getActivity(), "请将主营业务填写完整", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(introduce.getText().toString())) {
                        Toast.makeText(getActivity(), "请将简介填写完整", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(classSp.getText().toString())) {
                        Toast.makeText(getActivity(), "请选择经营范围", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Any cell opens the source chooser tagged "card"; the tapped position is ignored.
        zizhiGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopWindow("card");
            }
        });
        // Same chooser, tagged "skill", so the result is routed to the skill grid and its upload.
        comSkillGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopWindow("skill");
            }
        });

        addrTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins province, city and area with "_" and stops at the first level that reads
                // "不限". For example, (P, C, 不限) gives "P_C". Province "不限" clears the text, and
                // the submit handler then refuses the empty region.
                final ChangeAddressDialog addressDialog = new ChangeAddressDialog(getActivity(),"no");
                addressDialog.show();
                addressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String area) {
                        if(province.equals("不限")){
                            addrTv.setText("");
                        }else if(city.equals("不限")){
                            addrTv.setText(province);
                        }else if(area.equals("不限")){
                            addrTv.setText(province + "_" + city );
                        }else {
                            addrTv.setText(province + "_" + city + "_" + area);
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds a full-screen, focusable popup from the popupwindows layout. A background drawable is
     * set so that outside touches can dismiss it. The from tag is passed on so that iniPop picks
     * the request codes.
     */
    private void showPopWindow(final String from) {
        View view = getLayoutInflater(getArguments()).inflate(R.layout.popupwindows, null);
        pop = new PopupWindow();
        pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        iniPop(view,from);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * from selects the request codes: camera uses 0x70 for "skill" and 102 otherwise, album uses
     * 0x71 for "skill" and 103 otherwise. Tapping the backdrop or cancel just closes the popup.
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
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // The camera writes its image to util.getPhotopath(), and onActivityResult reads
                // it back from the same call, so both must return the same path.
                File out = new File(util.getPhotopath());
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                if(from.equals("skill")) {
                    startActivityForResult(intent, 0x70);
                }else{
                    startActivityForResult(intent, 102);
                }
                pop.dismiss();
            }
        });
        alumbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Before KitKat, uses GET_CONTENT with an image type; from KitKat on, uses PICK on
                // external images. Both return through onActivityResult with data holding the
                // chosen item.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                if(from.equals("skill")) {
                    startActivityForResult(intent, 0x71);
                }else {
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

    /**
     * Dispatches on the request codes set in iniPop. Each success branch decodes a bitmap, adds an
     * ImageItem to a static list, starts that photo's upload and refreshes the grid. The grid
     * therefore shows the photo before its upload has finished.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:  // 拍照
                // At most 8 qualification photos; once the list holds 8, a new result is ignored
                // without a message.
                if(BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (resultCode == getActivity().RESULT_OK) {
                        // Reads the camera file back scaled through util.getBitmapFromUrl and
                        // saves the scaled copy. The same bitmap is uploaded and displayed.
                        Bitmap bitmap = util.getBitmapFromUrl(util.getPhotopath(), 513.5d, 762d);
                        util.saveScalePhoto(bitmap);
                        // The upload is asynchronous, so starting it before adding the item does
                        // not affect the grid; fileString only changes when the server answers.
                        requestLoadPic(bitmap);
                        ImageItem item = new ImageItem();
                        item.setBitmap(bitmap);
                        BitmapUtil.tempSelectBitmap.add(item);
                        gvAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 103: //相册
                if(BitmapUtil.tempSelectBitmap.size() < 8) {
                    // A cancelled pick (no data) returns without a message.
                    if (data == null) {
                        return;
                    } else {
                        Uri uri = util.geturi(data,getActivity());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 3;// 2是把底层解析的图片缩小2倍，3是把底层解析的图片缩小3倍（必须手动设定，非自适应）
                        // Projection order makes column 1 the file path (DATA) and column 2 the
                        // byte size (SIZE).
                        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null,
                                null, null);
                        cursor.moveToFirst();
                        String imgPath = cursor.getString(1);
                        String imgSize = cursor.getString(2);//获取到的图片大小
                        cursor.close();
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = false;
                        options2.inSampleSize = 6;// 2是把底层解析的图片缩小2倍，3是把底层解析的图片缩小3倍（必须手动设定，非自适应）
                        Bitmap bitmap ;
                        Log.d("103size", imgSize);
                        // Files larger than 2 MiB (2,097,152 bytes) decode with sample factor 6,
                        // others with 3. A 3,000,000-byte photo takes the factor-6 path. An empty
                        // size string also falls to factor 3.
                        if(!TextUtils.isEmpty(imgSize)&&Integer.parseInt(imgSize)>1024*1024*2) {
                            bitmap = BitmapFactory.decodeFile(imgPath, options2);// 此处解析bm为压缩后的图片，所以会很小
                            Log.d("103size", "if");
                        }else{
                            bitmap = BitmapFactory.decodeFile(imgPath, options);// 此处解析bm为压缩后的图片，所以会很小
                        }
                        // decodeFile gives null for an unreadable file; nothing is then added or
                        // uploaded.
                        if (bitmap == null) {
                            Toast.makeText(getActivity(),"找不到图片",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bitmap);
                        BitmapUtil.tempSelectBitmap.add(takePhoto);
                        requestLoadPic(bitmap);
                        gvAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;
            // Same as the qualification camera branch, but the item goes to tempSelectBitmap2 and
            // its server reply goes to fileString2.
            case 0x70:  // 技能拍照
                if(BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (resultCode == getActivity().RESULT_OK) {
                        Bitmap bitmap = util.getBitmapFromUrl(util.getPhotopath(), 513.5d, 762d);
                        util.saveScalePhoto(bitmap);
                        ImageItem item = new ImageItem();
                        item.setBitmap(bitmap);
                        BitmapUtil.tempSelectBitmap2.add(item);
                        requestSkillLoadPic(bitmap);
                        comskillAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 0x71: //技能相册
                if(BitmapUtil.tempSelectBitmap.size() < 8) {
                    if (data == null) {

                        Toast.makeText(getActivity(),"找不到图片",Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Uses the returned URI as is, without the geturi helper used for
                        // qualification photos.
                        Uri uri = data.getData();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 3;// 2是把底层解析的图片缩小2倍，3是把底层解析的图片缩小3倍（必须手动设定，非自适应）

                        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null,
                                null, null);
                        // With no cursor, nothing is added and the method returns silently.
                        if(cursor!=null) {
                            cursor.moveToFirst();
                            String imgPath = cursor.getString(1);
                            String imgSize = cursor.getString(2);//获取到的图片大小
                            cursor.close();
                            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);// 此处解析bm为压缩后的图片，所以会很小
                            if (bitmap == null) {
                                Toast.makeText(getActivity(),"找不到图片",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ImageItem takePhoto = new ImageItem();
                            takePhoto.setBitmap(bitmap);
                            BitmapUtil.tempSelectBitmap2.add(takePhoto);
                            requestSkillLoadPic(bitmap);
                            comskillAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
                // Reached only when the list-size check fails, because every path inside that
                // check returns.
                Toast.makeText(getActivity(),"找不到图片",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Uploads one skill photo with the user token and the image as a base64 data string.
     * "completed" appends the reply message and ";" to fileString2. "other_login" closes the host
     * activity and opens LoginActivity. Any other type shows the message. A body that does not
     * parse, or has an empty ds, lands in the catch.
     */
    private void requestSkillLoadPic(Bitmap bitmap) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
        params.put("photo", "data:image/png;base64," + Bitmap2StrByBase64(bitmap));
        // Logs only the base64 length, not the data.
        Log.d("--照片参数", "data:image/png;base64," + Bitmap2StrByBase64(bitmap).length());
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=renzheng2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--单张照片返回—", s);
                try {
                    bean = mGson.fromJson(s, YzmBean.class);
                    String resultCode = bean.getType();
                    String msg = bean.getDs().get(0).getMsg();
                    if (resultCode.equals("completed")) {
                        Toast.makeText(getActivity(), "照片上传成功！", Toast.LENGTH_SHORT).show();
                        // Uploads run at the same time, so entries follow the order of the
                        // replies, not the order of the picks.
                        fileString2 = fileString2 + msg + ";";
                    } else if (resultCode.equals("other_login")) {
                        Toast.makeText(getActivity(), bean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                        mIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().finish();
                        startActivity(mIntent);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "网络延时", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Only logs; the photo stays in the grid but is not in fileString2.
                super.onFailure(t, errorNo, strMsg);
                Log.d("--单张照片错误—", t + "网络连接中断，照片上传失败");
            }
        });
    }

    /**
     * Called only from the star-team dialog, after every check has passed and classid and the
     * loading dialog are set. It fills the shared params and posts them.
     */
    private void requestSubmitCompany() {
        params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
        params.put("UserType", "2");
        // Underscores typed into the detail are removed, so every "_" in the result comes from the
        // region text or this joiner. For example, "P_C_A" and "Rd_5" give "P_C_A_Rd5".
        params.put("GroupAddress",addrTv.getText().toString()+"_"+addrdel.getText().toString().replace("_",""));//单位详细地址
        Log.d("-----del",addrdel.getText().toString().replace("_",""));
        params.put("GroupBusines", major.getText().toString());//主营业务
        params.put("GroupDesc", introduce.getText().toString());//公司简介
        params.put("GroupName", name.getText().toString());//公司名称
        params.put("GroupPhone", tel.getText().toString());//公司电话
        // imgs carries the skill upload results, and groupimgs carries the qualification results.
        params.put("imgs", fileString2);//企业技能图
        params.put("GroupScale", scale.getSelectedItem().toString());//规模
        params.put("GroupType", nature.getSelectedItem().toString());//类型
        params.put("groupimgs", fileString);//资质图

        Log.d("企业认证资质图---", fileString);
        Log.d("企业认证其他图---", fileString2);
        params.put("Class", classid);//经营范围
        params.put("email", email.getText().toString());//邮箱
        params.put("GroupQualification", "公司资质");//资质
        params.put("isstart", isStart);//是否明星
        Log.d("----企业是否明星", isStart);
        Log.d("--企业申请params", fileString + "");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=renzheng1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--企业申请json", s);
                bean = mGson.fromJson(s, YzmBean.class);
                String resultCode = bean.getType();
                String resultMsg = bean.getDs().get(0).getMsg();
                // The loading dialog is dismissed only after the reply has been parsed. On
                // "completed", the toast is followed by finishing the host activity.
                dialog.dismiss();
                if (resultCode.equals("completed")) {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else if (resultCode.equals("other_login")) {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                    mIntent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().finish();
                    startActivity(mIntent);
                } else {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure the loading dialog is closed and the throwable's text is shown.
                dialog.dismiss();
                Toast.makeText(getActivity(), t + "网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as requestSkillLoadPic, but the result goes to fileString, which is the value the
     * submit handler requires to be non-empty.
     */
    private void requestLoadPic(Bitmap bmp) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token", SpUtil.getUserMsg(getActivity(), "tokenId"));
        params.put("photo", "data:image/png;base64," + Bitmap2StrByBase64(bmp));
        Log.d("--照片参数", "data:image/png;base64," + Bitmap2StrByBase64(bmp).length());
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=renzheng2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--单张照片返回—", s);
                try {
                    bean = mGson.fromJson(s, YzmBean.class);
                    String resultCode = bean.getType();
                    String msg = bean.getDs().get(0).getMsg();
                    if (resultCode.equals("completed")) {
                        Toast.makeText(getActivity(), "照片上传成功！", Toast.LENGTH_SHORT).show();
                        fileString = fileString + msg + ";";
                    } else if (resultCode.equals("other_login")) {
                        Toast.makeText(getActivity(), bean.getDs().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                        mIntent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().finish();
                        startActivity(mIntent);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "网络延时", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--单张照片错误—", t + "网络连接中断，照片上传失败");
            }
        });
    }

    /**
     * Sets spinner adapters from the company_scale and company_nature arrays and creates both grid
     * adapters. The two photo lists are static on BitmapUtil and outlive this fragment, so
     * emptying them here starts each form with empty grids.
     */
    private void iniData() {
        String vSpinner[] = getResources().getStringArray(R.array.company_scale);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, vSpinner);
        scale.setAdapter(adapter1);
        vSpinner = getResources().getStringArray(R.array.company_nature);
        ArrayAdapter adap = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, vSpinner);
        nature.setAdapter(adap);

        gvAdapter = new CompanyAuthGvAdapter(getActivity(),"card");
        zizhiGV.setAdapter(gvAdapter);
        BitmapUtil.tempSelectBitmap.clear();
        gvAdapter.notifyDataSetChanged();
        fileString = "";

        comskillAdapter = new CompanyAuthGvAdapter(getActivity(),"skill");
        comSkillGv.setAdapter(comskillAdapter);
        BitmapUtil.tempSelectBitmap2.clear();
        fileString = "";
    }

    /**
     * Looks up every widget from the inflated layout, then starts requestClass, whose reply fills
     * the scope drop list later.
     */
    private void iniView() {
        name = (EditText) view.findViewById(R.id.company_name_ed);
        scale = (Spinner) view.findViewById(R.id.company_scale_sp);
        nature = (Spinner) view.findViewById(R.id.company_nature_sp);
        tel = (EditText) view.findViewById(R.id.company_tel_ed);
        major = (EditText) view.findViewById(R.id.company_major_ed);
        introduce = (EditText) view.findViewById(R.id.company_introduce_ed);
        submitBtn = (Button) view.findViewById(R.id.company_submit_btn);
        addrTv = (TextView) view.findViewById(R.id.company_addr_tv);
        addrdel = (EditText) view.findViewById(R.id.company_addrdel_ed);
        zizhiGV = (CustomGridView) view.findViewById(R.id.company_gv);
        classSp = (DropEditText1) view.findViewById(R.id.company_class_sp);
        classSp.setNoEdit();
        email = (EditText)view.findViewById(R.id.company_email_ed);
        startCb = (CheckBox)view.findViewById(R.id.company_start_cb);
        dialogBtn = (Button)view.findViewById(R.id.button_dialog);
        comSkillGv = (CustomGridView)view.findViewById(R.id.com_skill_gv);
        requestClass();
    }

    /**
     * Posts without parameters. A reply that parses as a JSON object with "type" and "ds" is a
     * message, and its first msg is shown. Any JSONException, such as a top-level array, sends
     * parsing into the catch, where the reply is read as a list of ClassBean. The category list is
     * therefore built inside the catch.
     */
    private void requestClass() {
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getfenlei&ve=ad&no=10", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-->>分类获取s", s);
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String type = object.getString("type");
                        JSONArray data = object.getJSONArray("ds");
                        Toast.makeText(getActivity(), data.getJSONObject(0).getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Type listType = new TypeToken<LinkedList<ClassBean>>() {
                        }.getType();
                        LinkedList<ClassBean> classBeans = mGson.fromJson(s, listType);
                        // Copies the parsed beans into daFlist, leaving cBean set to the last one.
                        Iterator<ClassBean> iterator = classBeans.listIterator();
                        while (iterator.hasNext()) {
                            cBean = iterator.next();
                            daFlist.add(cBean);
                        }
                        for (int i = 0; i < daFlist.size(); i++) {
                            FenleiBean item = new FenleiBean();
                            ClassBean classBean = daFlist.get(i);
                            // Splits each key at its first "/": "12/Lighting" gives id "12" and
                            // name "Lighting". A key with no "/" makes indexOf return -1, and
                            // substring(0, -1) then throws.
                            String id = classBean.getKey().substring(0, classBean.getKey().indexOf("/"));
                            String name = classBean.getKey().substring(classBean.getKey().indexOf("/") + 1);
                            item.setId(id);
                            item.setName(name);
                            fenleiBeans.add(item);
                        }
                        for (int i = 0; i < fenleiBeans.size(); i++) {
                            classNames.add(fenleiBeans.get(i).getName());
                        }
                        // Row i shows classNames[i], which comes from fenleiBeans[i], so list
                        // positions stay matched with the parsed categories.
                        classSp.setAdapter(new BaseAdapter() {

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
                            public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                                        R.layout.item_drop_tv, null);
                                TextView tv = (TextView) view.findViewById(R.id.drop_tv);
                                tv.setText(classNames.get(position));
                                return view;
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
        });
    }

    /**
     * Encodes the bitmap as JPEG into memory and returns it as Base64 with DEFAULT flags, which
     * wrap the output into lines. Closing a ByteArrayOutputStream has no effect, so toByteArray
     * still returns the data.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 is JPEG's highest setting, but the format is still lossy.
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }
}
