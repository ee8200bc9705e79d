/*
 * Shows a static support screen under a toolbar titled "支持作者". It adds a back arrow only when
 * started with the "showBack" extra and offers a menu entry that opens AlipayScanActivity.
 */
package com.x7890.shortcutcreator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.x7890.shortcutcreator.util.UiHelper;

public class AuthorCodeActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_code);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("支持作者");

        // AppListActivity passes showBack as true, so the screen gets a back arrow when opened
        // from there; without the extra no home button is shown.
        if (getIntent().getBooleanExtra("showBack", false))
            UiHelper.enableHomeButton(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_author_code, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow behaves like the back key.
            case android.R.id.home:// ActionBar 返回键
                onBackPressed();
                return true;
            case R.id.menu_scan_alipay:
                startActivity(new Intent(this, AlipayScanActivity.class));
                return true;
        }
        // Ids not handled here return false.
        return false;
    }
}
