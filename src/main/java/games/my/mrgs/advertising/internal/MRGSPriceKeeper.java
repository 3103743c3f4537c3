/*
 * Keeps the latest positive ad price for each placement key in a process-wide singleton, and
 * returns one price on request. If none can be picked, it falls back to the most recently removed
 * price, then to a persisted USD average. addPrice stores each price under the map lock and folds
 * USD prices into savedAveragePrice, which it writes to shared preferences. removePrice moves a
 * removed entry into backupPrice. prepare must run before the average is persisted: until then it
 * lives only in memory and starts at zero rather than at the stored value.
 */
package games.my.mrgs.advertising.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSSharedPreferences;

import java.util.HashMap;
import java.util.Map;

final class MRGSPriceKeeper
{
    private static MRGSPriceKeeper instance;
    private static final String SAVED_AVERAGE_PRICE_KEY = "advertising_saved_average_price";

    private static final String DEFAULT_CURRENCY = "USD";
    /**
     * Latest price and currency per placement key; adding under an existing key replaces its
     * entry. Every access synchronizes on this map.
     */
    private final Map<String, MRGSPair<Double, String>> prices = new HashMap<>( );
    /**
     * Last entry taken out by removePrice, used as the first fallback in finAnyPrice. It is
     * private and only ever assigned a non-null value, so once set it is never cleared.
     */
    private MRGSPair<Double, String> backupPrice = null;
    private SharedPreferences preferences;

    /**
     * Average of USD prices only, where zero means none yet. prepare restores it and addPrice
     * updates it.
     */
    double savedAveragePrice = 0;

    private MRGSPriceKeeper( )
    { }

    /**
     * Lazily creates the single instance. The second read inside the class lock keeps two racing
     * first callers from each building one.
     */
    @NonNull
    public static MRGSPriceKeeper getInstance( )
    {
        MRGSPriceKeeper current = instance;

        if( current == null ) {
            synchronized( MRGSPriceKeeper.class ) {
                current = instance;

                if( current == null ) {
                    current = new MRGSPriceKeeper( );
                    instance = current;
                }
            }
        }

        return current;
    }

    public void addPrice( double price, @NonNull String currency, @NonNull String key )
    {
        // Zero and negative prices are dropped, so they neither enter the map nor change the
        // average.
        if( price > 0 ) {
            synchronized( prices ) {
                prices.put( key, new MRGSPair<>( price, currency ) );

                if( currency.equals( DEFAULT_CURRENCY ) ) {
                    // Each new USD price is averaged with the previous result rather than with all
                    // earlier prices, so recent prices weigh more. Example: with 2.0 stored,
                    // adding 4.0 gives 3.0, then adding 5.0 gives 4.0. The first price, with
                    // nothing stored, is taken as is.
                    savedAveragePrice = (savedAveragePrice <= 0)
                                        ? price
                                        : ( ( savedAveragePrice + price ) / 2 );

                    // Null until prepare has run; in that case the new average stays in memory
                    // only.
                    if( preferences != null ) {
                        SharedPreferences.Editor editor = preferences.edit( );

                        // Stored as a float, so the value restored by prepare can differ slightly
                        // from the double held here.
                        editor.putFloat( SAVED_AVERAGE_PRICE_KEY, (float)savedAveragePrice );
                        editor.apply( );
                    }
                }
            }
        }
    }

    /**
     * The first non-null key containing "video" wins, otherwise the first non-null key met in
     * HashMap iteration order, which is not insertion order. Without a usable entry it returns
     * backupPrice, then the saved USD average, and null when that average is not positive.
     */
    @Nullable
    public MRGSPair<Double, String> finAnyPrice( )
    {
        MRGSPair<Double, String> result = null;

        synchronized( prices ) {

            if( prices.isEmpty( ) ) {
                return ( backupPrice != null )
                       ? backupPrice
                       : getAveragePrice( );
            }

            String resultKey     = null;
            String videoPlaceKey = "video";

            // Prefer a video placement, otherwise take the first non-null key
            for( String placeKey : prices.keySet( ) ) {
                if( placeKey == null ) {
                    continue;
                } // endif

                if( resultKey == null ) {
                    resultKey = placeKey;
                } // endif

                // Substring match: any key with "video" anywhere in it ends the search at once.
                if( placeKey.contains( videoPlaceKey ) ) {
                    resultKey = placeKey;
                    break;
                } // endif
            } // endforeach

            if( resultKey == null ) {
                return ( ( backupPrice != null )
                         ? backupPrice
                         : getAveragePrice( ) );
            } // endif

            result = prices.get( resultKey );

            // A key present with a null value gets the same fallbacks as an empty map.
            if( result == null ) {
                result = ( ( backupPrice != null )
                           ? backupPrice
                           : getAveragePrice( ) );
            } // endif
        } // endsync

        return result;
    } // end finAnyPrice( )

    public void removePrice( @NonNull String key )
    {
        synchronized( prices ) {
            MRGSPair<Double, String> priceInfo = prices.remove( key );

            // Only an actual removal updates the fallback; removing an unknown key leaves
            // backupPrice unchanged.
            if( priceInfo != null ) {
                backupPrice = priceInfo;
            }
        }
    }

    /**
     * Loading the stored value overwrites any average that addPrice calls made before this one had
     * built in memory.
     */
    public void prepare( @NonNull Context context )
    {
        preferences = MRGSSharedPreferences.newInstance( context, "MRGSAdvertising" );
        savedAveragePrice = preferences.getFloat( SAVED_AVERAGE_PRICE_KEY, 0 );
    }

    /**
     * Callers already hold the prices lock, so this reads savedAveragePrice inside it.
     */
    @Nullable
    private MRGSPair<Double, String> getAveragePrice( ) {
        return ( savedAveragePrice > 0 )
               ? new MRGSPair<>( savedAveragePrice, DEFAULT_CURRENCY )
               : null;
    }

}
