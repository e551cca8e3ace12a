/*
 * Lets one listener class serve several screens: onClick switches on kind and casts target to the
 * type that branch needs, so a kind paired with the wrong target fails with a ClassCastException
 * only when clicked. The branches navigate, flip a chart series, hand the filter choices to a
 * dialog's listener, or open the card dialog with the plan's price from the register screen's
 * preferences.
 */
package ui.listeners;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import app.callbacks.CardInfoFragment;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.teldato.livebets.ChartFragment;
import com.teldato.livebets.FilterDialogFragment;
import com.teldato.livebets.R;
import com.teldato.livebets.RegisterFragment;

/** Click listeners for several views; kind selects the action and target is the object it acts on. */
public final class ClickHandler implements View.OnClickListener {
    private final int kind;
    private final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: // Unlock button of a locked signal: the lock screen
                Navigation.findNavController(view).navigate(R.id.frLock);
                break;
            case 2: {
                // Series toggle: its tag is the index of the series in dataSets.
                ChartFragment chart = (ChartFragment) target;
                // The tag must be an Integer index into dataSets; for example, tag 1 flips the
                // second series, showing it if it was hidden and hiding it otherwise.
                ILineDataSet set = chart.dataSets.get((Integer) view.getTag());
                set.setVisible(!set.isVisible());
                // invalidate makes the chart redraw; without it, the changed visibility would not
                // show until the next draw.
                chart.lineChart.invalidate();
                break;
            }
            case 3: {
                FilterDialogFragment dialog = (FilterDialogFragment) target;
                Bundle bundle = new Bundle();
                bundle.putString("sport", dialog.selectedSport);
                // The switch is read at click time, so the bundle carries its state as the user
                // leaves it.
                bundle.putBoolean("showUnconfirmed", dialog.binding.switchUnconfirmed.isChecked());
                dialog.listener.onFiltersApplied(bundle);
                dialog.dismiss();
                break;
            }
            case 4: // LockFragment textLogin: the login screen
                NavHostFragment.findNavController((Fragment) target).navigate(R.id.action_global_frLogin, null);
                break;
            case 5: { // RegisterFragment radioDirect: the card dialog
                RegisterFragment register = (RegisterFragment) target;
                Bundle args = new Bundle();
                args.putBoolean("special", register.isSpecial);
                // The plan decides key and default: special reads Price_special and falls back to
                // "3.49", otherwise Price falls back to "7.99"; a stored value always wins over
                // the default.
                args.putString("price", register.isSpecial ? register.prefs.getString("Price_special", "3.49") : register.prefs.getString("Price", "7.99"));
                args.putString("number", register.pendingCardHint);
                args.putString("expire", register.pendingPayType);
                CardInfoFragment card = new CardInfoFragment();
                card.setArguments(args);
                // Shown on the fragment manager whose "requestDirect"/"cancelDirect" results the register screen hears.
                card.show(register.getChildFragmentManager(), "cardInfo");
                break;
            }
            // Every kind outside 1 to 5, including 0, dismisses target, which must then be a
            // Dialog.
            default:
                ((Dialog) target).dismiss();
        }
    }
}
