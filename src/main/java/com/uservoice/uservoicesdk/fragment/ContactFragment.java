/*
 * Collects a feedback message, an email address, a name, custom field values and up to nine
 * picture attachments, and sends them as one ticket through TicketService. The base class drives
 * setup: init builds the service and its error handler, setupView fills the text fields,
 * setupEvent wires the submit button, and onClientConfigLoaded adds the custom field views and
 * shows the attach menu. Each accepted picture is tracked in mAttachmentPic (files), mPathRecord
 * (paths), mPictureNumber and mAttTotalSize (bytes); the thumbnail's remove button undoes all
 * four. Paths, count and size go into the saved state and handleScreenRotation rebuilds the
 * thumbnails from them. A successful submit pops the fragment at once, or on the next onResume if
 * it is paused.
 */
package com.uservoice.uservoicesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SpinnerAdapter;
import com.uservoice.uservoicesdk.babayaga.Babayaga;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.CustomField;
import com.uservoice.uservoicesdk.bean.LocalAttachment;
import com.uservoice.uservoicesdk.service.TicketService;
import com.uservoice.uservoicesdk.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This is the Contact Fragment where the feedback is collected and sent
 */
public class ContactFragment extends ClientConfigCheckFragment {
    /**
     * 日志Tag
     */
    private static final String TAG = "ContactFragment";
    /**
     * Argument key of default select category index
     */
    public static final String DEFAULT_SELECT_CATAGORY_INDEX = "default_select_catagory_index";
    /**
     * ID of bug report category
     */
    public static final int BUG_REPORT_ID = 2529543;
    /**
     * ID of feed type category
     */
    private static final int FEED_TYPE_ID = 117562;
    /**
     * Selecting picture request number
     */
    private static final int RESULT_SELECT_PHOTO = 1;
    /**
     * 附件大小2M
     */
    private static final int MAX_ATTACHMENT_FILE_SIZE = 1024 * 1024 * 2;
    /**
     * 附件大小总和3M
     */
    private static final int MAX_ATTACHMENT_PIC_TOTAL_SIZE = 1024 * 1024 * 3;
    /**
     * 最多上传图片的数量
     */
    private static final int ATTACHED_PICTURE_NUMBER_UPPER_BOUND = 9;
    /**
     * 判断是否存在Email Format错误
     */
    private static final String SEND_TICKET_EMAIL_FORMAT_ERROR = "422 Unprocessable Entity";
    /**
     * 返回Activity存储的键值
     */
    private static final String GET_SAVED_PATH_RECORD = "mPathRecord";
    /**
     * 返回Activity存储的键值
     */
    private static final String GET_SAVED_PICTURE_NUMBER = "mPictureNumber";
    /**
     * 返回Activity存储的键值
     */
    private static final String GET_SAVED_TOTAL_PICTURE_SIZE = "mAttTotalSize";
    /**
     * 在onActivityCreated中调用的LOG标识
     */
    private static final String LOG_TAG_ACTIVITY_CREATED = "(onActivityCreatd) ";
    /**
     * 在onActivityResult中调用的LOG标识
     */
    private static final String LOG_TAG_ACTIVITY_RESULT = "(onActivityResult) ";
    /**
     * Request code matched in onRequestPermissionsResult. It has the same value as
     * RESULT_SELECT_PHOTO, but the two go to different callbacks, so they are never compared with
     * each other.
     */
    private static final int REQUEST_READ_EXTERNAL_PERMISSIONS = 1;
    /**
     * SharedPreference键值
     */
    private static final String SPKEY_SHOW_HINT = "show_hint";

    /**
     * @return A newly constructed ContactFragment instance with default Category
     */
    public static ContactFragment getInstance() {
        // Passing null stores no index, so addPredefinedFeild reads its -1 fallback and keeps the
        // spinner's own selection.
        return getInstance(null);
    }

