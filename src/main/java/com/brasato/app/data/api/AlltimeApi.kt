package com.brasato.app.data.api

import com.brasato.app.data.model.AppMeResponse
import com.brasato.app.data.model.AskToolResponse
import com.brasato.app.data.model.AuthResponse
import com.brasato.app.data.model.ClaimCheckResponse
import com.brasato.app.data.model.ClaimResponse
import com.brasato.app.data.model.ConsentResponse
import com.brasato.app.data.model.FiscalAddressResponse
import com.brasato.app.data.model.FiscalAddressUpdateResponse
import com.brasato.app.data.model.IdentifyPhotoResponse
import com.brasato.app.data.model.ImageBase64Request
import com.brasato.app.data.model.InvoiceOcrResponse
import com.brasato.app.data.model.PlatePhotoUploadResponse
import com.brasato.app.data.model.PolicyInfo
import com.brasato.app.data.model.PortfolioValueResponse
import com.brasato.app.data.model.RegisterPendingResponse
import com.brasato.app.data.model.ResendVerificationResponse
import com.brasato.app.data.model.StoredInvoiceOcrResponse
import com.brasato.app.data.model.ToolQuestionsResponse
import com.brasato.app.data.model.ToolsResponse
import com.brasato.app.data.model.UserTool
import com.brasato.app.data.model.ValuationResponse
import com.brasato.app.data.model.VerifyEmailResponse
import com.brasato.app.data.model.WarrantyMessage
import com.brasato.app.data.model.WarrantyMessagesResponse
import com.brasato.app.data.model.WarrantyRequest
import com.brasato.app.data.model.WarrantyRequestsResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** Versão da Política de Privacidade à qual o consentimento se refere. */
const val CONSENT_VERSION = "v1"

/**
 * Paths have no leading slash, so they resolve under the base URL's path. Retrofit rejects a base
 * URL not ending in "/" when building.
 */
interface AlltimeApi {
    // ---- Auth ----
    @POST("auth/register") suspend fun register(@Body body: RegisterRequest): RegisterPendingResponse
    /**
     * A 401 here also reaches AuthAuthenticator. With no refresh token stored, it clears
     * TokenStore and calls onSessionExpired before the HttpException reaches the caller.
     */
    @POST("auth/login") suspend fun login(@Body body: LoginRequest): AuthResponse
    @POST("auth/verify-email") suspend fun verifyEmail(@Body body: VerifyEmailRequest): VerifyEmailResponse
    @POST("auth/resend-verification") suspend fun resendVerification(@Body body: ResendVerificationRequest): ResendVerificationResponse
    /**
     * Needs a stored access token, since without one AuthInterceptor sends no Authorization
     * header.
     */
    @GET("me") suspend fun me(): AppMeResponse

    /** Registra o consentimento do usuário com a Política de Privacidade. */
    @POST("me/consent")
    suspend fun consent(
        @Body body: ConsentRequest,
    ): ConsentResponse

    // ---- Ferramentas ----
    @POST("tools/ocr-invoice") suspend fun ocrInvoice(@Body body: ImageBase64Request): InvoiceOcrResponse
    /**
     * The photo travels base64-encoded inside JSON, about a third larger than the raw bytes: a 3
     * MB image sends roughly 4 MB.
     */
    @POST("tools/identify-photo") suspend fun identifyToolPhoto(@Body body: ImageBase64Request): IdentifyPhotoResponse
    @POST("tools") suspend fun addTool(@Body body: AddToolRequest): UserTool
    @GET("tools") suspend fun tools(): ToolsResponse
    /**
     * Retrofit URL-encodes the id, so a slash inside it cannot reach another route.
     */
    @GET("tools/{id}") suspend fun toolDetail(@Path("id") id: String): UserTool
    @PATCH("tools/{id}") suspend fun updateTool(@Path("id") id: String, @Body body: UpdateToolRequest): UserTool
    @PATCH("tools/{id}/identity") suspend fun updateToolIdentity(@Path("id") id: String, @Body body: UpdateToolIdentityRequest): UserTool
    @PATCH("tools/{id}/purchase") suspend fun updateToolPurchase(@Path("id") id: String, @Body body: UpdateToolPurchaseRequest): UserTool
    @GET("tools/{id}/valuation") suspend fun valuation(@Path("id") id: String): ValuationResponse

