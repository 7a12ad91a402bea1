// Stand-in for Forge's ForgeConfigSpec, not part of the mod.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loads the file as Forge does: missing or invalid values take their default and the file is rewritten. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) {
                value.load(config);
            }
            // Saves on every load, even when nothing was corrected, whereas Forge rewrites the
            // file only after correcting it.
            config.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, comment, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue, comment));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> valid;
        private final Function<Object, T> read;
        private final Function<T, Object> write;
        private volatile T value;

        ConfigValue(String path, T defaultValue, String comment, Predicate<Object> valid, Function<Object, T> read, Function<T, Object> write) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valid = valid;
            this.read = read;
            this.write = write;
            this.value = defaultValue;
        }

        void load(CommentedFileConfig config) {
            Object raw = config.get(path);
            if (!valid.test(raw)) {
                raw = write.apply(defaultValue);
                config.set(path, raw);
            }
            if (!comment.isEmpty()) {
                // Writes only the given lines, whereas Forge's spec also adds a range or
                // allowed-values line to the comment.
                config.setComment(path, comment);
            }
            value = read.apply(raw);
        }

        public T get() {
            return value;
        }

        /**
         * Only changes the in-memory value, whereas Forge's set also writes it into the loaded
         * config.
         */
        public void set(T newValue) {
            value = newValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, Boolean.class::isInstance, Boolean.class::cast, v -> v);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment,
                    raw -> raw instanceof Number n && n.longValue() == n.doubleValue() && n.longValue() >= min && n.longValue() <= max,
                    raw -> ((Number) raw).intValue(), v -> v);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue, String comment) {
            // Only an exact-case name passes here, whereas Forge's defineEnum by default matches
            // names ignoring case.
            super(path, defaultValue, comment,
                    raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(e -> e.name().equals(raw)),
                    raw -> Enum.valueOf(defaultValue.getDeclaringClass(), (String) raw), Enum::name);
        }
    }
}
