// Stand-in for Minecraft's LocalPlayer: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * The player this client controls. Built with {@code new LocalPlayer(level)} (it joins the level's players), then
 * placed with setPos / setYRot / setXRot. Every message shown to it is kept in {@link #messages}.
 */
public class LocalPlayer extends Player {
    /** One message given to {@link #displayClientMessage}: its text at that moment and whether it was an overlay. */
    public record Message(Component component, String text, boolean overlay) {
    }

    /** All messages so far, oldest first. */
    public final List<Message> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        Component shown = message == null ? Component.empty() : message;
        // Only records the message; Minecraft shows it in chat, or above the hotbar when overlay.
        messages.add(new Message(shown, shown.getString(), overlay));
    }
}
