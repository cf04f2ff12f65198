/*
 * Drives the image preview end to end through WebViewActivity's imagePreview bridge call. It
 * writes three small .gif files and opens a post page, then checks the pager, its dot navigator,
 * hiding on back press and saving on long press. The pager and dots are looked up once and reused
 * after later imagePreview calls, which refill the same view. Saving is checked by counting files
 * in AppUtils.appDownloadDir before and after, then awaiting the write.
 */
package net.garletor.garletor.custom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import net.garletor.garletor.AppTestSupport;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.constant.AppUtils;

import static net.garletor.garletor.activity.WebViewActivityTest.call;
import static net.garletor.garletor.activity.WebViewActivityTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ImgViewPagerViewTest extends AppTestSupport {

    @Test
    public void previewShowsPagesAndDotsHidesAndSaves() throws Exception {
        // Gifs go to a plain ImageView; the zoom view takes touches only once it has decoded an image.
        File dir = Files.createTempDirectory("imgs").toFile();
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, i + ".gif");
            // Each file's first byte is its index, so the saved copy's bytes (1,1,2 below) show
            // which page was saved.
            Files.write(f.toPath(), new byte[]{(byte) i, 1, 2});
            urls[i] = f.getAbsolutePath();
        }
        // current names urls[1], so the pager must open on index 1 of 3 pages.
        String imgs = "{\"urls\":[\"" + String.join("\",\"", urls) + "\"],\"current\":\"" + urls[1] + "\"}";
        WebViewActivity page = open(ApiConfig.HOST + "/post/1", "");
        call(page, "imagePreview", imgs);
        ImgViewPagerView preview = page.findViewById(R.id.ipv);
        ViewPager pager = preview.findViewById(R.id.vp_vp);
        // The navigator is the indicator container's first child; its circleCount and currentIndex
        // fields are read directly.
        CircleNavigator dots = (CircleNavigator) ((ViewGroup) preview.findViewById(R.id.vp_magic_indicator)).getChildAt(0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.circleCount);
        assertEquals(1, dots.currentIndex);
        // Selecting page 2 must reach the dots through the pager's page change events.
        pager.setCurrentItem(2);
        assertEquals(2, dots.currentIndex);

        // With the preview open, back only hides it and must not finish the activity.
        page.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(page.isFinishing());

        call(page, "imagePreview", imgs);
        View image = null;
        // The ViewPager also keeps neighbouring pages as children; the one whose left edge equals
        // the scroll offset is the page on screen (index 1 here).
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                image = pager.getChildAt(i).findViewById(R.id.vp_iv_normal); // the page on screen
            }
        }
        image.performLongClick();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        File downloads = new File(AppUtils.appDownloadDir);
        // The folder may already hold files from earlier runs, so later checks count against this
        // baseline.
        int before = downloads.exists() ? downloads.list().length : 0;
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> downloads.list() != null && downloads.list().length == before + 1);
        // Page 1's file starts with byte 1, so bytes 1,1,2 prove the page on screen was the one
        // saved.
        File saved = downloads.listFiles((d, name) -> name.endsWith(".gif"))[0];
        assertArrayEquals(new byte[]{1, 1, 2}, Files.readAllBytes(saved.toPath()));
        // The toast shows only the download folder's own name after Download/.
        assertEquals("保存成功 路径：Download/" + saved.getParentFile().getName(), ShadowToast.getTextOfLatestToast());
        // A short tap on the image closes the preview.
        image.performClick();
        assertEquals(View.GONE, preview.getVisibility());

        // A url whose last part has no dot is saved under the default extension.
        File plain = new File(dir, "plain-gif");
        Files.write(plain.toPath(), new byte[]{9});
        int jpgs = downloads.list((d, name) -> name.endsWith(".jpg")).length;
        // The JSON is built from the File directly, relying on File.toString giving its path.
        call(page, "imagePreview", "{\"urls\":[\"" + plain + "\"],\"current\":\"" + plain + "\"}");
        pager.getChildAt(0).findViewById(R.id.vp_iv_normal).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // plain-gif has no dot in its last path part, so the saved copy must end in .jpg and that
        // count must grow by exactly one.
        await(() -> downloads.list((d, name) -> name.endsWith(".jpg")).length == jpgs + 1);
    }
}
