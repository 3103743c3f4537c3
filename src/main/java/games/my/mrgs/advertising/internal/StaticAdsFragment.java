/*
 * Shows a static image ad in a translucent full-screen dialog. The image sits in a container that
 * positionImageView sizes, with a close button on top. onCreate builds a StaticAdsController from
 * the fragment arguments, which receives back presses, close and image clicks, view creation and
 * resume, and calls back into the public methods. The close button and container are wired in the
 * window focus listener rather than at inflation, so that wiring runs again on each focus change.
 * From P on, the container's margins grow once to clear a display cutout.
 */
package games.my.mrgs.advertising.internal;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.R;
import games.my.mrgs.advertising.internal.controllers.StaticAdsController;

@SuppressWarnings( "deprecation" )
public class StaticAdsFragment
    extends AdsBaseFragment
{

    private StaticAdsController controller;

    /**
     * Kept because positionImageView reads its measured size, which is zero until a layout pass
     * has run.
     */
    private FrameLayout  rootView;
    private FrameLayout  imageContainer;
    private ImageView    imageView;
    private ImageButton  closeButton;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle arguments = getArguments( );

        controller = new StaticAdsController( this, arguments );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( @Nullable Bundle savedInstanceState )
    {
        return new Dialog( getActivity( ), R.style.TranslucentTheme )
        {
            @Override
            public void onBackPressed( )
            {
                controller.onBackPressed( );
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState )
    {
        final View view = setupView( inflater, container );

        controller.onViewCreated( );

        return view;
    }

    @Override
    public void onResume( )
    {
        super.onResume( );

        controller.onResume( );
    }

    private View setupView( LayoutInflater inflater, ViewGroup container )
    {
        rootView = ( FrameLayout ) inflater.inflate( R.layout.static_ads, container, false );

        imageContainer = rootView.findViewById( R.id.image_container );
        imageView      = rootView.findViewById( R.id.image );
        closeButton    = rootView.findViewById( R.id.close_button );

        // Runs on every focus change, so the click and inset listeners are set again each time;
        // each set replaces the earlier listener rather than adding one.
        rootView.getViewTreeObserver( ).addOnWindowFocusChangeListener( hasFocus -> {
            setFullScreenMode( );
            setupCloseButton( );
            setupImageContainer( );
        } );

        return rootView;
    }

    @SuppressWarnings( "deprecation" )
    private void setupCloseButton( )
    {
        setCloseButtonBackground( );
        closeButton.setOnClickListener( v -> controller.onCloseButtonClick( ) );
    }

    private void setupImageContainer( )
    {
        imageContainer.setOnClickListener( v -> controller.onImageClick( ) );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {

            imageContainer.setOnApplyWindowInsetsListener( ( v, insets) -> {
                updatePosition( v, insets );

                return insets;
            } );

        }
    }

    public void setCloseButtonBackground( )
    {
        VectorDrawableCompat drawable = VectorDrawableCompat.create( getResources( ), R.drawable.ic_banner_close, null );
        closeButton.setBackground( drawable );
    }

    public void showCloseButton( )
    {
        closeButton.setVisibility( View.VISIBLE );
    }

    /**
     * Both horizontal margins grow by the sum of the left and right safe insets; top and bottom
     * grow by their own insets. Example: left 0 and right 90 px add 90 px to both the left and
     * right margins, and a top of 40 px adds 40 to the top margin.
     */
    private void updatePosition( View view, WindowInsets insets )
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {

            // The tag marks views whose margins were already shifted for the cutout
            if( insets.getDisplayCutout( ) != null && ( Boolean ) view.getTag( ) == null ) {
                FrameLayout.LayoutParams p = ( FrameLayout.LayoutParams ) view.getLayoutParams( );

                p.leftMargin += insets.getDisplayCutout( ).getSafeInsetLeft( ) +
                                insets.getDisplayCutout( ).getSafeInsetRight( );

                p.rightMargin += insets.getDisplayCutout( ).getSafeInsetRight( ) +
                                 insets.getDisplayCutout( ).getSafeInsetLeft( );

                p.topMargin += insets.getDisplayCutout( ).getSafeInsetTop( );
                p.bottomMargin += insets.getDisplayCutout( ).getSafeInsetBottom( );

                view.setTag( true );
                view.setLayoutParams( p );
                view.requestLayout( );

                insets.consumeDisplayCutout( );
            }

        }
    }

    /**
     * Fits the image inside the root's measured size while keeping its aspect ratio, and centers
     * it. Example: a 1080x1920 root and a 500x1000 image give multipliers 2.16 and 1.92. The
     * smaller, 1.92, wins, so the container becomes 960x1920 with a left margin of 60 and a top
     * margin of 0. A zero image dimension gives an infinite multiplier, so min picks the other
     * axis.
     */
    public void positionImageView( float imageWidth, float imageHeight )
    {
        MRGSLog.d( "MRGSAdvertising StaticAdsFragment : w - " + imageWidth + " h - " + imageHeight );

        int rootWidth  = rootView.getMeasuredWidth( );
        int rootHeight = rootView.getMeasuredHeight( );
        float xMult = rootWidth / imageWidth;
        float yMult = rootHeight / imageHeight;
        float resultMult = Math.min( xMult, yMult );

        int resultWidth  = ( int ) ( imageWidth * resultMult );
        int resultHeight = ( int ) ( imageHeight * resultMult );

        final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams( resultWidth, resultHeight );
        final FrameLayout.LayoutParams prevParams  = ( FrameLayout.LayoutParams ) imageContainer.getLayoutParams( );

        frameParams.leftMargin = ( rootWidth - resultWidth ) / 2;
        frameParams.topMargin = ( rootHeight - resultHeight ) / 2;

        // The previous margins carry any cutout shift from updatePosition, which is kept on top of
        // the centering offset. The view's tag stays set, so the cutout is not added a second
        // time.
        frameParams.leftMargin += prevParams.leftMargin;
        frameParams.topMargin += prevParams.topMargin;

        frameParams.rightMargin += prevParams.rightMargin;
        frameParams.bottomMargin += prevParams.bottomMargin;

        MRGSLog.d( "MRGSAdvertising frameParams : lmargin - " + frameParams.leftMargin + " tmargin - " + frameParams.topMargin );

        imageContainer.setLayoutParams( frameParams );
        imageContainer.requestLayout( );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {

            imageContainer.setOnApplyWindowInsetsListener( ( v, insets) -> {
                updatePosition( v, insets );

                return insets;
            } );

        }
    }

    /**
     * Needs the dialog to be showing, because getDialog's result is used without a check.
     */
    private void setFullScreenMode( )
    {
        Dialog dialog = getDialog( );

        dialog.getWindow( ).getDecorView( ).setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                                          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                                          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                                          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                                          View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                                          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
    }

    /**
     * Only swaps the drawable; the container's size comes from positionImageView.
     */
    public void showImageAdDrawable( Drawable drawable )
    {
        imageView.setImageDrawable( drawable );
    }

}
