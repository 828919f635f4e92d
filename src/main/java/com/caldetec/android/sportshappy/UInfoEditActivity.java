/*
 * Lets a user edit profile fields and posts the edited values to the server. onCreate reads a
 * serialized profile map from the launching Intent, inflates the layout, fills each row's view
 * from that map, then wires one shared click listener that routes taps to per-field dialogs. Each
 * dialog or returned activity result writes the new value into its view and sets that field's
 * changed flag. submit reads the flags to decide whether to send a request at all and which
 * parameters carry values, sending empty strings for the rest. On a success code the activity
 * returns RESULT_OK and finishes.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.StorageUtils;

import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.CityPickerDialog;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.OnCitySelectedListener;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;
import app.util2.SdCardState;

import org.json.JSONObject;

/**
 * Screen state is the field views plus one boolean per editable field; the flags start false, are
 * set only by a confirmed edit and are never reset here, so a field edited and then typed back to
 * its old value still counts as changed.
 */
@SuppressLint("InflateParams")
public class UInfoEditActivity extends BaseActivity {
    private static final String TAG = "UInfoEditActivity";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the three
     * values must stay distinct.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_SPORTS = 2;
    private View rootView;
    private ImageButton backBtn;
    private Button okBtn;
    private ImageView avatarView;
    private TextView nameView;
    private View nameLayout;
    private View avatarLayout;
    private TextView genderView;
    private View genderLayout;
    private TextView addrView;
    private View addrLayout;
    private TextView cityView;
    private View cityLayout;
    private TextView careerView;
    private View careerLayout;
    private TextView descView;
    private View descLayout;

    /**
     * Holds the list dialog shown by showAvatarDialog or showGenderDialog so their item listeners
     * can dismiss it; the text-entry dialogs use their own local Dialog instead.
     */
    private Dialog dialog;

    /**
     * Profile received from the Intent; fillData calls toString on the avatar, name, gender, addr,
     * career, city and signature entries, so each of those keys must be present with a non-null
     * value.
     */
    private Map<String, Object> info;

    /**
     * Names of the chosen sports, handed to the sports selector as its starting selection and
     * refilled from the selector's result.
     */
    private List<String> selectedSports;
    /**
     * Sport maps returned by the selector, each read for "name" and "id"; this stays null until a
     * REQUEST_SPORTS result arrives, the same moment sportsChanged becomes true, so joinSportIds
     * runs only after it is set.
     */
    private List<Map<String, Object>> selectedSportMaps;

    /**
     * One flag per field; submit sends a field's value when its flag is true and an empty string
     * otherwise, and sends nothing at all when every flag is false.
     */
    private boolean avatarChanged = false;
    private boolean nameChanged = false;
    private boolean addrChanged = false;
    private boolean genderChanged = false;
    private boolean sportsChanged = false;
    private boolean cityChanged = false;
    private boolean careerChanged = false;
    private boolean descChanged = false;

    /**
     * JPEG written by the camera or by saving a picked image; submit decodes this file when
     * avatarChanged is true, so it must name the latest chosen avatar by then.
     */
    private File photoFile;

    public UInfoEditActivity() {
        // Starts as an empty list so selectedSports is non-null before fillData replaces it.
        selectedSports = new ArrayList<String>();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: fillData needs info from readIntent and the views from initViews, and
        // bindListeners needs the layouts that initViews found.
        readIntent();
        initViews();
        fillData();
        bindListeners();
    }

    @SuppressWarnings("unchecked")
    private void readIntent() {
        // The caller must pass the profile under the "info" extra as a serializable Map of String
        // to Object.
        info = (Map<String, Object>) getIntent().getSerializableExtra("info");
    }

    @SuppressLint({"CutPasteId", "InflateParams"})
    private void initViews() {
        // Inflated without a parent; the tree is exposed through getContentView rather than set as
        // content in this method.
        rootView = getLayoutInflater().inflate(R.layout.uinfo_edit, null);
        backBtn = (ImageButton) rootView.findViewById(R.id.uinfo_edit_backBtn);
        okBtn = (Button) rootView.findViewById(R.id.uinfo_edit_okBtn);
        avatarLayout = rootView
                .findViewById(R.id.uinfo_edit_avatarLayout);
        avatarView = (ImageView) rootView
                .findViewById(R.id.uinfo_edit_avatarView);
        avatarLayout = rootView
                .findViewById(R.id.uinfo_edit_avatarLayout);
        avatarView = (ImageView) rootView
                .findViewById(R.id.uinfo_edit_avatarView);
        nameView = (TextView) rootView.findViewById(R.id.uinfo_edit_nameView);
        nameLayout = rootView
                .findViewById(R.id.uinfo_edit_nameLayout);
        descView = (TextView) rootView.findViewById(R.id.uinfo_edit_descView);
        descLayout = rootView
                .findViewById(R.id.uinfo_edit_descLayout);
        genderLayout = rootView
                .findViewById(R.id.uinfo_edit_genderLayout);
        genderView = (TextView) rootView
                .findViewById(R.id.uinfo_edit_genderView);
        addrLayout = rootView
                .findViewById(R.id.uinfo_edit_addrLayout);
        addrView = (TextView) rootView.findViewById(R.id.uinfo_edit_addrView);
        cityLayout = rootView
                .findViewById(R.id.uinfo_edit_cityLayout);

        cityView = (TextView) rootView.findViewById(R.id.uinfo_edit_cityView);
        careerLayout = rootView
                .findViewById(R.id.uinfo_edit_carrerLayout);
        careerView = (TextView) rootView
                .findViewById(R.id.uinfo_edit_carrerView);
    }

