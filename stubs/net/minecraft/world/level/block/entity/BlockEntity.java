// Stand-in for Minecraft's BlockEntity: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept at a block position (a chest's items ...), saved to NBT by {@link #saveWithoutMetadata}. */
public abstract class BlockEntity {
    private final BlockPos pos;
    private BlockState blockState;

    protected BlockEntity(BlockPos pos, BlockState blockState) {
        this.pos = pos.immutable();
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    /** Writes this entity's own data (no id or position). */
    protected abstract void saveAdditional(CompoundTag tag, HolderLookup.Provider registries);

    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }
}
