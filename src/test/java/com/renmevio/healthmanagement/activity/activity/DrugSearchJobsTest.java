/*
 * Robolectric tests that drive the drug-search screen against the test backend rule. They cover
 * typed searches, the paged look-up history, voice input through the speech recognizer stub, and
 * the barcode path through the scanner and its result list. Each test builds a fresh screen with
 * open(), and the view helpers read widgets from that instance, so open() must run before them.
 * History is seeded with call() before the screen is built, so the first load already sees it.
 * Activities the screen starts are taken back one at a time with next().
 */
package com.renmevio.healthmanagement.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.renmevio.healthmanagement.TestSupport.field;
import static com.renmevio.healthmanagement.TestSupport.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 简易说明书: text search, history, voice search, barcode scan; the merging of iFlytek results by sn. */
@RunWith(RobolectricTestRunner.class)
public class DrugSearchJobsTest {

    /**
     * JUnit applies this rule around every test, so each test gets its own backend setup for this
     * account.
     */
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000006", "secret6");
    /**
     * Set only by open(); every view helper below dereferences it, so none may run before open().
     */
    private SimpleDrugs_Activity screen;

    /** For the logged-in user: detail1 records a look-up, collect a favourite. */
    static void call(String endpoint, String type, String... drugIds) throws Exception {
        // One request per id, in the order given, each with a fresh map.
        for (String drugId : drugIds) {
            Map<String, Object> map = new HashMap<>();
            // A null type leaves the key out rather than sending a null value; collect is posted
            // this way.
            if (type != null) {
                map.put("type", type);
            }
            // Read on each pass from the logged-in user, so seeding depends on a user being logged
            // in when the test body runs.
            map.put("userId", MyApplication.getUserInfo().getId());
            map.put("drugId", drugId);
            TestSupport.call(endpoint, map);
        }
    }

    /**
     * Takes the oldest started-activity intent not yet taken; Robolectric returns null when none
     * is queued, so the assertions after it would throw.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void open() {
        // setup() runs create, start, resume and visible, so the screen's first load has begun
        // before the test touches it.
        screen = Robolectric.buildActivity(SimpleDrugs_Activity.class).setup().get();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private EditText box() {
        return (EditText) view(R.id.filter_edit);
    }

    private ListView results() {
        return (ListView) view(R.id.country_lvcountry);
    }

    private int historyRows() {
        RecyclerView.Adapter a = ((RecyclerView) view(R.id.recycler_view)).getAdapter();
        // Zero while no adapter is attached, so waitFor can poll before the first load without
        // throwing.
        return a == null ? 0 : a.getItemCount();
    }

    private void drag(int dy) {
        View v = view(R.id.activity_recycler_view);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Four events at x=10 with y = 300 + dy*min(i,2)/2. For dy=-300 the points are 300,
            // 150, 0, 0, a 300-pixel pull up, which the tests use to load more; dy=300 gives a
            // pull down of the same size, which reloads the first page.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, 300 + dy * Math.min(i, 2) / 2, 0));
        }
        later();
    }

    @Test
    public void textSearchRowsOpenTheManualAndClearingShowsHistory() {
        open();
        // One character that the test expects to match exactly seven drugs; waitFor polls until
        // the adapter exists and holds seven rows.
        box().setText("片");
        TestSupport.waitFor(() -> results().getAdapter() != null && results().getCount() == 7);
        assertEquals(View.VISIBLE, view(R.id.simple_drug_layout).getVisibility());
        // Lays out the ListView's children, without which getChildAt(0) has no view to click.
        shadowOf(results()).populateItems();
        results().getChildAt(0).findViewById(R.id.historicalrecord_item_layout).performClick();
        Intent manual = next();
        assertEquals(SimpleDrugsActivity.class.getName(), manual.getComponent().getClassName());
        // The first row is expected to be YP0003, passed to the manual screen as its drugId extra.
        assertEquals("YP0003", manual.getStringExtra("drugId"));

        // A text with no match must bring up the empty-result layout; clearing the box afterwards
        // must bring back the history container.
        box().setText("不存在的药");
        TestSupport.waitFor(() -> view(R.id.no_simple_drug_history_layout).getVisibility() == View.VISIBLE);
        box().setText("");
        assertEquals(View.VISIBLE, view(R.id.activity_recycler_view).getVisibility());
    }

    @Test
    public void historyPagesOnPullAndRowsPassTheirFavourite() throws Exception {
        // Seeds seven type-1 look-ups, one type-2 look-up and a favourite on YP0007. The screen is
        // then expected to show five rows, seven after one pull up, and five again after a pull
        // down.
        call("detail1", "1", "YP0001", "YP0002", "YP0003", "YP0004", "YP0005", "YP0006", "YP0007");
        call("detail1", "2", "YP0008");
        call("collect", null, "YP0007");
        open();
        later();
        TestSupport.waitFor(() -> historyRows() == 5);
        drag(-300);
        TestSupport.waitFor(() -> historyRows() == 7);
        drag(300);
        TestSupport.waitFor(() -> historyRows() == 5);

        // Gives the recycler time to lay out, since findViewHolderForAdapterPosition returns null
        // for a position not laid out.
        later();
        ((RecyclerView) view(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.historicalrecord_item_layout).performClick();
        Intent manual = next();
        assertEquals(SimpleDrugsActivity.class.getName(), manual.getComponent().getClassName());
        // Row 0 is expected to be the favourited YP0007, and its hasCollect extra to be "1".
        assertEquals("YP0007", manual.getStringExtra("drugId"));
        assertEquals("1", manual.getStringExtra("hasCollect"));
    }

    /** Rule: clearing the box for voice reloads the history once, so with nothing heard each row shows once. */
    @Test
    public void voiceWithNothingHeardShowsTheHistoryOnce() throws Exception {
        call("detail1", "1", "YP0001", "YP0002");
        open();
        later();
        TestSupport.waitFor(() -> historyRows() == 2);
        // The recognizer stub is given nothing to hear. After the tap, settle(1000) leaves time
        // for any second reload to land before checking that the two rows are still two.
        SpeechRecognizer.hear(null);
        view(R.id.voice).performClick();
        TestSupport.settle(1000);
        assertEquals(2, historyRows());
    }

