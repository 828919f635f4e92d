/*
 * Builds a form for one CRM client record that serves both for creating a client and for editing
 * an existing one, depending on whether the id argument is null. initData reads the arguments,
 * sets up the refresh layout, wires the click handlers and fills the form, either from a passed
 * CrmClientInfo or by starting a refresh that reaches fetchClientInfo. The four pickers and the id
 * lookups share listData, which is fetched lazily; when it is missing, a picker fetches it and
 * calls itself again once the request succeeds. A camera or gallery image ends up in avatarFile,
 * which is scaled, shown as a circle, kept across recreation through saved state and uploaded as
 * base64. There are two save paths: submitNewClient, bound to the ok button, which posts a
 * ClientSavedEvent, and the public saveClientInfo, which sends empty ids and finishes the host
 * activity with RESULT_OK.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.CrmClientInfoActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ClientListMixData;
import com.caldetec.android.sportshappy.entry.CrmClientInfo;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.DatePickerDialogHelper;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

import app.storage.StorageUtils;
import app.util2.SdCardState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 客户信息编辑页
 * 此页面既能用在新建客户页面，也能用在编辑已有客户信息的页面上
 * 传入的学员ID为 null 时，认为此页是用在新增客户的场景
 * 编辑时若未传入客户信息，会执行网络请求拉取客户信息，并显示
 */

public class ClientInfoFragment extends LazyLoadFragment {

  /**
   * Tag used for the loading dialogs and for the HTTP requests; onDestroy cancels by this tag, and
   * the requests that pass the literal "ClientInfoFragment" use the same value, so they are
   * covered too.
   */
  private static final String TAG = "ClientInfoFragment";   // for http
  /**
   * Request codes for startActivityForResult; onActivityResult tells the gallery and camera
   * results apart by them.
   */
  public static final int REQUEST_PICK_IMAGE = 0;
  public static final int REQUEST_CAPTURE_IMAGE = 1;

  /**
   * Argument keys that newInstance writes and readArguments reads back.
   */
  public static final String EXTRA_DATA = "data";
  public static final String EXTRA_ID = "id";

  /**
   * Choice lists for campus, salesman, source and status; null until the first successful
   * fetchChoices, and every picker and find*Id lookup depends on it.
   */
  private ClientListMixData listData;

  /**
   * Null means a new client is being created; non-null enables pull-to-refresh and form
   * population.
   */
  private String studentId;
  /**
   * Comes from the arguments or from fetchClientInfo; if it is null while studentId is set,
   * populateForm starts a network load instead of filling fields.
   */
  private CrmClientInfo.DataBean.InfomationdataBean infoData;

  @BindView(R.id.crm_client_info_refreshLayout) XSwipeRefreshLayout refreshLayout;

  @BindView(R.id.crm_client_info_addr) TextView addrView;
  @BindView(R.id.crm_client_info_ok) Button okBtn;
  @BindView(R.id.crm_client_info_avatar) ImageView avatarView;
  @BindView(R.id.crm_client_info_birthday) TextView birthdayView;
  @BindView(R.id.crm_client_info_fathername) EditText faterNameView;
  @BindView(R.id.crm_client_info_from) TextView fromView;
  @BindView(R.id.crm_client_info_gender) EditText genderView;
  @BindView(R.id.crm_client_info_grade) EditText gradeView;
  @BindView(R.id.crm_client_info_level) TextView levelView;
  @BindView(R.id.crm_client_info_mothername) EditText motherNameView;
  @BindView(R.id.crm_client_info_name) EditText nameView;
  @BindView(R.id.crm_client_info_phone) EditText phoneView;
  @BindView(R.id.crm_client_info_salesman) TextView salesManView;
  @BindView(R.id.crm_client_info_school) EditText schoolView;
  @BindView(R.id.crm_client_info_wx) EditText wxView;

