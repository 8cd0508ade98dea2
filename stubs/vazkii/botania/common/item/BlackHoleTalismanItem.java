// Stand-in for Botania's black hole talisman: a plain version written from the mod's calls, for running the mod off the
// game (Botania cannot be had here).
package vazkii.botania.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import vazkii.botania.common.component.BotaniaDataComponents;

/**
 * A talisman holding a count of one block (BLOCK_TYPE, BLOCK_COUNT). Used on a block it places one of the held block
 * there, as that block's item would, and counts one down (not in creative); with none left it does nothing.
 */
public class BlackHoleTalismanItem extends Item {
    public BlackHoleTalismanItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(BlockPlaceContext context) {
        ItemStack talisman = context.getItemInHand();
        Identifier blockId = talisman.get(BotaniaDataComponents.BLOCK_TYPE);
        Integer count = talisman.get(BotaniaDataComponents.BLOCK_COUNT);
        if (blockId == null || count == null || count <= 0) return InteractionResult.PASS;
        if (!(BuiltInRegistries.BLOCK.getValue(blockId).asItem() instanceof BlockItem blockItem)) return InteractionResult.PASS;
        BlockPos clicked = context.replacingClickedOnBlock() ? context.getClickedPos()
                : context.getClickedPos().relative(context.getClickedFace().getOpposite());
        BlockHitResult hit = new BlockHitResult(context.getClickLocation(), context.getClickedFace(), clicked, context.isInside());
        InteractionResult result = blockItem.place(new BlockPlaceContext(context.getLevel(), context.getPlayer(),
                context.getHand(), new ItemStack(blockItem), hit));
        if (result.consumesAction() && (context.getPlayer() == null || !context.getPlayer().isCreative())) {
            talisman.set(BotaniaDataComponents.BLOCK_COUNT, count - 1);
        }
        return result;
    }
}
