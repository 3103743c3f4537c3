/*
 * Maps the four CMP engine selection constants to case numbers 1 to 4 by ordinal, for switching on
 * the selection.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.privacy.MRGSPrivacyCmpEngineSelection;

/**
 * Ordinal lookup table for switching on a {@link MRGSPrivacyCmpEngineSelection}.
 */
public abstract class CmpEngineSwitch {
  public static final int[] $SwitchMap$games$my$mrgs$privacy$MRGSPrivacyCmpEngineSelection;

  static {
    // Sized from values() so any ordinal is in range; a constant not listed stays 0, matching no
    // case.
    int[] table = new int[MRGSPrivacyCmpEngineSelection.values().length];
    // Separate try blocks let a constant missing at run time be skipped; for example AUTO's slot
    // holds 4 when present.
    try {
      table[MRGSPrivacyCmpEngineSelection.NONE.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      table[MRGSPrivacyCmpEngineSelection.DIDOMI.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      table[MRGSPrivacyCmpEngineSelection.UMP.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      table[MRGSPrivacyCmpEngineSelection.AUTO.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}
    $SwitchMap$games$my$mrgs$privacy$MRGSPrivacyCmpEngineSelection = table;
  }
}
