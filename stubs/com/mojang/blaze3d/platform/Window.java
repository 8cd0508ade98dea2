// Stand-in for Minecraft's Window: a plain version written from the mod's calls, for running the mod off the game.
// handle() is a real GLFW window (LWJGL), made once per JVM and visible, so glfwGetKey reports keys really held (run under Xvfb).
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class Window {
    public static final Window INSTANCE = new Window();

    /** GUI-scaled size given to screens by Minecraft.setScreen; a host may change it. */
    public int guiScaledWidth = 427;
    public int guiScaledHeight = 240;
    private long handle;

    /**
     * Fixed unless a host sets the field, unlike Minecraft, where it follows framebuffer size and
     * GUI scale.
     */
    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public boolean isCreated() {
        return handle != 0L;
    }

    /** The GLFW window; the first call initialises GLFW (X11 platform) and creates a visible window with no client API. */
    public synchronized long handle() {
        if (handle == 0L) {
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
            if (!GLFW.glfwInit()) throw new IllegalStateException("glfwInit failed (no X display? run under xvfb-run -a)");
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
            long h = GLFW.glfwCreateWindow(854, 480, "Minecraft stand-in", 0L, 0L);
            if (h == 0L) throw new IllegalStateException("glfwCreateWindow failed");
            GLFW.glfwPollEvents();
            handle = h;
        }
        return handle;
    }
}
