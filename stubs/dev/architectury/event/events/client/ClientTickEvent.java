// Stand-in for Architectury's ClientTickEvent: a plain version written from the mod's calls, for running the mod off the game.
// Minecraft.tick() fires CLIENT_POST.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import java.util.ArrayList;
import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<Client> CLIENT_PRE = new Event<>(list -> client -> { for (Client c : new ArrayList<>(list)) c.tick(client); });
    Event<Client> CLIENT_POST = new Event<>(list -> client -> { for (Client c : new ArrayList<>(list)) c.tick(client); });

    interface Client {
        void tick(Minecraft client);
    }
}
