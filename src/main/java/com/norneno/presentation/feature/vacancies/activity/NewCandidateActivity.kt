/*
 * Collects a new candidate's photo, name, phone, birthday, gender, education, email, message and
 * four social-contact flags for the candidate id given in the start intent, then sends them as one
 * CandidateData through norneNoController. onCreate reads that id, finishing at once when it is
 * missing, restores any pending camera file and builds the form in setupFields, prefilling name,
 * phone, birthday and gender from the stored client. The avatar comes either from the gallery
 * after a storage permission request or from the camera when FeatureToggle allows it; both results
 * arrive in onActivityResult. Spinner listeners and the date dialog keep their choices in fields
 * that submit reads. A successful, non-error response sets RESULT_OK and closes the screen.
 */
package com.norneno.presentation.feature.vacancies.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.norneno.data.dto.Gender
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.config.FeatureToggle
import com.norneno.domain.error.ErrorHandler
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.model.CandidateData
import com.norneno.domain.network.request.DataRequestImpl
import com.norneno.domain.offers.FormValidator
import com.norneno.presentation.base.view.FieldView
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.inputView.InputViewMode
import com.norneno.presentation.base.view.inputView.SpinnerListener
import com.norneno.presentation.base.view.titlelist.FormField
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.WheelDatePicker
import com.norneno.presentation.utils.FileHelper
import com.norneno.presentation.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_new_candidate.*
import kz.NorneNo.KaragandaRayan.R
import app.network.responses.ApiResult
import app.storage.UserPrefs
import app.ui.helpers.StringResources
import app.ui.helpers.createDialogWithView
import app.ui.helpers.hide
import app.ui.helpers.openAppSettings
import app.ui.helpers.show
import app.ui.helpers.showDialogWithAction
import app.ui.helpers.showScreenDialog
import app.ui.helpers.showTextDialog
import app.ui.base.BaseActivity
import app.ui.dialog.addCancelButton
import app.ui.dialog.addMessageDialog
import app.ui.dialog.addMessageResDialog
import app.ui.dialog.addOkButton
import lib.common.ui.feature.vacancies.model.CandidateFieldModel
import lib.common.ui.feature.vacancies.model.EducationType
import lib.permissions.core.extension.PermissionRequestBuilder
import lib.permissions.core.extension.PermissionRequestHelper
import java.io.File
import java.util.Calendar
import java.util.Locale

class NewCandidateActivity : BaseActivity(), ProgressView {

    /**
     * Read from the start intent; both onCreate and submit finish the screen when it is null or
     * empty, and the `!!` in submit relies on that check.
     */
    private var candidateId: String? = null
    /**
     * Photo that will be submitted; null means no image, which shows the add placeholder in
     * updateAvatarView and blocks submit.
     */
    private var avatarFile: File? = null
    /**
     * File handed to the camera as its output target. It becomes avatarFile only on RESULT_OK, is
     * cleared on cancel, and is kept in the instance state so a recreated screen can still pick it
     * up.
     */
    private var pendingPhotoFile: File? = null

    /**
     * Kept after setup so getFieldValue can read the typed text at submit time.
     */
    private var titleListView: TitleListView? = null

    /**
     * Birthday field view, found in setupFields, that receives the formatted date when the picker
     * dialog is confirmed.
     */
    private var birthdayInputView: FieldView? = null
    /**
     * Date as returned by wheelPicker.getDate(), separate from the displayed text; submit sends it
     * as the birthday, or an empty string if it was never set.
     */
    private var birthDate: String? = null
    /**
     * Set only from the spinner listeners; submit stops before sending while either choice is
     * still null.
     */
    private var selectedGender: Gender? = null
    private var selectedEducation: EducationType? = null

    /**
     * Spinner items are built by mapping these same arrays in order, so a spinner position indexes
     * straight back into them.
     */
    private val genders = Gender.values()
    private val educations = EducationType.values()

