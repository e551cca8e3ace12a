/*
 * A filter dialog that inflates its layout, binds the required child views by hand, and stores
 * them in a FilterBinding. onCreateView fails fast, naming the first required view it cannot find.
 * onViewCreated then reads the "sport" and "showUnconfirmed" arguments to set the toggle and
 * switch states, and attaches the click listeners. The binding exists only from onCreateView until
 * onDestroy, so onViewCreated depends on onCreateView having run first. onAttach refuses any host
 * context that does not implement FilterListener, so the listener field is set before any view is
 * created.
 */
package com.teldato.livebets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBindings;

import java.util.ArrayList;

import com.teldato.livebets.databinding.FilterBinding;

import ui.listeners.ClickHandler;
import ui.listeners.DismissClickListener;

import app.callbacks.SportButtonListener;

/**
 * Dialog for choosing a sport filter and whether unconfirmed entries are shown.
 */
public final class FilterDialogFragment extends DialogFragment {

    /**
     * Set only after every required view is found in onCreateView, and cleared in onDestroy;
     * onViewCreated dereferences it without a null check.
     */
    public FilterBinding binding;

    /** Tag of the currently selected sport. */
    public String selectedSport;

    /** Callback to notify the parent activity of selected filters. */
    public FilterListener listener;

    public FilterDialogFragment() {
        // Stays "ALL" unless the arguments supply a "sport" string in onViewCreated.
        selectedSport = "ALL";
    }

    /** Interface for communication with Activity. */
    public interface FilterListener {
        void onFiltersApplied(Bundle filters);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView inflates the layout, so the dialog style is set before any view
        // exists.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the dialog adds it to
        // its window.
        View view = inflater.inflate(R.layout.filter_layout, container, false);

        // id always holds the resource being looked up next, so when a check fails, the exception
        // at the end names that view; for example, if btnHockey is absent, id was just set to
        // R.id.btnHockey.
        int id = R.id.btnAllSports;

        ToggleButton btnAllSports = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnAllSports);
        if (btnAllSports != null) {

            id = R.id.btnBaseball;

            ToggleButton btnBaseball = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnBaseball);
            if (btnBaseball != null) {

                id = R.id.btnBasketball;

                ToggleButton btnBasketball = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnBasketball);
                if (btnBasketball != null) {

                    id = R.id.btnEsports;

                    ToggleButton btnEsports = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnEsports);
                    if (btnEsports != null) {

                        id = R.id.btnHockey;

                        ToggleButton btnHockey = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnHockey);
                        if (btnHockey != null) {

                            id = R.id.btnPingPong;

                            ToggleButton btnPingPong = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnPingPong);
                            if (btnPingPong != null) {

                                id = R.id.btnSoccer;

                                ToggleButton btnSoccer = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnSoccer);
                                if (btnSoccer != null) {

                                    id = R.id.btnTennis;

                                    ToggleButton btnTennis = (ToggleButton) ViewBindings.findChildViewById(view, R.id.btnTennis);
                                    if (btnTennis != null) {

                                        // This lookup has no null check, so a layout without this
                                        // view still binds; every other view here must be present.
                                        TextView dummy = (TextView) ViewBindings.findChildViewById(view, R.id.dummy);
                                        id = R.id.filterButtons;

                                        Flow filterButtons = (Flow) ViewBindings.findChildViewById(view, R.id.filterButtons);
                                        if (filterButtons != null) {

                                            id = R.id.imgClose;

                                            ImageView imgClose = (ImageView) ViewBindings.findChildViewById(view, R.id.imgClose);
                                            if (imgClose != null) {

                                                id = R.id.switchUnconfirmed;

                                                SwitchCompat switchUnconfirmed = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.switchUnconfirmed);
                                                if (switchUnconfirmed != null) {

                                                    id = R.id.textMessage;

                                                    TextView textMessage = (TextView) ViewBindings.findChildViewById(view, R.id.textMessage);
                                                    if (textMessage != null) {

                                                        id = R.id.txtApplyFilter;

                                                        TextView txtApplyFilter = (TextView) ViewBindings.findChildViewById(view, R.id.txtApplyFilter);
                                                        if (txtApplyFilter != null) {

                                                            // Reached only when all required lookups succeeded;
                                                            // the Flow and message text are required but are not
                                                            // passed to the binding.
                                                            binding = new FilterBinding(view, btnAllSports, btnBaseball, btnBasketball, btnEsports,
                                                                    btnHockey, btnPingPong, btnSoccer, btnTennis,
                                                                    imgClose, switchUnconfirmed, txtApplyFilter);
                                                            return view;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName returns the full "package:type/entry" name, which makes the missing view
        // easy to find in the layout.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dropping the binding lets the inflated views be released once the fragment is gone; any
        // later access to binding throws NullPointerException.
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The order of this array sets the order of sportsList, which the loops below and each
        // SportButtonListener receive; it does not follow the lookup order in onCreateView.
        ToggleButton[] sportButtons = {
                binding.btnAllSports, binding.btnSoccer, binding.btnHockey,
                binding.btnBasketball, binding.btnBaseball, binding.btnTennis,
                binding.btnPingPong, binding.btnEsports
        };

        ArrayList<ToggleButton> sportsList = kotlin.collections.CollectionsKt.arrayListOf(sportButtons);

        // Read arguments passed by calling activity/fragment
        Bundle arguments = getArguments();
        String sport = null;
        if (arguments != null)
            sport = arguments.getString("sport");

        // With no "sport" argument, the buttons keep the checked states from the layout and
        // selectedSport stays "ALL".
        if (sport != null) {
            selectedSport = sport;
            // Toggle the currently selected sport
            for (ToggleButton button : sportsList) {
                // Only buttons whose tag string equals sport end up checked, and every other
                // button is unchecked; if no tag matches, none is checked. A button with no tag
                // makes getTag().toString() throw NullPointerException.
                button.setChecked(button.getTag().toString().equals(sport));
            }
        }

        for (ToggleButton button : sportsList) {
            // Each button gets its own listener instance, but every instance shares the fragment
            // and the same list of all eight buttons.
            button.setOnClickListener(new SportButtonListener(this, sportsList));
        }

        boolean showUnconfirmed = false;

        arguments = getArguments();
        // Bundle.getBoolean returns false when the key is absent, so the switch starts off unless
        // the caller asked otherwise.
        if (arguments != null)
            showUnconfirmed = arguments.getBoolean("showUnconfirmed");

        binding.switchUnconfirmed.setChecked(showUnconfirmed);

        binding.imgClose.setOnClickListener(new DismissClickListener(2, this));

        binding.txtApplyFilter.setOnClickListener(new ClickHandler(3, this));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that the host context implements the callback interface
        try {
            // The cast is the only check; an Activity that lacks the interface fails here, at
            // attach time, rather than later when filters are applied.
            listener = (FilterListener) context;
        }
        catch (ClassCastException e) {
            // The new exception carries only the context's string form; the original
            // ClassCastException is not attached as its cause.
            throw new ClassCastException(context + " must implement FragmentToActivity");
        }
    }
}
