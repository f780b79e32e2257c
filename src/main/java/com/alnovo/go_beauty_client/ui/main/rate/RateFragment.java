/*
 * Lets the user rate a visit with one to five stars and an optional feedback text. The visit id
 * and an optional Visit arrive through the arguments. onViewCreated shows whatever provider is
 * already known, then asks the view model to load the full visit; the loaded visit replaces the
 * local one and redraws the provider card. Tapping the card toggles the provider's favourite state
 * in the view model, and the returned provider is written back into the visit. The rate button
 * counts the selected stars and submits, and any submission result is passed to the host, which
 * must implement RateListener.
 */
package com.alnovo.go_beauty_client.ui.main.rate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.ui.main.BaseToolbarFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.SpecialistViewHolder;

public class RateFragment extends BaseToolbarFragment<RateViewModel> {

    /**
     * Id sent with the rating; onCreate replaces it with the Visit's own id whenever that id is
     * non-null.
     */
    private String visitId;
    /**
     * Chooses the toolbar: the logo when an id was passed, the back button otherwise. It starts
     * true, so a fragment created without arguments shows the logo.
     */
    private boolean hasVisitId;
    /**
     * Current visit; replaced by every visit the view model delivers, and its provider is swapped
     * on favourite toggles.
     */
    private Visit visit;

    private RateListener listener;

    private LinearLayout providerSection;
    private SpecialistViewHolder providerCard;
    /**
     * Exactly five stars; index i is star number i + 1, and setupStarClicks stores i as its tag.
     */
    private ImageView[] starViews = new ImageView[5];
    private TextView rateButton;
    private EditText feedbackInput;

    public interface RateListener {
        void onRatingSubmitted();
    }

    public RateFragment() {
        hasVisitId = true;
    }

    public static RateFragment newInstance(String visitId, Visit visit) {
        RateFragment fragment = new RateFragment();
        Bundle args = new Bundle();
        args.putString("param1", visitId);
        args.putParcelable("param2", visit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RateListener) {
            listener = (RateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            visitId = getArguments().getString("param1");
            // Reflects only the id passed in, before the Visit's id may overwrite visitId below.
            hasVisitId = visitId != null;
            visit = getArguments().getParcelable("param2");
            if (visit != null && visit.getId() != null) {
                visitId = visit.getId();
            }
        }
    }

    @Override
    protected Class<RateViewModel> getViewModelClass() {
        return RateViewModel.class;
    }

    @Override
    protected void onViewModelReady() {
        // Any delivered value, even false or null, triggers the host callback; the Boolean itself
        // is not checked.
        viewModel.getRatingSubmitted().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean submitted) {
                if (listener != null) {
                    listener.onRatingSubmitted();
                }
            }
        });

        viewModel.getVisitData().observe(this, new Observer<Visit>() {
            @Override
            public void onChanged(@Nullable Visit visit) {
                // The local visit is replaced even by null, and in that case the provider section
                // is hidden.
                RateFragment.this.visit = visit;
                refreshProviderSection();
            }
        });

        viewModel.getToggledProvider().observe(this, new Observer<ServiceProvider>() {
            @Override
            public void onChanged(@Nullable ServiceProvider provider) {
                // A toggled provider is ignored until a visit is known.
                if (provider != null && visit != null) {
                    visit.setProvider(provider);
                    refreshProviderSection();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before inflation; it depends only on hasVisitId, which onCreate has already set.
        setupToolbar();

        View view = inflater.inflate(R.layout.fragment_rate, container, false);

        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        providerCard = new SpecialistViewHolder(view,
                new SpecialistViewHolder.OnSpecialistClickListener() {
                    @Override
                    public void onSpecialistClick(ServiceProvider specialist) {
                        viewModel.toggleFavorite(specialist);
                    }
                }, true);

        setupStarClicks();
        // Shows the provider from the passed Visit straight away, before the load completes.
        refreshProviderSection();
        // Without a passed Visit, a new one built from the id alone is sent to the load.
        viewModel.loadVisit(visit == null ? new Visit(visitId) : visit);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void bindViews(View view) {
        providerSection = view.findViewById(R.id.llSpecialistDetails);
        starViews[0] = view.findViewById(R.id.ivStarRate1);
        starViews[1] = view.findViewById(R.id.ivStarRate2);
        starViews[2] = view.findViewById(R.id.ivStarRate3);
        starViews[3] = view.findViewById(R.id.ivStarRate4);
        starViews[4] = view.findViewById(R.id.ivStarRate5);
        rateButton = view.findViewById(R.id.btnRate);
        feedbackInput = view.findViewById(R.id.etLeaveFeedback);
    }

    private void refreshProviderSection() {
        if (visit != null && visit.getProvider() != null) {
            providerSection.setVisibility(View.VISIBLE);
            providerCard.bind(visit.getProvider());
        } else {
            providerSection.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        if (hasVisitId) {
            showLogo();
        } else {
            showBackButton();
        }
    }

    private void setupStarClicks() {
        for (int i = 0; i < starViews.length; i++) {
            ImageView starView = starViews[i];
            // The tag lets the shared click logic read which star was tapped.
            starView.setTag(i);
            starView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Select every star up to and including the tapped one
                    int selectedPosition = (int) view.getTag();
                    for (int i = 0; i < starViews.length; i++) {
                        // Example: tapping the third star (tag 2) selects indexes 0, 1 and 2 and
                        // deselects 3 and 4.
                        starViews[i].setSelected(selectedPosition >= i);
                    }
                }
            });
        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The star clicks only ever select a leading run of stars, so the count is the
                // rating: three selected stars give 3.
                int rating = 0;

                for (ImageView starView : starViews) {
                    if (starView.isSelected()) {
                        rating++;
                    }
                }

                // With no star selected, an error is shown and nothing is sent.
                if (rating <= 0) {
                    getHelper().showError(null, R.string.err_no_rating_selected);
                } else {
                    // Feedback is sent exactly as typed, which may be an empty string.
                    viewModel.submitRating(visitId, rating, feedbackInput.getText().toString());
                }
            }
        });
    }

}
