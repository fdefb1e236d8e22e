package org.bukkit.persistence;

// Stand-in for the server API: PersistentDataType, the type of a value kept in a PersistentDataContainer.

import standin.PdcImpl;

/** P is the stored (primitive) type, C the type the caller sees; the constants here keep them the same. */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PdcImpl.Type<>("BYTE", Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PdcImpl.Type<>("INTEGER", Integer.class);
    PersistentDataType<Long, Long> LONG = new PdcImpl.Type<>("LONG", Long.class);
    PersistentDataType<String, String> STRING = new PdcImpl.Type<>("STRING", String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();
}
