// Stand-in for NeoForge's ModConfigSpec (host stand-in): values read from a TOML file with
// night-config. A missing file or key gives the default; a value of the wrong type gives the
// default, and one out of its range is clamped into it, with a warning, as NeoForge corrects them.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * The file is only read, never written, whereas NeoForge saves the config back with missing
     * entries filled with their defaults and corrected values stored.
     */
    public void load(Path file) {
        Config config;
        try {
            config = Files.exists(file) ? new TomlParser().parse(Files.readString(file)) : Config.inMemory();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comments matter only in a written file, and this stand-in writes none.
         */
        public Builder comment(String comment) {
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, raw -> raw instanceof Number number ? Math.max(min, Math.min(max, number.doubleValue())) : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, raw -> raw instanceof Number number ? (int) Math.max(min, Math.min(max, number.longValue())) : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, raw -> raw instanceof Boolean bool ? bool : null));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> corrector;
        private T value;

        ConfigValue(String path, T defaultValue, Function<Object, T> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.corrector = corrector;
            this.value = defaultValue;
        }

        /**
         * Before any load this returns the default, whereas NeoForge throws IllegalStateException
         * when a value is read before its config is loaded.
         */
        public T get() {
            return value;
        }

        private void load(Object raw) {
            T corrected = raw == null ? null : corrector.apply(raw);
            value = corrected == null ? defaultValue : corrected;
            if (raw != null && !value.equals(raw)) {
                LOGGER.warn("Config value {} was corrected from {} to {}", path, raw, value);
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double defaultValue, Function<Object, Double> corrector) {
            super(path, defaultValue, corrector);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer defaultValue, Function<Object, Integer> corrector) {
            super(path, defaultValue, corrector);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean defaultValue, Function<Object, Boolean> corrector) {
            super(path, defaultValue, corrector);
        }
    }
}
