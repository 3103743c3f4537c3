package games.my.mrgs.authentication.mygames.internal

import games.my.mrgs.MRGSError
import games.my.mrgs.utils.optional.Consumer

/** A subscribe consumer that hears a plain close of the subscription page as a user cancel. */
internal interface OnSubscribeCallback : Consumer<MRGSError?>
