// Stand-in for NeoForge 21.1 (not NeoForged's code): only what Custom Discs and the launcher call.
package net.neoforged.neoforge.common;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;

/** Config values by section and key, with defaults and ranges; loaded from {@code [section]} and {@code key = value} lines. */
public class ModConfigSpec {
    /**
     * Holds config values that the builder defines under dotted section paths. Load reads a plain
     * text file of [section] and key = value lines, unlike NeoForge, which reads TOML and also
     * corrects and saves the file; this stub writes nothing back.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Sets every value from the file, or to its default where the file lacks it or breaks its range. */
    public void load(Path file) throws IOException {
        Map<String, String> read = new java.util.HashMap<>();
        String section = "";
        for (String raw : Files.readAllLines(file)) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.startsWith("[")) section = line.substring(1, line.indexOf(']')).trim() + ".";
            else if (line.contains("=")) read.put(section + line.substring(0, line.indexOf('=')).trim(),
                    line.substring(line.indexOf('=') + 1).trim().replace("\"", ""));
        }
        for (ConfigValue<?> value : values) {
            String text = read.get(value.path);
            if (text != null && !value.parse(text)) {
                LOGGER.warn("Invalid config value {} = {}, using the default", value.path, text);
            }
            if (text == null) value.reset();
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops its comments, unlike NeoForge, which keeps them for the config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String key(String name) {
            return String.join(".", path) + (path.isEmpty() ? "" : ".") + name;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, min, max));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T config = consumer.apply(this);
            return Pair.of(config, new ModConfigSpec(List.copyOf(values)));
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final String path;
        private final T defaultValue;
        private volatile T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default before any load, where NeoForge's value throws until its config is
            // loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }

        /** Sets the value from its text; false (and the default) when it is not valid. */
        boolean parse(String text) {
            try {
                T parsed = convert(text);
                if (parsed != null) {
                    value = parsed;
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
            reset();
            return false;
        }

        /** The value that the text gives, or null when it is out of range. */
        abstract T convert(String text);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }

        Boolean convert(String text) {
            return text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null;
        }
    }

    /** A number that must lie in [min, max]. */
    public static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min, max;
        private final Function<String, T> parser;

        RangedValue(String path, T defaultValue, T min, T max, Function<String, T> parser) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        T convert(String text) {
            T v = parser.apply(text);
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? v : null;
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, min, max, Integer::valueOf);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, min, max, Double::valueOf);
        }
    }
}
