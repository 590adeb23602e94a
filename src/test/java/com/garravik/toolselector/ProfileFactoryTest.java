/*
 * Builds profiles in memory from ini text and checks which tool each argument list selects, how a
 * tool rewrites arguments and return codes, and which entries a load drops. load parses the text
 * with Properties and passes it to ProfileFactory under the ID "demo". selected turns the first
 * matching tool into its ID, or into null when none matches.
 */
package com.garravik.toolselector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garravik.toolselector.profile.Profile;
import com.garravik.toolselector.profile.ToolProfile;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

/** The rules, translations and load failures that tool selection rests on, as loaded from a profile. */
public class ProfileFactoryTest {

    private static Profile load(String ini) throws Exception {
        Properties props = new Properties();
        props.load(new StringReader(ini));
        return ProfileFactory.loadProfile("demo", props);
    }

    private static String selected(Profile profile, String... args) {
        ToolProfile tp = profile.getFirstMatchingTool(args);
        return (tp == null) ? null : tp.getToolID();
    }

    @Test
    public void rulesAcceptOnlyMatchingArgumentsAtTheirIndices() throws Exception {
        // Tool ext tests indices 0 and 1 for a .txt extension, and tool pat tests only index 1
        // against v[0-9]+. ext comes first in priority, so pat is reached only when ext fails.
        Profile p = load("profile.tool-priority = ext pat\n"
                + "ext.path = e\next.args = {0}\next.rules = r\n"
                + "ext.rule.r.type = file-extension\next.rule.r.extension = txt\next.rule.r.args = 0..1\n"
                + "pat.path = p\npat.args = {0}\npat.rules = r\n"
                + "pat.rule.r.type = arg-pattern\npat.rule.r.pattern = v[0-9]+\npat.rule.r.args = 1\n");
        assertEquals("ext", selected(p, "a.txt", "b.txt"));
        // v12 has no .txt extension, so ext fails at index 1. pat's regex matches v12 in full, so
        // pat is chosen.
        assertEquals("pat", selected(p, "a.txt", "v12"));
        // The pattern must match the whole argument, and the extension needs its dot.
        assertNull(selected(p, "a.txt", "v12x"));
        assertNull(selected(p, "a.txt", "btxt"));
        // An index beyond the given arguments fails both rule types.
        assertNull(selected(p, "a.txt"));
    }

    @Test
    public void argumentsAndReturnCodesAreTranslated() throws Exception {
        ToolProfile tp = load("profile.tool-priority = t\nt.path = t\nt.args = -i {0}  --out={1}.bak\n"
                + "t.returncodes = 0>>0, 1..9>>2, -5>>7\n").getFirstMatchingTool("a", "b");
        // The double space in the template yields no empty argument: the result has exactly three
        // tokens.
        assertArrayEquals(new String[] {"-i", "a", "--out=b.bak"}, tp.translateArgs("a", "b"));
        assertEquals(0, tp.translateReturnCode(0));
        assertEquals(2, tp.translateReturnCode(1));
        assertEquals(2, tp.translateReturnCode(9));
        assertEquals(7, tp.translateReturnCode(-5));
        // 10 lies in no listed range, so it comes back unchanged, while 9 above shows that the
        // range 1..9 includes both ends.
        assertEquals(10, tp.translateReturnCode(10));
    }

    @Test
    public void entriesThatCannotBeLoadedAreDropped() throws Exception {
        // nopath has no path and badcode has the reversed range 4..1. badrule lists one rule
        // without a pattern and one whose pattern does not compile, and good has no rules at all.
        Profile p = load("profile.tool-priority = nopath badcode badrule good\n"
                + "nopath.args = {0}\n"
                + "badcode.path = b\nbadcode.args = {0}\nbadcode.returncodes = 0>>0, 4..1>>2\n"
                + "badrule.path = r\nbadrule.args = {0}\nbadrule.rules = bad regex good\n"
                + "badrule.rule.bad.type = arg-pattern\nbadrule.rule.bad.args = 0\n"
                + "badrule.rule.regex.type = arg-pattern\nbadrule.rule.regex.pattern = (\nbadrule.rule.regex.args = 0\n"
                + "badrule.rule.good.type = file-extension\nbadrule.rule.good.extension = txt\nbadrule.rule.good.args = 0\n"
                + "good.path = g\ngood.args = {0}\n");
        assertEquals("[badrule, good]", ToolSelector.toolIDsByPriority(p).toString());
        // The rules without a pattern or with an invalid one are dropped; the tool keeps its other rule.
        assertEquals("badrule", selected(p, "a.txt"));
        // a.exe fails badrule's remaining extension rule, and good, having no rules, accepts it.
        assertEquals("good", selected(p, "a.exe"));
        // A blank tool priority gives no profile at all.
        assertNull(load("profile.tool-priority =  \n"));
    }
}
