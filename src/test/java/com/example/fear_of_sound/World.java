package com.example.fear_of_sound;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import standin.Server;

/**
 * Runs the stand-in server that the start runs: once per JVM in a temporary game directory, driven by
 * its console commands; or, for start-up tests, as a process of its own in a given folder.
 */
final class World {
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    static final Server SERVER;
    static final String STARTUP_LOG;
    private static final Path CONFIG;
    private static final String DEFAULTS;
    private static String current;

    static {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                LOG.write(b);
            }
        }, true));
        try {
            Path dir = Files.createTempDirectory("fear_of_sound");
            SERVER = Server.start(dir);
            CONFIG = dir.resolve("config/fear_of_sound-common.toml");
            DEFAULTS = current = Files.readString(CONFIG);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        STARTUP_LOG = LOG.toString();
    }

    private World() {
    }

    static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) out.append(SERVER.command(command)).append('\n');
        return out.toString();
    }

    /** An empty world with the default config, every sound expired and the log cleared. */
    static void reset() {
        SERVER.level.entities.clear();
        SERVER.level.blocks.clear();
        configure();
        run("tick 1000");
        LOG.reset();
    }

    /** Writes the default config with each "key = value" given in place of the default, then reloads. */
    static void configure(String... settings) {
        String text = DEFAULTS;
        for (String setting : settings) {
            String key = setting.substring(0, setting.indexOf('=')).trim();
            text = text.replaceFirst("(?m)^(\\s*)" + Pattern.quote(key) + " = .*$", "$1" + Matcher.quoteReplacement(setting));
        }
        if (text.equals(current)) return;
        try {
            Files.writeString(CONFIG, text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        current = text;
        run("reload");
    }

    static PathfinderMob summon(String type, double x, double z, String... snbt) {
        run("summon " + type + " " + x + " 64 " + z + (snbt.length > 0 ? " " + snbt[0] : ""));
        return (PathfinderMob) SERVER.level.entities.get(SERVER.level.entities.size() - 1);
    }

    static double distance(Mob mob, double x, double z) {
        return Math.sqrt(mob.m_20182_().m_82557_(new Vec3(x, 64, z)));
    }

    static boolean has(Mob mob, Class<?> goal, boolean running) {
        return mob.f_21345_.m_148105_().stream().anyMatch(w -> goal.isInstance(w.m_26015_()) && (!running || w.isRunning()));
    }

    /** Runs the start as its own process in the folder, feeds it the commands, and returns what it printed. */
    static String start(Path dir, String... commands) throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Server").directory(dir.toFile()).redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", commands) + "\nstop\n");
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }
}