    @SuppressWarnings("unchecked")
    private void fillData() {
        // The avatar entry is passed as text to the image helper, which loads it into avatarView.
        ImageDisplayHelper.displayStretchedImage(this, avatarView, info.get(
                "avatar").toString());
        nameView.setText(info.get("name").toString());
        // Any gender value other than "male" shows as 女; submit maps back the other way, turning 男
        // into "male" and anything else into "female".
        genderView
                .setText(info.get("gender").toString().equals("male") ? "男"
                        : "女");
        StringBuilder sportsBuilder = new StringBuilder();
        // selectedSports now refers to the same list object held in info, so the later clear and
        // add calls in onActivityResult change that list too.
        selectedSports = (List<String>) info.get("sports");
        for (String sportName : (List<String>) info.get("sports")) {
            sportsBuilder.append(sportName);
            sportsBuilder.append("、");
        }
        // Removes the trailing separator, e.g. sports a and b build "a、b、" and end as "a、b"; an
        // empty list leaves an empty builder.
        if (sportsBuilder.length() > 0) {
            sportsBuilder.deleteCharAt(sportsBuilder.length() - 1);
        }
        addrView.setText(info.get("addr").toString());
        careerView.setText(info.get("career").toString());
        cityView.setText(info.get("city").toString());
        descView.setText(info.get("signature").toString());

        // Compared with the literal text "null", not a Java null; when it matches, the career row
        // is hidden and so can't be tapped for editing.
        if(info.get("career").toString().equals("null")){
            careerLayout.setVisibility(View.GONE);
        }
    }

