/*
 * A full-screen, untitled dialog collects a card number and expiry date: it inflates its layout
 * into a binding, then fills and wires the fields from its arguments. onCreateView must run before
 * onViewCreated, because every later step reads the binding through checkNotNull and throws if it
 * is null. The number and date fields are filled from the "number" and "expire" arguments before
 * their watchers are attached. The watchers then reach back through this fragment's binding to
 * reformat and validate input. The binding is dropped in onDestroy, so callbacks that fire after
 * that fail their null checks.
 */
package app.callbacks;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBindings;

import com.teldato.livebets.databinding.CardInfoBinding;

import kotlin.jvm.internal.Intrinsics;

/** Dialog for entering the card number and expiry date. */
public final class CardInfoFragment extends DialogFragment {
    /**
     * Set in onCreateView and cleared in onDestroy; any use after onDestroy fails the checkNotNull calls.
     */
    public CardInfoBinding binding;

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog when it is called before the dialog is created, which
        // is why it sits in onCreate. STYLE_NO_TITLE removes the title area, and
        // android.R.style.Theme is used as the base theme instead of a dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The layout is inflated with false for attachToRoot because the fragment manager adds the
        // returned view to the container itself.
        android.view.View rootView = inflater.inflate(com.teldato.livebets.R.layout.cardinfo, container, false);
        // id always holds the view currently being looked up, so when a lookup returns null the
        // exception at the end names the first missing view. Each later view is checked only after
        // all earlier ones were found.
        int id = com.teldato.livebets.R.id.btnCancel;
        android.widget.Button btnCancel = (android.widget.Button) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.btnCancel);
        if (btnCancel != null) {
            id = com.teldato.livebets.R.id.btnOk;
            android.widget.Button btnOk = (android.widget.Button) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.btnOk);
            if (btnOk != null) {
                id = com.teldato.livebets.R.id.cardView;
                android.widget.ImageView cardView = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.cardView);
                if (cardView != null) {
                    id = com.teldato.livebets.R.id.ctextView1;
                    // The four ctextView labels, dummyText, textView7 and titleView are only
                    // checked for presence; they are not kept in the binding.
                    if (((android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.ctextView1)) != null) {
                        id = com.teldato.livebets.R.id.ctextView2;
                        if (((android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.ctextView2)) != null) {
                            id = com.teldato.livebets.R.id.ctextView3;
                            if (((android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.ctextView3)) != null) {
                                id = com.teldato.livebets.R.id.ctextView4;
                                if (((android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.ctextView4)) != null) {
                                    id = com.teldato.livebets.R.id.dummyText;
                                    if (((android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.dummyText)) != null) {
                                        id = com.teldato.livebets.R.id.editCode;
                                        android.widget.EditText editCode = (android.widget.EditText) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.editCode);
                                        if (editCode != null) {
                                            id = com.teldato.livebets.R.id.editDate;
                                            android.widget.EditText editDate = (android.widget.EditText) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.editDate);
                                            if (editDate != null) {
                                                id = com.teldato.livebets.R.id.editNumber;
                                                android.widget.EditText editNumber = (android.widget.EditText) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.editNumber);
                                                if (editNumber != null) {
                                                    id = com.teldato.livebets.R.id.textTrialDesc;
                                                    android.widget.TextView textTrialDesc = (android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.textTrialDesc);
                                                    if (textTrialDesc != null) {
                                                        id = com.teldato.livebets.R.id.textView7;
                                                        if (((android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.textView7)) != null) {
                                                            id = com.teldato.livebets.R.id.titleView;
                                                            if (((android.widget.TextView) ViewBindings.findChildViewById(rootView, com.teldato.livebets.R.id.titleView)) != null) {
                                                                // The layout root must be a ScrollView, otherwise
                                                                // this cast throws ClassCastException.
                                                                android.widget.ScrollView root = (android.widget.ScrollView) rootView;
                                                                // Only the two buttons, the card image, the three
                                                                // edit fields and the trial description are kept for
                                                                // later use.
                                                                this.binding = new CardInfoBinding(root, btnCancel, btnOk, cardView, editCode, editDate, editNumber, textTrialDesc);
                                                                Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                                                                return root;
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
        }
        // Reached from any failed lookup. getResourceName turns the stored id into its resource
        // name, so an absent editDate produces a message naming editDate's resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.binding = null;
    }

    @Override
    public final void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        // A missing arguments bundle counts as not special, and price, number and expire then fall
        // back to null.
        Bundle arguments = this.getArguments();
        boolean special = arguments != null && arguments.getBoolean("special");
        binding = this.binding;
        Intrinsics.checkNotNull(binding);

        String trialDescription;
        // Both branches pass the price as the only format argument. The only difference is the
        // string resource: trial_desc2 when special is true, trial_desc otherwise.
        if (special) {
            trialDescription = getResources().getString(com.teldato.livebets.R.string.trial_desc2, arguments != null ? arguments.getString("price") : null);
        } else {
            trialDescription = getResources().getString(com.teldato.livebets.R.string.trial_desc, arguments != null ? arguments.getString("price") : null);
        }

        binding.textTrialDesc.setText(trialDescription);

        Bundle arguments2 = this.getArguments();

        binding = this.binding;
        Intrinsics.checkNotNull(binding);
        // The text is set before the watcher is added, so the prefilled number does not pass
        // through CardNumberWatcher.
        String number = arguments2 != null ? arguments2.getString("number") : null;
        binding.editNumber.setText(number);

        binding = this.binding;
        Intrinsics.checkNotNull(binding);
        binding.editNumber.addTextChangedListener(new CardNumberWatcher(this));

        binding = this.binding;
        Intrinsics.checkNotNull(binding);
        // Same order as for the number: the stored expiry is set first, so ExpiryDateWatcher
        // neither reformats nor flags it. Only later typing is checked.
        String expire = arguments2 != null ? arguments2.getString("expire") : null;
        binding.editDate.setText(expire);
        binding = this.binding;
        Intrinsics.checkNotNull(binding);
        binding.editDate.addTextChangedListener(new ExpiryDateWatcher(this));

        binding = this.binding;
        Intrinsics.checkNotNull(binding);
        binding.btnOk.setOnClickListener(new FragmentButtonListener(0, this));

        binding = this.binding;
        Intrinsics.checkNotNull(binding);
        binding.btnCancel.setOnClickListener(new FragmentNavListener(0, this));

        binding = this.binding;
        Intrinsics.checkNotNull(binding);
        // Focus goes to the number field last, after every listener is attached.
        binding.editNumber.requestFocus();
    }
}
