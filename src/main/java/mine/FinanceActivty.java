/*
 * Plain Activity whose onCreate only calls the superclass, so it sets no layout or content.
 */
package mine;

import android.app.Activity;
import android.os.Bundle;

/**
 * 财务记录
 */
public class FinanceActivty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
