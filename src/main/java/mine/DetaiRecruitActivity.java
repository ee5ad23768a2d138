/*
 * Shows the details of a recruitment or job-seeking post whose fields arrive as intent extras, and
 * fetches the poster's nickname from the server. onCreate installs a custom title bar, then
 * iniView reads the extras into string fields and binds the views, and iniData fills those views
 * from the fields. The lookup started in iniView later writes the nickname into its own view. The
 * fields are shared state between these steps, so iniView must run before iniData.
 */
package mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.customimg.CircleImageView;

public class DetaiRecruitActivity extends BaseActivity{
    private ImageButton back;
    private TextView mTitle;
    CircleImageView headCiv;
    TextView titleTv,nameTv,timeTv,moneyTv,skillTv,telTv,jobTv,descTv;
    MineRecruitActivity.MessageItem item;
    String from="",title="",head="",name="",skill="";
    String time="", workdesc="", otherdesc="", money="", tel="", type="";
    String id="";
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    Gson mGson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView and setFeatureInt after it, or
        // the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.det_recruit);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }

    private void iniEvent() {
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        // type comes from the "type" extra, so the launching screen must supply it. "1" selects
        // the recruitment-details title and any other value selects the job-seeking title.
        if (type.equals("1")){
            mTitle.setText("招聘详情");
        }else {
            mTitle.setText("求职详情");
        }
        FinalBitmap fb = FinalBitmap.create(this);
        // The avatar is requested only when a head value was passed; otherwise the layout's own
        // image stays. The bundled mine_header bitmap serves as the placeholder both while loading
        // and on failure.
        if (!TextUtils.isEmpty(head)){
            Bitmap map= BitmapFactory.decodeResource(this.getResources(), R.mipmap.mine_header);
            fb.display(headCiv,"https://203.0.113.1/inter/img.ashx?img="+head+"&a=1",map,map);
        }
        titleTv.setText(title);
        timeTv.setText(time);
        moneyTv.setText(money);
        skillTv.setText(skill);
        telTv.setText(tel);
        jobTv.setText(workdesc);
        descTv.setText(otherdesc);
    }

    private void iniView() {
        // getStringExtra returns null for a missing key, so an absent extra replaces the
        // empty-string default with null.
        from = getIntent().getStringExtra("from");
        title = getIntent().getStringExtra("title");
        head = getIntent().getStringExtra("head");
        money = getIntent().getStringExtra("money");
        skill = getIntent().getStringExtra("skill");
        workdesc = getIntent().getStringExtra("workdesc");
        otherdesc = getIntent().getStringExtra("otherdesc");
        time = getIntent().getStringExtra("time");
        tel = getIntent().getStringExtra("tel");
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        headCiv = (CircleImageView) findViewById(R.id.detre_head_civ);
        nameTv = (TextView) findViewById(R.id.detre_name_tv);
        timeTv = (TextView) findViewById(R.id.detre_time_tv);
        titleTv = (TextView) findViewById(R.id.detre_title_tv);
        moneyTv = (TextView) findViewById(R.id.detre_money_tv);
        skillTv = (TextView) findViewById(R.id.detre_skill_tv);
        telTv = (TextView) findViewById(R.id.detre_tel_tv);
        jobTv = (TextView) findViewById(R.id.detre_job_tv);
        descTv = (TextView) findViewById(R.id.detre_desc_tv);
        // This runs only after the views are bound, so the callback can write into nameTv. The
        // reply arrives asynchronously, after iniData has already filled the other views.
        requestInfo();
    }

    private void requestInfo() {
        // The id taken from the "id" extra is sent as the userid form field.
        params.put("userid",id);
        Log.d("---det-re-id",id);
        finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=getusinfo1&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----det-re-usinfo",s);
                try {
                    // The reply must be an object with a "type" status and a "ds" array. On
                    // "completed", the first row's nick_name fills the name view; otherwise the
                    // first row's msg is shown as a toast. A parse error is only printed, which
                    // leaves the name blank.
                    JSONObject o=new JSONObject(s);
                    String re=o.getString("type");
                    JSONArray array=o.getJSONArray("ds");
                    if (re.equals("completed")){
                        JSONObject object=array.getJSONObject(0);
                        nameTv.setText(object.getString("nick_name"));
                    }else {
                        Toast.makeText(DetaiRecruitActivity.this,array.getJSONObject(0).getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On a network failure a "connection interrupted" toast appears and the name view
                // stays unfilled.
                Toast.makeText(DetaiRecruitActivity.this,"网络连接中断",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler named in a layout, and closes this screen.
     */
    public void doBack(View view) {
        finish();
    }
}
