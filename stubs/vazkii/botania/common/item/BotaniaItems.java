// Stand-in for Botania's item registration: a plain version written from the mod's calls, for running the mod off the
// game (Botania cannot be had here). Loading this class registers the items.
package vazkii.botania.common.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The Botania items the stand-in has: botania:black_hole_talisman. */
public final class BotaniaItems {
    public static final Item BLACK_HOLE_TALISMAN = BuiltInRegistries.ITEM.register(
            Identifier.fromNamespaceAndPath("botania", "black_hole_talisman"),
            new BlackHoleTalismanItem(new Item.Properties().stacksTo(1)));

    private BotaniaItems() {
    }
}
