/*
 * Shows the reason form for rejecting a task at acceptance, for the task named by the "taskid"
 * intent extra. onCreate binds the views, then fills the reason spinner from a string-array
 * resource, then wires the submit button, in that order because each later step uses the views
 * bound first. Choosing a spinner entry copies its text into the editable field, and the user may
 * then change it. Submitting posts status "9", the task id, the stored token and the text. The
 * screen closes when the server answers type "completed"; any other answer shows the first message
 * in its "ds" array.
 */
package mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

/**
 * 验收驳回原因
 */
public class CheckRefusedActivity extends BaseActivity {
	private TextView mTitle;
	private Spinner reasonSp;
	private EditText reasonEd;
	private Button refusedBtn;
	private ImageButton back;

	String taskid;

	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and the title layout
		// applied after it; Android throws at runtime if the request comes after the content is
		// set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_checkrrfused);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		iniView();
		iniData();
		iniEvent();
	}

	private void iniEvent() {
		refusedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank text shows a toast instead of sending; the text is not trimmed, so spaces
				// alone count as a reason.
				if(!TextUtils.isEmpty(reasonEd.getText().toString()))
				{
					requestCheck();
				}else {
					Toast.makeText(CheckRefusedActivity.this, "驳回原因不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void requestCheck() {
		params.put("status", "9");
		params.put("taskid", taskid);
		params.put("token",SpUtil.getUserMsg(this,"tokenId"));
		params.put("content",reasonEd.getText().toString());
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=yanshou&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("-->>验收驳回通过返回s",s);
				try{
					JSONObject jo = new JSONObject(s);
					// A reply without "type" makes getString throw, which lands in the empty catch
					// and leaves the screen as it is.
					if(jo.getString("type").equals("completed"))
					{
						// finish only marks the activity to close, so the toast after it can still
						// use this activity as its context.
						finish();
						Toast.makeText(CheckRefusedActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
					}else {
						// For any other type, the message is read from ds[0].msg; an empty ds
						// array throws into the catch and nothing is shown.
						JSONArray ja = jo.getJSONArray("ds");
						JSONObject jObject = ja.getJSONObject(0);
						String msg = jObject.getString("msg");
						Toast.makeText(CheckRefusedActivity.this,msg,Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e)
				{

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Shows the throwable's string form; the concatenation gives "null" if no
				// throwable is passed.
				Toast.makeText(CheckRefusedActivity.this,""+t,Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("驳回原因");
		// Spinner Drop down elements
		String[] refusedList = getResources().getStringArray(R.array.refused_reason);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, refusedList);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reasonSp.setAdapter(spinnerArrayAdapter);
		// Seeds the text field with the entry selected at first, so a default reason is present
		// before any selection event arrives.
		reasonEd.setText(reasonSp.getSelectedItem() + "");
		reasonSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection overwrites whatever the user typed, so free-text edits only
				// survive if made after picking an entry.
				reasonEd.setText(parent.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}


	private void iniView() {
		// Read before the views are bound; the value is sent unchanged as the task id in
		// requestCheck.
		taskid = getIntent().getStringExtra("taskid");
		Log.d("--验收驳回传taskid", taskid);
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		reasonSp = (Spinner) findViewById(R.id.check_reason_sp);
		reasonEd = (EditText) findViewById(R.id.check_reason_ed);
		refusedBtn = (Button) findViewById(R.id.check_refused_btn);
	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void doBack(View view) {
		finish();
	}
}
