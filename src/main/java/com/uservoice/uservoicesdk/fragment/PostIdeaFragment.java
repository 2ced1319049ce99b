/*
 * Shows a form for posting a new idea to a forum that is passed in as a Parcelable argument.
 * Submitting checks the email, its format, the title and two reserved names in a fixed order,
 * stopping at the first failure, and only then calls ForumService.createSuggestion while a
 * progress dialog is shown. On success the fragment pops itself off the back stack if it is
 * resumed, or defers the pop to the next onResume through mNeedPop, and posts a PostComplete event
 * on EventBus. Pressing back with a title typed in asks for confirmation before discarding it.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.adapter.SpinnerAdapter;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.event.PostComplete;
import com.uservoice.uservoicesdk.service.ForumService;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostIdeaFragment extends UserVoiceBaseFragment {

    private ProgressDialog progressDialog;
    private Spinner categorySelect;
    private EditText titleField;
    private EditText emailField;
    private EditText nameField;
    private EditText descriptionField;
    private Forum forum;
    private ForumService forumService;
    private boolean mPop;   //弹出标志：防止用户按了submit后，直接按下Home，回到主界面之后界面上仍存在该Idea界面
    /**
     * Set when a post succeeds while the fragment is paused; onResume then pops the fragment and
     * clears it.
     */
    private boolean mNeedPop;

    /**
     * The transaction is added to the back stack, which is what popBackStack later undoes.
     */
    public static void startPostIdeaFragment(Forum mForum, FragmentActivity activity, int contentViewId) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit);
        ft.replace(contentViewId, getInstance(mForum), PostIdeaFragment.class.getName());
        ft.addToBackStack(PostIdeaFragment.class.getName());
        ft.commit();
    }

    public static PostIdeaFragment getInstance(Forum mForum) {
        PostIdeaFragment forumFragment = new PostIdeaFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(Forum.class.getName(), mForum);
        forumFragment.setArguments(arguments);
        return forumFragment;
    }

    @Override
    protected void init() {
        forum = getArguments().getParcelable(Forum.class.getName());
        forumService = new ForumService(getActivity());
        setTitle(R.string.uf_sdk_topic_form_title);
    }

    @Override
    protected void setupView(View rootView) {
        emailField = (EditText) findViewById(R.id.email_address);
        // Email and name are prefilled from getEMail and getName, so a returning user often only
        // types the title and description.
        emailField.setText(getEMail());
        nameField = (EditText) findViewById(R.id.name);
        nameField.setText(getName());
        titleField = (EditText) findViewById(R.id.topic_text);
        descriptionField = (EditText) findViewById(R.id.topic_description);

        // categorySelect stays null when the forum has no categories, and doSubmit then sends a
        // null category.
        if (forum.getCategories() != null && forum.getCategories().size() > 0) {
            // Show the category picker.
            findViewById(R.id.categoryArea).setVisibility(View.VISIBLE);
            categorySelect = (Spinner) findViewById(R.id.category);
            categorySelect.setAdapter(new SpinnerAdapter(getActivity(), forum.getCategories()));
        }
    }

    @Override
    protected void setupAdapter() {
        
    }

    @Override
    protected void setupEvent() {
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_post_idea;
    }

    @Override
    public boolean onBackPressed() {
        // An empty title is treated as nothing to lose, so the base handling runs without asking.
        if (TextUtils.isEmpty(titleField.getText().toString())) {
            return super.onBackPressed();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_confirm);
            builder.setMessage(R.string.uf_sdk_msg_confirm_discard_topic);
            builder.setPositiveButton(R.string.uv_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    popBackStack();
                    hideKeyboard();
                }
            });
            builder.setNegativeButton(R.string.uv_no, null);
            builder.show();

            // Returning true consumes the back press while the dialog decides whether to leave.
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so a success callback that arrives while paused defers the pop instead of
        // running it.
        mPop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPop = true;
        if (mNeedPop) {
            // Pops only now, once resumed, after a success that arrived while paused.
            popBackStack();
        }
        mNeedPop = false;
    }

    private void doSubmit() {
        // Each check below runs only when all earlier ones passed, so at most one error is shown
        // per tap.
        final String email = emailField.getText().toString();
        final String topic_text = titleField.getText().toString();
        final String nametext = nameField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_error);
            builder.setMessage(R.string.uv_msg_user_identity_validation);
            builder.create().show();
          //Check the email by regexp
        } else if(!emailFormat.matcher(email).matches()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_error);
            builder.setMessage(R.string.uv_msg_bad_email_format);
            builder.create().show();
          //Check the title
        } else if (TextUtils.isEmpty(topic_text)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_error);
            builder.setMessage(R.string.uv_msg_custom_fields_validation);
            builder.create().show();
        //check the reserve email, name
        } else if(email.split("@")[0].equalsIgnoreCase("VendorCorp") || email.split("@")[0].equalsIgnoreCase("VendorApps") 
        		|| illegalFormat.matcher(email.split("@")[0].toLowerCase()).matches()) {
            emailField.setError(getResources().getString(R.string.uf_sdk_email_illigal));
        } else if(nametext.equalsIgnoreCase("VendorCorp") || nametext.equalsIgnoreCase("VendorApps") 
        		|| illegalFormat.matcher(nametext.toLowerCase()).matches()) {
            // The name gets the same reserved-name checks as the email's local part, shown as an
            // error on the field rather than in a dialog.
            nameField.setError(getResources().getString(R.string.uf_sdk_name_illigal));
        } else {
            setSubmitProgressBarVisible(true);
            hideKeyboard();
            // The selected spinner item is cast to Topic.Category, so SpinnerAdapter has to hold
            // the forum's categories.
            final Topic.Category category = categorySelect == null ? null : (Topic.Category) categorySelect.getSelectedItem();
            forumService.createSuggestion(email, nametext, forum.getId(), category, topic_text,
                    descriptionField.getText().toString(), new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement result, Response response) {
                            // The dialog is only dismissed while the fragment is visible; the
                            // toast and the event below run either way.
                            if (isVisible()) {
                                setSubmitProgressBarVisible(false);
                            }
                            showToast(R.string.uf_sdk_msg_topic_created);
                            if (mPop) {
                                popBackStack();
                            } else {
                                mNeedPop = true;
                            }
                            // Posted after the pop or deferral is handled, for other screens
                            // listening on the default EventBus.
                            EventBus.getDefault().post(new PostComplete());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failure only hides the dialog; the form keeps its text so the user
                            // can submit again.
                            if (isVisible()) {
                                setSubmitProgressBarVisible(false);
                            }
                        }
                    });
        }
    }

    private void setSubmitProgressBarVisible(boolean show) {
        // Created lazily and non-cancelable so the user cannot dismiss it while the request is
        // running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uv_loading));
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            // Dropped after dismissal so the next show builds a fresh dialog for the current
            // activity.
            progressDialog = null;
        }
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