    @Test
    public void voiceSearchWithOrWithoutTheDialog() throws Exception {
        call("detail1", "1", "YP0009");
        open();
        SpeechRecognizer.hear("阿莫西林");
        view(R.id.voice).performClick();
        // With default settings, the voice button shows a RecognizerDialog; the heard text then
        // fills the box and is searched, expected to find one drug.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
        TestSupport.waitFor(() -> box().getText().toString().equals("阿莫西林") && results().getCount() == 1);

        // Turns the show-dialog setting off in the iFlytek preferences file. commit() writes
        // synchronously, so the next tap already reads false: the text still arrives, but no
        // dialog is showing.
        screen.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE).edit()
                .putBoolean(screen.getString(R.string.pref_key_iat_show), false).commit();
        SpeechRecognizer.hear("布洛芬");
        view(R.id.voice).performClick();
        TestSupport.waitFor(() -> box().getText().toString().equals("布洛芬") && results().getCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scannedBarcodeRowsOpenTheManualOfTheScanType() throws Exception {
        open();
        // The scan button's intent builds the scanner. Its private camera field is read by
        // reflection so that a frame at the camera's own preview size can be pushed through its
        // preview callback.
        view(R.id.scan_code_img).performClick();
        ScanQrcodeActivity scanner = Robolectric.buildActivity(ScanQrcodeActivity.class, next()).setup().get();
        Camera camera = (Camera) field(scanner, ScanQrcodeActivity.class, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(ean13Frame("6900000000014", size.width, size.height));
        // Decoding the frame must start the list screen with the code as drugresult and must
        // finish the scanner.
        Intent list = next();
        assertEquals(ScanQrcodeListViewActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("6900000000014", list.getStringExtra("drugresult"));
        assertTrue(scanner.isFinishing());

        // The same list intent is reused, and putExtra replaces the type each round. Type simple
        // must lead to SimpleDrugsActivity and type complex to DrugInstructionsActivity, both for
        // drug YP0001.
        String[][] cases = {{"simple", SimpleDrugsActivity.class.getName()}, {"complex", DrugInstructionsActivity.class.getName()}};
        for (String[] c : cases) {
            list.putExtra("type", c[0]);
            ListView rows = (ListView) Robolectric.buildActivity(ScanQrcodeListViewActivity.class, list).setup().get()
                    .findViewById(R.id.scanqrcode_listview);
            TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getCount() == 1);
            shadowOf(rows).performItemClick(0);
            Intent manual = next();
            assertEquals(c[1], manual.getComponent().getClassName());
            assertEquals("YP0001", manual.getStringExtra("drugId"));
        }
    }

    /** An NV21 preview frame whose middle shows the EAN-13 barcode. */
    private static byte[] ean13Frame(String code, int width, int height) throws Exception {
        // Bars at full frame width and half the frame height.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width, height / 2);
        // NV21 is a width*height luma plane followed by width*height/2 bytes of interleaved
        // chroma; for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma starts all white.
        Arrays.fill(frame, (byte) 255);
        // Chroma is set to the neutral 128, so the frame carries only the luma picture.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Dark modules are written into luma rows shifted down by height/4, so the half-height
        // barcode fills rows height/4 to 3*height/4-1, centred vertically.
        for (int y = 0; y < bars.getHeight(); y++) {
            // EAN13Writer can return a matrix wider than requested, so x stops at the frame width;
            // otherwise bars would spill into the next row.
            for (int x = 0; x < Math.min(width, bars.getWidth()); x++) {
                if (bars.get(x, y)) {
                    frame[(y + height / 4) * width + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void voiceResultsMergeBySn() {
        open();
        // The dialog listener is taken from the screen's private field and fed result JSON
        // directly. The words of a result are every w under ws/cw joined, so sn 1 gives 阿莫 and sn
        // 2 gives 西林.
        RecognizerDialogListener listener = (RecognizerDialogListener) field(screen, SimpleDrugs_Activity.class, "mRecognizerDialogListener");
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"阿莫\"}]}]}"), false);
        listener.onResult(new RecognizerResult("{\"sn\":2,\"ws\":[{\"cw\":[{\"w\":\"西\"}]},{\"cw\":[{\"w\":\"林\"}]}]}"), false);
        assertEquals("阿莫西林", box().getText().toString());
        // A second result with sn 2 replaces the earlier sn 2 text instead of appending to it, so
        // the box becomes 阿莫 followed by 西林胶囊.
        listener.onResult(new RecognizerResult("{\"sn\":2,\"ws\":[{\"cw\":[{\"w\":\"西林胶囊\"}]}]}"), true);
        assertEquals("阿莫西林胶囊", box().getText().toString());
    }

    /** Rule: a reply to an earlier text than the box now holds is dropped, so quick typing shows the last text's rows only. */
    @Test
    public void quickTypingShowsOnlyTheLastTextsRows() {
        open();
        // Two texts set back to back start two searches before either reply is in. After the
        // adapter appears and a further second of settling, only the single row expected for the
        // second text is shown.
        box().setText("阿");
        box().setText("阿莫");
        TestSupport.waitFor(() -> results().getAdapter() != null);
        TestSupport.settle(1000);
        assertEquals(1, results().getCount());
    }

    /** Rule: a load-more that fails keeps the history shown. */
    @Test
    public void failedHistoryLoadMoreKeepsTheHistory() throws Exception {
        call("detail1", "1", "YP0001");
        open();
        later();
        TestSupport.waitFor(() -> historyRows() == 1);
        // The first page is already loaded, so only the pull-up request meets the stopped server;
        // the test then waits for the network toast and requires the history container to remain
        // visible.
        backend.server().stop(); // the network drops
        drag(-300);
        TestSupport.waitForToast("请检查您的网络");
        assertEquals(View.VISIBLE, view(R.id.activity_recycler_view).getVisibility());
    }
}
