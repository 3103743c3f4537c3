/*
 * Shows a video ad, followed by an image banner, in a full-screen dialog with mute and close
 * controls. onCreate builds a VideoAdsController from the fragment arguments. The controller
 * receives playback events, touches, clicks, back presses and lifecycle calls, and drives the
 * screen: video path, close countdown text and progress, mute icon, and hiding the video. Unlike
 * the other ad fragments, the controller hears onPause and onResume before the superclass does.
 * The methods that load drawables first check isAdded, since getResources needs an attached
 * fragment.
 */
package games.my.mrgs.advertising.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.R;
import games.my.mrgs.advertising.internal.controllers.VideoAdsController;

@SuppressWarnings( "deprecation" )
public class VideoAdsFragment
    extends AdsBaseFragment
{

    private VideoAdsController controller;

    private VideoView    videoView;
    private ImageView    imageView;
    private ImageButton  muteButton;
    private TextView     closeButton;
    private ProgressBar  closeProgress;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle arguments = getArguments( );

        controller = new VideoAdsController( this, arguments );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( @Nullable Bundle savedInstanceState )
    {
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
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState )
    {
        final View view = setupView( inflater, container );

        controller.onViewCreated( );

        return view;
    }

    @Override
    public void onPause( )
    {
        // The controller is told before the superclass handler runs, the opposite of the order in
        // PlayableAdsFragment.
        controller.onPause( );

        super.onPause( );
    }

    @Override
    public void onResume( )
    {
        controller.onResume( );

        super.onResume( );
    }

    @Override
    public void dismiss( )
    {
        // A dismiss after the state has been saved then does not throw, but the dismissal is not
        // recorded in that saved state.
        super.dismissAllowingStateLoss( );
    }

    private View setupView( LayoutInflater inflater, ViewGroup container )
    {
        final View view = inflater.inflate( R.layout.video_ads, container, false );

        videoView     = view.findViewById( R.id.video );
        imageView     = view.findViewById( R.id.image );
        closeButton   = view.findViewById( R.id.close_button );
        closeProgress = view.findViewById( R.id.close_progress );
        muteButton    = view.findViewById( R.id.mute_button );

        setupVideoView( videoView );
        setupImageView( imageView );
        setupCloseButton( closeButton, closeProgress );
        setupMuteButton( muteButton );

        // Resets the immersive flags on every focus gain or loss.
        view.getViewTreeObserver( ).addOnWindowFocusChangeListener( hasFocus -> setFullScreenMode( ) );

        return view;
    }

    @SuppressWarnings( "deprecation" )
    private void setupCloseButton( TextView closeButton, ProgressBar closeProgress )
    {
        setCloseButtonCleanBackground( );
        closeButton.setOnClickListener( v -> controller.onCloseButtonClick( ) );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            closeButton.setOnApplyWindowInsetsListener( ( v, insets) -> {
                updatePosition( v, insets );

                return insets;
            } );

            closeProgress.setOnApplyWindowInsetsListener( ( v, insets) -> {
                updatePosition( v, insets );

                return insets;
            } );
        }
    }

    private void setupImageView( ImageView imageView )
    {
        imageView.setOnClickListener( v -> controller.onImageClick( ) );
    }

    @SuppressWarnings( "deprecation" )
    private void setupMuteButton( ImageButton muteButton )
    {
        muteButton.setOnClickListener( v -> controller.onMuteButtonClick( ) );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            muteButton.setOnApplyWindowInsetsListener( ( v, insets ) -> {
                updatePosition( v, insets );

                return insets;
            } );
        }
    }

    @SuppressLint( "ClickableViewAccessibility" )
    private void setupVideoView( VideoView videoView )
    {
        // Only the initial press reaches the controller, once per gesture. Later events in the
        // gesture return false and go to the VideoView's own handling.
        videoView.setOnTouchListener( ( v, event ) -> {

            if( event.getAction( ) == MotionEvent.ACTION_DOWN ) {
                controller.onVideoTouch( );

                return true;
            }

            return false;
        } );

        // Playback callbacks go straight to the controller. Loading a path through
        // showVideoAdFromPath later leads to the prepared, completion or error callback.
        videoView.setOnCompletionListener( controller::onVideoComplete );

        videoView.setOnErrorListener( controller::onVideoError );

        videoView.setOnPreparedListener( controller::onVideoPrepared );
    }

    public void setCloseButtonText( String text )
    {
        closeButton.setText( text );
    }

    public void setCloseButtonProgress( int progress)
    {
        closeProgress.setProgress( progress );
    }

    public void setCloseButtonCleanBackground( )
    {
        // getResources fails on a detached fragment, so the call logs and returns, leaving the
        // button as it was.
        if( !isAdded( ) ) {
            MRGSLog.d( "VideoAdsFragment not attached to Activity, can't getResources for setCloseButtonCleanBackground()" );
            return;
        }
        VectorDrawableCompat drawable = VectorDrawableCompat.create( getResources( ), R.drawable.ic_close_back, null );
        closeButton.setBackground( drawable );
        closeProgress.setVisibility( View.VISIBLE );
    }

    public void setCloseButtonBackground( )
    {
        if( !isAdded( ) ) {
            MRGSLog.d( "VideoAdsFragment not attached to Activity, can't getResources for setCloseButtonBackground()" );
            return;
        }

        VectorDrawableCompat drawable = VectorDrawableCompat.create( getResources( ), R.drawable.ic_banner_close, null );
        closeButton.setText( "" );
        closeButton.setBackground( drawable );
        closeProgress.setVisibility( View.INVISIBLE );
    }

    /**
     * This method and showMuteddButton only swap the icon between sound on and sound off; the
     * controller tracks the actual mute state.
     */
    public void showUnmutedButton( )
    {
        if( !isAdded( ) ) {
            MRGSLog.d( "VideoAdsFragment not attached to Activity, can't getResources for showUnmutedButton()" );
            return;
        }
        VectorDrawableCompat drawable = VectorDrawableCompat.create( getResources( ), R.drawable.ic_banner_sound_on, null );
        muteButton.setImageDrawable( drawable );
    }

    public void showMuteddButton( )
    {
        if( !isAdded( ) ) {
            MRGSLog.d( "VideoAdsFragment not attached to Activity, can't getResources for showMuteddButton()" );
            return;
        }

        VectorDrawableCompat drawable = VectorDrawableCompat.create( getResources( ), R.drawable.ic_banner_sound_off, null );
        muteButton.setImageDrawable( drawable );
    }

    public void showMuteButton( )
    {
        muteButton.setVisibility( View.VISIBLE );
    }

    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    public void hideMuteButton( )
    {
        muteButton.setVisibility( View.INVISIBLE );
    }

    public void showCloseButton( )
    {
        closeButton.setVisibility( View.VISIBLE );
    }

    public void showImageBanner( )
    {
        imageView.setVisibility( View.VISIBLE );
    }

    public void hideVideoView( )
    {
        // Fades the video out over 20 ms, then sets it GONE so it takes no layout space.
        videoView.animate( ).alpha( 0 ).setDuration( 20 ).setListener( new AnimatorListenerAdapter( ) {
            @Override
            public void onAnimationEnd( Animator animator )
            {
                videoView.setVisibility( View.GONE );
            }
        } );
    }

    /**
     * Serves the close button, the ring and the mute button. Each horizontal margin grows by the
     * sum of both side insets. Example: a left inset of 100 px with a right inset of 0 adds 100 px
     * to both the left and right margins.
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
     * The controller learns whether this path loaded through the onVideoPrepared and onVideoError
     * listeners registered in setupVideoView.
     */
    public void showVideoAdFromPath( String path )
    {
        videoView.setVideoPath( path );
    }

    public void showImageAdDrawable( Drawable drawable )
    {
        imageView.setImageDrawable( drawable );
    }

}
