/*
 * Checks the small launch screens: RootOpenActivity, the two scanner launchers and
 * AuthorCodeActivity. Each is started through ScreenTestBase.start, which waits for background
 * threads. The assertions then read the next started intent, the latest toast, or the file named
 * by the AM_LOG environment variable, whose last line must hold the arguments of the start command
 * the root path ran. When an input is missing, each screen finishes with a toast instead of
 * launching.
 */
package com.x7890.shortcutcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class LaunchScreensTest extends ScreenTestBase {
    @Test
    public void rootOpenStartsTheActivityThroughSuAndFinishes() throws Exception {
        RootOpenActivity activity = start(RootOpenActivity.class, new Intent()
                .putExtra("package", "com.example.beta").putExtra("activity", "com.example.beta.Hidden"));
        // Only the newest line is compared, so lines left by earlier root starts in the same log
        // don't matter.
        List<String> am = Files.readAllLines(Paths.get(System.getenv("AM_LOG")));
        assertEquals("start -n com.example.beta/com.example.beta.Hidden", am.get(am.size() - 1));
        assertTrue(activity.isFinishing());

        // Without a package extra the screen finishes at once, and the package is reported before
        // the activity, as the next case shows.
        assertTrue(start(RootOpenActivity.class, new Intent()).isFinishing());
        assertEquals("未获取有效包名", ShadowToast.getTextOfLatestToast());
        start(RootOpenActivity.class, new Intent().putExtra("package", "com.example.beta"));
        assertEquals("未获取有效活动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatScanOpensTheScannerOrSaysWechatIsMissing() {
        // With the scanner package not installed, the screen finishes with an error toast and
        // starts nothing.
        assertTrue(start(WechatScanActivity.class, new Intent()).isFinishing());
        assertEquals("错误:未找到微信", ShadowToast.getTextOfLatestToast());

        // Once a package with that launcher activity exists, the screen starts it directly with a
        // boolean extra set to true.
        install("com.tencent.mm", "WeChat", 0, 1, "com.tencent.mm.ui.LauncherUI");
        start(WechatScanActivity.class, new Intent());
        Intent scan = nextStarted();
        assertEquals("com.tencent.mm.ui.LauncherUI", scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
    }

    @Test
    public void alipayScanViewsTheScannerOrReportsFailure() {
        // By default Robolectric records any started intent, so the view intent appears even
        // though nothing handles its URI.
        assertTrue(start(AlipayScanActivity.class, new Intent()).isFinishing());
        Intent scan = nextStarted();
        assertEquals(Intent.ACTION_VIEW, scan.getAction());
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", scan.getDataString());

        // checkActivities(true) makes starting an unresolvable intent throw; the screen then shows
        // a failure toast and still finishes.
        shadowOf(app).checkActivities(true);
        assertTrue(start(AlipayScanActivity.class, new Intent()).isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("打开支付宝扫一扫失败:"));
    }

    @Test
    public void authorScreenHasUpButtonOnRequestAndOpensAlipayScan() {
        // Started without the showBack extra, the screen shows no up button.
        AuthorCodeActivity plain = Robolectric.setupActivity(AuthorCodeActivity.class);
        assertEquals(0, plain.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        AuthorCodeActivity activity = start(AuthorCodeActivity.class, new Intent().putExtra("showBack", true));
        assertEquals("支持作者", activity.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        menu(activity, R.id.menu_scan_alipay);
        assertEquals(AlipayScanActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The home item finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
