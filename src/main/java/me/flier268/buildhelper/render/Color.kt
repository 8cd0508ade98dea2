package me.flier268.buildhelper.render

/**
 * An outline colour; every channel is held as 0-255.
 */
class Color(val red: Int, val green: Int, val blue: Int, val alpha: Int) {
    /**
     * The float form truncates toward zero: 0.5 gives 127.5, which is stored as 127.
     */
    companion object {
        @JvmStatic
        fun ofRGBA(red: Int, green: Int, blue: Int, alpha: Int): Color = Color(red, green, blue, alpha)

        /**
         * Channels given as 0-1 are scaled to 0-255.
         */
        @JvmStatic
        fun ofRGBA(red: Float, green: Float, blue: Float, alpha: Float): Color =
            Color((red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt(), (alpha * 255).toInt())
    }
}
