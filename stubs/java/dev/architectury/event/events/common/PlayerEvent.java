// Stand-in for Architectury's PlayerEvent: PLAYER_QUIT, fired by the stand-in PlayerList.remove.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.level.ServerPlayer;

public interface PlayerEvent {
    Event<PlayerQuit> PLAYER_QUIT = new Event<>(PlayerQuit.class);

    interface PlayerQuit {
        void quit(ServerPlayer player);
    }
}
