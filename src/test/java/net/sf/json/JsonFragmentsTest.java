/*
 * Checks that the two RegexpMatcher implementations agree. Each needs the whole input to match,
 * returns an empty string for a group when the input does not match, and rejects a bad pattern
 * with its own exception. It also checks how JSONResult writes its status and data as JSON,
 * including a PageContext as data.
 */
package net.sf.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.PatternSyntaxException;

import net.sf.json.regexp.JdkRegexpMatcher;
import net.sf.json.regexp.Perl5RegexpMatcher;
import net.sf.json.regexp.RegexpMatcher;
import net.sf.json.resultwrapper.JSONResult;
import net.sf.json.resultwrapper.PageContext;

import org.apache.commons.lang.exception.NestableRuntimeException;
import org.junit.Test;

public class JsonFragmentsTest {
    @Test
    public void matchersNeedWholeInput() {
        for (RegexpMatcher m : Arrays.asList(new JdkRegexpMatcher("(a)(b)?"), new Perl5RegexpMatcher("(a)(b)?"))) {
            assertEquals("b", m.getGroupIfMatches("ab", 2));
            // ab x fails as a whole match, so even group 1 comes back as an empty string, not
            // null.
            assertEquals("", m.getGroupIfMatches("ab x", 1));
            assertTrue(m.matches("a"));
            assertFalse(m.matches("ab x"));
        }
        // A group number beyond the pattern's groups gives null from the Perl5 matcher.
        assertNull(new Perl5RegexpMatcher("(a)").getGroupIfMatches("a", 5));
    }

    @Test(expected = PatternSyntaxException.class)
    public void jdkRejectsBadPattern() {
        new JdkRegexpMatcher("(");
    }

    @Test(expected = NestableRuntimeException.class)
    public void perl5RejectsBadPattern() {
        new Perl5RegexpMatcher("(");
    }

    @Test
    public void resultToJson() {
        JSONResult result = new JSONResult();
        // A new result has status 1 and null data; passing true writes an empty object instead of
        // null.
        assertEquals("{\"status\":1,\"data\":null}", result.toJSONObject().toString());
        assertEquals("{\"status\":1,\"data\":{}}", result.toJSONObject(true).toString());
        PageContext page = new PageContext();
        page.setList(Collections.singletonList("x"));
        page.setCount(1);
        result.setStatus(JSONResult.PARAM_ERROR);
        result.setData(page);
        JSONObject json = result.toJSONObject();
        // PARAM_ERROR is written as -3.
        assertEquals(-3, json.getInt("status"));
        assertEquals("x", json.getJSONObject("data").getJSONArray("list").getString(0));
        assertEquals(1, json.getJSONObject("data").getInt("page"));
        assertEquals(0, json.getJSONObject("data").getInt("size"));
    }
}
