package me.flier268.buildhelper

import com.mojang.blaze3d.platform.Window
import java.nio.file.Files
import java.nio.file.Path
import me.flier268.buildhelper.config.ConfigureHelper
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.CharacterEvent
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.input.MouseButtonInfo

/** Drives the open screen as a player would: draws it, clicks where a text is drawn, presses keys and types. */
internal object Ui {
    lateinit var configDir: Path
    /**
     * Fails at once when no screen is open.
     */
    val screen: Screen get() = TestHost.mc.screen!!

    /** A fresh client at a 1920x1080 window's GUI size (scale 2), started on Fabric. */
    fun start() {
        Window.INSTANCE.guiScaledWidth = 960
        Window.INSTANCE.guiScaledHeight = 540
        configDir = Files.createTempDirectory("buildhelper")
        TestHost.start("fabric", configDir)
    }

    /** Back to the stand-in's default GUI size for the tests that follow. */
    fun restoreWindow() {
        Window.INSTANCE.guiScaledWidth = 427
        Window.INSTANCE.guiScaledHeight = 240
    }

    /**
     * A mouse at -1,-1 rests on no widget, so no hover text is drawn.
     */
    fun draw(mouseX: Int = -1, mouseY: Int = -1): GuiGraphics = GuiGraphics().also { screen.render(it, mouseX, mouseY, 0f) }

    fun texts(): List<String> = draw().strings()

    /** The texts drawn with the mouse resting on the given label. */
    fun hover(label: String): List<String> {
        val t = draw().texts.first { it.text() == label }
        // A second draw is needed so the screen renders with the mouse inside the label.
        return draw(t.x() + 1, t.y() + 4).strings()
    }

    fun click(label: String, nth: Int = 0) {
        // nth counts equal labels in draw order. It throws if there are fewer.
        val t = draw().texts.filter { it.text() == label }[nth]
        clickAt(t.x() + 1.0, t.y() + 4.0)
    }

    fun clickAt(x: Double, y: Double) {
        // Button 0, and false means this is not a double click.
        screen.mouseClicked(MouseButtonEvent(x, y, MouseButtonInfo(0, 0)), false)
    }

    fun key(key: Int, modifiers: Int = 0) {
        screen.keyPressed(KeyEvent(key, 0, modifiers))
    }

    /**
     * One charTyped call per character, as a player's typing arrives.
     */
    fun type(text: String) = text.forEach { screen.charTyped(CharacterEvent(it.code, 0)) }

    /** The settings as the mod reads them back from its file. */
    fun saved(): ConfigureHelper.ConfigObject =
        ConfigureHelper(configDir.resolve("buildhelper.json").toString()).also { it.loadSetting() }.config
}
