/*
 * Config choice between automatic handling of failures and only reporting them.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;

@Keep
public enum MRGSPrivacyFailureResolution {
    AUTOMATIC,
    REPORT_ONLY
}