    /**
     * @return A newly constructed ContactFragment instance with default Category
     */
    public static ContactFragment getInstance(Integer defaultSelectCatagoryIndex) {
        // An arguments Bundle is always set, even an empty one, because addPredefinedFeild calls
        // getArguments().getInt without a null check.
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        if (defaultSelectCatagoryIndex != null) {
            args.putInt(DEFAULT_SELECT_CATAGORY_INDEX, defaultSelectCatagoryIndex);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 启动并显示ContactFragment
     * @param activity 需要添加ContactFragment的Activity对象
     * @param id Container的View ID
     */
    public static void startContactFragment(FragmentActivity activity, int id) {
        // Replaces whatever is in the container with a new instance and records the transaction on
        // the back stack under the class name, so Back returns to the previous fragment with the
        // reverse animations.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter,
                        R.anim.activity_open_exit,
                        R.anim.activity_close_enter,
                        R.anim.activity_close_exit)
                .replace(id, ContactFragment.getInstance(), ContactFragment.class.getName())
                .addToBackStack(ContactFragment.class.getName())
                .commit();
    }

    /**
     * 图片列表
     */
    private ArrayList<File> mAttachmentPic = new ArrayList<File>();
    /**
     * 保存图片路径
     */
    private ArrayList<String> mPathRecord = new ArrayList<String>();
    /**
     * 图片总数
     */
    private int mPictureNumber;
    /**
     * 图片总大小(字节)
     */
    private double mAttTotalSize;
    /**
     * 图片总大小TextView
     */
    private TextView mAttTotalSizeView;
    /**
     * EditText of email address
     */
    private EditText mEmailAddress;
    /**
     * EditText of user input
     */
    private EditText mContactText;
    /**
     * EditText of user name
     */
    private EditText mName;
    /**
     * Button of submit action
     */
    private Button mSubmitButton;
    /**
     * Layout container of custom field
     */
    private ViewGroup mCustomFieldArea;
    /**
     * Layout of attachment content list
     */
    private LinearLayout mAttachmentList;
    /**
     * Layout of attachment
     */
    private LinearLayout mAttachmentArea;
    /**
     * UserVoice service instance
     */
    private TicketService mTicketService;
    /**
     * Current {@link ClientConfig}
     */
    private ClientConfig mClientConfig;
    /**
     * Map object of custom feild value
     */
    private Map<String, String> mCustomFieldValues;
    /**
     * Pattern used to check if the user input email format is valid
     */
    private Pattern mEmailFormat = Pattern
            .compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");
    /**
     * Flag indicate whether the current contact fragment need to exit
     */
    private boolean mNeedPop;
    /**
     * Flag indicate whether the current contact fragment alive
     */
    private boolean mPop;

    /**
     * Shared ImageLoader singleton, initialised in onActivityCreated and used by
     * attachedPictureAreaInit to draw thumbnails from file paths.
     */
    private ImageLoader mImageLoader;
    /**
     * Holds the SPKEY_SHOW_HINT flag. Once the flag is true, the system permission request is
     * replaced by showPermissionHint.
     */
    private SharedPreferences mPermissionState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only paths, count and byte total are saved. File objects and thumbnail views are not,
        // and handleScreenRotation rebuilds them from these three values.
        outState.putStringArrayList(GET_SAVED_PATH_RECORD, mPathRecord);
        outState.putInt(GET_SAVED_PICTURE_NUMBER, mPictureNumber);
        outState.putDouble(GET_SAVED_TOTAL_PICTURE_SIZE, mAttTotalSize);
    }

