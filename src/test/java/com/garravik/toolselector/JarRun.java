package com.garravik.toolselector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the built jar as its users do, in a given working directory, with APPDATA unset. */
final class JarRun {
    static void write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        if (name.endsWith(".sh"))
            f.setExecutable(true);
    }

    static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.ISO_8859_1);
    }

    static Process start(File dir, String... args) throws IOException {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-jar", System.getProperty("toolselector.jar")));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "stdout.txt"));
        pb.environment().remove("APPDATA");
        return pb.start();
    }

    /** Runs the jar to its end and returns its exit status. */
    static int run(File dir, String... args) throws Exception {
        Process p = start(dir, args);
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("ToolSelector did not end");
        }
        return p.exitValue();
    }

    /** The exit status a process sees for a return code: its low eight bits. */
    static int status(int returnCode) {
        return returnCode & 0xff;
    }
}
