// Stand-in for Botania's BotaniaDataComponents: a plain version written from the mod's calls, for running the mod off the
// game (Botania cannot be had here).
package vazkii.botania.common.component;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;

/** The item-stack data of the black hole talisman: the id of the block it holds and how many it holds. */
public final class BotaniaDataComponents {
    public static final DataComponentType<Identifier> BLOCK_TYPE = new DataComponentType<>("botania:block_type");
    public static final DataComponentType<Integer> BLOCK_COUNT = new DataComponentType<>("botania:block_count");

    private BotaniaDataComponents() {
    }
}