    /**
     * The attachment views must be looked up before handleScreenRotation runs, because it sets
     * mAttachmentArea's visibility and attachedPictureAreaInit adds to mAttachmentList.
     * mPermissionState must also be set before the attach menu item can be used.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("ContactFragment onActivityCreated");
        setTitle(R.string.uf_sdk_send_feedback);
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).build();
        // The global loader is initialised with an application-context configuration each time the
        // activity is created, before any thumbnail is displayed.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);

        mAttachmentArea = (LinearLayout) findViewById(R.id.attachment_area);
        mAttachmentList = (LinearLayout) findViewById(R.id.attachment_list);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mPermissionState = getSharedPreferences();

        handleScreenRotation(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, mAttachmentPic included, across a configuration
        // change. Only a process restart leaves the list empty for handleScreenRotation to refill.
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu would never be called and the attach action would not
        // appear.
        setHasOptionsMenu(true);
        log("ContactFragment onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("ContactFragment onDestroy");
    }


    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_contact;
    }

    @Override
    protected void init() {
        // The activity is captured once here and used for the dialogs. The email-format branch
        // still checks getActivity() so it does nothing visible when the fragment is detached.
        final Activity attachedActivity = getActivity();
        mTicketService = new TicketService(getActivity(), new ErrorHandler() {
            @Override
            public Throwable handleError(final RetrofitError retrofitError) {
                // The handler can run off the UI thread, so each dialog is posted to the captured
                // activity. With no activity, the error is only returned.
                if (attachedActivity != null) {
                    attachedActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The message is compared with the status line, ignoring case. "422
                            // Unprocessable Entity" gives the bad-email dialog. Any other error,
                            // including other HTTP statuses, gives the connection dialog.
                            if (SEND_TICKET_EMAIL_FORMAT_ERROR
                                    .equalsIgnoreCase(retrofitError.getMessage())) {
                                if (getActivity() == null) {
                                    log("SEND_TICKET_EMAIL_FORMAT_ERROR:" +
                                            SEND_TICKET_EMAIL_FORMAT_ERROR);
                                } else {
                                    // the server rejected the email format
                                    ShowAlertDialog(R.string.uv_error,
                                            R.string.uv_msg_bad_email_format);
                                }
                            } else {

                                // Network connection failure
                                // display network warning dialog
                                int resourceID =
                                        Utils.isCNSku() ? R.string.uf_sdk_wlan_settings : R.string.uf_sdk_wifi_settings;
                                // Only the positive button's label depends on Utils.isCNSku. Both
                                // labels open the same Wi-Fi settings screen, and the negative
                                // button just closes the dialog.
                                AlertDialog dialog = new AlertDialog.Builder(attachedActivity)
                                        .setTitle(
                                                R.string.uf_sdk_connection_error_title)
                                        .setMessage(R.string.uf_sdk_connection_error_msg)
                                        .setNegativeButton(android.R.string.no,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                    }
                                                })
                                        .setPositiveButton(resourceID,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                    }
                                                }).create();
                                // show() can throw when the captured activity has already
                                // finished. The exception is swallowed, so a late network error is
                                // dropped silently.
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    // the Activity may no longer exist
                                }
                            }
                        }
                    });
                }
                // The same error is returned unchanged, so the ticket callback's failure branch
                // still runs and re-enables the submit button.
                return retrofitError;
            }
        });
        // The HashMap constructor copies the configured defaults. Spinner and text watchers then
        // overwrite entries by field name in this copy, and the whole map is sent with the ticket.
        mCustomFieldValues = new HashMap<String, String>(UserVoice.getConfig().getCustomFields());
    }

    /**
     * 添加一个附件,检查权限
     */
    private void addAttachmentWithPermissionChecking() {
        // Three outcomes: with permission granted, the picker opens at once. After a permanent
        // denial has been recorded, the settings hint is shown. Otherwise the system request is
        // made, and its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (mPermissionState.getBoolean(SPKEY_SHOW_HINT, false)) {
                showPermissionHint();
            } else {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

                requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                        REQUEST_READ_EXTERNAL_PERMISSIONS);
            }
        } else {
            addAttachment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_PERMISSIONS:
                // grantResults is empty when the request is interrupted, which counts as a denial
                // here. Only the first entry is checked, because only one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addAttachment();
                } else {
                    // After a denial, a false rationale result means the system will not show the
                    // request again. The flag is stored so later attempts go straight to the
                    // settings hint.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        mPermissionState.edit().putBoolean(SPKEY_SHOW_HINT, true).apply();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示一条提示信息，引导用户开启权限
     */
    private void showPermissionHint() {
        // The positive button opens the app's permission settings through Utils. The negative
        // button only dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.uf_sdk_grant_permission_title));
        dialog.setMessage(getResources().getString(R.string.uf_sdk_storage_permission_description));
        dialog.setPositiveButton(R.string.uf_sdk_setting_btn_content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchPermissionSetting();
            }
        });
        dialog.setNegativeButton(R.string.uf_sdk_cancel_btn_content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * 启动Uservoice应用权限配置界面
     */
    private void launchPermissionSetting() {
        Utils.launchPermissionSetting(getActivity());
    }

    @Override
    protected void setupView(View view) {
        // Email and name are prefilled from getEMail and getName. doSubmit stores them again
        // through saveEmailAndName once the email passes validation.
        mEmailAddress = (EditText) findViewById(R.id.email_address);
        mEmailAddress.setText(getEMail());
        mName = (EditText) findViewById(R.id.name);
        mName.setText(getName());
        mContactText = (EditText) findViewById(R.id.contact_text);

        // host app may not specify app title
        String appName = null;
        PackageManager pm = getActivity().getPackageManager();
        // A configured app title takes priority. Otherwise the label of the package named by the
        // configured app id is loaded, and any exception, such as that package not being found,
        // leaves appName null.
        try {
            appName = UserVoice.getConfig().getAppTitle();
            if (appName == null) {
                PackageInfo packageInfo = pm
                        .getPackageInfo(UserVoice.getConfig().getAppId(), PackageManager.GET_CONFIGURATIONS);
                appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            }
        } catch (Exception e) {
            // without an app name no hint is shown
        }
        if (appName != null) {
            // The string resource takes the app name as a format argument, so a title of "Notes"
            // is inserted into the hint text.
            mContactText.setHint(getResources().getString(R.string.uf_sdk_ticket_hint, appName));
        }
        // Custom field rows are added to this container later, in onClientConfigLoaded, not here.
        mCustomFieldArea = (ViewGroup) findViewById(R.id.custom_feild_area);
    }

    @Override
    protected void setupAdapter() {
    }

    @Override
    protected void setupEvent() {
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The limit is checked again at submit time, against the total after restores and
                // removals. For example, 3.5 MB against the 3 MB limit shows the warning toast and
                // sends nothing.
                if (mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE) {
                    showToast(R.string.uf_sdk_attachment_warning);
                } else {
                    log("FROM button click, now mAttTotalSize is:" +
                            mAttTotalSize / 1024 / 1024 + "MB");
                    doSubmit();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // With an empty message, Back goes to the default handling. Otherwise a confirm dialog is
        // shown and true is returned so the press is consumed. Yes pops the fragment and hides the
        // keyboard; No only closes the dialog.
        if (TextUtils.isEmpty(mContactText.getText().toString())) {
            return super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.uv_confirm);
            builder.setMessage(R.string.uf_sdk_msg_confirm_discard_topic);
            builder.setPositiveButton(R.string.uv_yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    popBackStack();
                    hideKeyboard();
                }
            });
            builder.setNegativeButton(R.string.uv_no, null);
            builder.show();
            return true;
        }
    }

    /**
     * show custom field in a {@link LinearLayout}
     */
    private void setupCustomField() {
        // Each call appends one row per field, in the config's order. The fragment calls this only
        // from onClientConfigLoaded.
        for (final CustomField field : mClientConfig.getCustomFields()) {
            if (field.isPredefined()) {
                // if the type of custom feild is predefined, show it in a {@link Spinner}
                addPredefinedFeild(field);
            } else {
                // if it is not predefined, show it in a {@link EditText}
                addTextFeild(field);
            }
        }
    }

    /**
     * add a {@link Spinner} which has predefined value to the Layout Container
     *
     * @param customField
     */
    private void addPredefinedFeild(final CustomField customField) {
        // The row is inflated with attachToRoot false so the container's layout params apply, then
        // it is added explicitly.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_select_field_item,
                mCustomFieldArea, false);
        mCustomFieldArea.addView(view);
        // Any value already in the map, from the configured defaults or an earlier edit, is used
        // below to preselect the matching entry.
        String fieldValue = (String) mCustomFieldValues.get(customField.getName());
        TextView feildName = (TextView) view.findViewById(R.id.uv_header_text);
        feildName.setText(customField.getResourceName(getActivity()));

        Spinner spinner = (Spinner) view.findViewById(R.id.uv_select_field);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2,
                                       long arg3) {
                // The spinner position indexes the raw predefined values, while the adapter shows
                // the localized list. Both lists must keep the same order, or a label would store
                // the wrong value.
                mCustomFieldValues.put(customField.getName(), customField
                        .getPredefinedValues().get(arg2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The listener is set before the adapter, so the spinner's initial selection is also
        // written into mCustomFieldValues.
        spinner.setAdapter(new SpinnerAdapter(getActivity(), customField
                .getResourcePredefinedValues(getActivity())));

        // Example: a stored value equal to the second predefined entry selects index 1. A value
        // not in the list leaves the spinner at its first entry.
        if (fieldValue != null && customField.getPredefinedValues().contains(fieldValue)) {
            spinner.setSelection(customField.getPredefinedValues().indexOf(fieldValue));
        }

        // -1 means no default index was passed. The argument applies only to the field whose id is
        // FEED_TYPE_ID. Because it is set after the stored value, it wins over that value.
        int selectIndex = getArguments().getInt(DEFAULT_SELECT_CATAGORY_INDEX, -1);
        if (selectIndex != -1 && customField.getId() == FEED_TYPE_ID) {
            // 如果是反馈类型，并且选择了有效的默认值
            spinner.setSelection(selectIndex);
        }
    }

    /**
     * add a {@link EditText} to the Layout Container
     *
     * @param customField
     */
    private void addTextFeild(final CustomField customField) {
        // Unlike predefined fields, the header here shows the raw field name, not a localized
        // resource name.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_text_field_item,
                mCustomFieldArea, false);
        mCustomFieldArea.addView(view);
        TextView headerText = (TextView) view.findViewById(R.id.uv_header_text);
        final EditText textField = (EditText) view.findViewById(R.id.uv_text_field);

        String storedText = (String) mCustomFieldValues.get(customField.getName());
        headerText.setText(customField.getName());
        textField.setHint(R.string.uv_value);
        textField.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        // Restores the stored value, or leaves the field empty if there is none. This runs before
        // the watcher is added, so it does not write back into the map.
        textField.setText(storedText);
        // The text is copied into mCustomFieldValues as it is typed.
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCustomFieldValues.put(customField.getName(), s.toString());
            }
        });
    }

    /**
     * check whether the {@link #mCustomFieldValues} is not blank is user set it not blank
     *
     * @return true if it is fine
     */
    private boolean validateCustomFields() {
        // With no config loaded yet there are no known fields, so validation passes. Otherwise
        // every field that disallows blanks needs a non-empty value; for example, a required field
        // whose value is "" makes submit stop with a toast.
        if (mClientConfig != null) {
            for (CustomField field : mClientConfig.getCustomFields()) {
                if (!field.isAllowBlank()) {
                    String value = (String) mCustomFieldValues.get(field.getName());
                    if (value == null || value.length() == 0) {
                        return false;
                    }
                }
            }
            return true;
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu stays empty until a config arrives. onClientConfigLoaded calls
        // invalidateOptionsMenu so this runs again with mClientConfig set.
        if (mClientConfig != null) {
            inflater.inflate(R.menu.uv_menu_contact, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The attach action always goes through the permission check first, and the item is still
        // passed to the superclass.
        if (item.getItemId() == R.id.uv_action_attact) {
            addAttachmentWithPermissionChecking();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取、添加一个附件
     */
    public void addAttachment() {
        // Asks for an openable, local-only image of any subtype. The chosen content URI comes back
        // in onActivityResult under RESULT_SELECT_PHOTO.
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(i, RESULT_SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("ContactFragment onActivityResult");

        // Only a successful pick from this fragment's picker is handled. A cancelled pick or
        // another request code changes nothing.
        if (requestCode == RESULT_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            mAttachmentArea.setVisibility(View.VISIBLE);

            // Utils.getPath turns the returned URI into a file path. When it returns null, nothing
            // is recorded.
            String path = Utils.getPath(getActivity(), data.getData());

            if (path != null) {
                // 拼装图片名称和格式
                String ext = MimeTypeMap.getFileExtensionFromUrl(path);
                // The MIME type is guessed from the path's extension. For example, "photo.jpg"
                // maps to "image/jpeg" and is accepted, while ".txt" maps to "text/plain" and is
                // refused with the format toast.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                // 图片检查
                if (type == null) {
                    showToast(R.string.uf_sdk_attachment_format_warning);
                } else if (!type.startsWith("image")) {
                    showToast(R.string.uf_sdk_attachment_format_warning);
                } else {

                    // The path is recorded before the limits are checked and removed again if they
                    // reject it, so mPathRecord ends up holding only accepted pictures.
                    mPathRecord.add(path);
                    log(LOG_TAG_ACTIVITY_RESULT + "After add, the mPathRecord is:" + mPathRecord);

                    final File file = new File(path);
                    // Example: with 2.5 MB already attached, a 1 MB file makes 3.5 MB, which is
                    // over the 3 MB total. The size is subtracted back to 2.5 MB and the warning
                    // toast is shown.
                    mAttTotalSize = mAttTotalSize + file.length();
                    log("mAttTotalSize is:" + mAttTotalSize / 1024 / 1024 + "MB");
                    // mPictureNumber is compared before it is incremented for this picture, so a
                    // tenth picture is refused.
                    if (mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE ||
                            mPictureNumber >= ATTACHED_PICTURE_NUMBER_UPPER_BOUND) {
                        mAttTotalSize = mAttTotalSize - file.length();
                        // the rejected picture must not be restored later
                        mPathRecord.remove(path);
                        log("mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE, now mAttTotalSize is:" +
                                mAttTotalSize / 1024 / 1024 + "MB");
                        showToast(R.string.uf_sdk_attachment_warning);
                    } else {
                        mPictureNumber++;
                        log("Total picture number is:" + mPictureNumber);
                        // An accepted picture is added to the file list sent at submit, and its
                        // thumbnail row updates the size label.
                        mAttachmentPic.add(file);
                        attachedPictureAreaInit(path, file, LOG_TAG_ACTIVITY_RESULT);
                    }
                }
            }
        }
    }

    /**
     * 移除附件文件
     *
     * @param file
     */
    public void attRemove(File file) {
        // Only the file list changes here. mPathRecord, mPictureNumber and mAttTotalSize keep
        // their values, and no thumbnail row is removed.
        mAttachmentPic.remove(file);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A ticket that succeeded while the fragment was paused set mNeedPop. The pop is done now
        // that the fragment is resumed, and the flag is cleared either way.
        mPop = true;
        if (mNeedPop) {
            popBackStack();
        }
        mNeedPop = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is false, the success callback sets mNeedPop instead of popping right away.
        mPop = false;
    }

    /**
     * submit feedback to backend
     * If the email address is invalid, the ticket will not be created
     */
    public void doSubmit() {
        // Checks run in this order: an empty email, then a bad email format, each shown as a
        // dialog. Then the email and name are stored, then an empty message gives a dialog, and
        // failing custom fields give a toast. Only when all pass is a ticket sent.
        String emailStr = mEmailAddress.getText().toString();
        String messageStr = mContactText.getText().toString();
        String nameStr = mName.getText().toString();
        if (TextUtils.isEmpty(emailStr)) {
            ShowAlertDialog(R.string.uv_error, R.string.uv_msg_user_identity_validation);
        } else if (!mEmailFormat.matcher(emailStr).matches()) {
            ShowAlertDialog(R.string.uv_error, R.string.uv_msg_bad_email_format);
        } else {
            // 记录Email和Name
            saveEmailAndName(emailStr, nameStr);

            if (TextUtils.isEmpty(messageStr)) {
                ShowAlertDialog(R.string.uv_error, R.string.uv_msg_custom_fields_validation);
            } else if (validateCustomFields()) {
                // hide keyboard
                hideKeyboard();

                List<LocalAttachment> attachment = new ArrayList<LocalAttachment>();
                Set<String> s = mCustomFieldValues.keySet();
                Iterator<String> ite = s.iterator();
                while (ite.hasNext()) {
                    String key = (String) ite.next().toString();
                    // A key matching "Feedback type" whose value matches "Bug report", both
                    // ignoring case, replaces the empty list with the log attachment from
                    // tryGetLog. Pictures are then appended to that list.
                    if (key.equalsIgnoreCase("Feedback type") && mCustomFieldValues.get(key).equalsIgnoreCase("Bug report")) {
                        //only bug report contain default log
                        attachment = tryGetLog();
                    }
                }
                for (File file : mAttachmentPic) {
                    // Every picture is sent with type image/jpeg, whatever its extension. The file
                    // name is used as the attachment name. A picture that can no longer be read
                    // is left out.
                    String content = encodeFileToBase64(file);
                    if (content != null) {
                        attachment.add(new LocalAttachment(file.getName(), "image/jpeg", content));
                    }
                }
                // Disabling the button prevents a second ticket while one is in flight. Both
                // callback branches enable it again.
                mSubmitButton.setEnabled(false);
                mTicketService.createTicket(emailStr, nameStr, messageStr, attachment,
                        mCustomFieldValues, new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {
                                // Success records the SUBMIT_TICKET event and shows the created
                                // toast. It pops now if the fragment is resumed; otherwise
                                // onResume does it later.
                                Babayaga.track(Babayaga.Event.SUBMIT_TICKET);
                                mSubmitButton.setEnabled(true);
                                showToast(R.string.uf_sdk_msg_ticket_created);
                                if (mPop) {
                                    popBackStack();
                                } else {
                                    mNeedPop = true;
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Failure only re-enables the button. Any dialog for the error
                                // comes from the error handler set up in init.
                                mSubmitButton.setEnabled(true);
                            }
                        });
            } else {
                Toast.makeText(getActivity(), R.string.uv_msg_custom_fields_validation,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * check whether the log file exists and the size is proper
     *
     * @return attachment of log
     */
    private List<LocalAttachment> tryGetLog() {
        // local feedback
        List<LocalAttachment> attachments = new ArrayList<LocalAttachment>();
        // A missing config or attachment path gives an empty list. The file must exist and be
        // strictly under 2,097,152 bytes, so a file of exactly 2 MB is left out.
        Config config = UserVoice.getConfig();
        String attachPath = (config == null) ? null : config.getAttachmentPath();
        if (attachPath != null) {
            File inputFile = new File(attachPath);
            // log file size should less than MAX_ATTACHMENT_FILE_SIZE
            if (inputFile.exists() && (inputFile.length() < MAX_ATTACHMENT_FILE_SIZE)) {
                String logBase64Content = encodeFileToBase64(inputFile);
                if (!TextUtils.isEmpty(logBase64Content)) {
                    // The log is sent as "attachment" with type text/plain. An encoding that is
                    // null or empty adds nothing.
                    LocalAttachment attachment =
                            new LocalAttachment("attachment", "text/plain", logBase64Content);
                    attachments.add(attachment);
                }
            }
        }
        return attachments;
    }

    /**
     * encode file content to a Base64 string
     *
     * @param file
     * @return Base64 content, or null on failure
     */
    private String encodeFileToBase64(File file) {
        // The buffer is the file length plus 100 bytes, filled by one read, and only the bytes
        // read are encoded. For a 1000-byte file, the buffer holds 1100 bytes and read returns at
        // most 1000. Base64.DEFAULT wraps its output with line breaks.
        String base64String = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length() + 100];
            int size = fis.read(buffer);
            fis.close();
            base64String = Base64.encodeToString(buffer, 0, size, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64String;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void onClientConfigLoaded(ClientConfig clientConfig) {
        // The stored config also drives validateCustomFields and onCreateOptionsMenu.
        // invalidateOptionsMenu is called after the field rows are built so the attach action
        // becomes visible.
        mClientConfig = clientConfig;
        setupCustomField();
        getActivity().invalidateOptionsMenu();
    }

    private void log(String msg) {
        // All of this fragment's diagnostics go to the verbose level under TAG.
        Log.v(TAG, msg);
    }

    /**
     * 横竖屏切换的处理方法
     *
     * @param savedInstanceState
     */
    private void handleScreenRotation(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the area is hidden. Otherwise the saved count
        // decides visibility: a count of 0 hides it, and any other count shows it.
        if (savedInstanceState != null) {
            log("ContactFragment savedInstanceState != null");
            // These replace the in-memory values with the saved ones. mAttachmentPic survives a
            // retained instance and is rebuilt from the paths when the process was restarted.
            mPathRecord = savedInstanceState.getStringArrayList(GET_SAVED_PATH_RECORD);
            mPictureNumber = savedInstanceState.getInt(GET_SAVED_PICTURE_NUMBER);
            mAttTotalSize = savedInstanceState.getDouble(GET_SAVED_TOTAL_PICTURE_SIZE);
            log(LOG_TAG_ACTIVITY_CREATED + "mPathRecord original is:" + mPathRecord);
            if (mPictureNumber == 0) {
                mAttachmentArea.setVisibility(View.GONE);
            } else {
                mAttachmentArea.setVisibility(View.VISIBLE);
            }
            // A thumbnail is rebuilt for every saved path, because views are not kept. File
            // equality compares pathnames, so a retained list does not receive the same file
            // twice.
            for (int i = 0; i < mPathRecord.size(); i++) {
                log("onActivityCreated, for loop");
                String path = mPathRecord.get(i);
                File file = new File(path);
                if (!mAttachmentPic.contains(file)) {
                    mAttachmentPic.add(file);
                }
                attachedPictureAreaInit(path, file, LOG_TAG_ACTIVITY_CREATED);
            }
        } else {
            mAttachmentArea.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化图片显示
     */
    private void attachedPictureAreaInit(final String path, final File file,
                                         final String fromWhichActivity) {
        final View attachmentItemView = LayoutInflater.from(getActivity())
                .inflate(R.layout.uv_fragment_contact_attachment, null);
        // Set image
        ImageView imgView =
                (ImageView) attachmentItemView.findViewById(R.id.uv_attachment_image);
        mImageLoader.displayImage("file://" + path, imgView);
        mAttTotalSizeView = (TextView) findViewById(R.id.attachment_total_size);

        mAttachmentList.addView(attachmentItemView);
        // The total is shown in MB rounded half-up to two places. For example, 1,572,864 bytes
        // shows as "1.5 MB / 3 MB" and 1,000,000 bytes as "0.95 MB / 3 MB".
        mAttTotalSizeView.setText(getString(R.string.uf_sdk_attachment_total_size) +
                String.format(": %s MB / 3 MB ", new BigDecimal(mAttTotalSize / 1024 / 1024)
                        .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));

        // 删除图片
        View remove = attachmentItemView.findViewById(R.id.uv_attachment_remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal undoes the add: the row, file, path, one from the count, and the file's
                // current length from the byte total. For example, removing a 1 MB file from 2.5
                // MB leaves 1.5 MB.
                mAttachmentList.removeView(attachmentItemView);

                mAttachmentPic.remove(file);
                mPathRecord.remove(path);
                mPictureNumber--;
                mAttTotalSize -= file.length();

                log(fromWhichActivity + "After remove, mPathRecord is:" + mPathRecord);
                log(fromWhichActivity + "After remove, mAttachmentPic size is:" +
                        mAttachmentPic.size());
                log(fromWhichActivity + "After remove, total picture number is:" +
                        mPictureNumber);
                log(fromWhichActivity + "After remove, mAttTotalSize is:" +
                        mAttTotalSize / 1024 / 1024 + "MB");

                mAttTotalSizeView.setText(getString(R.string.uf_sdk_attachment_total_size) +
                        String.format(": %s MB / 3 MB ", new BigDecimal(mAttTotalSize / 1024 / 1024)
                                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
                // When the last file is gone, the area is hidden and all counters are reset to
                // exact zero, so no rounding remainder carries over to the next pictures.
                if (mAttachmentPic.size() == 0) {
                    mAttachmentArea.setVisibility(View.GONE);
                    mPathRecord.clear();
                    mPictureNumber = 0;
                    mAttTotalSize = 0;
                }
            }
        });
    }

    private void ShowAlertDialog(int Title, int Message) {
        // Builds a dialog with only a title and a message and no buttons.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(Title);
        alertDialog.setMessage(Message);
        alertDialog.create().show();
    }
}
