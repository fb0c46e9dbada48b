// Stand-in for NeoForge's ModelData: an immutable map of model properties a block entity gives its model.
package net.neoforged.neoforge.client.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(new IdentityHashMap<>());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) properties.get(property);
    }

    public Builder derive() {
        return new Builder(properties);
    }

    public static Builder builder() {
        return new Builder(Map.of());
    }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new IdentityHashMap<>();

        private Builder(Map<ModelProperty<?>, Object> from) {
            properties.putAll(from);
        }

        public <T> Builder with(ModelProperty<T> property, T value) {
            // Any value is stored here, while NeoForge first tests it against the property's
            // predicate and throws when it fails.
            properties.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(new IdentityHashMap<>(properties));
        }
    }
}
