package com.norneno.domain.model

import app.network.ApiService
import app.network.responses.ApiResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import java.io.File

/**
 * A vacancy application from the new-candidate form: the vacancy it answers, the applicant's photo
 * and details, and the messengers the applicant can be reached through.
 *
 * @property candidateId id of the vacancy applied for.
 * @property birthday raw date of birth as the date picker gives it, or empty.
 * @property gender lower-case gender name.
 * @property education lower-case education name.
 * @property email optional, empty when not filled.
 * @property message optional, empty when not filled.
 */
data class CandidateData(
    val candidateId: String,
    val photo: File,
    val name: String,
    val phone: String,
    val birthday: String,
    val gender: String,
    val education: String,
    val email: String,
    val message: String,
    val telegram: Boolean,
    val whatsapp: Boolean,
    val viber: Boolean,
    val facebook: Boolean
) {

    /**
     * The multipart `firm/vacancies/?action=new_candidate` call for this application: the photo is
     * the file part, everything else goes as query parameters. An empty email or message is left
     * out of the request, and each messenger is sent as "1" when chosen, else "0".
     */
    fun createCall(api: ApiService): Call<ApiResult> {
        // The media type follows the file extension only; the file content is never inspected.
        val photoBody = photo.asRequestBody(photoMediaType().toMediaTypeOrNull())
        // photo.name becomes the filename of the part, so its extension reaches the server as
        // well.
        val photoPart = MultipartBody.Part.createFormData(PHOTO_PART_NAME, photo.name, photoBody)
        return api.sendCandidate(
            vacancyId = candidateId,
            name = name,
            phone = phone,
            email = email.ifEmpty { null },
            message = message.ifEmpty { null },
            messengerTelegram = flag(telegram),
            messengerWhatsapp = flag(whatsapp),
            messengerViber = flag(viber),
            messengerFacebook = flag(facebook),
            dateOfBirth = birthday,
            gender = gender,
            education = education,
            file = photoPart
        )
    }

    /**
     * For example, photo.PNG gives image/png, while any other extension, or none, is sent as
     * image/jpeg.
     */
    private fun photoMediaType(): String = when (photo.extension.lowercase()) {
        "png" -> "image/png"
        "webp" -> "image/webp"
        else -> "image/jpeg"
    }

    private fun flag(value: Boolean): String = if (value) "1" else "0"

    private companion object {
        /**
         * This is the multipart part name the photo is sent under; renaming it changes the
         * request.
         */
        const val PHOTO_PART_NAME = "file"
    }
}
