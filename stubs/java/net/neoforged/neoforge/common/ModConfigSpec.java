// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, comments and translation keys.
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

    /** The values by path, in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loader: loads every value with its default (no config file is read). */
    public void load() {
        for (ConfigValue<?> value : values.values())
            value.reset();
        loaded = true;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        String comment;
        String translation;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max)
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " is outside " + min + ".." + max);
            return add(new IntValue(path, defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        private <T extends ConfigValue<?>> T add(T value) {
            if (values.containsKey(value.path))
                throw new IllegalArgumentException("Config value " + value.path + " is defined twice");
            value.comment = comment;
            value.translation = translation;
            comment = null;
            translation = null;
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
        String comment;
        String translation;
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

        public String getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslation() {
            return translation;
        }

        void reset() {
            value = defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public final int min;
        public final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue) {
            super(path, defaultValue);
        }
    }
}
