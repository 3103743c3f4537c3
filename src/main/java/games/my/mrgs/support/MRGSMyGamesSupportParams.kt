package games.my.mrgs.support

import games.my.mrgs.MRGSModuleParams

/** The support module's settings handed to the SDK: the support server's host. */
class MRGSMyGamesSupportParams : MRGSModuleParams() {
    var host: String? = null
}
