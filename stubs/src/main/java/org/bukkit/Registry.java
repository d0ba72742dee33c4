// Stand-in for Paper's Registry: looks values up by key; SOUND_EVENT holds the stand-in sounds.
package org.bukkit;

import java.util.Arrays;

public interface Registry<T> {
    Registry<Sound> SOUND_EVENT = key -> Arrays.stream(Sound.values())
            .filter(sound -> sound.getKey().equals(key)).findFirst().orElse(null);

    T get(NamespacedKey key);
}
