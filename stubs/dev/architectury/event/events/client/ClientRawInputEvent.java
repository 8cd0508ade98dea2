// Stand-in for Architectury's ClientRawInputEvent: a plain version written from the mod's calls, for running the mod off the game.
// The MOUSE_SCROLLED invoker stops at the first result that interrupts, and answers pass() when none does.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import java.util.ArrayList;
import net.minecraft.client.Minecraft;

public interface ClientRawInputEvent {
    Event<MouseScrolled> MOUSE_SCROLLED = new Event<>(list -> (client, amountX, amountY) -> {
        for (MouseScrolled l : new ArrayList<>(list)) {
            EventResult r = l.mouseScrolled(client, amountX, amountY);
            if (r != null && r.interruptsFurtherEvaluation()) return r;
        }
        return EventResult.pass();
    });

    interface MouseScrolled {
        EventResult mouseScrolled(Minecraft client, double amountX, double amountY);
    }
}
