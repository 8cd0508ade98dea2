/*
 * Bundles the pose stack, partial tick and optional frustum handed to render code. The JvmName
 * getters give Java callers matrixStack(), tickDelta() and frustum() instead of get-prefixed
 * names.
 */
package me.flier268.buildhelper.render

import com.mojang.blaze3d.vertex.PoseStack
import kotlin.jvm.JvmOverloads
import net.minecraft.client.renderer.culling.Frustum

class RenderContext @JvmOverloads constructor(
    @get:JvmName("matrixStack") val matrixStack: PoseStack?,
    @get:JvmName("tickDelta") val tickDelta: Float,
    @get:JvmName("frustum") val frustum: Frustum? = null,
)
