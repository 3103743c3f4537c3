/*
 * Empty subclass that IronSourceWrapper uses as its delegate until a real one is set.
 */
package games.my.mrgs.ironsource.internal;

import androidx.annotation.RestrictTo;

import games.my.mrgs.ironsource.MRGSIronSource;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class IronSourceFake extends MRGSIronSource {
}
