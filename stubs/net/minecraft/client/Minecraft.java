// Stand-in for Minecraft's Minecraft client singleton: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import dev.architectury.event.events.client.ClientTickEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    /** The singleton; a host may replace it, or call {@link #reset()} between tests. */
    public static Minecraft instance = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /** Never null; defaults to a fresh temp folder. A host may point it elsewhere before the mod reads it. */
    public File gameDirectory = defaultGameDirectory();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: a fresh client (no player, level, screen). The GLFW window is shared and kept. */
    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return Window.INSTANCE;
    }

    public GameRenderer getGameRenderer() {
        return gameRenderer;
    }

    /** Opens a screen: stores it and runs its init with the window's GUI size and the font; null closes. */
    public void setScreen(Screen newScreen) {
        // The old screen gets no removed() call, unlike in Minecraft.
        screen = newScreen;
        if (newScreen != null) {
            Window w = getWindow();
            newScreen.init(this, w.getGuiScaledWidth(), w.getGuiScaledHeight());
        }
    }

    /** The host's client tick: poll GLFW events (window made), tick the level, then fire CLIENT_POST. */
    public void tick() {
        if (Window.INSTANCE.isCreated()) GLFW.glfwPollEvents();
        if (level != null) level.tick();
        // Only CLIENT_POST fires here; under Architectury, Minecraft also fires CLIENT_PRE.
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    private static File defaultGameDirectory() {
        try {
            return Files.createTempDirectory("minecraft-game").toFile();
        } catch (IOException e) {
            return new File(".").getAbsoluteFile();
        }
    }
}
