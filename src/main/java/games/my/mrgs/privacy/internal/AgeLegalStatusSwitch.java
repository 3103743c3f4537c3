/*
 * Maps listed age legal status constants to small case numbers by ordinal, so a switch can branch
 * on them.
 */
package games.my.mrgs.privacy.internal;

import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus;

/**
 * Ordinal lookup table for switching on a {@link MRGSAgeRangeLegalStatus}.
 */
public abstract class AgeLegalStatusSwitch {
  public static final int[] $SwitchMap$games$my$mrgs$age$gate$MRGSAgeRangeLegalStatus;

  static {
    // Sized from values() so every ordinal indexes in range; unlisted constants keep 0.
    int[] table = new int[MRGSAgeRangeLegalStatus.values().length];
    // Each assignment has its own try, so a constant missing at run time leaves 0 instead of
    // failing class initialization.
    try {
      table[MRGSAgeRangeLegalStatus.SUPERVISED.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      table[MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      table[MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
    $SwitchMap$games$my$mrgs$age$gate$MRGSAgeRangeLegalStatus = table;
  }
}