    private void showAvatarDialog() {
        // Position 0 picks from the gallery and any other position uses the camera, so the item
        // order must match the branch below.
        String[] items = new String[]{
                "从相册选择", "相机拍摄"};
        dialog = ListSelectDialog.showListSelectDialog(this, items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long id) {
                        dialog.dismiss();
                        if (pos == 0) {
                            Intent i = new Intent(Intent.ACTION_PICK);
                            i.setType("image/*");
                            startActivityForResult(i, REQUEST_PICK_IMAGE);
                        } else {
                            // Camera capture is offered only when the SD card is mounted;
                            // otherwise a toast is shown and no activity starts.
                            boolean sdCardAvailable = SdCardState.isMounted();
                            if (sdCardAvailable) {
                                // The file name joins the current time in milliseconds and the
                                // user id, such as 1234-42.jpg for time 1234 and uid 42.
                                photoFile = new File(
                                        StorageUtils
                                                .getImageDir(getApplicationContext()),
                                        System.currentTimeMillis()
                                                + "-"
                                                + UserUtils
                                                .getUid(getApplicationContext())
                                                + ".jpg");
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // EXTRA_OUTPUT makes the camera save the full image into
                                // photoFile, so onActivityResult reads that file rather than the
                                // returned Intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                                startActivityForResult(intent, REQUEST_CAMERA);
                            } else {
                                ToastUtils.show(getApplicationContext(),
                                        "sd卡不可用，无法进行拍摄.");
                            }
                        }
                    }
                });
        dialog.show();
    }

    private void showAddrDialog() {
        // Pre-fills with the current address; text that is empty after trimming is ignored,
        // leaving both the view and addrChanged as they were.
        final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
        View view = getLayoutInflater().inflate(R.layout.edit_info_dalog, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.edit_info_dialog_editText);
        Button okBtn = (Button) view.findViewById(R.id.edit_info_dialog_okBtn);
        dialog.setContentView(view);
        editText.setText(addrView.getText().toString());
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String addr = editText.getText().toString().trim();
                if (!addr.equals("")) {
                    addrChanged = true;
                    addrView.setText(addr);
                }
            }
        });
        dialog.show();
    }

    private void showCityDialog() {
        // Any selected city sets cityChanged, even one equal to the current city.
        CityPickerDialog.showCityPickerDialog(this, new OnCitySelectedListener() {

            @Override
            public void onCitySelected(String city) {
                cityChanged = true;
                cityView.setText(city);
            }
        });
    }

    private void showGenderDialog() {
        // The chosen item text becomes the displayed gender, so these strings must match the 男
        // check in submit and the mapping in fillData.
        final String[] items = new String[]{"男", "女"};
        dialog = ListSelectDialog.showListSelectDialog(this, items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long id) {
                        genderView.setText(items[pos]);
                        dialog.dismiss();
                        // Set on any pick, including the gender already shown.
                        genderChanged = true;
                    }
                });
        dialog.show();
    }

    private void openSportsSelector() {
        Intent i = new Intent(this, SportsSelectActivity.class);
        // The cast requires selectedSports to be an ArrayList at runtime.
        i.putStringArrayListExtra("sports", (ArrayList<String>) selectedSports);
        // The selection comes back to onActivityResult under REQUEST_SPORTS.
        ActivityUtils.startActivityForResult(this, i, REQUEST_SPORTS);
    }

    private void showNameDialog() {
        final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
        View view = getLayoutInflater().inflate(R.layout.edit_info_dalog, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.edit_info_dialog_editText);
        Button okBtn = (Button) view.findViewById(R.id.edit_info_dialog_okBtn);
        dialog.setContentView(view);
        editText.setText(nameView.getText().toString());
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String name = editText.getText().toString().trim();
                if (!name.equals("")) {
                    nameChanged = true;
                    nameView.setText(name);
                }
            }
        });
        dialog.show();
    }

    private void bindListeners() {
        // One listener dispatches on view id, so each view registered below needs a matching case
        // here to do anything.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.uinfo_edit_backBtn:
                        finish();
                        break;
                    case R.id.uinfo_edit_okBtn:
                        submit();
                        break;
                    case R.id.uinfo_edit_avatarLayout:
                        showAvatarDialog();
                        break;
                    case R.id.uinfo_edit_nameLayout:
                        showNameDialog();
                        break;
                    case R.id.uinfo_edit_genderLayout:
                        showGenderDialog();
                        break;
                    case R.id.uinfo_edit_cityLayout:
                        showCityDialog();
                        break;
                    case R.id.uinfo_edit_addrLayout:
                        showAddrDialog();
                        break;
                    case R.id.uinfo_edit_descLayout:
                        showDescDialog();
                        break;
                    case R.id.uinfo_edit_carrerLayout:
                        showCareerDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        avatarLayout.setOnClickListener(listener);
        addrLayout.setOnClickListener(listener);
        cityLayout.setOnClickListener(listener);
        nameLayout.setOnClickListener(listener);
        genderLayout.setOnClickListener(listener);
        backBtn.setOnClickListener(listener);
        okBtn.setOnClickListener(listener);
        careerLayout.setOnClickListener(listener);
        descLayout.setOnClickListener(listener);

    }

    /**
     * Edits the text sent under the "signature" key; as in the other text dialogs, an entry that
     * is blank after trimming changes nothing.
     */
    private void showDescDialog() {
        final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
        View view = getLayoutInflater().inflate(R.layout.edit_info_dalog, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.edit_info_dialog_editText);
        Button okBtn = (Button) view.findViewById(R.id.edit_info_dialog_okBtn);
        dialog.setContentView(view);
        editText.setText(descView.getText().toString());
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String desc = editText.getText().toString().trim();
                if (!desc.equals("")) {
                    descChanged = true;
                    descView.setText(desc);

                }
            }
        });
        dialog.show();
    }

    /**
     * Same flow for career; the row is reachable only when fillData left it visible.
     */
    private void showCareerDialog() {
        final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
        View view = getLayoutInflater().inflate(R.layout.edit_info_dalog, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.edit_info_dialog_editText);
        Button okBtn = (Button) view.findViewById(R.id.edit_info_dialog_okBtn);
        dialog.setContentView(view);
        editText.setText(careerView.getText().toString());
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String career = editText.getText().toString().trim();
                if (!career.equals("")) {
                    careerChanged = true;
                    careerView.setText(career);

                }
            }
        });
        dialog.show();
    }


    private void submit() {
        // With no flag set nothing is sent and the screen simply closes; otherwise one request
        // carries every key at once.
        if(addrChanged||avatarChanged||nameChanged||genderChanged||
                sportsChanged||cityChanged||careerChanged||descChanged) {
            HttpTask task = new HttpTask(this,
                    new ResponseCallback() {

                        @Override
                        public void onResponse(String json, String errMsg) {
                            // A null body is treated as a network failure and shows a fixed
                            // message; errMsg is not shown.
                            if (json == null) {
                                showToast("由于网络原因，编辑内容提交失败");
                            } else {
                                JSONObject jsonObj = JsonUtils.parse(json);
                                String code = JsonUtils.getCode(jsonObj);
                                String msg = JsonUtils.getMessage(jsonObj);
                                // Only a parsed code of 1 counts as success; any other code shows
                                // the server's message and keeps the screen open, with all flags
                                // still set, for another try.
                                switch (JsonUtils.parseCode(code)) {
                                    case 1:
                                        onSubmitSuccess();
                                        break;
                                    default:
                                        showToast(msg);
                                        break;
                                }
                            }
                        }

                        private void showToast(String msg) {
                            ToastUtils
                                    .show(getApplicationContext(), msg);
                        }

                        private void onSubmitSuccess() {
                            // RESULT_OK tells the caller the profile was changed on the server.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, true, true, null, R.string.u_info_editing,
                    false, false);
            // Keys and values are paired by position, so both arrays must keep the same order;
            // "os" always sends "1", followed by the device id and uid.
            task.execute(RequestParamsBuilder
                    .buildRequestParams(
                            this,
                            "http://www.app-server.example/clientapi/editUserInfo.php",
                            new String[]{"os", "deviceID", "uid",
                                    "avatar", "name", "gender", "sports", "addr",
                                    "city", "career", "signature"},
                            new String[]{
                                    "1",
                                    DeviceUtils.getDeviceId(this),
                                    UserUtils
                                            .getUid(getApplicationContext()),
                                    avatarChanged ? BitmapUtils2
                                            .encodeBitmapToBase64(BitmapFactory
                                                    .decodeFile(photoFile
                                                            .getAbsolutePath())) : "",
                                    nameChanged ? nameView.getText().toString()
                                            : "",
                                    genderChanged ? genderView.getText()
                                            .toString().equals("男") ? "male"
                                            : "female" : "",
                                    sportsChanged ? joinSportIds() : "",
                                    addrChanged ? addrView.getText().toString()
                                            : "",
                                    cityChanged ? cityView.getText().toString()
                                            : "",
                                    careerChanged ? careerView.getText()
                                            .toString() : "",
                                    descChanged ? descView.getText().toString()
                                            : ""}));
        }else{
            // Nothing edited, so no request is made and no result is set.
            finish();
        }
    }

    /**
     * Joins each map's "id" with "|", e.g. ids 3 and 7 give "3|7"; an empty list gives an empty
     * string.
     */
    private String joinSportIds() {
        StringBuilder builder = new StringBuilder();
        for (Map<String, Object> map : selectedSportMaps) {
            builder.append(map.get("id").toString());
            builder.append("|");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public View getContentView() {
        // Returns the tree inflated in initViews.
        return rootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is checked on its own; a result other than RESULT_OK leaves all state
        // as it was.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            try {
                avatarChanged = true;
                // The same file is passed as both scaling arguments; the circular crop only
                // affects the view, while submit encodes photoFile itself.
                avatarView.setImageBitmap(ImageDisplayHelper.cropToCircleBitmap(
                        BitmapUtils2.scaleImageFile(
                                photoFile, photoFile)));
            } catch (Exception e) {
            }
        }
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            ContentResolver resolver = getContentResolver();
            // The picked image is saved into a new file in the image directory, so both sources
            // end up in photoFile, the file submit encodes.
            Uri originalUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,
                        originalUri);
                if (bitmap != null) {
                    photoFile = new File(
                            StorageUtils.getImageDir(getApplicationContext()),
                            System.currentTimeMillis()
                                    + "-"
                                    + UserUtils
                                    .getUid(getApplicationContext())
                                    + ".jpg");
                    BitmapUtils2.saveBitmapToFile(photoFile, bitmap);
                    // Recycled once saved, since the displayed avatar comes from re-reading the
                    // file, not from this bitmap.
                    bitmap.recycle();
                    avatarView.setImageBitmap(ImageDisplayHelper
                            .cropToCircleBitmap(BitmapUtils2.scaleImageFile(
                                    photoFile, photoFile)));
                    // Set only after saving and display succeed; an IOException from loading or
                    // saving leaves avatarChanged as it was.
                    avatarChanged = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == REQUEST_SPORTS && resultCode == RESULT_OK) {
            // The flag is set before the extra is read, so joinSportIds will read
            // selectedSportMaps from now on.
            sportsChanged = true;
            selectedSportMaps = (List<Map<String, Object>>) data
                    .getSerializableExtra("sports");
            Logger.log(TAG, "选择的运动：" + selectedSportMaps);
            // Refills the names list in place so the next selector launch starts from this
            // selection.
            selectedSports.clear();
            StringBuilder builder = new StringBuilder();
            for (Map<String, Object> map : selectedSportMaps) {
                builder.append(map.get("name").toString());
                builder.append("、");
                selectedSports.add(map.get("name").toString());
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
    }

}
