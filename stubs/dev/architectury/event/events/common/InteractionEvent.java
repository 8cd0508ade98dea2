// Stand-in for Architectury's InteractionEvent: a plain version written from the mod's calls, for running the mod off the game.
// The RIGHT_CLICK_ITEM invoker stops at the first result that interrupts, and answers pass() when none does.
package dev.architectury.event.events.common;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.Event;
import java.util.ArrayList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface InteractionEvent {
    Event<RightClickItem> RIGHT_CLICK_ITEM = new Event<>(list -> (player, hand) -> {
        for (RightClickItem l : new ArrayList<>(list)) {
            CompoundEventResult<ItemStack> r = l.click(player, hand);
            if (r != null && r.interruptsFurtherEvaluation()) return r;
        }
        return CompoundEventResult.pass();
    });

    interface RightClickItem {
        CompoundEventResult<ItemStack> click(Player player, InteractionHand hand);
    }
}
