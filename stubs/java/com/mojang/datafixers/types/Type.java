// Stand-in for DataFixerUpper's Type: a data fixer type (only passed around, as null, here).
package com.mojang.datafixers.types;

/**
 * Empty here, unlike DataFixerUpper's Type, which declares many abstract members.
 */
public abstract class Type<A> {
}
