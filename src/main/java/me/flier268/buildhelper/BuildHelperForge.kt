/*
 * Hooks the buildhelper mod into Forge on the client side only. Client setup loads settings from
 * buildhelper.json in the config directory, and key mappings come from BuildHelperMod. At the
 * after-translucent-blocks render stage, the active mode from BuildHelperCommon draws itself using
 * a frustum placed at the camera.
 */
package me.flier268.buildhelper

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.culling.Frustum
import net.minecraftforge.client.event.RegisterKeyMappingsEvent
import net.minecraftforge.client.event.RenderLevelStageEvent
import net.minecraftforge.common.MinecraftForge
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext
import net.minecraftforge.fml.loading.FMLEnvironment
import net.minecraftforge.fml.loading.FMLPaths

@Mod("buildhelper")
class BuildHelperForge(context: FMLJavaModLoadingContext) {
    init {
        // On a dedicated server nothing is registered, so none of the handlers below ever run.
        if (FMLEnvironment.dist.isClient) {
            val modBus = context.modEventBus
            modBus.addListener(this::onClientSetup)
            modBus.addListener(this::onRegisterKeyMappings)
            // Registering the instance lets the @SubscribeEvent onRenderLevelStage receive
            // game-bus render events.
            MinecraftForge.EVENT_BUS.register(this)
        }
    }

    private fun onClientSetup(event: FMLClientSetupEvent) {
        // enqueueWork runs initialization on the main thread instead of the parallel setup thread.
        event.enqueueWork {
            val configPath = FMLPaths.CONFIGDIR.get().resolve("buildhelper.json").toString()
            BuildHelperMod.initialize(configPath)
        }
    }

    private fun onRegisterKeyMappings(event: RegisterKeyMappingsEvent) {
        BuildHelperMod.createKeyBindings().forEach { event.register(it) }
    }

    @SubscribeEvent
    fun onRenderLevelStage(event: RenderLevelStageEvent) {
        // The event fires for several stages, so the mode draws at just this one.
        if (event.stage != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return

        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        // Nothing is drawn when there is no player, such as in menus, or no mode is selected.
        val mode = BuildHelperCommon.instance.mode ?: return

        // Build a view frustum positioned at the camera so the mode can cull its rendering
        val frustum = Frustum(event.poseStack.last().pose(), event.projectionMatrix)
        val cameraPos = event.camera.position()
        frustum.prepare(cameraPos.x, cameraPos.y, cameraPos.z)

        mode.render(event.poseStack, frustum)
    }
}