    private val validator by lazy {
        FormValidator()
    }

    /**
     * Views handed to the validator; cleared and refilled together with the form in setupFields.
     */
    private val inputViews = mutableMapOf<FormField, FieldView>()

    /**
     * On OK it writes both the formatted text shown in the field and the raw date later sent in
     * the request; the picker itself is created lazily on first use.
     */
    private val datePickerDialog by lazy {
        createDialogWithView(view = wheelPicker) {
            addOkButton {
                val date = wheelPicker.getFormattedDate()
                birthdayInputView?.update(date)
                birthDate = wheelPicker.getDate()
            }
        }
    }

    private val wheelPicker by lazy {
        WheelDatePicker(this).apply {
            // latest selectable birth year
            val year = Calendar.getInstance().get(Calendar.YEAR)
            // So the newest selectable year is eleven years before the current one.
            setMaxYear(year - 11)
        }
    }

    /**
     * Built once; setupPermissions attaches the result handlers before every start.
     */
    private val permissionRequest by lazy {
        PermissionRequestBuilder.create(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_candidate)
        // The photo file the camera was writing to outlives a recreation while the camera is open.
        pendingPhotoFile = savedInstanceState?.getString(KEY_PENDING_PHOTO)?.let { File(it) }

        // Without an id there is nothing to submit for, so the screen closes and the return skips
        // building the form.
        candidateId = intent.getStringExtra(KEY_CANDIDATE_ID)
        if (candidateId.isNullOrEmpty()) {
            finish()
            return
        }

        setupListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the path is stored; onCreate turns it back into a File.
        pendingPhotoFile?.let { outState.putString(KEY_PENDING_PHOTO, it.path) }
    }

    override fun initComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun showProgress() {
        newCandidateProgress.show()
    }

