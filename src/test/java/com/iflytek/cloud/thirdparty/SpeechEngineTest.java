/*
 * Tests of SpeechEngine's parameter merging, its choice between the PLUS and MSC engines, and
 * TextPayload's text getter. chooseEngine reads both the engine's own parameters and the mode
 * fixed when SpeechUtility was created, so engineChoice recreates the utility for each case and
 * ends by recreating the plain one.
 */
package com.iflytek.cloud.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechUtility;

import org.junit.Test;

public class SpeechEngineTest {
    private final SpeechEngine engine = new SpeechEngine() {
    };

    @Test
    public void parametersMergeReplaceAndRemove() {
        assertFalse(engine.setParameter("", "x"));
        // The params string is split on commas with spaces trimmed, and an entry without "=" such
        // as junk is dropped; accent, set on its own afterwards, is appended to that same list.
        assertTrue(engine.setParameter("params", "appid=1, engine_type = cloud ,junk"));
        assertTrue(engine.setParameter("accent", "mandarin"));
        assertEquals("appid=1,engine_type=cloud,accent=mandarin", engine.getParameter("params"));
        // null removes the key and reports success, while an empty value is refused.
        assertTrue(engine.setParameter("accent", null));
        assertFalse(engine.setParameter("accent", ""));

        ParamStore store = new ParamStore();
        store.put("language", "zh_cn");
        // The engine takes the store's values at this call, so the later change to en_us is not
        // seen; after this, appid is no longer found.
        engine.setParameter(store);
        store.put("language", "en_us");
        assertEquals("zh_cn", engine.getParameter("language"));
        assertNull(engine.getParameter("appid"));
        assertTrue(engine.setParameter("params", null));
        assertEquals("", engine.getParameter("params"));
    }

    @Test
    public void engineChoice() {
        // An engine_mode parameter decides by itself: plus gives PLUS and msc gives MSC.
        engine.setParameter("engine_mode", "plus");
        assertEquals(SpeechEngine.EngineKind.PLUS, engine.chooseEngine(null, null));
        engine.setParameter("engine_mode", "msc");
        assertEquals(SpeechEngine.EngineKind.MSC, engine.chooseEngine(null, null));
        // Without engine_mode the utility's fixed mode wins over engine_type.
        engine.setParameter("engine_mode", null);
        engine.setParameter("engine_type", "local");
        SpeechUtility.createUtility(null, "appid=1");
        assertEquals(SpeechEngine.EngineKind.MSC, engine.chooseEngine(null, () -> true));
        // In auto mode engine_type decides; mixed asks preferTag.
        SpeechUtility.createUtility(null, "appid=1,engine_mode=auto");
        assertEquals(SpeechEngine.EngineKind.PLUS, engine.chooseEngine(null, null));
        engine.setParameter("engine_type", "mixed");
        // With engine_type mixed in auto mode, preferTag's answer picks the engine: true gives
        // PLUS and false gives MSC.
        assertEquals(SpeechEngine.EngineKind.PLUS, engine.chooseEngine(null, () -> true));
        assertEquals(SpeechEngine.EngineKind.MSC, engine.chooseEngine(null, () -> false));
        engine.setParameter("engine_type", "cloud");
        assertEquals(SpeechEngine.EngineKind.MSC, engine.chooseEngine(null, () -> true));
        SpeechUtility.createUtility(null, "appid=1,engine_mode=plus");
        assertEquals(SpeechEngine.EngineKind.PLUS, engine.chooseEngine(null, null));
        SpeechUtility.createUtility(null, "appid=1");
    }

    @Test
    public void textPayloadReadsChars() {
        TextPayload payload = new TextPayload() {
        };
        payload.text = "ignored";
        // getText reads only textChars; the text field is ignored.
        assertNull(payload.getText());
        payload.textChars = "你好".toCharArray();
        assertEquals("你好", payload.getText());
        assertEquals(5, TextPayload.ResultStatus.resultOver.ordinal());
    }
}
