// Stand-in for Paper's Sound: the sounds that SimpleBounties' config.yml names.
package org.bukkit;

import java.util.Locale;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK;

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT).replace('_', '.'));
    }
}
