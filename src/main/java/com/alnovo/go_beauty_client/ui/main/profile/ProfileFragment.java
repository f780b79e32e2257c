/*
 * Shows the customer's name and avatar, an app version line, and four rows that open editing
 * screens. onCreate reads whether the screen is part of a continuing flow, which decides whether
 * the toolbar gets a back button. onViewCreated then loads the stored user through a callback and
 * wires the rows. Each row forwards its click to the host through ProfileActionListener, and
 * clicks after onDetach are dropped because the listener is cleared.
 */
package com.alnovo.go_beauty_client.ui.main.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.TextStyleUtils;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.views.TargetImageView;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.ui.main.MainBaseFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProfileFragment extends MainBaseFragment{
	private ProfileActionListener listener;
    private TextView userNameView;
    private TextView appVersionView;
    private View editProfileView;
    private View editCardView;
	private View editInsuranceView;
	private View editLanguageView;
    private ImageView avatarView;
    private TargetImageView avatarBkgView;
    /**
     * Read from the ARG_CONTINUE_FLOW argument in onCreate, before setupToolbar uses it in
     * onViewCreated.
     */
    boolean continueFlow = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileActionListener) {
            listener = (ProfileActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments continueFlow stays false, so the toolbar gets no back button.
        if(getArguments()!=null){
            continueFlow = getArguments().getBoolean("ARG_CONTINUE_FLOW", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        bindViews(v);
        return v;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
		setupToolbar();
        // If the callback delivers null, the name and avatar keep their layout defaults.
        AppSettings.loadUser(new AppSettings.DataCallback() {
			@Override public void onData(Object data) {
				onUserLoaded((CardInfo)data);
			}

			public void onUserLoaded(CardInfo customerInfo){
                if(customerInfo!=null){
                    loadAvatar(customerInfo);
                    userNameView.setText(customerInfo.getName());
                }
            }
        });
        Calendar calendar = new GregorianCalendar();
        // The version text is formatted from a fixed version string and the current calendar year.
        appVersionView.setText(getString(R.string.app_version, "3.0", calendar.get(Calendar.YEAR)));
        setupClickListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that row clicks after detach do nothing.
        listener = null;
    }
    
    private void setupToolbar(){   
    	// With continueFlow the toolbar gets a back icon that triggers the activity's back
    	// handling; otherwise it gets no icon and no click listener.
    	if(continueFlow){
    		toolbarListener.setToolbar(R.drawable.btn_back, 2, R.string.title_profile,0, new View.OnClickListener() {
      	          @Override
      	          public void onClick(View view) {
      	        	getActivity().onBackPressed();
      	          }
      	    }, null);        	
    	} else toolbarListener.setToolbar(0, 2, R.string.title_profile, 0, null, null);
    }

    private void loadAvatar(CardInfo profile){
		// The background view loads the picture blurred from the avatar directory. Its callback
		// copies each non-null bitmap into the foreground avatar view, so both show the same
		// image, and a null result leaves the avatar unchanged.
		avatarBkgView.setBlurImage(true);
		avatarBkgView.setFileName(profile.getProfilePictureId());
		avatarBkgView.setDir("avatar");
		avatarBkgView.setCallback(new TargetImageView.ImageLoadCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				AppLog.log("avatar loaded : "+(bitmap==null?"null":"not null"));
				if(bitmap!=null){
					avatarView.setImageBitmap(bitmap);
				}
			}
		});
		// Loads the picture by its id into the background target, with colorPrimaryDark passed
		// along. The foreground avatar is filled only through the callback set above.
		ImageVisitHelper.loadImageIntoTarget(getContext(),
			profile.getProfilePictureId(),
			avatarBkgView, "avatar", R.color.colorPrimaryDark);

    }
    
    private void setupClickListeners(){
        editProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row forwards to the host only while attached.
                if(listener!=null)
                    listener.onEditProfileClicked();
            }
        });
        editInsuranceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onEditInsuranceClicked();
            }
        });
        editCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onEditCardClicked();
            }
        });
        editLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onEditLanguageClicked();
            }
        });
    }

    private void bindViews(View view){
        userNameView = view.findViewById(R.id.tvUserName);
        appVersionView = view.findViewById(R.id.tvAppVersion);
        editProfileView = view.findViewById(R.id.tvEditProfile);
        editCardView = view.findViewById(R.id.tvEditCard);
        editInsuranceView = view.findViewById(R.id.tvEditInsurance);
        editLanguageView = view.findViewById(R.id.tvEditLanguage);
        avatarView = view.findViewById(R.id.ivAvatar);
        avatarBkgView = view.findViewById(R.id.ivAvatarBkg);
        TextStyleUtils.applyStyle(editProfileView);
        TextStyleUtils.applyStyle(editCardView);
        TextStyleUtils.applyStyle(editLanguageView);
    }

    public interface ProfileActionListener{
        void onEditProfileClicked();
        void onEditInsuranceClicked();
        void onEditCardClicked();
        void onEditLanguageClicked();
    }
}
