/*
 * Robolectric tests of the doctor registration form against the test backend rule. One test fills
 * all nine fields as a user would and waits for the server's success toast; the other submits with
 * fields missing and checks which field the toast names. fill(int) is the shared driver: it takes
 * indices in form order, types into the text fields, and sets sex and the two dates through their
 * dialogs. A fresh screen is built before each test.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.renmevio.healthmanagement.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterDoctorTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000072", "abc123");
    private RegisterDoctor screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(RegisterDoctor.class).setup().get();
    }

    @Test
    public void filledFormWithSexAndDatesFromTheirPickersGetsTheServersMessage() {
        // Indices 0 to 8 cover the whole form.
        for (int field = 0; field < 9; field++) {
            fill(field);
        }
        // Sex list item 1 is expected to read 女, and date pickers confirmed without changes are
        // expected to give today's date as yyyy-MM-dd.
        assertEquals("女", text(screen, R.id.doctor_tv_sex));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(screen, R.id.doctor_tv_birthday));
        assertEquals(today, text(screen, R.id.doctor_tv_graduate));
        screen.findViewById(R.id.doctor_ok).performClick();
        TestSupport.waitForToast("提交成功，请等待审核");
    }

    /** Rule: every field is required, and the toast names the first empty one in form order. */
    @Test
    public void submitNamesTheFirstEmptyFieldInOrder() {
        String[] toasts = {"昵称不能为空", "真实姓名不能为空", "职称不能为空", "性别不能为空", "出生日期不能为空",
                "毕业院校不能为空", "毕业日期不能为空", "专业不能为空", "特长不能为空"};
        fill(8); // a later field filled does not hide an earlier empty one
        // Each round submits, expects the toast for field i, then fills field i. Round i therefore
        // shows that fields 0 to i-1 being filled still leaves field i reported.
        for (int field = 0; field < 8; field++) {
            screen.findViewById(R.id.doctor_ok).performClick();
            assertEquals(toasts[field], ShadowToast.getTextOfLatestToast());
            fill(field);
        }
        ((EditText) screen.findViewById(R.id.doctor_speciality)).setText(" ");
        // A single space in the last field is still reported as empty, so whitespace-only text
        // does not count as filled.
        screen.findViewById(R.id.doctor_ok).performClick();
        assertEquals(toasts[8], ShadowToast.getTextOfLatestToast());
    }

    /** Fills one field as the user does, in form order: texts typed, sex from its dialog, dates from the pickers. */
    private void fill(int field) {
        int[] ids = {R.id.doctor_nickname, R.id.doctor_truename, R.id.doctor_zhicheng, R.id.doctor_ly_sex, R.id.doctor_ly_birthday,
                R.id.doctor_school, R.id.doctor_ly_graduate, R.id.doctor_professional, R.id.doctor_speciality};
        String[] texts = {"小王", "王明", "主管药师", null, null, "中国药科大学", null, "药学", "用药咨询"};
        // A null entry marks the three fields set through a dialog rather than typed: sex (3),
        // birth date (4) and graduation date (6).
        if (texts[field] != null) {
            ((EditText) screen.findViewById(ids[field])).setText(texts[field]);
            return;
        }
        screen.findViewById(ids[field]).performClick();
        // Sex shows an AlertDialog list where item 1 is tapped; each date shows a dialog confirmed
        // with its tv_finish button.
        if (field == 3) {
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        } else {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        }
    }
}
