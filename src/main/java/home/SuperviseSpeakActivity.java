/*
 * Lets a user write a text note about a task, attach up to eight photos, and post it to a server.
 * Each photo is uploaded on its own as soon as it is taken or picked, and each upload the server
 * accepts adds its returned reference to fileString. The submit button then posts the text, the
 * task id and the joined references in one request. The photo list in BitmapUtil.tempSelectBitmap
 * is static and shared: iniData clears it, onActivityResult adds to it, and the grid adapter reads
 * it.
 */
package home;

import adapter.CompanyAuthGvAdapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.BitmapUtil;
import utils.ImageItem;
import utils.SpUtil;
import utils.TakePhotoUtil;

import view.customimg.CustomGridView;
import view.customimg.CustomPrograssDialog;

public class SuperviseSpeakActivity extends BaseActivity{
    EditText speakEd;
    Button speakBtn;
    CustomGridView gv;
    private TextView mTitle;
    private ImageButton back;
    /**
     * Reused for every submit of this screen; photo uploads build their own params so their fields
     * never mix with these.
     */
    AjaxParams params=new AjaxParams();
    FinalHttp finalHttp=new FinalHttp();
    Dialog dialog;
    YzmBean bean=new YzmBean();
    Gson mGson=new Gson();
    /**
     * Holds one server reference per accepted photo upload, each followed by ";", for example
     * "r1;r2;" after two uploads.
     */
    String fileString="";
    private CompanyAuthGvAdapter gvAdapter;
    private PopupWindow pop;
    RelativeLayout parent;
    private TextView photo;
    private TextView alumbs;
    private TextView cancel;
    /**
     * Read from the launching intent in iniData and sent unchanged with the note.
     */
    String taskid="";
    TakePhotoUtil util=new TakePhotoUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature must be requested before setContentView, and the title layout can
        // only be set after it, so these three calls keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.speak_eva);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // iniView must run first, because iniData and iniEvent use the views it looks up.
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
        // Any tap on the photo grid opens the picker popup, whichever cell was tapped.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,int position, long id){
                showPopWindow();
            }
        });
        speakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty note is rejected here, so requestSpeak never runs with empty content.
                if (!TextUtils.isEmpty(speakEd.getText().toString())){
                    dialog.show();
                    requestSpeak();
                }else {
                    Toast.makeText(SuperviseSpeakActivity.this,"请对监管任务填写内容",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the finished note, sending along only the photo references whose uploads have already
     * returned when the button is tapped.
     */
    private void requestSpeak() {
        params.put("token",SpUtil.getUserMsg(this,"tokenId"));
        params.put("taskid",taskid);
        String content=speakEd.getText().toString();
        String title;
        // The title is the first ten characters of the content: a 12-character note "abcdefghijkl"
        // gives the title "abcdefghij", while notes of ten characters or fewer are used whole.
        if (content.length()>10){
            title=content.substring(0,10);
        }else {
            title=content;
        }
        params.put("title",title);
        params.put("content",content);
        Log.d("------imgsparam",fileString);
        String imgs;
        // Every reference is appended with a trailing ";", so dropping the last character gives
        // "r1;r2" from "r1;r2;". With no uploads the string is empty and is sent as is.
        if (fileString.contains(";")){
            imgs=fileString.substring(0,fileString.length()-1);
        }else {
            imgs=fileString;
        }
        Log.d("--留言照片",fileString);
        params.put("imgs",imgs);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=addjianguan&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("-----发留言返回es",s);
                // The loading dialog shown in the click handler is closed before parsing, so it
                // goes away whatever the response says.
                dialog.dismiss();
                bean=mGson.fromJson(s,YzmBean.class);
                if (bean.getType().equals("completed")){
                    // RESULT_OK tells the launching screen that the note was accepted; any other
                    // response leaves the screen open and only shows the server's message.
                    setResult(RESULT_OK);
                    Toast.makeText(SuperviseSpeakActivity.this,bean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(SuperviseSpeakActivity.this,bean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                Toast.makeText(SuperviseSpeakActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a new full-screen popup on each call, offering camera, album or cancel.
     */
    private void showPopWindow() {
        // 利用layoutInflater获得View
        View view = this.getLayoutInflater().inflate(R.layout.popupwindows,
                null);

        pop = new PopupWindow();
        pop.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        pop.setWidth(LinearLayout.LayoutParams.FILL_PARENT);

        // 设置弹出窗体的背景
        pop.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体可点击
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        // 设置弹出窗体的布局
        pop.setContentView(view);

        iniPop(view);

        // 显示popupWindow
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);

    }
    private void iniPop(View view) {

        // Tapping the dimmed root layout closes the popup like the cancel button does.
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

        // 拍照的点击事件
        photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                Log.d("----拍照","---");
                // EXTRA_OUTPUT makes the camera write the full image to util.getPhotopath(), which
                // onActivityResult reads back under request code 102.
                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // 指定调用相机拍照后照片的储存路径
                File out = new File(util.getPhotopath());
                Uri uri = Uri.fromFile(out);
                i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(i, 102);
                pop.dismiss();
            }
        });

        // 从相册选择的点击事件
        alumbs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("-----SDK_INT", "" + Build.VERSION.SDK_INT);
                Intent intent = null;
                if (Build.VERSION.SDK_INT < 19) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }

                startActivityForResult(intent, 103);
                pop.dismiss();
            }
        });

        // 取消按钮的点击事件
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

    }
    private void iniData() {
        taskid=getIntent().getStringExtra("taskid");
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("留言");
        gvAdapter=new CompanyAuthGvAdapter(this,"card");
        gv.setAdapter(gvAdapter);
        BitmapUtil.tempSelectBitmap.clear();
        gvAdapter.notifyDataSetChanged();
        fileString="";
    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back=(ImageButton) findViewById(R.id.title_back_btn);
        speakEd=(EditText)findViewById(R.id.speak_content_ed);
        speakBtn=(Button)findViewById(R.id.speak_submit_btn);
        gv=(CustomGridView)findViewById(R.id.speak_gv);
        dialog=CustomPrograssDialog.createLoadingDialog(this, "");
    }
    public void doBack(View v){
        finish();
    }
    /**
     * Handles the two picker results, each adding at most one photo while the shared list holds
     * fewer than eight, so the list never goes past eight.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // 照相
            case 102:
                // The camera returns its image through the file, not through data, so only the
                // result code is checked here.
                if ((BitmapUtil.tempSelectBitmap.size() < 8)
                        && resultCode == RESULT_OK) {
                    // The photo is read back from the same path the capture intent was told to
                    // write to.
                    Bitmap bitmap =util.getBitmapFromUrl(util.getPhotopath(),513.5,762);
                    util.saveScalePhoto(bitmap);
                    requestLoadPic(bitmap);
                    ImageItem Photo = new ImageItem();
                    Photo.setBitmap(bitmap);
                    BitmapUtil.tempSelectBitmap.add(Photo);
                    gvAdapter.notifyDataSetChanged();

                }
                break;

            // 选择照片
            case 103:
                // The album result carries the chosen image in data, so a null intent, as when the
                // pick is cancelled, adds nothing.
                if ((BitmapUtil.tempSelectBitmap.size() < 8) && data != null) {
                    Uri uri = data.getData();
                    Uri fileUri = util.geturi(data,this);
                    BitmapFactory.Options opts=new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;

                    opts.inSampleSize = 3; //设置缩放比例

                    ContentResolver cr=this.getContentResolver();
                    // The projection fixes the column order used below: 0 is the id, 1 the file
                    // path, 2 the size in bytes.
                    Cursor cursor = cr.query(fileUri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null,null);
                    if (cursor == null){
                        Toast.makeText(this, "图片暂时没找到", Toast.LENGTH_SHORT).show();
                    }else {
                        cursor.moveToFirst();
                        String filePath = cursor.getString(1);
                        String size=cursor.getString(2);
                        cursor.close();

                        Bitmap bitmap = null;
                        BitmapFactory.Options opts1=new BitmapFactory.Options();
                        opts1.inJustDecodeBounds = false;
                        opts1.inSampleSize = 6; //设置缩放比例
                        Log.d("103size",size);
                        // Files over 2*1024*1024 = 2097152 bytes are decoded with the coarser
                        // sample factor 6, smaller ones with 3; a 3000000-byte file takes the
                        // factor 6 branch.
                        if (!TextUtils.isEmpty(size)&&Integer.parseInt(size)>2*1024*1024){
                            bitmap = BitmapFactory.decodeFile(filePath, opts1);
                            Log.d("103size","if");
                        }else {
                            bitmap = BitmapFactory.decodeFile(filePath, opts);
                        }
                        if (bitmap == null) {
                            Toast.makeText(this, "图片暂时没找到", Toast.LENGTH_SHORT).show();
                            // This break leaves the switch, so a failed decode adds nothing to the
                            // list and uploads nothing.
                            break;
                        }
                        // 直接把小图放到adapter的bitmap集合里
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bitmap);
                        BitmapUtil.tempSelectBitmap.add(takePhoto);
                        // The upload runs in the background, and its reference reaches fileString
                        // only if the server accepts it.
                        requestLoadPic(bitmap);

                        gvAdapter.notifyDataSetChanged();
                    }

                }
                break;

        }

    }
    // 上传单张照片到服务器
    private void requestLoadPic(Bitmap bitmap) {
        // The photo is sent with this upload alone.
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token",SpUtil.getUserMsg(this,"tokenId"));
        // The image is sent inline as a data URI built from the Base64 text of the compressed
        // bitmap.
        params.put("photo","data:image/png;base64,"+Bitmap2StrByBase64(bitmap));
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=addjianguan2&ve=ad&no=10", params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                Log.d("--单张照片返回—",s);
                // Parsing is guarded, so a malformed response or an empty ds list is only logged
                // and adds no reference.
                try {
                    bean=mGson.fromJson(s,YzmBean.class);
                    String result=bean.getType();
                    String msg=bean.getDs().get(0).getMsg();
                    if (result.equals("completed")){
                        // Only a completed upload adds its reference. Other results, login ones
                        // included, only show the server's message.
                        fileString+=msg+";";
                        Toast.makeText(SuperviseSpeakActivity.this,"照片上传成功",Toast.LENGTH_SHORT).show();
                    }else if (result.equals("_login")){
                        Toast.makeText(SuperviseSpeakActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(SuperviseSpeakActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(SuperviseSpeakActivity.this,"上传照片失败",Toast.LENGTH_SHORT).show();
                Log.d("--单张照片错误—","上传图片失败"+t);
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and returns the bytes as Base64 text;
     * DEFAULT mode wraps the output with line breaks.
     */
    public String Bitmap2StrByBase64(Bitmap bit){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        try {
            // Closing a ByteArrayOutputStream does nothing, so toByteArray below still returns
            // every compressed byte.
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes=bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
