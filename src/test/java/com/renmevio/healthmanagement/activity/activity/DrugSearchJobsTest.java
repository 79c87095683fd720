package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of 简易说明书: text search, history, voice search, barcode scan. */
@RunWith(RobolectricTestRunner.class)
public class DrugSearchJobsTest {

    private BackendServer server;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.registerAndLogIn(server, "13800000006", "secret6");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open() {
        screen = Robolectric.buildActivity(SimpleDrugs_Activity.class).setup().get();
        return screen;
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private ListView results() {
        return (ListView) view(R.id.country_lvcountry);
    }

    @Test
    public void textSearchListsHitsOpensManualAndClearingShowsHistory() {
        open();
        ((EditText) view(R.id.filter_edit)).setText("片");
        TestSupport.waitFor(() -> results().getAdapter() != null && results().getCount() > 0);
        System.out.println("hits " + results().getCount());
        assertEquals(View.VISIBLE, view(R.id.simple_drug_layout).getVisibility());
        shadowOf(results()).populateItems();
        View row = results().getChildAt(0);
        System.out.println("row " + ((TextView) row.findViewById(R.id.historicalrecord_item_name)).getText());
        row.findViewById(R.id.historicalrecord_item_layout).performClick();
        assertEquals(SimpleDrugsActivity.class.getName(), TestSupport.lastStarted());

        ((EditText) view(R.id.filter_edit)).setText("不存在的药");
        TestSupport.waitFor(() -> view(R.id.no_simple_drug_history_layout).getVisibility() == View.VISIBLE);

        ((EditText) view(R.id.filter_edit)).setText("");
        assertEquals(View.VISIBLE, view(R.id.activity_recycler_view).getVisibility());
    }
}
