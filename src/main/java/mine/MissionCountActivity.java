package mine;

import android.app.Activity;
import android.os.Bundle;

/** 我的任务 **/
public class MissionCountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
