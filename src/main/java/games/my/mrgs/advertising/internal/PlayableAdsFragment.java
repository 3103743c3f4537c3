/*
 * Shows a playable ad as full-screen dialog content: a WebView that loads a local file, with a
 * progress bar, a background image and a close button backed by a progress ring. onCreate builds a
 * PlayableAdsController from the fragment arguments and forwards lifecycle and input events to it.
 * The controller drives the screen through the public show, hide and set methods, which need
 * onCreateView to have bound the views. From Android P on, the close controls shift once to clear
 * a display cutout, and every window focus change reapplies the immersive full-screen flags.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import games.my.mrgs.advertising.R;
import games.my.mrgs.advertising.internal.controllers.PlayableAdsController;

@SuppressWarnings( "deprecation" )
public class PlayableAdsFragment
    extends AdsBaseFragment
{

    /**
     * Created in onCreate, before any view exists, so each callback wired in setupView can rely on
     * it.
     */
    private PlayableAdsController controller;
    private WebView               webView;
    private ProgressBar           progressBar;
    private TextView              closeButton;
    private ProgressBar           closeProgress;
    private ImageView             backgroundImage;

    public static PlayableAdsFragment newFragmentInstance()
    {
        return new PlayableAdsFragment( );
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle arguments = getArguments( );

        controller = new PlayableAdsController( this, arguments );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( @Nullable Bundle savedInstanceState )
    {
        // Back presses go to the controller instead of the dialog's default dismissal, so the
        // controller decides whether the ad may close.
        return new Dialog( getActivity( ), R.style.NotTranslucentTheme ) {
            @Override
            public void onBackPressed( )
            {
                controller.onBackPressed( );
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              Bundle savedInstanceState )
    {
        final View view = setupView( inflater, container );

        // Runs after setupView, so the controller finds every view already bound.
        controller.onViewCreated( );

        return view;
    }

    @Override
    public void onPause( )
    {
        super.onPause( );

        controller.onPause( );
    }

    @Override
    public void onResume( )
    {
        super.onResume( );

        controller.onResume( );
    }

    private View setupView( LayoutInflater inflater, ViewGroup container )
    {
        final View view = inflater.inflate( R.layout.playable_ads, container, false );

        webView         = view.findViewById( R.id.webview );
        backgroundImage = view.findViewById( R.id.image );
        closeButton     = view.findViewById( R.id.close_button );
        progressBar     = view.findViewById( R.id.progress_bar );
        closeProgress   = view.findViewById( R.id.close_progress );

        setupWebView( webView );
        setupCloseButton( closeButton, closeProgress );

        // Fires on both gaining and losing focus, and resets the immersive flags each time.
        view.getViewTreeObserver( ).addOnWindowFocusChangeListener( hasFocus -> setFullScreenMode( ) );

        return view;
    }

    /**
     * Starts the close button in its countdown look with the ring visible. From P on, both the
     * button and the ring pass their insets through updatePosition, and each lambda returns the
     * incoming insets.
     */
    @SuppressWarnings( "deprecation" )
    private void setupCloseButton( TextView closeButton, ProgressBar closeProgress )
    {
        setCloseButtonCleanBackground( );
        closeButton.setOnClickListener( v -> controller.onCloseButtonClick( ) );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            closeButton.setOnApplyWindowInsetsListener( ( v, insets ) -> {
                updatePosition( v, insets );

                return insets;
            } );

            closeProgress.setOnApplyWindowInsetsListener( ( v, insets ) -> {
                updatePosition( v, insets );

                return insets;
            } );
        }
    }

    /**
     * The text and progress setters show the close countdown. Both expect onCreateView to have
     * run; before that the fields are null.
     */
    public void setCloseButtonText( String text )
    {
        closeButton.setText( text );
    }

    public void setCloseButtonProgress( int progress )
    {
        closeProgress.setProgress( progress );
    }

    public void setCloseButtonCleanBackground( )
    {
        VectorDrawableCompat drawable = VectorDrawableCompat.create( getResources( ), R.drawable.ic_close_back, null );
        closeButton.setBackground( drawable );
        closeProgress.setVisibility( View.VISIBLE );
    }

    /**
     * Final close look: it clears the countdown text, swaps the drawable, and hides the ring with
     * INVISIBLE so the ring keeps its layout space.
     */
    public void setCloseButtonBackground( )
    {
        VectorDrawableCompat drawable = VectorDrawableCompat.create( getResources( ), R.drawable.ic_banner_close, null );
        closeButton.setText( "" );
        closeButton.setBackground( drawable );
        closeProgress.setVisibility( View.INVISIBLE );
    }

    public void showCloseButton( )
    {
        closeButton.setVisibility( View.VISIBLE );
    }

    /**
     * INVISIBLE rather than GONE keeps the button's place in the layout.
     */
    public void hideCloseButton( )
    {
        closeButton.setVisibility( View.INVISIBLE );
    }

    /**
     * File access is on because ads load as file URLs through showAdsFromFilePath. A minimum font
     * size of 1 stops the WebView from enlarging the ad's small text. From Android O on, safe
     * browsing checks are turned off.
     */
    private void setupWebView( @NonNull WebView webView )
    {
        webView.setVerticalScrollBarEnabled( true );
        webView.setHorizontalScrollBarEnabled( false );
        webView.getSettings( ).setMinimumFontSize( 1 );
        webView.getSettings( ).setMinimumLogicalFontSize( 1 );
        webView.getSettings( ).setAllowFileAccess( true );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            webView.getSettings( ).setSafeBrowsingEnabled( false );
        } // endif
    }

    /**
     * Moves the view by the cutout's right and top safe insets only. Example: a top inset of 80 px
     * turns a 16 px top margin into 96 px, and a later dispatch leaves it at 96. The view's layout
     * params must be FrameLayout params, or the cast fails.
     */
    private void updatePosition( View view, WindowInsets insets )
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            // The tag marks views whose margins were already shifted for the cutout
            if( insets.getDisplayCutout( ) != null && ( Boolean )view.getTag( ) == null ) {
                FrameLayout.LayoutParams p = ( FrameLayout.LayoutParams )view.getLayoutParams( );

                p.rightMargin += insets.getDisplayCutout( ).getSafeInsetRight( );
                p.topMargin += insets.getDisplayCutout( ).getSafeInsetTop( );

                view.setTag( true );
                view.setLayoutParams( p );
                view.requestLayout( );

                insets.consumeDisplayCutout( );
            }
        }
    }

    public WebView getWebView( )
    {
        return webView;
    }

    public void showProgressBar( )
    {
        progressBar.setVisibility( View.VISIBLE );
    }

    public void hideProgressBar( )
    {
        progressBar.setVisibility( View.GONE );
    }

    public void showImageBackground( Drawable drawable )
    {
        backgroundImage.setImageDrawable( drawable );
        backgroundImage.setVisibility( View.VISIBLE );
    }

    public void hideImageBackground( )
    {
        backgroundImage.setVisibility( View.GONE );
    }

    /**
     * Lays content out behind the hidden status and navigation bars in sticky immersive mode. The
     * fragment must be showing as a dialog, because getDialog's result is used without a check.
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

    public void showAdsFromFilePath( String path )
    {
        path = "file://" + path;
        webView.loadUrl( path );
    }

}