    /** Sobe (ou substitui) a foto da NF de uma ferramenta já salva. */
    @Multipart
    @POST("tools/{id}/invoice-photo")
    suspend fun uploadInvoicePhoto(@Path("id") id: String, @Part file: MultipartBody.Part): Response<ResponseBody>

    /** Roda a leitura (OCR) sobre a foto já guardada da NF. */
    @POST("tools/{id}/invoice-photo/ocr")
    suspend fun ocrStoredInvoicePhoto(@Path("id") id: String): StoredInvoiceOcrResponse
    /**
     * Returns Response instead of a model, so a non-2xx status comes back as a value to check
     * rather than a thrown HttpException.
     */
    @DELETE("tools/{id}/invoice-photo") suspend fun deleteInvoicePhoto(@Path("id") id: String): Response<ResponseBody>

    /** Sobe (ou substitui) a foto da placa de identificação da ferramenta. */
    @Multipart
    @POST("tools/{id}/plate-photo")
    suspend fun uploadPlatePhoto(@Path("id") id: String, @Part file: MultipartBody.Part): PlatePhotoUploadResponse
    /**
     * As with deleteInvoicePhoto, the caller must check the status code itself.
     */
    @DELETE("tools/{id}/plate-photo") suspend fun deletePlatePhoto(@Path("id") id: String): Response<ResponseBody>

    /** Baixa a NF. Retorna o [ResponseBody] cru (não o corpo decodificado) para o caller copiar
     *  os bytes direto para o arquivo, sem carregar o documento inteiro em memória. O endpoint é
     *  protegido: o [com.brasato.app.data.api.AuthInterceptor] injeta o Bearer, e se o access token
     *  tiver expirado o [com.brasato.app.data.api.AuthAuthenticator] renova antes de refazer a requisição. */
    @GET("tools/{id}/invoice")
    suspend fun downloadInvoice(@Path("id") id: String): ResponseBody
    @GET("tools/{id}/questions") suspend fun toolQuestions(@Path("id") id: String): ToolQuestionsResponse
    @POST("tools/{id}/ask") suspend fun askTool(@Path("id") id: String, @Body body: AskRequest): AskToolResponse
    @GET("tools/portfolio-value") suspend fun portfolioValue(): PortfolioValueResponse

    // ---- Garantia (chamado de suporte) ----
    @GET("policy") suspend fun policy(): PolicyInfo
    @POST("claim/check") suspend fun claimCheck(@Body body: ClaimCheckRequest): ClaimCheckResponse
    @POST("claim") suspend fun claim(@Body body: ClaimRequest): ClaimResponse

    // ---- Suporte de garantia (chamados sobre ferramentas já cadastradas) ----
    @GET("warranty-requests") suspend fun warrantyRequests(): WarrantyRequestsResponse
    /**
     * Here {id} is a tool id, while under warranty-requests/{id} the same name refers to a
     * warranty request.
     */
    @POST("tools/{id}/warranty-requests") suspend fun createWarrantyRequest(
        @Path("id") id: String, @Body body: WarrantyDescricaoRequest): WarrantyRequest
    @GET("warranty-requests/{id}/messages") suspend fun warrantyMessages(@Path("id") id: String): WarrantyMessagesResponse
    @POST("warranty-requests/{id}/messages") suspend fun sendWarrantyMessage(
        @Path("id") id: String, @Body body: WarrantyTextoRequest): WarrantyMessage

    // ---- Endereço fiscal ----
    @GET("me/fiscal-address") suspend fun getFiscalAddress(): FiscalAddressResponse
    /**
     * Updates through POST, unlike the PATCH routes under tools/{id}.
     */
    @POST("me/fiscal-address") suspend fun updateFiscalAddress(@Body body: FiscalAddressUpdateRequest): FiscalAddressUpdateResponse
}
