package ui.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.teldato.livebets.ChartFragment;
import com.teldato.livebets.FilterDialogFragment;

/** Merged click lambdas that capture one object; kind selects the lambda. */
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
            case 1: {
                // Unlock button of a locked signal: MainActivity opens registration.
                Intent intent = new Intent("com.teldato.livebets.CUSTOM_EVENT").putExtra("unlock", 1);
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                break;
            }
            case 2: {
                // Series toggle: its tag is the index of the series in dataSets.
                ChartFragment chart = (ChartFragment) target;
                ILineDataSet set = chart.dataSets.get((Integer) view.getTag());
                set.setVisible(!set.isVisible());
                chart.lineChart.invalidate();
                break;
            }
            case 3: {
                FilterDialogFragment dialog = (FilterDialogFragment) target;
                Bundle bundle = new Bundle();
                bundle.putString("sport", dialog.selectedSport);
                bundle.putBoolean("showUnconfirmed", dialog.binding.switchUnconfirmed.isChecked());
                dialog.listener.onFiltersApplied(bundle);
                dialog.dismiss();
                break;
            }
            case 4: // LockFragment textLogin: the login screen
                androidx.navigation.fragment.NavHostFragment.findNavController((androidx.fragment.app.Fragment) target)
                        .navigate(com.teldato.livebets.R.id.action_global_frLogin, null);
                break;
            case 5: { // RegisterFragment radioDirect (register helper): the card dialog
                com.teldato.livebets.RegisterFragment register = (com.teldato.livebets.RegisterFragment) target;
                Bundle args = new Bundle();
                args.putBoolean("special", register.isSpecial);
                args.putString("price", register.isSpecial ? register.prefs.getString("Price_special", "3.49") : register.prefs.getString("Price", "7.99"));
                args.putString("number", register.pendingCardHint);
                args.putString("expire", register.pendingPayType);
                app.callbacks.CardInfoFragment card = new app.callbacks.CardInfoFragment();
                card.setArguments(args);
                // Shown on the fragment manager whose "requestDirect"/"cancelDirect" results the register screen hears.
                card.show(register.getChildFragmentManager(), "cardInfo");
                break;
            }
            default:
                ((Dialog) target).dismiss();
        }
    }
}
