// Stand-in for NeoForge's ModConfigSpec: typed config values with their defaults.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
        for (ConfigValue<?> value : values.values())
            value.spec = this;
    }

    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    /** Loader: loads every value with its default (no config file is read). */
    public void load() {
        for (ConfigValue<?> value : values.values())
            value.reset();
        loaded = true;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder comment(String comment) {
            // The comment is dropped in this stub, while NeoForge's builder attaches it to the
            // next defined value for the config file.
            return this;
        }

        public Builder translation(String translationKey) {
            // Ignored here as well, while NeoForge records the key for the next defined value.
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max)
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " is outside " + min + ".." + max);
            return add(new IntValue(path, defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        private <T extends ConfigValue<?>> T add(T value) {
            if (values.containsKey(value.path))
                throw new IllegalArgumentException("Config value " + value.path + " is defined twice");
            values.put(value.path, value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> {
        final String path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public T get() {
            if (spec == null || !spec.loaded)
                throw new IllegalStateException("Cannot get config value " + path + " before the config is loaded");
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue) {
            super(path, defaultValue);
        }
    }
}
