// Stand-in for the game client's start: the example host. It makes the stand-in client (a small
// flat world, a player holding blocks and the named tool), starts the mod as the chosen loader
// would, runs some ticks, presses H and prints the messages the player got. Not Minecraft's code.
package net.minecraft.client.main;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class Main {
    public static final String MOD_ID = "buildhelper";
    public static final String TOOL_NAME = "Build-Helper-Tool";

    private static String loader = "fabric";
    private static List<KeyMapping> mappings = List.of();

    static {
        // The host's log shows the mod's info lines.
        System.setProperty("org.apache.logging.log4j.level", "INFO");
    }

    private Main() {
    }

    /**
     * Unlike the game's Main, which parses launch options and runs the client until its window
     * closes, this takes only a loader name, defaulting to fabric.
     */
    public static void main(String[] args) throws Exception {
        String chosen = args.length > 0 ? args[0] : "fabric";
        Minecraft mc = createClient();
        start(chosen, Files.createTempDirectory("buildhelper-config"));
        ticks(mc, 5);
        press(GLFW.GLFW_KEY_H);
        ticks(mc, 5);
        for (LocalPlayer.Message message : mc.player.messages) {
            System.out.println("[" + chosen + "] " + message.text());
        }
        GLFW.glfwTerminate();
    }

    /** A fresh client: a 33x33 stone floor under y=64, the player on it with stone and the tool. */
    public static Minecraft createClient() {
        Minecraft mc = Minecraft.reset();
        // A new game: the game buses start without the last one's listeners.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.clear();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.clear();
        ClientLevel level = new ClientLevel();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 64, 0.5);
        player.getInventory().setItem(0, new ItemStack(Items.STONE, 64));
        ItemStack tool = new ItemStack(Items.STICK);
        tool.set(DataComponents.CUSTOM_NAME, Component.literal(TOOL_NAME));
        player.getInventory().setItem(8, tool);
        mc.level = level;
        mc.player = player;
        mc.gameMode = new MultiPlayerGameMode();
        return mc;
    }

    /** Starts the mod as the named loader would, with its config folder at configDir. */
    public static void start(String chosenLoader, Path configDir) throws Exception {
        loader = chosenLoader;
        switch (chosenLoader) {
            case "fabric" -> {
                FabricLoader.setConfigDir(configDir);
                String entry;
                try (var in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                    entry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
                }
                ((ClientModInitializer) Class.forName(entry).getDeclaredConstructor().newInstance()).onInitializeClient();
                mappings = List.copyOf(KeyMappingRegistry.MAPPINGS);
            }
            case "forge" -> {
                net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.set(configDir);
                var context = new net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext();
                modClass("me.flier268.buildhelper.BuildHelperForge", net.minecraftforge.fml.common.Mod.class)
                    .getConstructor(context.getClass()).newInstance(context);
                var keys = new net.minecraftforge.client.event.RegisterKeyMappingsEvent();
                context.getModEventBus().post(keys);
                context.getModEventBus().post(new net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent());
                mappings = List.copyOf(keys.getMappings());
            }
            case "neoforge" -> {
                net.neoforged.fml.loading.FMLPaths.CONFIGDIR.set(configDir);
                var bus = net.neoforged.bus.api.IEventBus.create();
                modClass("me.flier268.buildhelper.BuildHelperNeoForge", net.neoforged.fml.common.Mod.class)
                    .getConstructor(net.neoforged.bus.api.IEventBus.class).newInstance(bus);
                var keys = new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent();
                bus.post(keys);
                bus.post(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent());
                mappings = List.copyOf(keys.getMappings());
            }
            default -> throw new IllegalArgumentException("unknown loader " + chosenLoader);
        }
    }

    // The loader takes the class whose @Mod names this mod.
    private static Class<?> modClass(String name, Class<? extends java.lang.annotation.Annotation> mod) throws Exception {
        Class<?> type = Class.forName(name);
        Object annotation = type.getAnnotation(mod);
        if (annotation == null || !MOD_ID.equals(mod.getMethod("value").invoke(annotation))) {
            throw new IllegalStateException(name + " is not the @Mod class of " + MOD_ID);
        }
        return type;
    }

    /** Presses the mapping whose default key is the given GLFW key. */
    public static void press(int key) {
        mappings.stream().filter(m -> m.getDefaultKey() == key).findFirst().orElseThrow().press();
    }

    /** The mapping registered under the given name, for the unbound ones. */
    public static KeyMapping mapping(String name) {
        return mappings.stream().filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Game ticks; on Forge and NeoForge each one also posts the frame's render-stage event. */
    public static void ticks(Minecraft mc, int count) {
        for (int i = 0; i < count; i++) {
            mc.tick();
            if (loader.equals("forge")) {
                net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLevelStageEvent(
                    net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(),
                    new Matrix4f(), mc.getGameRenderer().getMainCamera()));
            } else if (loader.equals("neoforge")) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.client.event.RenderLevelStageEvent.AfterTranslucentBlocks(new PoseStack(), new Matrix4f()));
            }
        }
    }
}
