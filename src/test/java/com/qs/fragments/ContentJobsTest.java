/*
 * Drives MainActivity under Robolectric from the patient list into the news list, a news detail,
 * the score-table pager and the user guide. It checks headers, text, downloaded images and back
 * navigation against what the server serves. Each test signs in with a new address and builds a
 * fresh activity. Helpers idle the main looper before reading the fragment in flContent, so queued
 * fragment transactions have run. Images are compared by their top-left pixel against the same
 * file decoded from the server's upload folder, and network results are awaited with waitFor
 * rather than read at once.
 */
package com.qs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs.WithServer;
import com.qs.customview.ImageViewZoom;
import com.qs.iculibrary.MainActivity;
import com.qs.iculibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * News, score tables and the user guide, opened from the patient list's buttons over the replacement server's
 * seed (stubs/server/seed.txt: 12 news, newest first, and 3 score tables).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest extends WithServer {

    /**
     * Static so the count keeps rising across tests, since JUnit creates a new test instance for
     * each test method.
     */
    private static int users;
    /**
     * Reassigned when a test rebuilds the activity, so every helper reads the activity currently
     * under test.
     */
    private MainActivity main;

    @Before
    public void openPatientList() throws Exception {
        signIn("content" + ++users + "@example.com");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A newly built activity must open on the patient list; each test starts its navigation
        // from here.
        assertTrue(shown() instanceof BenhNhanFragment);
    }

    private Fragment shown() {
        // Runs pending main-looper tasks so committed fragment transactions are applied first;
        // without it the lookup can still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private String header() {
        return main.tvHeader.getText().toString();
    }

    /**
     * The relative path resolves against the test's working directory; the pixel is the ARGB
     * colour at (0,0) of the file as stored, for comparison with what a view displays.
     */
    private static int servedPixel(String path) throws Exception {
        return BitmapFactory.decodeStream(new FileInputStream("stubs/server/upload/" + path)).getPixel(0, 0);
    }

    /** Waits until the view shows a downloaded bitmap, and gives its first pixel. */
    private static int shownPixel(ImageView view) throws Exception {
        // Until the download finishes the view may hold no drawable or a non-bitmap placeholder,
        // so the cast on the next line is only safe after this wait.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Waits until the image the server holds at upload/<path> is shown in the view (a recycled row first shows its old one). */
    private static void assertImage(String path, ImageView view) throws Exception {
        // The served pixel is read once outside the lambda; only the displayed side is polled.
        int served = servedPixel(path);
        waitFor(() -> shownPixel(view) == served);
    }

    private RecyclerView openNews() throws Exception {
        main.findViewById(R.id.btnTinTuc).performClick();
        assertTrue(shown() instanceof NewsFragment);
        RecyclerView list = main.findViewById(R.id.rvNews);
        // The first page holds 10 items, so the count must be exactly 10 before the paging tests
        // scroll.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so
        // the row is scrolled into view and the looper idled before the lookup.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void newsListLoadsPagesAsItScrollsAndBackReturnsToPatients() throws Exception {
        RecyclerView list = openNews();
        assertEquals(main.getString(R.string.news), header());
        View first = row(list, 0);
        assertEquals("Cập nhật hướng dẫn hồi sức nhiễm khuẩn huyết", ((TextView) first.findViewById(R.id.tvTitleNews)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tvDescriptionNews)).getText().toString()
                .startsWith("Những điểm mới về bù dịch và thuốc vận mạch trong sốc nhiễm khuẩn.\n"));
        assertImage("news/1.png", first.findViewById(R.id.ivNews));
        assertEquals(10, list.getAdapter().getItemCount());

        // Offline the next page is not loaded; it is asked for again on the next scroll.
        network(false);
        // A large offset reaches the end of the list, which is where the next page is requested;
        // while offline the count must stay at 10.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());
        network(true);
        // The list is already at its end, so a further scroll down would not move it; stepping up
        // one pixel first gives the list a real scroll to react to.
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
        // 10 items from the first page plus the 2 left in the seed give 12; position 11 is then
        // the last, oldest item.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        View last = row(list, 11);
        assertEquals("Cai thở máy", ((TextView) last.findViewById(R.id.tvTitleNews)).getText().toString());
        assertImage("news/2.png", last.findViewById(R.id.ivNews));

        main.onBackPressed();
        assertTrue(shown() instanceof BenhNhanFragment);
        // Leaving the news list must also leave no back listener set on the activity.
        assertNull(main.backListener);
    }

    private WebView openNewsDetail(int position) throws Exception {
        // Opens the news list, then taps the row at that position.
        row(openNews(), position).performClick();
        assertTrue(shown() instanceof NewsDetailFragment);
        return main.findViewById(R.id.wvDescription);
    }

    @Test
    public void newsTapShowsDetailAndBackReturnsToNews() throws Exception {
        WebView web = openNewsDetail(1);
        // Row 1 is the second-newest item, and its title becomes the header.
        assertEquals("Thở máy bảo vệ phổi trong ARDS", header());
        // The shadow records the last loadDataWithBaseURL call, so the base URL and HTML body can
        // be checked without rendering the page.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("https://app.example/", page.baseUrl);
        assertTrue(page.data.contains("<p>Thể tích khí lưu thông thấp và áp lực cao nguyên dưới 30 cmH2O.</p>"));
        assertImage("news/2.png", main.findViewById(R.id.ivNews));

        main.onBackPressed();
        assertTrue(shown() instanceof NewsFragment);
        RecyclerView list = main.findViewById(R.id.rvNews);
        // Back shows the list again, with the first page's 10 items.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void scoreTablesShowAsZoomableImagesWithCounter() throws Exception {
        main.findViewById(R.id.btn_bangtinh).performClick();
        assertTrue(shown() instanceof BangDiemFragment);
        assertEquals(main.getString(R.string.txt_bantinh), header());
        ViewPager pager = main.findViewById(R.id.vpImageViewer);
        TextView counter = main.findViewById(R.id.txt_image_description);
        // Both conditions are needed: the adapter reports the 3 tables, and at least one page view
        // exists before the counter is read.
        waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
        assertEquals("1/3", counter.getText().toString());
        // smoothScroll false changes the page at once; the idle lets the page-change handling
        // update the counter to "2/3".
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", counter.getText().toString());
        Set<Integer> shown = new HashSet<>();
        // With the middle page current, all three pages are expected to be attached; a set is used
        // because child order need not follow page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page is a ViewGroup whose first child is the zoomable image; the cast to
            // ImageViewZoom also checks that type.
            ImageView image = (ImageViewZoom) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            shown.add(shownPixel(image));
        }
        assertEquals(new HashSet<>(Arrays.asList(servedPixel("scores/apache2.png"), servedPixel("scores/sofa.png"),
                servedPixel("scores/glasgow.png"))), shown);
    }

    @Test
    public void userGuideShowsItsTextAndBackReturnsToPatients() throws Exception {
        main.findViewById(R.id.btn_huongdan).performClick();
        assertTrue(shown() instanceof HuongDanSuDungFragment);
        assertEquals(main.getString(R.string.huong_dan_su_dung), header());
        // The expected text runs the same string resource through Html.fromHtml, so markup is
        // stripped as in the shown TextView.
        String guide = Html.fromHtml(main.getString(R.string.huong_dan_su_dung_content)).toString();
        // Keeps the equality below from passing on two empty strings.
        assertTrue(guide.trim().length() > 0);
        assertEquals(guide, ((TextView) main.findViewById(R.id.tvHuongDanSuDung)).getText().toString());

        main.onBackPressed();
        assertTrue(shown() instanceof BenhNhanFragment);
    }

    @Test
    public void lastScreenComesBackWhenMainActivityIsCreatedAgain() throws Exception {
        openNewsDetail(0);
        // Built with no saved instance state, so reopening the news detail shows the last screen
        // is restored by the app itself.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown() instanceof NewsDetailFragment);
        assertEquals("Cập nhật hướng dẫn hồi sức nhiễm khuẩn huyết", header());
        assertTrue(shadowOf((WebView) main.findViewById(R.id.wvDescription)).getLastLoadDataWithBaseURL().data
                .contains("<p>Những điểm mới về bù dịch"));
        assertImage("news/1.png", main.findViewById(R.id.ivNews));

        main.onBackPressed();
        assertTrue(shown() instanceof NewsFragment);
        // After back, the remembered screen is the news list, so a third activity opens there.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown() instanceof NewsFragment);
    }
}
