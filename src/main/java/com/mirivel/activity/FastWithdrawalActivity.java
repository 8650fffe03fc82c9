/*
 * Collects a withdrawal amount and four photos, then submits a withdrawal request through
 * ApiService. On creation it reads an optional "way" extra into withdrawWay and starts
 * UserInfoTask, whose account data must load before a submit is accepted. Tapping one of the four
 * camera slots records the slot index and opens the camera. onImageSelected, given an image path,
 * starts an UploadImageTask that stores the server reply in uploadResults under slot 1 to 4.
 * Submitting checks the amount against limits from string resources and that all four slots are
 * filled, then runs SubmitWithdrawalTask with amount, userInfo and the four stored image URLs.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.callback.ImageCallback;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.CardResponse;
import com.mirivel.model.TransferResult;
import com.mirivel.util.AppManager;
import com.mirivel.util.BitmapUtil;
import com.mirivel.util.CameraHelper;
import com.mirivel.util.ImageEncoder;
import com.mirivel.widget.ActivityTask;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FastWithdrawalActivity extends ExActivity implements
        View.OnClickListener, ImageCallback {

    private ImageView backButton;
    private TextView titleView;
    private TextView submitButton;
    private TextView agreeView;
    private TextView tipView;
    private EditText priceEdit;
    private ImageView idFrontImage, idBackImage, bankCardImage, headImage;
    private LinearLayout camera1Layout, camera2Layout, camera3Layout,
            camera4Layout, historyLayout;
    /**
     * Server replies for finished uploads, keyed by slot index; a repeat upload for a slot
     * replaces its entry, so size() counts distinct filled slots.
     */
    private Map<Integer, CardResponse> uploadResults;
    /**
     * Created on first use by whichever task runs first and then shared by all the tasks.
     */
    private ApiService api;
    /**
     * Passed to CameraHelper.handleActivityResult; nothing in this class sets it to true.
     */
    private boolean cropEnabled = false;
    /**
     * selectedImageIndex is the slot (1 to 4) the next image belongs to and stays 0 until a slot
     * is tapped; cameraRequestCode is passed to BitmapUtil.compressBitmap by each upload.
     */
    private int selectedImageIndex = 0, cameraRequestCode;
    /**
     * Set by the submit click after validation and read by SubmitWithdrawalTask.
     */
    private BigDecimal amount;
    /**
     * Stays null until UserInfoTask gets a reply with code 0, and submit is refused while it is
     * null.
     */
    private AccountInfo userInfo;
    /**
     * Replaced by the "way" extra when present; "10021" selects the rule1_1 limit and any other
     * value the t0singlemoneyB limit, and the value is sent with the transfer.
     */
    private String withdrawWay = "10021";

    /**
     * Decodes the chosen image and uploads it for the slot in selectedImageIndex, pairing each
     * slot with its own layout, ImageView and upload file name; an index outside 1 to 4, such as
     * 0, uploads nothing.
     */
    @Override
    public final void onImageSelected(String cameraImagePath) {
        Bitmap bitmapCamera = BitmapUtil.decodeFile(cameraImagePath);
        // A path that fails to decode only shows a toast; no upload starts and the slot keeps its
        // earlier state.
        if (bitmapCamera == null) {
            AppManager.showToast("图片地址不存在请更换图片");
        } else {
            if (selectedImageIndex == 1)
                new UploadImageTask(this, camera1Layout, idFrontImage,
                        bitmapCamera).execute(new String[]{"idcardpositive.jpg",
                        cameraImagePath});
            else if (selectedImageIndex == 2)
                new UploadImageTask(this, camera2Layout, idBackImage,
                        bitmapCamera).execute(new String[]{"idcardnegative.jpg",
                        cameraImagePath});
            else if (selectedImageIndex == 3)
                new UploadImageTask(this, camera3Layout, bankCardImage,
                        bitmapCamera).execute(new String[]{"bankcard.jpg", cameraImagePath});
            else if (selectedImageIndex == 4)
                new UploadImageTask(this, camera4Layout, headImage,
                        bitmapCamera)
                        .execute(new String[]{"head.jpg", cameraImagePath});
        }
    }

    /**
     * Handles only RESULT_OK or the custom code 2320. Request 2336 is the one UserInfoTask starts
     * for code 29, and a 2320 result from it reloads the account data; requests 12321 and 12323 go
     * to CameraHelper with this activity as the ImageCallback and the current cropEnabled flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || resultCode == 2320) {
            if (requestCode == 2336) {
                if (resultCode == 2320) {
                    new UserInfoTask(this).execute();
                }
            } else if (requestCode == 12321
                    || requestCode == 12323) {
                CameraHelper.handleActivityResult(this, requestCode, data, cropEnabled,
                        this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the history case fills this bundle; the other cases ignore it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btnSubmit:

                // SubmitWithdrawalTask reads the account number and bank fields from userInfo, so
                // a submit has to wait until the account data has loaded.
                if (userInfo == null) {
                    AppManager.showToast("用户信息数据未获取成功请退出页面重新获取...");
                    return;
                }

                // Blank input and a lone "." are rejected before the BigDecimal parse.
                if (priceEdit.getText().toString() != null
                        && priceEdit.getText().toString().trim().length() > 0
                        && !priceEdit.getText().toString().equals(".")) {

                    // Rounds half up to two places, so "12.345" becomes 12.35; since the text
                    // watcher already trims input to two decimals, the scale mostly pads, e.g.
                    // "12" becomes 12.00.
                    amount = new BigDecimal(priceEdit.getText().toString())
                            .setScale(2,
                                    BigDecimal.ROUND_HALF_UP);

                    // An amount exactly equal to the minimum passes.
                    if (amount.compareTo(new BigDecimal(getResources()
                            .getString(R.string.rule6_1))) < 0) {
                        AppManager.showToast("单笔最小额度"
                                + getResources().getString(R.string.rule6_1)
                                + "元");
                        return;
                    }

                    // Limits are stored in units of ten thousand, so a rule1_1 value of 5 allows
                    // at most 50000; an amount equal to the limit passes because only a compare
                    // result above zero is refused.
                    if (withdrawWay.equals("10021")) {
                        if (amount.compareTo(new BigDecimal(getResources()
                                .getString(R.string.rule1_1))
                                .multiply(new BigDecimal(10000))) > 0) {
                            AppManager.showToast("单笔限额"
                                    + getResources().getString(R.string.rule1_1)
                                    + "万元");
                            return;
                        }
                    } else {
                        // Any other way uses t0singlemoneyB, scaled by ten thousand in the same
                        // way.
                        if (amount.compareTo(new BigDecimal(getResources()
                                .getString(R.string.t0singlemoneyB))
                                .multiply(new BigDecimal(10000))) > 0) {
                            AppManager.showToast("单笔限额"
                                    + getResources().getString(
                                    R.string.t0singlemoneyB) + "万元");
                            return;
                        }
                    }
                    // Keys only ever come from slots 1 to 4, so a size of 4 means every slot has a
                    // stored reply, which SubmitWithdrawalTask relies on when it reads keys 1 to
                    // 4.
                    if (uploadResults.size() < 4) {
                        AppManager.showToast("请补全上传资料");
                    } else {
                        new SubmitWithdrawalTask(this).execute();
                    }

                } else {
                    AppManager.showToast("请正确填写提现金额...");
                }

                break;
            case R.id.tv_agree:
                AppManager.INSTANCE.goToActivity(90, null);
                break;
            // Each camera slot records its index before opening the camera so the returned image
            // goes to that slot; every slot sets cameraRequestCode to 12323.
            case R.id.lin_camera1:
                selectedImageIndex = 1;
                CameraHelper.openCamera(this);
                cameraRequestCode = 12323;
                break;
            case R.id.lin_camera2:
                selectedImageIndex = 2;
                CameraHelper.openCamera(this);
                cameraRequestCode = 12323;
                break;
            case R.id.lin_camera3:
                selectedImageIndex = 3;
                CameraHelper.openCamera(this);
                cameraRequestCode = 12323;
                break;
            case R.id.lin_camera4:
                selectedImageIndex = 4;
                CameraHelper.openCamera(this);
                cameraRequestCode = 12323;
                break;
            case R.id.lin_history:
                bundle.putInt("goAct", 85);
                bundle.putString("title", "历史到账查询");
                AppManager.INSTANCE.goToActivity(35, bundle);
                break;
        }
    }

    /**
     * Wires the views, reads the optional way and limits decimals in the amount field before
     * starting the first account load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fastwithdrawal);
        Bundle bundle = getIntent().getExtras();
        // Without a "way" extra the default "10021" stays.
        if (bundle != null && bundle.containsKey("way")) {
            withdrawWay = bundle.getString("way");
        }
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("提款金额");
        priceEdit = findViewById(R.id.edPrice);
        agreeView = findViewById(R.id.tv_agree);
        tipView = findViewById(R.id.tv_shu);
        if (withdrawWay.equals("10021")) {

        }
        tipView.setText("提款金额");
        agreeView.setOnClickListener(this);

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Keeps at most two digits after the decimal point
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().contains(".")) {
                    int decEndIndex = s.toString().indexOf(".");
                    // Counts characters after the first dot: for "12.345" the dot is at 2 and 6 -
                    // 1 - 2 = 3, so delete(5, 6) leaves "12.34"; with exactly two decimals the
                    // delete range is empty and nothing changes.
                    int inpputFractionLen = s.toString().length() - 1
                            - decEndIndex;
                    if (inpputFractionLen >= 2) {
                        s.delete(decEndIndex
                                + 2 + 1, s.length());
                    }
                }

            }
        });
        camera1Layout = findViewById(R.id.lin_camera1);
        idFrontImage = findViewById(R.id.img_1);
        camera1Layout.setOnClickListener(this);
        camera2Layout = findViewById(R.id.lin_camera2);
        idBackImage = findViewById(R.id.img_2);
        camera2Layout.setOnClickListener(this);
        camera3Layout = findViewById(R.id.lin_camera3);
        bankCardImage = findViewById(R.id.img_3);
        camera3Layout.setOnClickListener(this);
        camera4Layout = findViewById(R.id.lin_camera4);
        headImage = findViewById(R.id.img_4);
        camera4Layout.setOnClickListener(this);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        historyLayout = findViewById(R.id.lin_history);
        historyLayout.setOnClickListener(this);
        // Created here, before any slot tap can start an upload that writes to it.
        uploadResults = new HashMap<Integer, CardResponse>();
        // Loads account data at start; onActivityResult runs this task again after request 2336.
        new UserInfoTask(this).execute();
    }

    /**
     * Fetches the current user's account data and acts on the reply code.
     */
    private final class UserInfoTask extends ActivityTask {
        public UserInfoTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            return loadUserInfo();
        }

        /**
         * Returns null when either exception is caught, which onResult handles like a reply with
         * code -1.
         */
        private AccountInfo loadUserInfo() {
            if (api == null)
                api = new ApiClient();
            AccountInfo accountInfo = null;
            try {
                accountInfo = api.getAccountInfo(AppManager.INSTANCE.getUser()
                        .getUserId() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return accountInfo;
        }

        @Override
        public final void onResult(Object result) {
            AccountInfo accountInfo = (AccountInfo) result;
            if (accountInfo == null || accountInfo.code == -1) {
                AppManager.showToast(getString(R.string.load_fail));
            } else {
                // Code 0 stores the account for submit; code 29 opens screen 5 for a result with
                // request 2336, which onActivityResult watches; other codes show the server
                // message.
                if (accountInfo.code == 0) {
                    userInfo = accountInfo;
                } else if (accountInfo.code == 29) {
                    Bundle bundle = new Bundle();
                    AppManager.INSTANCE.goToActivityForResult(5,
                            bundle, 2336);
                } else {
                    AppManager.showToast(accountInfo.msg);
                }
            }
        }
    }

    /**
     * Compresses, encodes and uploads one slot's image, then shows the bitmap in that slot's
     * ImageView once the server accepts it.
     */
    private final class UploadImageTask extends ActivityTask {
        private LinearLayout layout;
        private ImageView imageView;
        private Bitmap bitmap;
        /**
         * Copied from selectedImageIndex when the task is created, so tapping another slot during
         * the upload does not change where this result is stored.
         */
        private int imageIndex = selectedImageIndex;

        public UploadImageTask(Activity activity, LinearLayout layout,
                               ImageView imageView, Bitmap bitmap) {
            super(activity);
            this.layout = layout;
            this.imageView = imageView;
            this.bitmap = bitmap;
        }

        @Override
        public final Object doInBackground(Object... params) {
            return uploadImage((String[]) params);
        }

        // params[0] is the upload file name, params[1] the local image path
        private CardResponse uploadImage(String... params) {
            if (api == null)
                api = new ApiClient();
            CardResponse response = null;
            try {
                // Compression uses the in-memory bitmap, the file path and whatever
                // cameraRequestCode holds when the upload runs; the bytes are then encoded to a
                // string for uploadCard with the user id, the file name and the fixed tag
                // "T_0_WITHDRAWAL".
                byte[] bGetBitmap = BitmapUtil.compressBitmap(bitmap,
                        params[1], cameraRequestCode);
                String imageString = ImageEncoder.encode(bGetBitmap);
                response = api.uploadCard(imageString, AppManager.INSTANCE
                        .getUser().getUserId() + "", params[0],
                        "T_0_WITHDRAWAL");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public final void onResult(Object result) {
            CardResponse response = (CardResponse) result;
            // A null reply from a caught exception and code -1 both show the load-failure toast
            // and leave uploadResults unchanged.
            if (response == null || response.code == -1) {
                AppManager.showToast(getString(R.string.load_fail));
            } else {
                if (response.isSuccess()) {
                    // The result is stored under the slot index the upload was started for.
                    uploadResults.put(imageIndex, response);
                    imageView.setImageBitmap(bitmap);
                } else if (response.getErrorCode() == 29) {
                    AppManager.INSTANCE.goToActivity(5, null);
                } else {
                    AppManager.showToast(response.msg);
                }
            }
        }
    }

    /**
     * Sends the withdrawal with the validated amount, bank details from userInfo, identity fields
     * from the current user, the four image URLs in slot order and withdrawWay.
     */
    private final class SubmitWithdrawalTask extends ActivityTask {
        public SubmitWithdrawalTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            return submitWithdrawal();
        }

        private TransferResult submitWithdrawal() {
            if (api == null)
                api = new ApiClient();
            TransferResult result = null;
            try {

                // amount.toString() keeps the two-place scale set in onClick, e.g. "100.00"; the
                // four get calls find entries because onClick starts this task only when all four
                // slots are stored.
                result = api
                        .submitTransfer(
                                amount.toString(),
                                userInfo.getAccountNo(),
                                userInfo.getBankName(),
                                userInfo.getBankCode(),
                                AppManager.INSTANCE.getUser().getName()
                                        + "",
                                AppManager.INSTANCE.getUser().getIdNumber(),
                                AppManager.INSTANCE.getUser()
                                        .getBankCardNumber(),
                                uploadResults.get(1).getImageUrl(),
                                uploadResults.get(2).getImageUrl(),
                                uploadResults.get(3).getImageUrl(),
                                uploadResults.get(4).getImageUrl(),
                                withdrawWay);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public final void onResult(Object result) {
            TransferResult transferResult = (TransferResult) result;
            // A null result from a caught exception and code -1 both show the load-failure toast.
            if (transferResult == null || transferResult.code == -1) {
                AppManager.showToast(
                        getResources().getString(R.string.load_fail), "");
            } else {
                // On success the returned price and trade number go to screen 24 under "pric" and
                // "trade_no"; error code 29 opens screen 5, and any other failure shows the
                // server's error message.
                if (transferResult.isSuccess()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pric", transferResult.getPrice());
                    bundle.putString("trade_no", transferResult.getTradeNo());
                    AppManager.INSTANCE.goToActivity(24,
                            bundle);
                } else if (transferResult.getErrorCode() == 29) {
                    AppManager.INSTANCE.goToActivity(5, null);
                } else {
                    AppManager.showToast(transferResult.getErrorMessage(), "");
                }
            }
        }
    }
}
