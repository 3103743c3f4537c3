package games.my.mrgs.internal.utils

/** The look of a system bar drawn over edge-to-edge content: its scrim colour and icon tone. */
class SystemBarStyle private constructor(val scrim: Int, val isDark: Boolean) {
    companion object {
        /** Light icons on a dark scrim. */
        @JvmStatic
        fun dark(scrim: Int): SystemBarStyle = SystemBarStyle(scrim, true)
    }
}
