/*
 * Registers the classes it handles with Kryo under consecutive ids: classes from getTypes use this
 * serializer, and classes from getExtraTypes use Kryo's default one.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.Serializer;

import java.util.Collections;
import java.util.List;

public abstract class RegistrableSerializer<T> extends Serializer<T> {
    public int registerTypes(Kryo kryo, int registrationIdStart) {
        int registrationId = registrationIdStart;
        for (Class<?> type : getTypes()) {
            kryo.register(type, this, registrationId++);
        }
        for (Class<?> type : getExtraTypes()) {
            kryo.register(type, registrationId++);
        }
        // Returns how many ids were used. For example, a start of 100 with one type and two extra
        // types registers 100 to 102 and returns 3.
        return registrationId - registrationIdStart;
    }

    protected abstract List<Class<?>> getTypes();

    protected List<Class<?>> getExtraTypes() {
        return Collections.emptyList();
    }
}
