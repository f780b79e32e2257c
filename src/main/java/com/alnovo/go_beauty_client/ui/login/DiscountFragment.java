/*
 * Shows a discount offer built from a percentage passed in through the argument bundle. The host
 * must implement DiscountListener. While a host is attached, the close button, the go-to button
 * and any event routed to handleEvent all end in the same onDiscountAction call. The percentage is
 * read in onCreate and formatted into two text views once the view exists.
 */
package com.alnovo.go_beauty_client.ui.login;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.views.font_views.FontTextView;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.ui.BaseFragment;

public class DiscountFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the percentage and onCreate reads it back.
     */
    private static final String ARG_DISCOUNT_PERCENT = "param1";

    private DiscountListener listener;

    private ImageView closeButton;

    private FontTextView discountText;
    private FontTextView descriptionText;
    private FontTextView goToButton;

    /**
     * Stays 0 when the fragment is created without arguments, for example by a plain constructor
     * call.
     */
    private int discountPercent;

    public static DiscountFragment newInstance(int discountPercent) {
        DiscountFragment fragment = new DiscountFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DISCOUNT_PERCENT, discountPercent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that is not a DiscountListener fails at once with a
        // RuntimeException rather than later on a click.
        if (context instanceof DiscountListener) {
            listener = (DiscountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            discountPercent = getArguments().getInt(ARG_DISCOUNT_PERCENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discount, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, since bindTexts and setClickListeners both use the fields
        // that bindViews fills.
        bindViews(view);
        bindTexts();
        setClickListeners();
    }

    /**
     * Every event is reported as handled by returning true, and it triggers the same action as the
     * buttons when a listener is attached.
     */
    @Override
    public boolean handleEvent(Object event) {
        if (listener != null)
            listener.onDiscountAction();
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach is ignored by the null checks instead of
        // reaching the old host.
        listener = null;
    }

    private void bindViews(View v) {
        closeButton = v.findViewById(R.id.ivClose);
        discountText = v.findViewById(R.id.tvDiscount);
        descriptionText = v.findViewById(R.id.tvDescription);
        goToButton = v.findViewById(R.id.btnGoTo);
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDiscountAction();
            }
        });
        goToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDiscountAction();
            }
        });
    }

    private void bindTexts() {
        // For a percentage of 20, the description is the discount_description_bolt string
        // formatted with 20 and set fully bold, then a space, then the plain discount_description
        // string.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        SpannableString details = new SpannableString(getString(R.string.discount_description_bolt, discountPercent));
        // The span runs from 0 to the end of details, so only that first part is bold; text
        // appended afterwards carries no style.
        details.setSpan(new StyleSpan(Typeface.BOLD), 0, details.length(), 0);
        stringBuilder.append(details);
        stringBuilder.append(" ");
        stringBuilder.append(getString(R.string.discount_description));
        descriptionText.setText(stringBuilder, TextView.BufferType.SPANNABLE);

        discountText.setText(getString(R.string.discount_percent, discountPercent));
    }

    public interface DiscountListener {
        void onDiscountAction();
    }
}
