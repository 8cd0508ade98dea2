// Stand-in for Minecraft's BlockItem: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An item that places a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    @Override
    public Component getName() {
        return block.getName();
    }

    /** Where the block would really go for this click; null when it cannot. Plain blocks keep the context. */
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    /** The state to place, or null. */
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        return state != null && canPlace(context, state) ? state : null;
    }

    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        return state.canSurvive(context.getLevel(), context.getClickedPos())
                && context.getLevel().isUnobstructed(state, context.getClickedPos());
    }

    /**
     * Places the block for this click: the target must be replaceable and inside the world, the state must survive
     * there and not overlap a player. Uses up one item unless the player is in creative.
     */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext actual = updatePlacementContext(context);
        if (actual == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(actual);
        if (state == null) return InteractionResult.FAIL;
        Level level = actual.getLevel();
        BlockPos pos = actual.getClickedPos();
        // No sound, setPlacedBy or block-entity data from the item here, unlike the game.
        if (!level.setBlock(pos, state)) return InteractionResult.FAIL;
        Player player = actual.getPlayer();
        if (player == null || !player.isCreative()) {
            actual.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
