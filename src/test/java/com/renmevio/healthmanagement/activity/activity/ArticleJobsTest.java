/*
 * Robolectric tests for the article screens: the doctor menu, the literature and health-care
 * lists, the article page, and the favourite-articles list, all run under the TestSupport.Backend
 * rule. pull fakes a finger drag on the pull-to-refresh layout, and layout forces a RecyclerView
 * to measure so its rows exist. TestSupport.waitFor polls a condition while network results
 * arrive. Article ids are the ID prefix followed by a digit, and favourites are also set up or
 * removed directly on the server through TestSupport.call. setUp runs inside the rule and reads
 * the user id the app holds, which is then used for those server calls.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.healthmanagement.HealthCareActivity;
import com.renmevio.healthmanagement.activity.healthmanagement.HealthCareDetailActivity;
import com.renmevio.healthmanagement.activity.healthmanagement.HealthManagementActivity;
import com.renmevio.healthmanagement.activity.personalcenter.CollcetionActivity;
import com.renmevio.healthmanagement.activity.personalcenter.MessageCollectionsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.renmevio.healthmanagement.TestSupport.field;
import static com.renmevio.healthmanagement.TestSupport.later;
import static com.renmevio.healthmanagement.TestSupport.map;
import static com.renmevio.healthmanagement.TestSupport.text;
import static com.renmevio.healthmanagement.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
    /**
     * Article ids in these tests are this prefix plus one digit, for example ID + "9".
     */
    private static final String ID = "000000000000000000000000000a000";
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000071", "abc123");
    private String userId;

    @Before
    public void setUp() {
        // @Before runs inside the JUnit rule, so the app's user info is read after the rule has
        // applied.
        userId = MyApplication.getUserInfo().getId();
    }

    @Test
    public void doctorLiteratureCategoryListPagesRefreshesAndOpensTheArticle() {
        DoctorActivity doctor = Robolectric.buildActivity(DoctorActivity.class).setup().get();
        doctor.findViewById(R.id.doctor_zixun).performClick();
        assertEquals("亲,我们研发中!", ShadowToast.getTextOfLatestToast());
        // The toast is reset between the two taps, so the second assertion cannot be satisfied by
        // the first tap's toast.
        ShadowToast.reset();
        doctor.findViewById(R.id.doctor_query).performClick();
        assertEquals("亲,我们研发中!", ShadowToast.getTextOfLatestToast());
        doctor.findViewById(R.id.doctor_yiyaowenxian).performClick();
        assertEquals(HealthCareListActivity.class.getName(), TestSupport.lastStarted());

        HealthCareListActivity categories = Robolectric.buildActivity(HealthCareListActivity.class).setup().get();
        categories.findViewById(R.id.neike).performClick();
        // The intent the category screen started is passed in, so the list receives the category's
        // extras.
        HealthDetailsActivity list = Robolectric.buildActivity(HealthDetailsActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.healthcare_listview);
        // Loading is asynchronous, so the test waits until an adapter has been set before counting
        // rows.
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("高血压的日常管理", title(rows, 0));
        pull(list, -600); // load-more: page 2 of textType 1 holds its sixth article
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 6);
        pull(list, 600); // refresh: back to page 1
        // A refresh replaces the list with page 1 again, so the count drops from 6 back to 5
        // instead of growing.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 5);

        // Row 1 of page 1 is the article whose id ends in 9, which shows the server's order rather
        // than the id order.
        shadowOf(rows).performItemClick(1);
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthCareDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(ID + "9", article.getStringExtra("id"));
    }

    @Test
    public void healthCareListPagesAndOpensTheArticle() {
        HealthManagementActivity menu = Robolectric.buildActivity(HealthManagementActivity.class).setup().get();
        menu.findViewById(R.id.health_care).performClick();
        HealthCareActivity list = Robolectric.buildActivity(HealthCareActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("养生保健", text(list, R.id.head_title));
        ListView rows = list.findViewById(R.id.healthcare_listview);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals("春季养生要点", title(rows, 0));
        pull(list, -600);
        // Load-more appends page 2 after the first page, which makes seven rows; the last of them,
        // at position 6, has the id ending in 7.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 7);
        assertEquals("适量运动益健康", title(rows, 6));
        shadowOf(rows).performItemClick(6);
        assertEquals(ID + "7", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void articleShowsTitleTextAndImageIsFavouritedUnfavouritedAndShared() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthCareDetailActivity.class)
                .putExtra("id", ID + "1").putExtra("title", "养生保健");
        HealthCareDetailActivity article = Robolectric.buildActivity(HealthCareDetailActivity.class, intent).setup().get();
        TextView content = article.findViewById(R.id.healthcaredetail_content);
        // The text arrives asynchronously, so the test waits until the content view is non-empty.
        TestSupport.waitFor(() -> content.getText().length() > 0);
        assertEquals("春季养生要点", text(article, R.id.healthcaredetail_title));
        assertTrue(content.getText().toString().startsWith("春季气温多变"));
        // All image spans in the full text are collected. If there were none, images[0] would
        // throw and fail the test.
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertTrue(images[0].getDrawable().getBounds().width() > 0); // the picture was downloaded

        // The same heart button adds a favourite and then removes it. The server list is read as
        // raw text each time.
        article.findViewById(R.id.head_collection).performClick();
        waitForToast("成功收藏");
        assertTrue(favourites().contains(ID + "1"));
        article.findViewById(R.id.head_collection).performClick();
        waitForToast("取消成功");
        // After the favourite is cancelled, the server reports a totalResult of 0.
        assertTrue(favourites().contains("\"totalResult\":\"0\""));

        article.findViewById(R.id.share).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The share sheet is the app's ShareMsgWindowView popup, and it is showing.
        assertTrue(sheet instanceof ShareMsgWindowView && sheet.isShowing());
    }

    @Test
    public void favouriteArticlesLoadAllPagesOpenTheArticleAndReloadFromPageOneOnReturnOrPull() throws Exception {
        // Articles 1 to 7 are favourited on the server in order, so the list shown is expected to
        // put article 7 first.
        for (int i = 1; i <= 7; i++) {
            TestSupport.call("text_collect", map("userId", userId, "textImageId", ID + i));
        }
        CollcetionActivity menu = Robolectric.buildActivity(CollcetionActivity.class).setup().get();
        menu.findViewById(R.id.message_details).performClick();
        ActivityController<MessageCollectionsActivity> screen = Robolectric.buildActivity(MessageCollectionsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        RecyclerView rows = screen.get().findViewById(R.id.recycler_view);
        later();
        TestSupport.waitFor(() -> layout(rows) == 7); // page 1, then load-more brings page 2
        // The list is newest favourite first: position 0 is article 7, so position 1 is article 6,
        // which the tap then opens.
        assertEquals("合理膳食搭配", title(rows, 1));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ID + "6", shadowOf(screen.get()).getNextStartedActivity().getStringExtra("id"));

        // Replays pause, stop, restart, start and resume, as when the user comes back from the
        // article screen.
        screen.pause().stop().restart().start().resume(); // back from the article
        later();
        // The wait also requires the spinner to have stopped, so the seven rows come from the
        // reload and are not the ones left from before.
        TestSupport.waitFor(() -> layout(rows) == 7 && !((SwipeRefreshLayout) screen.get().findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals("适量运动益健康", title(rows, 0));
        assertEquals("春季养生要点", title(rows, 6));

        TestSupport.call("text_cancel", map("userId", userId, "textImageId", ID + "7")); // unfavourited elsewhere, then a pull-to-refresh
        ((SwipeRefreshLayout.OnRefreshListener) field(screen.get().findViewById(R.id.swipe_container),
                SwipeRefreshLayout.class, "mListener")).onRefresh();
        // With article 7 unfavourited, the reload shows six rows and article 6 moves up to
        // position 0.
        TestSupport.waitFor(() -> layout(rows) == 6);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ID + "6", shadowOf(screen.get()).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void appIntroductionGoesBackAndMedicalKnowledgeIsEmpty() {
        AppIntroductionActivity intro = Robolectric.buildActivity(AppIntroductionActivity.class).setup().get();
        assertEquals("操作说明书", text(intro, R.id.head_title));
        intro.findViewById(R.id.head_back).performClick();
        assertTrue(intro.isFinishing());
        Activity empty = Robolectric.buildActivity(MedicalKnowledgeActivity.class).setup().get();
        // The content frame has no children, so the medical knowledge screen shows nothing.
        assertEquals(0, ((android.view.ViewGroup) empty.findViewById(android.R.id.content)).getChildCount());
    }

    /** Rule: a load-more past the last page appends nothing and says so. */
    @Test
    public void loadMoreStopsAtTheLastPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthDetailsActivity.class)
                .putExtra("title", "医药文献").putExtra("type", "2").putExtra("textType", "4");
        HealthDetailsActivity list = Robolectric.buildActivity(HealthDetailsActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.healthcare_listview);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        pull(list, -600);
        waitForToast("数据加载完毕");
        // The count stays at 3: the load-more past the last page added no rows.
        assertEquals(3, rows.getAdapter().getCount());
    }

    private String favourites() throws Exception {
        // Returns the server's raw response for page 1 of the user's favourites, which the tests
        // search with contains.
        return TestSupport.call("appUserTextImage_list", map("userId", userId, "currentPage", "1"));
    }

    /** A finger drag on the pull-to-refresh list (up: load-more, down: refresh), then its 1 s wait. */
    private static void pull(Activity screen, float dy) {
        // The drag starts at y 300 and moves in ten equal steps to 300 + dy, then lifts there.
        // With dy -600 the steps go 240, 180 and so on down to -300, which is an upward drag.
        // Every event uses the same timestamp t.
        View layout = screen.findViewById(R.id.pullToRefreshLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        later();
    }

    /** Lays the list out tall enough to show every row (which also lets it load more); returns its item count. */
    private static int layout(RecyclerView rows) {
        // The list is measured exactly 300 by 3000 pixels, so every row in these tests is laid out
        // and has a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 300, 3000);
        later();
        return rows.getAdapter().getItemCount();
    }

    private static String title(ListView rows, int position) {
        // Builds a fresh row view with getView and a null convertView, so the title is read from
        // the adapter whether or not the row is on screen.
        return text(rows.getAdapter().getView(position, null, rows), R.id.historicalrecord_item_name);
    }

    private static String title(RecyclerView rows, int position) {
        // This needs the row to have been laid out, which is why the tests call layout() first;
        // otherwise findViewHolderForAdapterPosition returns null.
        return text(rows.findViewHolderForAdapterPosition(position).itemView, R.id.historicalrecord_item_name);
    }

    /** Rule: a row tapped while a pull-to-refresh waits for page 1 opens the article it shows. */
    @Test
    public void healthCareRowTappedDuringRefreshOpensItsArticle() {
        HealthManagementActivity menu = Robolectric.buildActivity(HealthManagementActivity.class).setup().get();
        menu.findViewById(R.id.health_care).performClick();
        HealthCareActivity list = Robolectric.buildActivity(HealthCareActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.healthcare_listview);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        // The refresh is still waiting when the tap comes, so the rows on screen are still the old
        // page 1.
        pull(list, 600); // refresh: page 1 is asked for again
        shadowOf(rows).performItemClick(0);
        // Row 0 of the health-care list is article 1, the same one the earlier test showed at the
        // top.
        assertEquals(ID + "1", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
    }

    /** Rule: a row tapped while a refresh is on its way opens that row's article; a load-more that fails keeps the list. */
    @Test
    public void articleTappedDuringARefreshOpensAndAFailedLoadMoreKeepsTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthDetailsActivity.class)
                .putExtra("title", "医药文献").putExtra("type", "2").putExtra("textType", "1");
        HealthDetailsActivity list = Robolectric.buildActivity(HealthDetailsActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.healthcare_listview);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        // The current adapter is kept, so the test can later tell when the refresh result has
        // installed a new one.
        ListAdapter shown = rows.getAdapter();
        pull(list, 600); // refresh: page 1 is on its way
        shadowOf(rows).performItemClick(1);
        assertEquals(ID + "9", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
        TestSupport.waitFor(() -> rows.getAdapter() != shown);

        // Stopping the server makes the next load-more fail with a network error.
        backend.server().stop(); // the network drops
        pull(list, -600);
        waitForToast("请检查您的网络");
        // After the failure the list layout stays visible instead of being replaced.
        assertEquals(View.VISIBLE, list.findViewById(R.id.pullToRefreshLayout).getVisibility());
    }

    /** Rule: with no favourites the spinner stops over the empty text; a row tapped while the list reloads opens nothing. */
    @Test
    public void favouriteArticlesNoneStopsTheSpinnerAndARowTappedWhileReloadingOpensNothing() throws Exception {
        MessageCollectionsActivity screen = Robolectric.buildActivity(MessageCollectionsActivity.class).setup().get();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        later();
        // The wait ends once the empty-text view is visible, and the spinner must already have
        // stopped by then.
        TestSupport.waitFor(() -> screen.findViewById(R.id.recycler_view_empty).getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());

        TestSupport.call("text_collect", map("userId", userId, "textImageId", ID + "1"));
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) field(swipe,
                SwipeRefreshLayout.class, "mListener");
        pull.onRefresh();
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> layout(rows) == 1);
        // The row view is captured before the second refresh, so the tap lands while the reload is
        // running.
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        pull.onRefresh();
        row.performClick();
        // A null next intent means the tap during the reload opened nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // When the reload finishes, the single favourite is shown again.
        TestSupport.waitFor(() -> layout(rows) == 1);
    }
}
