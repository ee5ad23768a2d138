/*
 * Shows and edits the signed-in user's profile: avatar, nickname, masked phone number,
 * verification labels and address. Values are read from SpUtil preferences when the screen opens,
 * and requestUserInfo fetches fresh ones from the server and writes them back. Changing the avatar
 * takes two steps: a camera or gallery result is uploaded by requestUploadHeader, which keeps the
 * server's returned name in imageString. The title save button then calls requestModifyInfo, which
 * sends the nickname plus that name, stores both locally and closes the screen. Editing the
 * nickname only changes the on-screen text until save is pressed.
 */
package mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;
import utils.TakePhotoUtil;

import view.customimg.CircleImageView;
import view.customimg.CustomDialog;
import view.customimg.CustomPrograssDialog;

public class MineInfoActivity extends Activity implements OnClickListener {
    private ImageButton back;
    private TextView mTitle;
    private Intent mIntent;
    private RelativeLayout headerRl, nameRl, bindnumRl, authRl, addrRl,
            introRl, modifypwdRl,startRl;
    private TextView infonameTv, infoTelTv, statuTv,startTv,addrTv;
    CircleImageView headerCiv;
    private Button saveBtn;
    /**
     * Holds whichever popup is open now, either the enlarged avatar or the photo source chooser,
     * so that the listeners inside it can dismiss it.
     */
    private PopupWindow pop;
    private TextView photo, alumbs, cancel;
    RelativeLayout parent;
    String name;
    /**
     * Shared by requestUserInfo and requestModifyInfo, so keys put by the first call are still in
     * it when the second call posts. requestUploadHeader builds its own instance instead.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    /**
     * Decoded default avatar, passed to FinalBitmap as both the loading image and the error image
     * for the avatar views.
     */
    Bitmap bitmap;
    FinalBitmap bt;
    /**
     * Empty until an avatar upload succeeds; it then holds the server's msg for that upload.
     * requestModifyInfo sends it as "img" and saves it as user_header only when it is non-empty.
     */
    String nameModify,imageString="";
    /**
     * Loading dialog created in iniView; it is shown before a camera upload and dismissed by the
     * upload callbacks.
     */
    Dialog dialog;
    /**
     * Supplies the camera output path and the scaling helpers. The same getPhotopath value is used
     * when the capture starts and when the result is read back.
     */
    TakePhotoUtil util= new TakePhotoUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, and setFeatureInt
        // can only attach the custom title layout after that.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_mineinfo);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // Must run first, because iniData and iniEvent use the views found here and
        // requestUserInfo's callback uses bt and bitmap.
        iniView();
        iniData();
        iniEvent();
    }

    /**
     * Wires the row clicks to onClick and the avatar image to a full-screen preview. It must run
     * after iniView, since every field used here is assigned there.
     */
    private void iniEvent() {
        headerRl.setOnClickListener(this);
        nameRl.setOnClickListener(this);
        bindnumRl.setOnClickListener(this);
        // The verification row responds only when the stored state is 5, 1 or 0. Those codes show
        // the labels for re-verify, not verified and verified; any other state leaves the row
        // inert.
        if(SpUtil.getUserMsg(this, "user_state").equals("5")||SpUtil.getUserMsg(this, "user_state").equals("1")||SpUtil.getUserMsg(this, "user_state").equals("0")){
            authRl.setOnClickListener(this);
        }
        addrRl.setOnClickListener(this);
        introRl.setOnClickListener(this);
        modifypwdRl.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        startRl.setOnClickListener(this);
        headerCiv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inflates a new full-screen popup and stores it in pop, replacing any
                // earlier reference.
                View v = LayoutInflater.from(MineInfoActivity.this).inflate(R.layout.bigpic_pop, null);
                pop = new PopupWindow();
                pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setFocusable(true);
                pop.setOutsideTouchable(true);
                pop.setContentView(v);
                LinearLayout parent = (LinearLayout) v.findViewById(R.id.big_parent);
                ImageView big = (ImageView) v.findViewById(R.id.big_pic_iv);
                pop.showAtLocation(v, Gravity.CENTER, 0, 0);
                String header = SpUtil.getUserMsg(MineInfoActivity.this, "user_header");
                if (!TextUtils.isEmpty(header)) {
                    // Loads the stored avatar name without the "&a=1" parameter used for the small
                    // circle. The default avatar bitmap is shown while loading and on failure.
                    bt.display(big, "https://203.0.113.10/inter/img.ashx?img=" + header, bitmap, bitmap);
                }else{
                    big.setImageResource(R.mipmap.mine_header);
                }
                // Tapping the backdrop or the image itself closes the preview.
                parent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pop.dismiss();
                    }
                });
                big.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pop.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Fills the labels from the stored preferences as they are when onCreate runs. requestUserInfo
     * later saves fresh values, but its callback only refreshes the avatar and address on screen,
     * not these labels.
     */
    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("个人资料");
        // The nickname comes from the "name" extra read in iniView, not from preferences.
        infonameTv.setText(name);
        String tel = SpUtil.getUserMsg(this, "user_tel");
        if (!TextUtils.isEmpty(tel)) {
            // Keeps the first three and the characters from index seven onward, and needs at least
            // seven characters. For example, 13812345678 becomes 138****5678.
            infoTelTv.setText(tel.substring(0, 3) + "****" + tel.substring(7));
        }
        // Maps state codes 0 to 5 to their labels. Any other value, including an empty one, clears
        // the label.
        if (SpUtil.getUserMsg(this, "user_state").equals("1")) {
            statuTv.setText("未认证");
        } else if (SpUtil.getUserMsg(this, "user_state").equals("2")) {
            statuTv.setText("审核中");
        } else if (SpUtil.getUserMsg(this, "user_state").equals("3")) {
            statuTv.setText("认证通过");
        } else if (SpUtil.getUserMsg(this, "user_state").equals("0")){
            statuTv.setText("已认证");
        } else if (SpUtil.getUserMsg(this, "user_state").equals("5")){
            statuTv.setText("重新认证");
        } else if (SpUtil.getUserMsg(this, "user_state").equals("4")){
            statuTv.setText("待缴费");
        } else{
            statuTv.setText("");
        }
        saveBtn.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(SpUtil.getUserMsg(this, "user_header"))) {
            Log.d("-->>放上头像3","----");
            // A local FinalBitmap shadows the field bt. Its placeholder is R.mipmap.bit rather
            // than the decoded default avatar.
            FinalBitmap bt = FinalBitmap.create(this);
            bt.display(headerCiv, "https://203.0.113.10/inter/img.ashx?img=" + SpUtil.getUserMsg(this, "user_header") + "&a=1", R.mipmap.bit, R.mipmap.bit);
        }
        // Codes 0 to 3 set the star verification label. Other values leave the layout's own text
        // in place.
        if(SpUtil.getUserMsg(this, "user_isStart").equals("0")){
            startTv.setText("未认证");
        }else if(SpUtil.getUserMsg(this, "user_isStart").equals("1")){
            startTv.setText("已认证");
        }else if(SpUtil.getUserMsg(this, "user_isStart").equals("2")){
            startTv.setText("未通过");
        }else if(SpUtil.getUserMsg(this, "user_isStart").equals("3")){
            startTv.setText("需要审核");
        }
    }

    /**
     * Finds the views and prepares the image loader and default bitmap. It then starts the profile
     * request and builds the upload dialog.
     */
    private void iniView() {
        name = getIntent().getStringExtra("name");
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        headerRl = (RelativeLayout) findViewById(R.id.info_header_rl);
        startRl = (RelativeLayout) findViewById(R.id.info_start_rl);
        nameRl = (RelativeLayout) findViewById(R.id.info_name_rl);
        bindnumRl = (RelativeLayout) findViewById(R.id.info_bindnum_rl);
        authRl = (RelativeLayout) findViewById(R.id.info_auth_rl);
        addrRl = (RelativeLayout) findViewById(R.id.info_addr_rl);
        introRl = (RelativeLayout) findViewById(R.id.info_introduce_rl);
        modifypwdRl = (RelativeLayout) findViewById(R.id.info_modifypwd_rl);
        infonameTv = (TextView) findViewById(R.id.info_name_tv);
        infoTelTv = (TextView) findViewById(R.id.info_bindnum_tv);
        statuTv = (TextView) findViewById(R.id.info_state_tv);
        headerCiv = (CircleImageView) findViewById(R.id.info_header_civ);
        saveBtn = (Button) findViewById(R.id.title_save_btn);
        startTv = (TextView) findViewById(R.id.info_start_tv);
        addrTv = (TextView) findViewById(R.id.info_addr_tv);
        // bt and bitmap are assigned before requestUserInfo because its success callback uses both
        // to show the avatar.
        bt = FinalBitmap.create(this);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mine_header);
        requestUserInfo();
        dialog= CustomPrograssDialog.createLoadingDialog(this,"上传中");
    }

    public void doBack(View view) {
        finish();
    }

    /**
     * Dispatches the row clicks registered in iniEvent. The verification row only reaches this
     * method when iniEvent registered it for the current state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_header_rl:
                showPopWindow();
                break;
            case R.id.info_name_rl://昵称编辑
                // The dialog only replaces the nickname label; nothing is sent until the save
                // button runs requestModifyInfo, which reads the label's text.
                final EditText input = new EditText(this);
                AlertDialog.Builder ab = new AlertDialog.Builder(this)
                        .setTitle("输入要修改的名称").setView(input);
                ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Empty input keeps the previous name and shows a toast, and the dialog is
                        // dismissed in either case.
                        if (!TextUtils.isEmpty(input.getText().toString())) {
                            infonameTv.setText(input.getText().toString());
                        } else {
                            Toast.makeText(MineInfoActivity.this, "所填信息不能为空！", Toast.LENGTH_SHORT).show();
                        }
                        dialogInterface.dismiss();
                    }
                });
                ab.create().show();
                break;
            case R.id.info_auth_rl://申请认证
                // Opens the verification form with from=info and finishes this screen first, so
                // returning does not land back here.
                mIntent = new Intent(this, ApplyAuthActivity.class);
                mIntent.putExtra("from", "info");
                MineInfoActivity.this.finish();
                startActivity(mIntent);
                break;
            case R.id.info_modifypwd_rl://密码修改
                mIntent = new Intent(this, ModifyPwdActivity.class);
                MineInfoActivity.this.finish();
                startActivity(mIntent);
                break;
            case R.id.info_start_rl:
                // Acts only when the star label currently reads the not-verified text set by
                // iniData for code 0.
                if(startTv.getText().toString().equals("未认证")){
                    final CustomDialog dialog=new CustomDialog(this,this);
                    dialog.setContent("请联系示例商城客服电话：000--00000000");
                    dialog.setPositiveBtn("确定", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeBtn("取消", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.title_save_btn:
                requestModifyInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the chooser popup. The empty BitmapDrawable background together with
     * outside-touchable and focusable lets an outside tap or the back key close it. iniPop wires
     * the buttons before it is shown.
     */
    private void showPopWindow() {
        View v = getLayoutInflater().inflate(R.layout.popupwindows, null);
        pop = new PopupWindow();
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(v);
        iniPop(v);
        pop.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Binds the chooser's views and gives each one a listener, and every listener dismisses pop
     * when it finishes.
     */
    private void iniPop(View v) {
        parent = (RelativeLayout) v.findViewById(R.id.parent);
        photo = (TextView) v.findViewById(R.id.photo_camera_tv);
        alumbs = (TextView) v.findViewById(R.id.photo_ablums_tv);
        cancel = (TextView) v.findViewById(R.id.photo_cancel_tv);
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera writes its full-size image to the file from util.getPhotopath().
                // onActivityResult case 102 decodes from that same path, because data carries no
                // image when EXTRA_OUTPUT is set.
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(
                        MediaStore.EXTRA_VIDEO_QUALITY, 1);
                File out = new File(util.getPhotopath());
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                Log.d("** 102 path",util.getPhotopath());
                startActivityForResult(intent, 102);
                pop.dismiss();
            }
        });
        alumbs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Below KitKat the gallery is opened with GET_CONTENT on the external images URI,
                // and from KitKat on with ACTION_PICK. Both return through request code 103.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, 103);
                pop.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
    }

    /**
     * Request 102 handles the camera capture and request 103 handles the gallery pick. Both paths
     * end by showing the new bitmap in the avatar circle and calling requestUploadHeader.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                // A cancelled capture returns a result code other than RESULT_OK and is ignored,
                // leaving the current avatar.
                if (resultCode == RESULT_OK) {
                    Bitmap bm;
                    // Decodes the captured file scaled by util within the given bounds, and
                    // saveScalePhoto stores that scaled copy. The loading dialog is shown before
                    // the upload so its callbacks can dismiss it.
                    bm= util.getBitmapFromUrl(util.getPhotopath(),513.5,762.0);
                    util.saveScalePhoto(bm);
                    headerCiv.setImageBitmap(bm);
                    dialog.show();
                    requestUploadHeader(bm);
                }
                break;
            case 103:
                // The result code is not checked here. Only a missing Intent, as on cancel, leads
                // to the no-image toast.
                if (data != null) {
                    data.getData();
                    Uri uri = util.geturi(data,MineInfoActivity.this);

                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = false;
                        op.inSampleSize = 3;
                        ContentResolver cr = this.getContentResolver();
                        // The projection order fixes the column indexes read below: 1 is the file
                        // path (DATA) and 2 is the byte size (SIZE).
                        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, null);
                        if (cursor == null) {
                            Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else {
                            cursor.moveToFirst();
                            String imgPath = cursor.getString(1);
                            String size = cursor.getString(2);
                            cursor.close();
                            final Bitmap bit;
                            BitmapFactory.Options op2 = new BitmapFactory.Options();
                            op2.inJustDecodeBounds = false;
                            op2.inSampleSize = 6;
                            Log.d("103size",size);
                            // 超过2M的图片按更大的比例缩小
                            if(!TextUtils.isEmpty(size)&&Integer.parseInt(size)>1024*1024*2){
                            bit = BitmapFactory.decodeFile(imgPath, op2);
                                Log.d("103size","if");
                            }else{
                                bit = BitmapFactory.decodeFile(imgPath,op);
                            }
                            // decodeFile returns null when the path cannot be decoded, and then
                            // nothing is shown or uploaded.
                            if (bit == null) {
                                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            headerCiv.setImageBitmap(bit);
                            requestUploadHeader(bit);
                        }
                } else {
                    Toast.makeText(this, "没有可用的图片",
                            Toast.LENGTH_SHORT).show();
                }

        }
    }

    /**
     * Sends the token and the image as a data URI to the avatar upload endpoint. ds[0].msg is read
     * before type is checked, so the response must carry it on success as well.
     */
    private void requestUploadHeader(Bitmap bit) {
        AjaxParams params = new AjaxParams(); // the photo is sent with this upload alone
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("photo", "data:image/png;base64," + Bitmap2StrByBase64(bit));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=setusinfo2&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--上传头像返回s", s);
                try {
                    JSONObject jbj = new JSONObject(s);
                    String type = jbj.getString("type");
                    String msg = jbj.getJSONArray("ds").getJSONObject(0).getString("msg");
                    if (type.equals("completed")) {
                        // The returned msg is the server-side image name. It only takes effect on
                        // the profile once requestModifyInfo sends it, so the toast asks the user
                        // to press save.
                        imageString=msg;
                        dialog.dismiss();
                        Log.d("--sputil-header",imageString);
                        Toast.makeText(MineInfoActivity.this,"请点击保存，以保存您的头像",Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(MineInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                Toast.makeText(MineInfoActivity.this, "上传失败,网络连接中断", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the token and the current nickname label, adding "img" only after a successful avatar
     * upload.
     */
    private void requestModifyInfo() {
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        params.put("name",infonameTv.getText().toString());
        if(!TextUtils.isEmpty(imageString)) params.put("img",imageString);
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=setusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--修改资料s", s);
                try {
                    JSONObject object=new JSONObject(s);
                    String type=object.getString("type");
                    String msg=object.getJSONArray("ds").getJSONObject(0).getString("msg");
                    // On success the screen reports RESULT_OK to its caller and saves the nickname
                    // and any new avatar name to preferences before closing. On any other type the
                    // message is toasted and the screen stays open.
                    if(type.equals("completed")){
                        setResult(RESULT_OK);
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_nick", infonameTv.getText().toString());
                        if(!TextUtils.isEmpty(imageString)) SpUtil.saveUserMsg(MineInfoActivity.this, "user_header", imageString);
                        Toast.makeText(MineInfoActivity.this,msg,Toast.LENGTH_SHORT).show();
                        MineInfoActivity.this.finish();
                    }else{
                        Toast.makeText(MineInfoActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(MineInfoActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the profile with the stored token. It is started from iniView, and the response
     * arrives after onCreate has already filled the labels.
     */
    private void requestUserInfo() {
        params.put("token", SpUtil.getUserMsg(this, "tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--获取个人信息s", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String type = object.getString("type");
                    if (type.equals("completed")) {
                        // Saves eight profile fields under the user_ keys that iniData, iniEvent
                        // and requestModifyInfo read.
                        JSONObject ob = object.getJSONArray("ds").getJSONObject(0);
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_type", ob.getString("UserType"));
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_state", ob.getString("status"));
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_nick", ob.getString("nick_name"));
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_header", ob.getString("avatar"));
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_wallet", ob.getString("HasWallet"));
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_amount", ob.getString("amount"));
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_pay", ob.getString("IsPay"));
                        SpUtil.saveUserMsg(MineInfoActivity.this, "user_isStart", ob.getString("IsStar"));
                        if (!TextUtils.isEmpty(ob.getString("avatar"))) {
                            Log.d("-->>放上头像info","----");
                            bt.display(headerCiv, "https://203.0.113.10/inter/img.ashx?img=" + ob.getString("avatar") + "&a=1", bitmap, bitmap);
                        }
                        // UserType "1" shows CustomAddress and any other type shows GroupAddress.
                        if(ob.getString("UserType").equals("1")){
                            addrTv.setText(ob.getString("CustomAddress"));
                        }else{
                            addrTv.setText(ob.getString("GroupAddress"));
                        }
                    }else if(type.contains("_login")){
                        Log.d("--获取个人信息 result if---",type);
                        String msg=object.getJSONArray("ds").getJSONObject(0).getString("msg");
                        Toast.makeText(MineInfoActivity.this,msg,Toast.LENGTH_SHORT).show();
                        mIntent = new Intent(MineInfoActivity.this, LoginActivity.class);
                        MineInfoActivity.this.finish();
                        startActivity(mIntent);
                    }else{
                        Toast.makeText(MineInfoActivity.this,type,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("--","catch");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--获取个人信息t", t+"");
                Toast.makeText(MineInfoActivity.this, "网络连接中断" + t, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns it as Base64 text. Base64.DEFAULT
     * inserts line breaks into long output.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        try {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written bytes afterwards.
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }


}
