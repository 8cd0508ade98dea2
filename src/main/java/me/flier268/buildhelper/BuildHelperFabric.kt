/*
 * Fabric client entry point: registers each key binding from BuildHelperMod.createKeyBindings,
 * then initializes the mod with the buildhelper.json path.
 */
package me.flier268.buildhelper

import dev.architectury.registry.client.keymappings.KeyMappingRegistry
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader

class BuildHelperFabric : ClientModInitializer {
    override fun onInitializeClient() {
        BuildHelperMod.createKeyBindings().forEach {
            KeyMappingRegistry.register(it)
        }
        // The file name is resolved against Fabric's config directory and passed on as a plain
        // string.
        val configPath = FabricLoader.getInstance().getConfigDir().resolve("buildhelper.json").toString()
        BuildHelperMod.initialize(configPath)
    }
}
