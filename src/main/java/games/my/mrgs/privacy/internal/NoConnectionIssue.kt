package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyException

/** Takes the error that made the config request fail without keeping it — the kind alone decides the wording shown. */
internal class NoConnectionIssue(
    error: MRGSPrivacyException
) : PrivacyIssue()
