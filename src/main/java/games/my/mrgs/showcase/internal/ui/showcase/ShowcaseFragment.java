/*
 * Renders the showcase carousel and forwards user and lifecycle events to the presenter. The
 * presenter may be null, so every call to it is guarded. Once the view exists, the fragment
 * applies the header from the config, prepares the RecyclerView with a placeholder adapter and
 * snap helper, shows the scroll bar on tablets, installs a back handler and asks for content. The
 * presenter later swaps in the real adapter through showContent. A toggle switches between a
 * horizontal list and a three-column grid, rebuilding decorations, padding and the layout manager
 * each time. Empty or failed loads show non-cancelable dialogs whose buttons either close the
 * showcase or retry.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.internal.config.ShowcaseConfig;
import games.my.mrgs.showcase.R;
import games.my.mrgs.showcase.internal.data.PlaceholderAdapter;
import games.my.mrgs.showcase.internal.ui.view.BoundsOffsetDecoration;
import games.my.mrgs.showcase.internal.ui.view.HorizontalSpacingDecoration;
import games.my.mrgs.showcase.internal.ui.view.MRGSGridLayoutManager;
import games.my.mrgs.showcase.internal.ui.view.MRGSLinearLayoutManager;
import games.my.mrgs.showcase.internal.ui.view.MRGSScrollBarView;
import games.my.mrgs.showcase.internal.ui.view.SimpleSpacingDecoration;
import games.my.mrgs.showcase.internal.utils.UiUtils;
import games.my.mrgs.utils.MRGSStringUtils;

public class ShowcaseFragment extends Fragment implements Contract.View {

    public static final String TAG = "ShowcaseFragment";

    private MRGSScrollBarView scrollBarView;
    private RecyclerView recyclerView;
    @Nullable
    private Contract.Presenter presenter;

    /**
     * The grid is used only when this flag is set and the display is at least as wide as it is
     * tall; see getLayoutManager.
     */
    private boolean useGridMode = false;

    @NonNull
    public static ShowcaseFragment newInstance() {
        return new ShowcaseFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Retaining the instance keeps this object, and with it the presenter set before it was
        // added, across activity recreation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mrgs_fragment_showcase, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        scrollBarView = view.findViewById(R.id.scroll_bar);

        // onClose reports completion and dismisses; repeated taps are ignored by the presenter.
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onClose();
                }
            }
        });
        // The toggle button is optional in the layout. Without it the fragment stays in list mode.
        View toggleModeButton = view.findViewById(R.id.toggle_mode_button);
        if (toggleModeButton != null) {
            toggleModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleMode();
                }
            });
        }

        // The order matters. setupRecyclerView calls setUseGridMode, which needs recyclerView,
        // scrollBarView and getView() already available. loadContent comes last, so the loaded
        // adapter replaces the placeholder rather than the other way round.
        setupShowcaseConfig(view);
        setupRecyclerView();
        setupIndicatorView();
        setupOnBackPressed();
        if (presenter != null) {
            presenter.loadContent();
        }
    }

    /**
     * The header is changed only when both the presenter and the config exist; otherwise the
     * layout's default header stays.
     */
    private void setupShowcaseConfig(@NonNull View view) {
        if (presenter != null) {
            ShowcaseConfig config = presenter.getShowCaseConfig();
            if (config != null) {
                View logoGroup = view.findViewById(R.id.logo_group);
                if (config.shouldHideHeader()) {
                    UiUtils.hideIf(true, logoGroup);
                } else {
                    setupShowcaseHeader(logoGroup, config);
                }
            }
        }
    }

    /**
     * Called only when the presenter is non-null. A non-empty image URL hides the default title
     * text and logo. The custom image appears only if its bitmap is already available, so a URL
     * without a bitmap leaves the group showing neither.
     */
    private void setupShowcaseHeader(View logoGroup, ShowcaseConfig config) {
        if (!MRGSStringUtils.isEmpty(config.getImgUrl())) {
            logoGroup.findViewById(R.id.logo_text_title).setVisibility(View.GONE);
            logoGroup.findViewById(R.id.logo_image_default).setVisibility(View.GONE);
            Bitmap titleImage = presenter.getTitleBitmap();
            if (titleImage != null) {
                ImageView title = logoGroup.findViewById(R.id.logo_image_custom);
                title.setVisibility(View.VISIBLE);
                title.setImageBitmap(titleImage);
            }
        }
    }

    /**
     * Example: grid mode on a 1920x1080 display gives a vertical three-column grid. On a 1080x1920
     * display the horizontal list is returned even though useGridMode is true.
     */
    private RecyclerView.LayoutManager getLayoutManager() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        if (useGridMode && display.getWidth() >= display.getHeight()) {
            return new MRGSGridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        }
        return new MRGSLinearLayoutManager(getActivity(),
                RecyclerView.HORIZONTAL,
                false);
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Without an item animator, adapter swaps and full refreshes redraw with no transitions.
        recyclerView.setItemAnimator(null);
        // The snap helper passes flung-to positions to the presenter for show events. A null
        // presenter simply gets no callbacks.
        new ShowcaseSnapHelper(presenter).attachToRecyclerView(recyclerView);
        // The placeholder is shown until showContent supplies the loaded adapter.
        recyclerView.setAdapter(new PlaceholderAdapter());
        // Starts in list mode and installs the initial decorations, padding, scroll bar wiring and
        // layout manager, replacing the layout manager set above.
        setUseGridMode(false);
    }

    private void setupIndicatorView() {
        // On tablets the recycler's bottom margin is removed and the scroll bar is shown. The cast
        // assumes the recycler's parent gives it margin layout params.
        if (getResources().getBoolean(R.bool.mrgs_isTablet)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView
                    .getLayoutParams();
            params.bottomMargin = 0;
            recyclerView.setLayoutParams(params);
            recyclerView.requestLayout();
            scrollBarView.setVisibility(View.VISIBLE);
        }
    }

    private void setupOnBackPressed() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Отключите обратный вызов, чтобы сработал системный обработчик по умолчанию.
                setEnabled(false);

                if (presenter != null) {
                    presenter.onClose();
                }

                // Вызовите обратный вызов, чтобы системный обработчик возврата назад
                // мог продолжить работу и возвращаться назад.
                requireActivity().onBackPressed();
            }
        };
        // Bound to the view lifecycle owner, so the callback is dropped when the view is destroyed
        // and a recreated view adds a fresh one.
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // Lets the presenter start the adapter if content is already loaded.
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            // The presenter is stopped before the base class handles the stop.
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        // The flag is true only when the hosting activity is finishing. In that case closing is
        // reported after detaching; the presenter ignores the call if it already closed. Because
        // onDetach has cleared its view, the presenter does not call dismiss again.
        final boolean isStateSaved = (activity != null && activity.isFinishing());

        if (presenter != null) {
            presenter.onDetach();
        }

        if (presenter != null && isStateSaved) {
            presenter.onClose();
        }

        super.onDestroyView();
    }

    @Override
    public void setPresenter(@NonNull Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showContent(@NonNull RecyclerView.Adapter adapter) {
        // Replaces the placeholder with the loaded adapter and reattaches the scroll bar so it
        // tracks the new content.
        recyclerView.setAdapter(adapter);
        scrollBarView.reattach();
    }

    private void toggleMode() {
        setUseGridMode(!useGridMode);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setUseGridMode(boolean isEnabled) {
        useGridMode = isEnabled;
        if (presenter != null) {
            presenter.enableGridMode(isEnabled);
        }

        ImageView toggleModeButton = getView().findViewById(R.id.toggle_mode_button);
        if (toggleModeButton != null) {
            if (isEnabled) {
                toggleModeButton.setImageResource(R.drawable.mrgs_ic_grid_view);
            } else {
                toggleModeButton.setImageResource(R.drawable.mrgs_ic_list_view);
            }
        }

        //remove all item decorations
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            recyclerView.removeItemDecorationAt(i);
        }

        //add new ItemDecorations
        int itemMarginHorizontal = getResources()
                .getDimensionPixelSize(R.dimen.mrgs_showcase_carousel_spacing);
        int itemMarginHorizontal10 = getResources()
                .getDimensionPixelSize(R.dimen.mrgs_showcase_bounds_offset_min);
        // Grid mode uses half the carousel spacing around each item, plus side padding equal to
        // the minimum bounds offset, and detaches the scroll bar. List mode uses full spacing
        // between items and a bounds-offset decoration with no padding, and wires the scroll bar
        // to the recycler.
        if (isEnabled) {
            scrollBarView.setVisibility(View.GONE);
            scrollBarView.detachFromPager();
            recyclerView.addItemDecoration(new SimpleSpacingDecoration(itemMarginHorizontal / 2));
            recyclerView.setPadding(itemMarginHorizontal10, 0, itemMarginHorizontal10, 0);
        } else {
            scrollBarView.setVisibility(View.VISIBLE);
            scrollBarView.attachToRecyclerView(recyclerView);
            recyclerView.addItemDecoration(new HorizontalSpacingDecoration(itemMarginHorizontal));
            recyclerView.addItemDecoration(new BoundsOffsetDecoration(itemMarginHorizontal10));
            recyclerView.setPadding(0, 0, 0, 0);
        }

        //set layout manager
        recyclerView.setLayoutManager(getLayoutManager());
        //clean cache
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        //refresh showcase
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoAds() {
        // Shown when the load returns no campaigns. It cannot be cancelled, so OK, which closes
        // the showcase, is the only way out.
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(),
                R.style.Theme_AppCompat_Dialog_Alert);
        builder.setTitle(R.string.mrgs_showcase_collections_empty_title);
        builder.setMessage(R.string.mrgs_showcase_collections_empty_desc);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.onClose();
                }
            }
        });

        final Dialog alertDialog = builder.create();
        Window dialogWindow = alertDialog.getWindow();
        if (dialogWindow != null) {
            // The dialog window is made non-focusable and set to full-screen mode before show, so
            // it appears under the same full-screen mode as the activity.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            UiUtils.applyFullScreenMode(dialogWindow);
        }

        alertDialog.show();
    }

    @Override
    public void onLoadFailedAds() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(),
                R.style.Theme_AppCompat_Dialog_Alert);
        builder.setTitle(R.string.mrgs_showcase_collections_error_title);
        builder.setMessage(R.string.mrgs_showcase_collections_error_desc);
        builder.setCancelable(false);
        // Retry calls loadContent again, which registers the presenter as delegate once more and
        // requests content. The dialog is dismissed here; the cancel button instead closes the
        // whole showcase.
        builder.setPositiveButton(R.string.mrgs_showcase_collections_error_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            presenter.loadContent();
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.mrgs_showcase_collections_error_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            presenter.onClose();
                        }
                    }
                });
        final Dialog alertDialog = builder.create();
        Window dialogWindow = alertDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            UiUtils.applyFullScreenMode(dialogWindow);
        }
        alertDialog.show();
    }

    @Override
    public void dismiss() {
        // Finishes the hosting activity. If the fragment is already detached, nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
