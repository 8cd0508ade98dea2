/*
 * Hooks the mod into NeoForge, but only on the client distribution; on any other distribution the
 * constructor registers no listeners. The constructor puts the setup and key-mapping listeners on
 * the mod bus and the render listener on the game bus. Setup loads the configuration from
 * buildhelper.json in the config directory. Key registration takes whatever
 * BuildHelperMod.createKeyBindings returns. Each frame, after translucent blocks are drawn, the
 * active mode from BuildHelperCommon renders against a frustum placed at the camera.
 */
package me.flier268.buildhelper

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.culling.Frustum
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.fml.loading.FMLPaths
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.common.NeoForge

@Mod("buildhelper")
class BuildHelperNeoForge(modEventBus: IEventBus) {
    init {
        if (isClientDist()) {
            modEventBus.addListener(::onClientSetup)
            modEventBus.addListener(::onRegisterKeyMappings)
            NeoForge.EVENT_BUS.addListener(::onRenderLevelStageModern)
        }
    }

    /**
     * Compares the string form of the distribution with "CLIENT", ignoring case.
     */
    private fun isClientDist(): Boolean = FMLEnvironment.getDist().toString().equals("CLIENT", ignoreCase = true)

    private fun onClientSetup(event: FMLClientSetupEvent) {
        // enqueueWork runs the initialization on the main thread after the parallel setup phase.
        event.enqueueWork {
            val configPath = FMLPaths.CONFIGDIR.get().resolve("buildhelper.json").toString()
            BuildHelperMod.initialize(configPath)
        }
    }

    private fun onRegisterKeyMappings(event: RegisterKeyMappingsEvent) {
        BuildHelperMod.createKeyBindings().forEach(event::register)
    }

    @Suppress("unused")
    private fun onRenderLevelStageModern(event: RenderLevelStageEvent.AfterTranslucentBlocks) {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        // Nothing is drawn when there is no local player or no mode is selected.
        val mode = BuildHelperCommon.instance.mode ?: return
        // The frustum takes the pose matrix as its model-view and the event's projection, then is
        // moved to the camera position before the mode renders against it.
        val frustum = Frustum(event.poseStack.last().pose(), event.projectionMatrix)
        val cameraPos = mc.gameRenderer.mainCamera.position()
        frustum.prepare(cameraPos.x, cameraPos.y, cameraPos.z)
        mode.render(event.poseStack, frustum)
    }
}
