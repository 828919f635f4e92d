/*
 * Collects a new student enrolment on a form screen and posts it to the backend in one request.
 * Tapping a field opens a list dialog whose options come from the backend; each list is fetched on
 * first use and then kept in a field, or in a map keyed by the parent selection's id. The chosen
 * item's id is stored for submission. Selections form a chain: a city is needed before a school,
 * and a school before sales and class; changing a parent clears everything under it. The purchase
 * type opens a second screen whose details come back as an EventBus event, and the title bar's
 * right button sends every field.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.NewStuCitys;
import com.caldetec.android.sportshappy.entry.NewStuClasses;
import com.caldetec.android.sportshappy.entry.NewStuOtherOptions;
import com.caldetec.android.sportshappy.entry.NewStuSales;
import com.caldetec.android.sportshappy.entry.NewStuSchools;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.DatePickerDialogHelper;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ImagePicker;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.PrefUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddNewStuActivity extends BaseActivity {
  /**
   * Passed as the tag to every HttpUtils.request call and to every showLoadingDialog call in this
   * activity.
   */
  private static final String TAG = "AddNewStuActivity";

  @BindView(R.id.add_new_stu_avatarView) ImageView avatarView;
  @BindView(R.id.add_new_stu_cityView) TextView cityView;
  @BindView(R.id.add_new_stu_school) TextView schoolView;
  @BindView(R.id.add_new_stu_genderView) TextView genderView;
  @BindView(R.id.add_new_stu_typeView) TextView accountTypeView;
  @BindView(R.id.add_new_stu_salesView) TextView salesView;
  @BindView(R.id.add_new_stu_from) TextView fromView;
  @BindView(R.id.add_new_stu_projView) TextView projView;
  @BindView(R.id.add_new_stu_purchaseView) TextView purchaseView;
  @BindView(R.id.add_new_stu_classNameView) TextView classNameView;
  @BindView(R.id.add_new_stu_birthdayView) TextView birthdayView;
  @BindView(R.id.add_new_stu_nameView) EditText nameView;
  @BindView(R.id.add_new_stu_uNameView) EditText uNameView;
  @BindView(R.id.add_new_stu_passwordView) EditText passwordView;
  @BindView(R.id.add_new_stu_feeView) EditText feeView;
  @BindView(R.id.add_new_stu_noteView) EditText noteView;
  @BindView(R.id.add_new_stu_montherNameView) EditText montherNameView;
  @BindView(R.id.add_new_stu_montherPhoneView) EditText montherPhoneView;
  @BindView(R.id.add_new_stu_wxView) EditText wxView;
  @BindView(R.id.add_new_stu_addrView) EditText addrView;
  @BindView(R.id.add_new_stu_cardIDView) EditText cardIDView;
  @BindView(R.id.add_new_stu_noView) EditText noView;
  @BindView(R.id.add_new_stu_fatherNameView) EditText fatherNameView;
  @BindView(R.id.add_new_stu_fatherPhoneView) EditText fatherPhoneView;

  /**
   * Set only after the picker has delivered a file. submitNewStu encodes avatarFile only when this
   * flag is true and otherwise sends an empty avatar string.
   */
  private boolean avatarChanged = false;
  private File avatarFile;
  /**
   * City list response, loaded once per screen instance; null means it has not loaded yet, or the
   * last attempt failed.
   */
  private NewStuCitys cityData;
  /**
   * The list dialog shown most recently. Each item listener dismisses it through this field, so it
   * is reassigned every time a picker opens.
   */
  private Dialog dialog;
  /**
   * School lists cached by city id, so reopening the picker for a city already seen makes no
   * network call.
   */
  private Map<String,NewStuSchools> schoolsByCity = new HashMap<>();
  /**
   * Shared by the account type, source, project and purchase pickers; whichever runs first loads
   * it, and the others reuse it.
   */
  private NewStuOtherOptions otherOptions;
  /**
   * Sales lists are keyed by school id, the same value sent as xiaoquid when they are fetched.
   */
  private Map<String,NewStuSales> salesBySchool = new HashMap<>();
  /**
   * Class lists are also keyed by school id and are cached the same way as sales.
   */
  private Map<String,NewStuClasses> classesBySchool = new HashMap<>();

  /**
   * Ids of the current selections, null until picked. They go into the submit request as they
   * stand, so a field never picked is passed as null.
   */
  private String cityId;
  private String schoolId;
  private String genderId;
  private String accountTypeId;
  private String salesId;
  private String projectId;
  private String purchaseTypeId;
  private String fromId;
  private String classId;

  /**
   * Purchase details, filled in by the purchase event and cleared whenever a new purchase type is
   * chosen. They start empty, so the joined range values sent on submit become a lone comma when
   * nothing was picked.
   */
  private String classHours = "";
  private String usableFrom = "", usableTo = "", validFrom= "", validTo= "", rechargeAmount = "";

  /**
   * Used both to open the picker dialog and to receive results forwarded from onActivityResult, so
   * it must be created before either happens.
   */
  private ImagePicker avatarPicker;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_new_stu);
    // Binding must follow setContentView and precede bindClickListeners, which calls methods on
    // the bound views.
    ButterKnife.bind(this);
    initTitleBar();
    setTitleText("学员报名");
    showRightTextButton();
    // The right title button is the only path that triggers submitNewStu.
    setRightTextButton("完成", new View.OnClickListener() {
      @Override public void onClick(View v) {
        submitNewStu();
      }
    });

    initAvatarPicker();
    bindClickListeners();
    // Pairs with the unregister call in onDestroy; without it the purchase details event would
    // never reach onBusEventSelectPurchaseType.
    EventBus.getDefault().register(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Returns null; the layout for this screen is set by setContentView in onCreate instead.
   */
  @Override
  public View getContentView() {
    return null;
  }

  /**
   * The picker callback marks the avatar as changed, keeps the file for upload, and shows the
   * decoded image cropped to a circle.
   */
  private void initAvatarPicker() {
    avatarPicker = new ImagePicker(this, new ImagePicker.OnImageSelectedListener() {
      @Override public void onImageSelected(File file) {
        avatarChanged = true;
        avatarFile = file;
        avatarView.setImageBitmap(
            ImageDisplayHelper.cropToCircleBitmap(BitmapFactory.decodeFile(file.getAbsolutePath())));
      }
    });
  }

  private void pickAvatar() {
    avatarPicker.showPickerDialog();
  }

  /**
   * Shows the city list, loading it first when it is not cached. After a successful load the
   * method calls itself, and that second call takes the display branch because cityData is now
   * set. A response that is not OK, or a network failure, only shows a toast and leaves cityData
   * null, so the next tap tries again.
   */
  private void showCityPicker() {
    if (cityData == null) {
      HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedCity.php", TAG,
          NewStuCitys.class, new String[] {"uid"}, new String[] {PrefUtils.getUid(this)},
          new HttpUtils.ResponseCallback<NewStuCitys>() {
            private Dialog loadingDialog;

            @Override public void onStart() {
              // The loading dialog is kept inside the callback so that onFinish can close it
              // whatever the outcome.
              loadingDialog = showLoadingDialog(TAG);
            }

            @Override public void onSuccess(NewStuCitys response) {
              if (response.isOK()) {
                cityData = response;
                showCityPicker();
              } else {
                AddNewStuActivity.this.showToast("未获取到城市列表数据");
              }
            }

            @Override public void onFailure(String error) {
              AddNewStuActivity.this.showToast("未获取到城市列表数据");
            }

            @Override public void onFinish() {
              loadingDialog.dismiss();
            }

            @Override public void onCancel() {

            }
          });
    } else {
      // Names are copied in list order, so a clicked index i maps back to the same entry when its
      // id is read.
      final String[] cityNames = new String[cityData.getData().getCity().size()];
      for (int i=0;i<cityNames.length;i++) {
        cityNames[i] = cityData.getData().getCity().get(i).getName();
      }
      dialog = ListSelectDialog.showListSelectDialog(this, cityNames, new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              dialog.dismiss();
              cityView.setText(cityNames[i]);
              // A new city makes the school and everything chosen under it invalid, so the school,
              // sales and class ids and labels are cleared. The cached school lists for other
              // cities are kept.
              cityId = cityData.getData().getCity().get(i).getId();
              schoolId = null;
              salesId = null;
              classId = null;
              schoolView.setText("");
              salesView.setText("");
              classNameView.setText("");
            }
          });
      dialog.show();
    }
  }

  /**
   * Requires a city. Otherwise it uses the school list cached for cityId, or fetches it with uid
   * and cityid, stores it under cityId and calls itself again to show it.
   */
  private void showSchoolPicker() {
    if (cityId == null) {
      showToast("请选择城市");
    } else {
      final NewStuSchools cachedSchools = schoolsByCity.get(cityId);
      if (cachedSchools == null) {
        HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedXiaoQu.php", TAG,
            NewStuSchools.class, new String[]{"uid", "cityid"}, new String[]{PrefUtils.getUid(this), cityId},
            new HttpUtils.ResponseCallback<NewStuSchools>() {
              private Dialog loadingDialog;

              @Override public void onStart() {
                loadingDialog = showLoadingDialog(TAG);
              }

              @Override public void onSuccess(NewStuSchools response) {
                if (response.isOK()) {
                  schoolsByCity.put(cityId, response);
                  showSchoolPicker();
                } else {
                  showToast("获取校区列表失败");
                }
              }

              @Override public void onFailure(String error) {
                showToast("获取校区信息失败");
              }

              @Override public void onFinish() {
                loadingDialog.dismiss();
              }

              @Override public void onCancel() {

              }
            });
      } else {
        // An empty school list shows a toast instead of a dialog. The empty result stays cached,
        // so choosing that city again does not refetch.
        if (cachedSchools.getData().getXiaoqu().size() == 0) {
          showToast("所选城市暂无校区");
        } else {
          final String[] schoolNames = new String[cachedSchools.getData().getXiaoqu().size()];
          for (int i=0;i<schoolNames.length;i++) {
            schoolNames[i] = cachedSchools.getData().getXiaoqu().get(i).getName();
          }
          dialog = ListSelectDialog.showListSelectDialog(this, schoolNames, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              dialog.dismiss();
              schoolView.setText(schoolNames[i]);
              // Choosing a school clears sales and class, since both are loaded per school; the
              // city stays as it is.
              schoolId = cachedSchools.getData().getXiaoqu().get(i).getId();
              salesId = null;
              classId = null;
              salesView.setText("");
              classNameView.setText("");
            }
          });
          dialog.show();
        }
      }
    }
  }

  /**
   * Fixed two-entry list, where the id sent is the one-based position: the first entry gives "1"
   * and the second gives "2".
   */
  private void showGenderPicker() {
    final String[] genders = {"男", "女"};
    dialog = ListSelectDialog.showListSelectDialog(this, genders, new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        dialog.dismiss();
        genderView.setText(genders[i]);
        genderId = ""+(i+1);
      }
    });
    dialog.show();
  }

  /**
   * Shows account types from the shared options response, fetching it first if needed and calling
   * itself again once it arrives.
   */
  private void showAccountTypePicker() {
    if (otherOptions == null) {
      HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedOtherMessage.php", TAG,
          NewStuOtherOptions.class, new String[] {"uid"}, new String[]{PrefUtils.getUid(this)},
          new HttpUtils.ResponseCallback<NewStuOtherOptions>() {
            private Dialog loadingDialog;
            @Override public void onStart() {
              loadingDialog = showLoadingDialog(TAG);
            }

            @Override public void onSuccess(NewStuOtherOptions response) {
              if (response.isOK()) {
                otherOptions = response;
                showAccountTypePicker();
              } else {
                showToast("获取账号类型列表失败");
              }
            }

            @Override public void onFailure(String error) {
              showToast("获取账号类型列表失败");
            }

            @Override public void onFinish() {
              loadingDialog.dismiss();
            }

            @Override public void onCancel() {

            }
          });
    } else {
      final String[] accountTypeNames =
          new String[otherOptions.getData().getZhanghaotype().size()];
      for (int i=0;i<accountTypeNames.length;i++) {
        accountTypeNames[i] = otherOptions.getData().getZhanghaotype().get(i).getName();
      }
      dialog = ListSelectDialog.showListSelectDialog(this, accountTypeNames, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          dialog.dismiss();
          // The account name is cleared and its keyboard changed: a phone keypad when the type
          // name contains the word for mobile phone, plain text otherwise. This keeps no value
          // typed for an earlier type.
          uNameView.setText("");
          if (accountTypeNames[i].contains("手机")) {
            uNameView.setInputType(InputType.TYPE_CLASS_PHONE);
          } else {
            uNameView.setInputType(InputType.TYPE_CLASS_TEXT);
          }
          accountTypeView.setText(accountTypeNames[i]);
          // getId is wrapped in String.valueOf here and for project and purchase types. City,
          // school, sales, source and class ids are assigned directly.
          accountTypeId = String.valueOf(otherOptions.getData().getZhanghaotype().get(i).getId());
        }
      });
      dialog.show();
    }
  }

  /**
   * Needs a school first. Sales lists are cached by schoolId using the same fetch-then-call-again
   * pattern as schools, but unlike schools and classes there is no separate message for an empty
   * list.
   */
  private void showSalesPicker() {
    if (schoolId == null) {
      showToast("请首先选择校区");
    } else {
      final NewStuSales cachedSales = salesBySchool.get(schoolId);
      if (cachedSales == null) {
        HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedXiaoShou.php", TAG,
            NewStuSales.class, new String[] {"uid", "xiaoquid"},
            new String[] {PrefUtils.getUid(this), schoolId},
            new HttpUtils.ResponseCallback<NewStuSales>() {
              private Dialog loadingDialog;
              @Override public void onStart() {
                loadingDialog = showLoadingDialog(TAG);
              }

              @Override public void onSuccess(NewStuSales response) {
                if (response.isOK()) {
                  salesBySchool.put(schoolId, response);
                  showSalesPicker();
                } else {
                  showToast("获取销售列表失败");
                }
              }

              @Override public void onFailure(String error) {
                showToast("获取销售列表失败");
              }

              @Override public void onFinish() {
                loadingDialog.dismiss();
              }

              @Override public void onCancel() {

              }
            });
      } else {
        final String[] salesNames = new String[cachedSales.getData().getXiaoshou().size()];
        for (int i=0;i<salesNames.length;i++) {
          salesNames[i] = cachedSales.getData().getXiaoshou().get(i).getName();
        }
        dialog = ListSelectDialog.showListSelectDialog(this, salesNames, new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            dialog.dismiss();
            // Only the sales id and label change; no other selection is cleared when sales
            // changes.
            salesId = cachedSales.getData().getXiaoshou().get(i).getId();
            salesView.setText(salesNames[i]);
          }
        });
        dialog.show();
      }
    }
  }

  /**
   * Source picker, drawing on the same lazily loaded shared options as the account type picker.
   */
  private void showFromPicker() {
    if (otherOptions == null) {
      HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedOtherMessage.php", TAG,
          NewStuOtherOptions.class, new String[] {"uid"}, new String[] {PrefUtils.getUid(this)},
          new HttpUtils.ResponseCallback<NewStuOtherOptions>() {
            private Dialog loadingDialog;
            @Override public void onStart() {
              loadingDialog = showLoadingDialog(TAG);
            }

            @Override public void onSuccess(NewStuOtherOptions response) {
              if (response.isOK()) {
                otherOptions = response;
                showFromPicker();
              } else {
                showToast("获取来源信息失败");
              }
            }

            @Override public void onFailure(String error) {
              showToast("获取来源信息失败");
            }

            @Override public void onFinish() {
              loadingDialog.dismiss();
            }

            @Override public void onCancel() {

            }
          });
    } else {
      final String[] fromNames = new String[otherOptions.getData().getLaiyuan().size()];
      for (int i=0;i<fromNames.length;i++) {
        fromNames[i] = otherOptions.getData().getLaiyuan().get(i).getName();
      }
      dialog = ListSelectDialog.showListSelectDialog(this, fromNames, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          dialog.dismiss();
          fromView.setText(fromNames[i]);
          // fromId is sent on submit under the kehuid parameter.
          fromId = otherOptions.getData().getLaiyuan().get(i).getId();
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  /**
   * Project picker, using the same lazy load of the shared options; a failure leaves otherOptions
   * null for every picker that shares it.
   */
  private void showProjectPicker() {
    if (otherOptions == null) {
      HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedOtherMessage.php", TAG,
          NewStuOtherOptions.class, new String[] {"uid"}, new String[] {PrefUtils.getUid(this)},
          new HttpUtils.ResponseCallback<NewStuOtherOptions>() {
            private Dialog loadingDialog;
            @Override public void onStart() {
              loadingDialog = showLoadingDialog(TAG);
            }

            @Override public void onSuccess(NewStuOtherOptions response) {
              if (response.isOK()) {
                otherOptions = response;
                showProjectPicker();
              } else {
                showToast("获取项目信息失败");
              }
            }

            @Override public void onFailure(String error) {
              showToast("获取项目信息失败");
            }

            @Override public void onFinish() {
              loadingDialog.dismiss();
            }

            @Override public void onCancel() {

            }
          });
    } else {
      final String[] projectNames = new String[otherOptions.getData().getXiangmu().size()];
      for (int i=0;i<projectNames.length;i++) {
        projectNames[i] = otherOptions.getData().getXiangmu().get(i).getName();
      }
      dialog = ListSelectDialog.showListSelectDialog(this, projectNames, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          dialog.dismiss();
          projView.setText(projectNames[i]);
          projectId = String.valueOf(otherOptions.getData().getXiangmu().get(i).getId());
        }
      });
      dialog.show();
    }
  }

  /**
   * Purchase type picker. Once a type is chosen, the details for that type are collected on
   * AddStuSelectPurchaseActivity, which receives the type id.
   */
  private void showPurchasePicker() {
    if (otherOptions == null) {
      HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedOtherMessage.php", TAG,
          NewStuOtherOptions.class, new String[] {"uid"}, new String[] {PrefUtils.getUid(this)},
          new HttpUtils.ResponseCallback<NewStuOtherOptions>() {
            private Dialog loadingDialog;
            @Override public void onStart() {
              loadingDialog = showLoadingDialog(TAG);
            }

            @Override public void onSuccess(NewStuOtherOptions response) {
              if (response.isOK()) {
                otherOptions = response;
                showPurchasePicker();
              } else {
                showToast("获取扣费类型信息失败");
              }
            }

            @Override public void onFailure(String error) {
              showToast("获取扣费类型信息失败");
            }

            @Override public void onFinish() {
              loadingDialog.dismiss();
            }

            @Override public void onCancel() {

            }
          });
    } else {
      final String[] purchaseNames = new String[otherOptions.getData().getKoufeileixing().size()];
      for (int i=0;i<purchaseNames.length;i++) {
        purchaseNames[i] = otherOptions.getData().getKoufeileixing().get(i).getName();
      }
      dialog = ListSelectDialog.showListSelectDialog(this, purchaseNames, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          dialog.dismiss();
          purchaseView.setText(purchaseNames[i]);
          purchaseTypeId = String.valueOf(otherOptions.getData().getKoufeileixing().get(i).getId());

          // reset the previously selected purchase details
          validFrom= ""; validTo= "";
          usableFrom = ""; usableTo = "";
          classHours = "";
          rechargeAmount = "";

          // The details are cleared before the screen is launched, so leaving that screen without
          // choosing keeps no values from an earlier type. New values arrive only through
          // onBusEventSelectPurchaseType.
          AddStuSelectPurchaseActivity.start(AddNewStuActivity.this, purchaseTypeId);
        }
      });
      dialog.show();
    }
  }

  /**
   * Class picker keyed by schoolId. It follows the school picker's pattern, including a toast
   * instead of a dialog for an empty list.
   */
  private void showClassPicker() {
    if (schoolId == null) {
      showToast("请先选择校区");
    } else {
      final NewStuClasses cachedClasses = classesBySchool.get(schoolId);
      if (cachedClasses == null) {
        HttpUtils.request(this, 1, "http://www.app-backend.example/clientapi/postNeedClass.php", TAG,
            NewStuClasses.class, new String[] {"uid", "xiaoquid"},
            new String[]{PrefUtils.getUid(this), schoolId},
            new HttpUtils.ResponseCallback<NewStuClasses>() {
              private Dialog loadingDialog = null;
              @Override public void onStart() {
                loadingDialog = showLoadingDialog(TAG);
              }

              @Override public void onSuccess(NewStuClasses response) {
                if (response.isOK()) {
                  classesBySchool.put(schoolId, response);
                  showClassPicker();
                } else {
                  showToast("获取班级信息失败");
                }
              }

              @Override public void onFailure(String error) {
                showToast("获取班级信息失败");
              }

              @Override public void onFinish() {
                loadingDialog.dismiss();
              }

              @Override public void onCancel() {

              }
            });
      } else {
        if (cachedClasses.getData().getBanji().size() == 0) {
          showToast("所选校区无可选班级");
        } else {
          final String[] classNames = new String[cachedClasses.getData().getBanji().size()];
          for (int i=0;i<classNames.length;i++) {
            classNames[i] = cachedClasses.getData().getBanji().get(i).getName();
          }
          dialog = ListSelectDialog
              .showListSelectDialog(this, classNames, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                  dialog.dismiss();
                  classNameView.setText(classNames[i]);
                  // The class id and label change only here, or get cleared when the city or
                  // school changes.
                  classId = cachedClasses.getData().getBanji().get(i).getId();
                }
              });
          dialog.show();
        }
      }
    }
  }

  /**
   * Writes the chosen date as year-month-day with unpadded numbers. The month is shifted up by
   * one, so month 2 and day 7 give a text ending in "-3-7". The label text is what gets submitted
   * as bir.
   */
  private void showBirthdayPicker() {
    DatePickerDialogHelper.showDatePickerDialog(this, new DatePickerDialogHelper.OnDateSelectedListener() {
      @Override public void onDateSelected(int year, int month, int day) {
        birthdayView.setText(year + "-" + (month + 1) + "-" + day);
      }
    });
  }

  /**
   * Reads every text field trimmed and combines them with the stored ids and purchase details into
   * a single post. The server reply decides the outcome: on isOK a toast is shown and the activity
   * finishes; otherwise the server's message text is shown. A transport failure shows a network
   * message and leaves the form filled in.
   */
  private void submitNewStu() {
    // parentNo is read from nameView and is sent under the name parameter.
    String parentNo = nameView.getText().toString().trim();
    String parentAccount = uNameView.getText().toString().trim();
    String parentPwd = passwordView.getText().toString().trim();
    String fee = feeView.getText().toString().trim();
    String note = noteView.getText().toString().trim();
    String birthday = birthdayView.getText().toString().trim();
    String wx = wxView.getText().toString().trim();
    String addr = addrView.getText().toString().trim();
    String cardId = cardIDView.getText().toString().trim();
    String stuNo = noView.getText().toString().trim();
    String fatherName = fatherNameView.getText().toString().trim();
    String fatherPhone = fatherPhoneView.getText().toString().trim();
    String montherName = montherNameView.getText().toString().trim();
    String montherPhone = montherPhoneView.getText().toString().trim();

    // The avatar is sent inline as Base64 text under ava, and as an empty string when no image was
    // picked.
    String avatarStr = avatarChanged ? BitmapUtils2.encodeFileToBase64(avatarFile) : "";
    // parameter names and values are matched by index
    final String[] NAMES = { "koufeileixingid", "account", "bir", "weixin", "chongzhijine", "stuid",
        "ava", "jine", "moname", "banji", "sex",
        "accounttypeid", "keyou", "keshi", "xiangmuid", "name", "beizhu", "kehuid",
        "vipid", "uid", "cityid", "xiaoshouid", "youxiaoqi", "xiaoquid",
        "faname", "password", "mophone", "address", "faphone" };
    // Each value sits at the same index as its name in NAMES, so adding or moving a parameter
    // means editing both arrays at the same position. The keyou and youxiaoqi ranges join a start
    // and an end with a comma: a start of "a" and an end of "b" give "a,b", and two empty values
    // give ",".
    final String[] VALUES = { purchaseTypeId, parentAccount, birthday, wx, rechargeAmount, stuNo,
        avatarStr, fee, montherName, classId, genderId,
        accountTypeId, usableFrom+","+usableTo, classHours, projectId, parentNo, note,
        fromId, cardId, PrefUtils.getUid(this), cityId, salesId,
        validFrom+","+validTo, schoolId, fatherName, parentPwd, montherPhone, addr, fatherPhone};

    HttpUtils.request(this, 1, "https://www.app-backend.example/clientapi/postCompeleteMessage.php", TAG, BaseBean.class,
        NAMES, VALUES,
        new HttpUtils.ResponseCallback<BaseBean>() {
          private Dialog loadingDialog;

          @Override public void onStart() {
            loadingDialog = showLoadingDialog(TAG);
          }

          @Override public void onSuccess(BaseBean response) {
            // Only an OK reply closes the form; any other reply keeps every entry so the user can
            // correct it and tap the button again.
            if (response.isOK()) {
              showToast("添加学员成功");
              finish();
            } else {
              // The text comes from the server response, so the message shown depends entirely on
              // what the backend returns.
              showToast(response.getMsg().getText());
            }
          }

          @Override public void onFailure(String error) {
            showToast("由于网络原因，添加学员失败，请检查网络后重试");
          }

          @Override public void onFinish() {
            loadingDialog.dismiss();
          }

          @Override public void onCancel() {

          }
        });
  }

  /**
   * Stores the event's values verbatim. This mapping decides which event values end up in the
   * keyou and youxiaoqi ranges and in the keshi and chongzhijine parameters on submit.
   */
  @Subscribe public void onBusEventSelectPurchaseType(AddStuSelectPurchaseActivity.PurchaseSelectEvent event) {
    validFrom = event.getFrom();
    validTo = event.getTo();
    classHours = event.getTeachTime();
    usableTo = event.getValidTime();
    usableFrom = event.getTeachTimeValid();
    rechargeAmount = event.getCardFee();
  }

  /**
   * One listener serves every tappable field and dispatches on the view id. A new tappable view
   * needs both a case here and a setOnClickListener call below.
   */
  private void bindClickListeners() {
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.add_new_stu_avatarView:
            pickAvatar();
            break;
          case R.id.add_new_stu_cityView:
            showCityPicker();
            break;
          case R.id.add_new_stu_school:
            showSchoolPicker();
            break;
          case R.id.add_new_stu_genderView:
            showGenderPicker();
            break;
          case R.id.add_new_stu_typeView:
            showAccountTypePicker();
            break;
          case R.id.add_new_stu_salesView:
            showSalesPicker();
            break;
          case R.id.add_new_stu_from:
            showFromPicker();
            break;
          case R.id.add_new_stu_projView:
            showProjectPicker();
            break;
          case R.id.add_new_stu_purchaseView:
            showPurchasePicker();
            break;
          case R.id.add_new_stu_classNameView:
            showClassPicker();
            break;
          case R.id.add_new_stu_birthdayView:
            showBirthdayPicker();
            break;
        }
      }
    };
    avatarView.setOnClickListener(onClickListener);
    cityView.setOnClickListener(onClickListener);
    schoolView.setOnClickListener(onClickListener);
    genderView.setOnClickListener(onClickListener);
    accountTypeView.setOnClickListener(onClickListener);
    salesView.setOnClickListener(onClickListener);
    fromView.setOnClickListener(onClickListener);
    projView.setOnClickListener(onClickListener);
    purchaseView.setOnClickListener(onClickListener);
    classNameView.setOnClickListener(onClickListener);
    birthdayView.setOnClickListener(onClickListener);
  }

  /**
   * Passes every activity result on to the avatar picker, which is left to pick out its own
   * results.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    avatarPicker.onActivityResult(requestCode, resultCode, data);
  }
}
