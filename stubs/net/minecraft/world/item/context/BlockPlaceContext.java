// Stand-in for Minecraft's BlockPlaceContext: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A click that may place a block: who clicked with what, and where. The block goes into the clicked block when that
 * one can be replaced, else next to it on the clicked face.
 */
public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;
    private final boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    /** The same click moved to place at pos, as if clicking pos's face on the given side. */
    public static BlockPlaceContext at(BlockPlaceContext context, BlockPos pos, Direction direction) {
        Vec3 location = new Vec3(pos.getX() + 0.5 + direction.getStepX() * 0.5,
                pos.getY() + 0.5 + direction.getStepY() * 0.5, pos.getZ() + 0.5 + direction.getStepZ() * 0.5);
        return new BlockPlaceContext(context.level, context.player, context.hand, context.itemStack,
                new BlockHitResult(location, direction, pos, false));
    }

    public BlockPos getClickedPos() {
        return replaceClicked ? hitResult.getBlockPos() : hitResult.getBlockPos().relative(hitResult.getDirection());
    }

    public boolean canPlace() {
        return replaceClicked || level.getBlockState(getClickedPos()).canBeReplaced(this);
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    public Direction getClickedFace() {
        return hitResult.getDirection();
    }

    public Vec3 getClickLocation() {
        return hitResult.getLocation();
    }

    public boolean isInside() {
        return hitResult.isInside();
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemInHand() {
        return itemStack;
    }

    /** The player's horizontal facing (north without a player). */
    public Direction getHorizontalDirection() {
        return player == null ? Direction.NORTH : player.getDirection();
    }

    public boolean isSecondaryUseActive() {
        return player != null && player.isShiftKeyDown();
    }

    /** All six directions, nearest to the player's look first; unless replacing, the clicked-into side leads. */
    public Direction[] getNearestLookingDirections() {
        Direction[] dirs = player == null ? Direction.values()
                : Direction.orderedByNearest(player.getYRot(), player.getXRot());
        if (replaceClicked) return dirs;
        Direction first = getClickedFace().getOpposite();
        Direction[] out = new Direction[dirs.length];
        out[0] = first;
        int i = 1;
        for (Direction d : dirs) if (d != first) out[i++] = d;
        return out;
    }
}