  /**
   * Local JPEG holding the chosen avatar; set before the camera runs or after a gallery pick is
   * copied, and saved and restored through instance state.
   */
  private File avatarFile;
  /**
   * The most recently created list dialog; all pickers share it, so each item click dismisses
   * whichever dialog was created last.
   */
  private Dialog dialog;

  /**
   * A null crmClientInfo makes edit mode load the record from the network; a null id puts the
   * fragment in create mode.
   */
  public static Fragment newInstance(CrmClientInfo crmClientInfo, String id) {
    Fragment fragment = new ClientInfoFragment();

    Bundle bundle = new Bundle();
    bundle.putSerializable(EXTRA_DATA, crmClientInfo);
    bundle.putString(EXTRA_ID, id);

    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Only edit mode registers the scroll view for swipe-to-refresh; in create mode the ok button is
   * hidden, so saving then goes through saveClientInfo.
   */
  private void setupRefreshLayout() {
    if ( studentId != null ) {
      refreshLayout.setSwipeableChildren(R.id.crm_client_info_scrollView);
    } else {
      //  没有学员ID，说明是新建中的客户，隐藏ok按钮
      okBtn.setVisibility(View.GONE);
    }
  }

  /**
   * Expects arguments to be present, as newInstance sets them; infoData stays null when no
   * CrmClientInfo was passed.
   */
  private void readArguments() {
    Bundle bundle = this.getArguments();

    CrmClientInfo crmClientInfo = (CrmClientInfo) bundle.getSerializable(EXTRA_DATA);
    studentId = bundle.getString(EXTRA_ID);
    if ( crmClientInfo != null ) {
      infoData = crmClientInfo.getData().getInfomationdata();
    }
  }

  private void bindListeners() {
    // A swipe reloads the record from the server through fetchClientInfo.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        fetchClientInfo();
      }
    });

    // One listener dispatches on view id; ids not listed in the switch are ignored.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch ( v.getId() )
        {
          case R.id.crm_client_info_addr:
            showCampusPicker();
            break;
          case R.id.crm_client_info_avatar:
            //  选择本地照片或进行拍照，用来作为用户头像
            showAvatarChooser();
            break;
          case R.id.crm_client_info_birthday:
            showBirthdayPicker();
            break;
          case R.id.crm_client_info_from:
            showSourcePicker();
            break;
          case R.id.crm_client_info_level:
            showStatusPicker();
            break;
          case R.id.crm_client_info_ok:
            submitNewClient();
            break;
          case R.id.crm_client_info_salesman:
            showSalesmanPicker();
            break;
        }
      }
    };

    addrView.setOnClickListener(onClickListener);
    avatarView.setOnClickListener(onClickListener);
    birthdayView.setOnClickListener(onClickListener);
    fromView.setOnClickListener(onClickListener);
    levelView.setOnClickListener(onClickListener);
    okBtn.setOnClickListener(onClickListener);
    salesManView.setOnClickListener(onClickListener);

  }

  //  选择生日
  private void showBirthdayPicker() {
    DatePickerDialogHelper.showDatePickerDialog(getActivity(), new DatePickerDialogHelper.OnDateSelectedListener() {
      @Override
      public void onDateSelected(int year, int month, int dayOfMonth) {
        // Month gets one added before formatting, and parts are not zero-padded: callback values
        // month 0 and day 9 give text ending in "-1-9".
        birthdayView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
      }
    });
  }

  //  选择头像菜单点击后，会执行拍照或选择现有图片的操作
  private void showAvatarChooser() {
    // dialog is assigned before any click can arrive, so the dismiss inside the listener closes
    // this dialog; position 0 is the camera and 1 is the gallery, matching the array order.
    dialog = ListSelectDialog.showListSelectDialog(getActivity(), new String[] {"拍照", "从相册选择"},
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          dialog.dismiss();
          switch ( position )
          {
            case 0 :
              capturePhoto();
              break;
            case 1 :
              pickFromGallery();
              break;
          }
        }
      });

    dialog.show();
  }

  //  拍照获取头像
  private void capturePhoto() {
    //  先查看是否插了SdCard
    if ( SdCardState.isMounted() ) {
      //  构建头像图片文件名（时间戳-用户ID）
      avatarFile = new File(StorageUtils.getImageDir(getContext()), System.currentTimeMillis() + "-" +
                UserUtils.getUid(getContext()) + ".jpg");
      // avatarFile is set before launching because the camera writes to the EXTRA_OUTPUT file, and
      // onActivityResult reads the image back from this field; its path is also stored in saved
      // state for the case where the fragment is recreated meanwhile.
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));

      startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    } else {
      // Without mounted storage no file is made and avatarFile keeps its previous value.
      ToastUtils.show(getContext(), "sd卡不可用，无法进行拍摄.");
    }
  }

  private void pickFromGallery() {
    // The picked image comes back as a Uri in the result Intent, handled under REQUEST_PICK_IMAGE.
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");

    startActivityForResult(intent, REQUEST_PICK_IMAGE);
  }

  /**
   * Linear search by exact display name that returns the first match's id; it returns "" when
   * listData is null or nothing matches, such as an empty field, and with duplicate names the
   * first one wins.
   */
  private String findCampusId(String name) {
    if ( listData != null ) {
      List<ClientListMixData.DataBean.XiaoqudataBean> list = listData.getData().getXiaoqudata();
      for ( ClientListMixData.DataBean.XiaoqudataBean item : list ) {
        if ( item.getName().equals(name) ) {
          return item.getId();
        }
      }
    }

    return "";
  }

  /**
   * Same lookup over the salesman list.
   */
  private String findSalesmanId(String name) {
    if ( listData != null ) {
      List<ClientListMixData.DataBean.XiaoshoudataBean> list = listData.getData().getXiaoshoudata();
      for ( ClientListMixData.DataBean.XiaoshoudataBean item : list ) {
        if ( item.getName().equals(name) ) {
          return item.getId();
        }
      }
    }

    return "";
  }

  /**
   * Same lookup over the client source list.
   */
  private String findSourceId(String name) {
    if ( listData != null ) {
      List<ClientListMixData.DataBean.KehulaiyuandataBean> list = listData.getData().getKehulaiyuandata();
      for ( ClientListMixData.DataBean.KehulaiyuandataBean item : list ) {
        if ( item.getName().equals(name) ) {
          return item.getId();
        }
      }
    }

    return "";
  }

  /**
   * Same lookup over the status list that the level field shows.
   */
  private String findStatusId(String name) {
    if ( listData != null ) {
      List<ClientListMixData.DataBean.KehujieduandataBean> list = listData.getData().getKehujieduandata();
      for ( ClientListMixData.DataBean.KehujieduandataBean item : list ) {
        if ( item.getName().equals(name) ) {
          return item.getId();
        }
      }
    }

    return "";
  }

  private void fetchChoices(final Runnable callback) {
    // Posts uid with type "0", pageNo "1" and pageSize "1"; only an OK response stores listData
    // and runs the callback, while an error or failure shows a toast and the callback never runs.
    HttpUtils.request(getContext(), 1, "http://www.crm-service.example/clientapi/postChoice.php",
      "ClientInfoFragment", ClientListMixData.class,
      new String[] {"uid", "type", "pageNo", "pageSize"},
      new String[] {UserUtils.getUid(getContext()), "0", "1", "1"}, new HttpUtils.ResponseCallback<ClientListMixData>() {
        // Kept per request so that onFinish dismisses the same dialog that onStart opened.
        Dialog progressDialog;

        @Override
        public void onStart() {
          // Assumes the host activity is a BaseActivity.
          progressDialog = ((BaseActivity)getActivity()).showLoadingDialog(TAG, true, true);
        }

        @Override
        public void onSuccess(ClientListMixData data) {
          if ( data.isOK() ) {
            listData = data;

            callback.run();

          } else {
            ToastUtils.show(getContext(), data.getMsg().getText());
          }
        }

        @Override
        public void onFailure(String error) {
          ToastUtils.show(getContext(), "获取列表数据失败，请检查网络后重试");
        }

        @Override
        public void onFinish() {
          progressDialog.dismiss();
        }

        @Override
        public void onCancel() {

        }
      });
  }

  /**
   * With no listData it fetches and then calls itself; by then listData is set, so the second call
   * opens the dialog, and the recursion goes only one level deep.
   */
  private void showCampusPicker() {
    if ( listData == null ) {
      fetchChoices(new Runnable() {
        @Override
        public void run() {
          showCampusPicker();
        }
      });
    } else {
      List<ClientListMixData.DataBean.XiaoqudataBean> list = listData.getData().getXiaoqudata();
      // Names are built in list order, so a clicked position indexes the same entry in the list.
      final String[] names = new String[list.size()];
      for ( int i = 0; i < list.size(); ++i ) {
        names[i] = list.get(i).getName();
      }

      dialog = ListSelectDialog.showListSelectDialog(getActivity(), names, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          addrView.setText(names[position]);
          // The tag holds the id, but submission resolves ids from the displayed text through
          // findCampusId, not from this tag.
          addrView.setTag(listData.getData().getXiaoqudata().get(position).getId());
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  //  选择销售
  private void showSalesmanPicker() {
    // Same lazy-fetch-then-show flow as the campus picker, over the salesman list.
    if ( listData == null ) {
      //  尝试拉取数据
      fetchChoices(new Runnable() {
        @Override
        public void run() {
          showSalesmanPicker();
        }
      });
    } else {
      List<ClientListMixData.DataBean.XiaoshoudataBean> list = listData.getData().getXiaoshoudata();
      final String[] names = new String[list.size()];
      for ( int i = 0; i < list.size(); ++i ) {
        names[i] = list.get(i).getName();
      }

      dialog = ListSelectDialog.showListSelectDialog(getActivity(), names, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          salesManView.setText(names[position]);
          salesManView.setTag(listData.getData().getXiaoshoudata().get(position).getId());
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  //  选择来源
  private void showSourcePicker() {
    // Same flow over the client source list; the selection sets fromView.
    if ( listData == null ) {
      fetchChoices(new Runnable() {
        @Override
        public void run() {
          showSourcePicker();
        }
      });
    } else {
      List<ClientListMixData.DataBean.KehulaiyuandataBean> list = listData.getData().getKehulaiyuandata();
      final String[] names = new String[list.size()];
      for ( int i = 0; i < list.size(); ++i ) {
        names[i] = list.get(i).getName();
      }

      dialog = ListSelectDialog.showListSelectDialog(getActivity(), names, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          fromView.setText(names[position]);
          fromView.setTag(listData.getData().getKehulaiyuandata().get(position).getId());
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  //  选择级别
  private void showStatusPicker() {
    // Same flow over the status list; the selection sets levelView.
    if ( listData == null ) {
      fetchChoices(new Runnable() {
        @Override
        public void run() {
          showStatusPicker();
        }
      });
    } else {
      List<ClientListMixData.DataBean.KehujieduandataBean> list = listData.getData().getKehujieduandata();
      final String[] names = new String[list.size()];
      for ( int i = 0; i < list.size(); ++i ) {
        names[i] = list.get(i).getName();
      }

      dialog = ListSelectDialog.showListSelectDialog(getActivity(), names, new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          levelView.setText(names[position]);
          levelView.setTag(listData.getData().getKehujieduandata().get(position).getId());
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  /**
   * Makes sure listData is loaded first, since every find*Id lookup returns "" while it is null;
   * both courseID and xueyuanid are sent as studentId, and the name is not checked here.
   */
  private void submitNewClient() {
    if ( listData == null ) {
      fetchChoices(new Runnable() {
        @Override
        public void run() {
          submitNewClient();
        }
      });
    } else {
      String fname = faterNameView.getText().toString().trim();
      final String name = nameView.getText().toString().trim();
      String courseId = studentId;
      String bir = birthdayView.getText().toString().trim();
      String qu = findCampusId(addrView.getText().toString().trim());
      String xiao = findSalesmanId(salesManView.getText().toString().trim());
      String jieduan = findStatusId(levelView.getText().toString().trim());
      String nmessage = gradeView.getText().toString().trim();
      String wei = wxView.getText().toString().trim();
      // Gender defaults to "2"; only the exact trimmed text "男" sends "1", so an empty or any
      // other value sends "2".
      String gen = "2";
      String _gen = genderView.getText().toString().trim();
      if ( _gen.equals("男") ) {
        gen ="1";
      }
      String gname = schoolView.getText().toString().trim();
      String lai = findSourceId(fromView.getText().toString().trim());
      String uid = UserUtils.getUid(getContext());
      final String phone = phoneView.getText().toString().trim();
      String xueyuanid = studentId;
      String mname = motherNameView.getText().toString().trim();
      // ava is "" when no avatar was chosen; otherwise the scaled file is decoded and
      // base64-encoded.
      String ava;
      if ( avatarFile == null ) {
        ava = "";
      } else {
        ava = BitmapUtils2.encodeBitmapToBase64(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));
      }

      // The arrays drop ava only when it is null; names and values are paired by index, so both
      // lists must keep the same order.
      String[] paramNames = ava == null ? new String[] {"fname", "name", "courseID", "bir", "qu", "xiao",
        "jieduan", "nmessage", "wei", "gen", "gname", "lai", "uid", "phone", "xueyuanid", "mname"} :
        new String[] {"fname", "name", "courseID", "bir", "qu", "xiao", "jieduan", "nmessage", "wei",
          "gen", "gname", "lai", "uid", "phone", "xueyuanid", "mname", "ava"};
      String[] paramValues = ava == null ? new String[] {fname, name, courseId, bir, qu, xiao, jieduan,
        nmessage, wei, gen, gname, lai, uid, phone, xueyuanid, mname} :
        new String[] {fname, name, courseId, bir, qu, xiao, jieduan, nmessage, wei, gen, gname,
          lai, uid, phone, xueyuanid, mname, ava};

      HttpUtils.request(getContext(), 1, "http://www.crm-service.example/clientapi/postinputmessage.php",
        "ClientInfoFragment", BaseBean.class, paramNames, paramValues, new HttpUtils.ResponseCallback<BaseBean>() {
        Dialog progressDialog = null;
        @Override
        public void onStart() {
          progressDialog = ((BaseActivity)getActivity()).showLoadingDialog(TAG, true, true);
        }

        @Override
        public void onSuccess(BaseBean bean) {
          if ( bean.isOK() ) {
            // Success only broadcasts the saved name, phone and the level text shown; the fragment
            // stays open.
            EventBus.getDefault().post(new ClientSavedEvent(name, phone, levelView.getText().toString().trim()));

          } else {
            ToastUtils.show(getContext(), bean.getMsg().getText());
          }
        }

        @Override
        public void onFailure(String error) {
          ToastUtils.show(getContext(), "保存失败，请检查网络后重试");
        }

        @Override
        public void onFinish() {
          progressDialog.dismiss();
        }

        @Override
        public void onCancel() {

        }
      });
    }
  }

  private void fetchClientInfo() {
    // Posts uid and studentId; on an OK response it replaces infoData, tells CrmClientInfoActivity
    // through EventBus and refills the form.
    HttpUtils.request(getContext(), 1, "http://www.crm-service.example/clientapi/postcrmstudentmessage.php",
        TAG, CrmClientInfo.class, new String[] {"uid", "studentid"}, new String[] {
        UserUtils.getUid(getContext()), studentId}, new HttpUtils.ResponseCallback<CrmClientInfo>() {
      @Override
      public void onStart() {

      }

      @Override
      public void onSuccess(CrmClientInfo response) {
        if ( response.isOK() ) {
          infoData = response.getData().getInfomationdata();

          //  通知 CrmClientInfoActivity 客户信息已更新
          EventBus.getDefault().post(new CrmClientInfoActivity.ClientInfoUpdateEvent(response));

          populateForm();
        } else {
          ToastUtils.show(getContext(), response.getMsg().getText());
        }
      }

      @Override
      public void onFailure(String error) {
        ToastUtils.show(getContext(), "获取数据失败，请检查网络后重试");
      }

      @Override
      public void onFinish() {
        // Runs after success or failure alike, so the refresh spinner always stops.
        refreshLayout.setRefreshing(false);
      }

      @Override
      public void onCancel() {

      }
    });
  }

  //  将客户详细信息，显示到对应的表单中
  private void populateForm() {
    // Create mode leaves the form empty.
    if ( studentId != null ) {
      if ( infoData != null ) {
        ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, infoData.getBasemessage().getAva());
        nameView.setText(infoData.getBasemessage().getName());
        // Sex "1" shows "男" and any other value shows "女", the reverse of the save mapping where
        // "男" sends "1" and anything else sends "2".
        genderView.setText(infoData.getBasemessage().getSex().equals("1") ? "男" : "女");
        phoneView.setText(infoData.getBasemessage().getPhone());
        wxView.setText(infoData.getBasemessage().getWeixin_name());
        birthdayView.setText(infoData.getBasemessage().getBirthday());
        // Campus, salesman, source and status are shown as names only; saving resolves them back
        // to ids by text through the find*Id lookups.
        addrView.setText(infoData.getSalemessage().getCampus());
        salesManView.setText(infoData.getSalemessage().getStaff());
        fromView.setText(infoData.getSalemessage().getSource());
        levelView.setText(infoData.getSalemessage().getStatus());
        faterNameView.setText(infoData.getMoremessage().getBaba_name());
        motherNameView.setText(infoData.getMoremessage().getMama_name());
        schoolView.setText(infoData.getMoremessage().getSchool_name());
        gradeView.setText(infoData.getMoremessage().getClass_name());
      } else {
        //  无数据，要执行请求，填充数据
        refreshLayout.startRefresh();
      }
    }

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the avatar path so that a camera result arriving after recreation can still find
    // its file.
    if ( savedInstanceState != null && savedInstanceState.getString("avatarFile") != null ) {
      avatarFile = new File(savedInstanceState.getString("avatarFile"));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The key is written only when an avatar file exists, which matches the null check in
    // onCreate.
    if ( avatarFile != null ) {
      outState.putString("avatarFile", avatarFile.getAbsolutePath());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels every request issued under TAG.
    HttpUtils.cancel(getContext(), TAG);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.crm_client_info, container, false);

    // Fills the @BindView fields; every method that touches views relies on this having run.
    ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The camera has already written into avatarFile, so it only needs scaling and display.
    if ( requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK ) {
      applyAvatar();
    }

    if ( requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK ) {
      //  拿到了图片，这是拿头像的情况
      ContentResolver contentResolver = getContext().getContentResolver();
      // The picked image is decoded, then copied into a new timestamped file so that scaling and
      // upload work on a local file; the bitmap is recycled once saved, and the exceptions are
      // only printed.
      Uri uri = data.getData();
      try {
        //  解析被选择图片为 Bitmap
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        if ( bitmap != null ) {
          avatarFile = new File(StorageUtils.getImageDir(getContext()), System.currentTimeMillis() + "-" +
            UserUtils.getUid(getContext()) + ".jpg");
          BitmapUtils2.saveBitmapToFile(avatarFile, bitmap);
          bitmap.recycle();

          applyAvatar();
        }

      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void applyAvatar() {
    // Scales the file in place to fit 300 by 300; the scaled file is also what both save paths
    // later encode and upload.
    BitmapUtils2.scaleImageFileToBounds(avatarFile, avatarFile, 300, 300);
    avatarView.setImageBitmap(ImageDisplayHelper.cropToCircleBitmap(BitmapFactory.decodeFile(avatarFile.getAbsolutePath())));
  }

  /**
   * Public save for create mode: unlike submitNewClient it does not fetch listData first, so if no
   * picker was opened every id resolves to ""; courseID and xueyuanid are sent empty, and all 17
   * parameters, ava included, are always sent.
   */
  public void saveClientInfo() {
    String fname = faterNameView.getText().toString().trim();
    String name = nameView.getText().toString().trim();
    String courseId = "";
    String bir = birthdayView.getText().toString().trim();
    String qu = findCampusId(addrView.getText().toString().trim());
    String xiao = findSalesmanId(salesManView.getText().toString().trim());
    String jieduan = findStatusId(levelView.getText().toString().trim());
    String nmessage = gradeView.getText().toString().trim();
    String wei = wxView.getText().toString().trim();
    String gen = "2";
    String _gen = genderView.getText().toString().trim();
    if ( _gen.equals("男") ) {
      gen ="1";
    }
    String gname = schoolView.getText().toString().trim();
    String lai = findSourceId(fromView.getText().toString().trim());
    String uid = UserUtils.getUid(getContext());
    String phone = phoneView.getText().toString().trim();
    String xueyuanid = "";
    String mname = motherNameView.getText().toString().trim();
    String ava;
    if ( avatarFile == null ) {
      ava = "";
    } else {
      ava = BitmapUtils2.encodeBitmapToBase64(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));
    }

    // An empty trimmed name only shows a toast and sends nothing.
    if ( StringUtils.isEmpty(name) ) {
      ToastUtils.show(getContext(), "名字不能为空");
    } else {
      HttpUtils.request(getContext(), 1, "http://www.crm-service.example/clientapi/postinputmessage.php",
          "ClientInfoFragment", BaseBean.class, new String[] {"fname", "name", "courseID", "bir", "qu", "xiao",
          "jieduan", "nmessage", "wei", "gen", "gname", "lai", "uid", "phone", "xueyuanid", "mname", "ava"},
          new String[] {fname, name, courseId, bir, qu, xiao, jieduan, nmessage, wei, gen, gname, lai, uid, phone,
                xueyuanid, mname, ava}, new HttpUtils.ResponseCallback<BaseBean>() {
            Dialog progressDialog = null;
            @Override
            public void onStart() {
              progressDialog = ((BaseActivity)getActivity()).showLoadingDialog(TAG, true, true);
            }

            @Override
            public void onSuccess(BaseBean bean) {
              if ( bean.isOK() ) {
                //  成功新建，返回上一页
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
              } else {
                ToastUtils.show(getContext(), bean.getMsg().getText());
              }
            }

            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onFinish() {
              progressDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
          });
    }
  }

  @Override
  public void initData() {
    // Order matters: readArguments sets studentId and infoData, which the later steps read, and
    // listeners are bound before populateForm can start a refresh that relies on the refresh
    // listener.
    readArguments();
    setupRefreshLayout();
    bindListeners();
    populateForm();
  }

  /**
   * Posted on EventBus when submitNewClient succeeds; it carries the name, the phone and the level
   * text shown at that time.
   */
  public class ClientSavedEvent {
    private String name;
    private String phone;
    private String level;

    public ClientSavedEvent(String name, String phone, String level) {
      this.name = name;
      this.phone = phone;
      this.level = level;
    }

    public String getName() {
      return name;
    }

    public String getPhone() {
      return phone;
    }

    public String getLevel() {
      return level;
    }
  }
}
