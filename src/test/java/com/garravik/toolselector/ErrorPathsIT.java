/*
 * Runs the packaged jar on inputs that cannot lead to any tool and checks two results for each:
 * the process exit status and a line in toolselector.log naming the cause. Every case goes through
 * assertEndsInError, which runs in the test's temporary folder, so the log and any ini file share
 * the jar's working directory.
 */
package com.garravik.toolselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each error path ends with RETURNCODE_ERROR and leaves its reason in toolselector.log. */
public class ErrorPathsIT {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Compares against status() rather than the return code itself, because an exit status keeps
     * only the low eight bits, while the log line still shows the full code.
     */
    private void assertEndsInError(String reason, String... args) throws Exception {
        File dir = tmp.getRoot();
        assertEquals(JarRun.status(ToolSelector.RETURNCODE_ERROR), JarRun.run(dir, args));
        String log = JarRun.read(dir, "toolselector.log");
        assertTrue(log, log.contains(reason));
        assertTrue(log, log.contains("ToolSelector exiting with return code " + Integer.MIN_VALUE));
    }

    @Test
    public void missingIniFile() throws Exception {
        assertEndsInError("Profile ini file 'absent.ini' was not found", "-profile=absent", "a.txt");
    }

    @Test
    public void missingToolPriority() throws Exception {
        // The ini names a tool but has no profile.tool-priority key, so the profile load fails.
        JarRun.write(tmp.getRoot(), "demo.ini", "tool.path = tool.sh\ntool.args = {0}\n");
        assertEndsInError("Profile 'demo' could not be loaded", "-profile=demo", "a.txt");
    }

    @Test
    public void noToolAcceptsInput() throws Exception {
        // The only tool accepts an index-0 argument ending in .txt, and a.exe fails that rule.
        JarRun.write(tmp.getRoot(), "demo.ini", "profile.tool-priority = tool\ntool.path = tool.sh\ntool.args = {0}\n"
                + "tool.rules = ext\ntool.rule.ext.type = file-extension\ntool.rule.ext.extension = txt\ntool.rule.ext.args = 0\n");
        assertEndsInError("No tool in profile 'demo' accepts the input arguments", "-profile=demo", "a.exe");
    }
}
