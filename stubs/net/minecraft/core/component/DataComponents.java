// Stand-in for Minecraft's DataComponents: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

/**
 * The item-stack data kinds the stand-in knows: a custom name (what an anvil gives), shown as the hover name, and free
 * custom NBT data.
 */
public final class DataComponents {
    /**
     * Minecraft defines many more kinds.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");

    private DataComponents() {
    }
}
