/*
 * Runs the jar against shell-script tools in a temporary folder and checks, end to end, which tool
 * runs, the arguments it receives, the exit status ToolSelector passes on and the lines it logs.
 * Each script writes its own name and arguments to ran.txt, so that file shows which one ran.
 */
package com.garravik.toolselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolSelectorIT {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsSecondToolWithRewrittenArgsAndMapsItsStatus() throws Exception {
        File dir = tmp.getRoot();
        // first would exit 1, but its rule needs .exe at index 0, so it does not run for in.txt.
        JarRun.write(dir, "first.sh", "#!/bin/sh\necho \"first $*\" > ran.txt\nexit 1\n");
        // second prints 200000 lines each to stdout and stderr, then exits 5.
        JarRun.write(dir, "second.sh", "#!/bin/sh\necho \"second $*\" > ran.txt\nseq 200000\nseq 200000 >&2\nexit 5\n");
        JarRun.write(dir, "demo.ini",
                "profile.tool-priority = first second\n"
                + "first.path = first.sh\n"
                + "first.args = {0}\n"
                + "first.rules = ext\n"
                + "first.rule.ext.type = file-extension\n"
                + "first.rule.ext.extension = exe\n"
                + "first.rule.ext.args = 0\n"
                + "second.path = second.sh\n"
                + "second.args = --mode={1} --in={0}\n"
                + "second.rules = ext mode\n"
                + "second.rule.ext.type = file-extension\n"
                + "second.rule.ext.extension = txt\n"
                + "second.rule.ext.args = 0\n"
                + "second.rule.mode.type = arg-pattern\n"
                + "second.rule.mode.pattern = fast|slow\n"
                + "second.rule.mode.args = 1\n"
                + "second.returncodes = 0>>0, 1..9>>42\n");

        // second's code 5 falls in 1..9 and becomes 42, which fits in eight bits, so the exit
        // status equals it. The template puts {1} first, giving --mode=fast before --in=in.txt.
        assertEquals(42, JarRun.run(dir, "-profile=demo", "in.txt", "fast"));
        assertEquals("second --mode=fast --in=in.txt\n", JarRun.read(dir, "ran.txt"));
        // The tool's output, more than a pipe holds, reaches the user.
        assertTrue(JarRun.read(dir, "stdout.txt").contains("\n200000\n"));
        String log = JarRun.read(dir, "toolselector.log");
        assertTrue(log, log.contains("Selected tool:  second"));
        assertTrue(log, log.contains("Selected tool return code:  5"));
        assertTrue(log, log.contains("ToolSelector exiting with return code 42"));
    }

    @Test
    public void remapsMinusOneToMinusTwo() throws Exception {
        File dir = tmp.getRoot();
        JarRun.write(dir, "tool.sh", "#!/bin/sh\nexit 3\n");
        // The jar gets only -profile=demo and tool.args is empty, so the tool exits 3, which maps
        // to -1.
        JarRun.write(dir, "demo.ini", "profile.tool-priority = tool\ntool.path = tool.sh\ntool.args =\ntool.returncodes = 3>>-1\n");

        // The mapped -1 ends as -2, and the process sees status(-2), that is 254.
        assertEquals(JarRun.status(-2), JarRun.run(dir, "-profile=demo"));
        assertTrue(JarRun.read(dir, "toolselector.log").contains("ToolSelector exiting with return code -2"));
    }
}
