// Stand-in for NeoForge's ModelProperty: a typed key into ModelData, compared by identity.
package net.neoforged.neoforge.client.model.data;

/**
 * Holds no predicate, unlike NeoForge's.
 */
public class ModelProperty<T> {
}
