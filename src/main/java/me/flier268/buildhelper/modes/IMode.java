package me.flier268.buildhelper.modes;

import com.mojang.blaze3d.vertex.PoseStack;
import me.flier268.buildhelper.config.ConfigureHelper;
import me.flier268.buildhelper.enums.EnumMode;
import me.flier268.buildhelper.model.MyActionResult;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;

/**
 * A build mode: the tick acts on the region between points A and B (entries may be null), and the
 * preview is drawn through render.
 */
public interface IMode {
    EnumMode getMode();

    boolean requiresRegion();

    ConfigureHelper.ConfigObject getConfig();

    void onTick(ClientLevel world, BlockPos[] region, LocalPlayer player);

    boolean render(PoseStack matrices, Frustum frustum);

    MyActionResult action(ClientLevel world, LocalPlayer player, BlockPos blockPos);

    /**
     * Asked once per cell. Entries of region may be null, and modes that read A and B with !!
     * throw when either is unset.
     */
    boolean isInRange(ClientLevel clientWorld, BlockPos[] region, BlockPos toCheck);

    void endAction();
}
