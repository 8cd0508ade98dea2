// Stand-in for Minecraft's ClientLevel: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The client's copy of the world. A host builds one, fills it with {@code setBlock(pos, state)} /
 * {@code setBlockEntity(be)}, and calls {@link #tick()} once per client tick to advance the game time.
 */
public class ClientLevel extends Level {
    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** One game tick: the game time goes up by one. */
    public void tick() {
        // Only time advances here, unlike the game's tick.
        gameTime++;
    }
}
