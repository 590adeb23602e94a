/*
 * Drives the jar's modal message dialog through xdotool. Each case starts the jar, finds its
 * window, clicks OK, and then checks the exit status and the text left in stdout.txt or
 * toolselector.log. The xdotool helper puts the command name first and returns what the tool
 * printed, read back from a temporary file.
 */
package com.garravik.toolselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs an X display (the README's test command runs under xvfb-run) and xdotool. */
public class UsageIT {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String xdotool(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(args));
        cmd.add(0, "xdotool");
        File out = tmp.newFile();
        Process p = new ProcessBuilder(cmd).redirectOutput(out).start();
        assertTrue("xdotool did not end", p.waitFor(30, TimeUnit.SECONDS));
        return new String(Files.readAllBytes(out.toPath()));
    }

    /** Starts the jar, waits for its dialog, presses OK and returns the exit status. */
    private int runAndPressOk(String... args) throws Exception {
        Process p = JarRun.start(tmp.getRoot(), args);
        // --sync waits until a visible window titled exactly ToolSelector exists, and only the
        // first listed window ID is used.
        String window = xdotool("search", "--sync", "--onlyvisible", "--name", "^ToolSelector$").trim().split("\\s+")[0];
        Thread.sleep(500);
        // The process must still be running here, blocked on the modal dialog. An earlier end
        // means no dialog held it open.
        assertTrue("ended before the dialog was closed", p.isAlive());
        Properties geometry = new Properties();
        // getwindowgeometry --shell prints KEY=VALUE lines, which Properties reads as entries.
        geometry.load(new StringReader(xdotool("getwindowgeometry", "--shell", window)));
        int width = Integer.parseInt(geometry.getProperty("WIDTH"));
        int height = Integer.parseInt(geometry.getProperty("HEIGHT"));
        // The OK button sits centred at the bottom of the dialog.
        xdotool("mousemove", "--window", window, String.valueOf(width / 2), String.valueOf(height - 17), "click", "1");
        assertTrue("dialog was not closed by OK", p.waitFor(30, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test
    public void usageRequestShowsUsageAndEndsWithZero() throws Exception {
        assertEquals(0, runAndPressOk("-h"));
        assertTrue(JarRun.read(tmp.getRoot(), "stdout.txt").startsWith("Usage: ToolSelector -profile=<profile_id>"));
    }

    @Test
    public void badFirstArgumentEndsInError() throws Exception {
        // profile=demo has no leading dash, so it is rejected as the first argument.
        assertEquals(JarRun.status(ToolSelector.RETURNCODE_ERROR), runAndPressOk("profile=demo"));
        assertTrue(JarRun.read(tmp.getRoot(), "toolselector.log").contains("exiting with return code " + Integer.MIN_VALUE));
    }
}