    override fun hideProgress() {
        newCandidateProgress.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Gallery results count only on RESULT_OK; a cancelled pick leaves the current avatar as
        // it is.
        if (requestCode == REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK) {
            data?.data?.let {
                // A URI that yields no usable file shows an error and keeps the previous avatar.
                val file = FileHelper.getFileFromUri(this, it)
                if (file != null && file.isFile) {
                    avatarFile = file
                } else {
                    showScreenDialog(R.string.error_adding_image) {
                        addOkButton {
                        }
                    }
                }
                // Runs on both branches, so after an error the view still reflects whatever
                // avatarFile holds.
                updateAvatarView()
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // The camera returns no data here; the image is already in the file passed as
            // EXTRA_OUTPUT, so the pending file simply becomes the avatar.
            if (resultCode == Activity.RESULT_OK) {
                avatarFile = pendingPhotoFile
                updateAvatarView()
            } else {
                pendingPhotoFile = null
            }
        } else {
            // Any other request code, including those the permission library may use, goes to the
            // base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setupListeners() {
        newCandidateToolbar.setNavigationOnClickListener { onBackPressed() }
        newCandidateAvatar.setOnClickListener { showAvatarOptions() }
        newCandidateButton.setOnClickListener { submit() }

        setupFields()
        setupSocialButtons()
    }

    private fun setupFields() {
        // Clearing the container and the map first keeps a repeated call from adding a second copy
        // of the form.
        newCandidateFields.removeAllViews()
        inputViews.clear()

        val titleListView = TitleListView(this)
        val candidateFields = mutableListOf<CandidateFieldModel>()

        // The order of this list is the order of the fields on screen.
        candidateFields.add(
            CandidateFieldModel(
                TextDataModelName.CANDIDATE_NAME,
                UserPrefs.getClient()?.name,
                InputViewMode.EDIT,
                true
            )
        )
        candidateFields.add(
            CandidateFieldModel(
                TextDataModelName.CANDIDATE_PHONE,
                UserPrefs.getClient()?.phone,
                InputViewMode.EDIT,
                true
            )
        )
        // With a stored birthday the picker starts on it and birthDate is filled, so the value is
        // sent even if the dialog is never opened.
        UserPrefs.getClient()?.dateOfBirth?.let {
            wheelPicker.date = it
            birthDate = wheelPicker.getDate()
        }
        // Display text comes from the same stored date, formatted by the picker.
        candidateFields.add(
            CandidateFieldModel(
                TextDataModelName.CANDIDATE_BIRTHDAY,
                wheelPicker.formatDate(UserPrefs.getClient()?.dateOfBirth),
                InputViewMode.CLICK,
                true
            )
        )
        candidateFields.add(
            CandidateFieldModel(
                TextDataModelName.CANDIDATE_GENDER,
                null,
                InputViewMode.SPINNER,
                true
            )
        )
        candidateFields.add(
            CandidateFieldModel(
                TextDataModelName.CANDIDATE_EDUCATION,
                null,
                InputViewMode.SPINNER,
                true
            )
        )
        candidateFields.add(
            CandidateFieldModel(
                TextDataModelName.CANDIDATE_EMAIL,
                null,
                InputViewMode.EDIT,
                false
            )
        )
        candidateFields.add(
            CandidateFieldModel(
                TextDataModelName.CANDIDATE_MESSAGE,
                null,
                InputViewMode.EDIT,
                false
            )
        )

        // Only the birthday field reacts to clicks; the other click-mode fields do nothing.
        titleListView.setClickListener { fieldName ->
            if (fieldName == TextDataModelName.CANDIDATE_BIRTHDAY) {
                datePickerDialog.show()
            }
        }
        // Labels come from each enum value's hintRes, in the enum's order; fields other than the
        // two spinners get null.
        titleListView.setSpinnerItemsCreator { fieldName ->
            when (fieldName) {
                TextDataModelName.CANDIDATE_GENDER -> genders.map { StringResources.getString(it.hintRes) }
                TextDataModelName.CANDIDATE_EDUCATION -> educations.map { StringResources.getString(it.hintRes) }
                else -> null
            }
        }
        // The listener maps the chosen position back through the same array, so position 1 selects
        // genders[1] or educations[1].
        titleListView.setSpinnerListenerCreator { fieldName ->
            when (fieldName) {
                TextDataModelName.CANDIDATE_GENDER -> object : SpinnerListener {
                    override fun onItemSelected(title: String?, position: Int) {
                        selectedGender = genders[position]
                    }
                }
                TextDataModelName.CANDIDATE_EDUCATION -> object : SpinnerListener {
                    override fun onItemSelected(title: String?, position: Int) {
                        selectedEducation = educations[position]
                    }
                }
                else -> null
            }
        }

        titleListView.setItems(
            null,
            candidateFields,
            newCandidateFields
        )
        newCandidateFields.addView(titleListView)

        val gender = UserPrefs.getClient()?.gender
        if (gender != null) {
            // indexOf returns -1 for a gender not in the array, and the check below then skips the
            // preselection.
            val spinnerValue = Gender.values().indexOf(gender)
            if (spinnerValue >= 0) {
                titleListView.selectItem(spinnerValue, TextDataModelName.CANDIDATE_GENDER)
            }
        }

        // Views are keyed by field models, so the birthday view is found by matching modelName;
        // null if no such field exists.
        birthdayInputView = titleListView.views
            .filterKeys { it.modelName == TextDataModelName.CANDIDATE_BIRTHDAY }
            .values.firstOrNull()

        this.titleListView = titleListView
        // Makes the same views that were just laid out the ones the validator checks.
        inputViews.putAll(titleListView.views)
    }

    private fun setupSocialButtons() {
        // All four start unselected; each click flips isSelected, which submit reads as the flag
        // for that channel.
        newCandidateTelegram.setSocialSelected(false)
        newCandidateWhatsapp.setSocialSelected(false)
        newCandidateViber.setSocialSelected(false)
        newCandidateFacebook.setSocialSelected(false)

        val onSocialClick: (View) -> Unit = { view -> view.setSocialSelected(!view.isSelected) }
        newCandidateTelegram.setOnClickListener(onSocialClick)
        newCandidateWhatsapp.setOnClickListener(onSocialClick)
        newCandidateViber.setOnClickListener(onSocialClick)
        newCandidateFacebook.setOnClickListener(onSocialClick)
    }

    private fun showAvatarOptions() {
        // Read once when the dialog is built, so the delete option appears only if an image
        // existed at that moment.
        val isImageAdded = avatarFile != null
        showDialogWithAction {
            addMessageDialog(StringResources.getString(R.string.feedback_load_image_gallery)) {
                requestGalleryPermission()
            }
            // The selfie option is offered only while the feature toggle is on.
            if (FeatureToggle.isEnabled()) {
                addMessageDialog(StringResources.getString(R.string.new_candidate_selfie)) {
                    openCamera()
                }
            }
            if (isImageAdded) {
                addMessageDialog(StringResources.getString(R.string.feedback_delete_image)) {
                    avatarFile = null
                    updateAvatarView()
                }
            }
        }
    }

    private fun openCamera() {
        val requesting = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no app able to handle the capture intent, a dialog is shown and no file is created.
        if (requesting.resolveActivity(packageManager) == null) {
            showScreenDialog(R.string.error_no_camera) {
                addOkButton {
                    
                }
            }
        } else {
            // The file is created and remembered before launching, because the result comes back
            // with no data and onActivityResult reads this field.
            pendingPhotoFile = FileHelper.createImageFile(this)
            // The file is passed as a content URI from the FileProvider under this authority and
            // set as EXTRA_OUTPUT, so the camera writes the full image into it.
            val photoURI: Uri = FileProvider.getUriForFile(
                this,
                "com.example.shop.fileprovider",
                pendingPhotoFile!!
            )
            requesting.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(
                requesting,
                REQUEST_IMAGE_CAPTURE
            )
        }
    }

    private fun requestGalleryPermission() {
        // Handlers are attached before start so the result of this request reaches them.
        setupPermissions()
        permissionRequest.start()
    }

    private fun setupPermissions() {
        PermissionRequestHelper.handle(permissionRequest) {
            // Only a grant opens the gallery; plain and permanent denial both lead to the settings
            // dialog.
            onGranted {
                pickImage()
            }

            onDenied {
                showSettingsDialog()
            }

            onPermanentlyDenied {
                showSettingsDialog()
            }

            // OK continues the pending request through the nonce; Cancel goes to the settings
            // dialog instead.
            onShowRationale { _, nonce ->
                showScreenDialog(R.string.permission_read_external_storage_gallery) {
                    addOkButton { nonce.use() }
                    addCancelButton { showSettingsDialog() }
                }
            }
        }
    }

    private fun showSettingsDialog() {
        showScreenDialog(R.string.permission_read_external_storage_gallery_settings) {
            addOkButton { openAppSettings() }
            addCancelButton {}
        }
    }

    private fun updateAvatarView() {
        if (avatarFile == null) {
            newCandidateImageAdd.show()
            newCandidateImage.hide()
        } else {
            newCandidateImageAdd.hide()
            newCandidateImage.show()

            // Loaded with a center crop and then a circle crop into the round avatar view.
            ImageLoader.with(this)
                .load(avatarFile!!)
                .centerCrop()
                .circleCrop()
                .into(newCandidateImage)
        }
    }

    private fun pickImage() {
        // Picks from external image storage, limited to image MIME types; the answer returns under
        // REQUEST_IMAGE_PICK.
        val intent = Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(
            intent,
            REQUEST_IMAGE_PICK
        )
    }

    /**
     * Checks run in order, id, avatar, field validation, spinner choices, and each failure returns
     * before any request is built.
     */
    private fun submit() {
        if (candidateId.isNullOrEmpty()) {
            finish()
            return
        }

        if (avatarFile == null) {
            showScreenDialog(R.string.new_candidate_error_avatar) {
                addOkButton { }
            }
            return
        }

        // The validator returns a message for the first problem it finds, or null when every field
        // passes.
        val errorMessage = validator.validateAll(inputViews, null)
        if (errorMessage != null) {
            showTextDialog(errorMessage) {
                it.addMessageResDialog(R.string.general_good) {  }
            }
            return
        }

        // Submission continues only once both spinners have reported a choice.
        val gender = selectedGender ?: return
        val education = selectedEducation ?: return

        val candidate = CandidateData(
            candidateId = candidateId!!,
            photo = avatarFile!!,
            name = getFieldValue(TextDataModelName.CANDIDATE_NAME),
            phone = getFieldValue(TextDataModelName.CANDIDATE_PHONE),
            birthday = birthDate ?: "",
            gender = gender.name.toLowerCase(Locale.US),
            education = education.name.toLowerCase(Locale.US),
            email = getFieldValue(TextDataModelName.CANDIDATE_EMAIL),
            message = getFieldValue(TextDataModelName.CANDIDATE_MESSAGE),
            telegram = newCandidateTelegram.isSelected,
            whatsapp = newCandidateWhatsapp.isSelected,
            viber = newCandidateViber.isSelected,
            facebook = newCandidateFacebook.isSelected
        )

        val request = DataRequestImpl<ApiResult>(this).apply {
            // Wires this activity's showProgress and hideProgress to the request's loading state.
            onLoad(this@NewCandidateActivity)
            onError {
                // A lost connection gets this dialog; the error handler shows the other errors,
                // and error results below. The screen stays open.
                if (it is NoInternetException) {
                    showTextDialog(StringResources.getString(R.string.error_loading)) {
                        it.addOkButton { }
                    }
                }
            }
            onSuccess {
                // A response can arrive successfully and still carry an error flag; only a clean
                // result shows the confirmation, whose OK sets RESULT_OK and closes.
                if (!it.isError) {
                    showTextDialog(StringResources.getString(R.string.new_candidate_send)) {
                        it.addOkButton {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                } else ErrorHandler(this@NewCandidateActivity).handleError(ServerException(it.error))
            }
        }
        norneNoController.execute(candidate, request)
    }

    private fun View.setSocialSelected(isSelected: Boolean) {
        this.isSelected = isSelected
        // Unselected buttons are dimmed to 0.4 alpha; isSelected holds the value that is actually
        // submitted.
        alpha = if (isSelected) 1f else 0.4f
    }

    private fun getFieldValue(fieldName: TextDataModelName): String {
        // Looks the view up by modelName; a missing view or an unset titleListView yields an empty
        // string.
        val itemView = titleListView?.views
            ?.filterKeys { it.modelName == fieldName }
            ?.values?.firstOrNull()
        return itemView?.textValue ?: ""
    }

    companion object {

        private const val KEY_CANDIDATE_ID = "KEY_CANDIDATE_ID"

        private const val KEY_PENDING_PHOTO = "KEY_PENDING_PHOTO"

        /**
         * Request codes that tell the gallery and camera results apart in onActivityResult.
         */
        private const val REQUEST_IMAGE_PICK = 146

        private const val REQUEST_IMAGE_CAPTURE = 147

        /**
         * Starts the screen for a result under the caller's code; the caller receives RESULT_OK
         * after a successful send, and a null id makes the screen close at once.
         */
        fun start(activity: BaseActivity, candidateId: String?, code: Int) {
            val intent = Intent(activity, NewCandidateActivity::class.java)
            intent.putExtra(KEY_CANDIDATE_ID, candidateId)
            activity.startActivityForResult(intent, code)
        }

    }

}
