/*
 * Holds certificate screen state. request loads a certificate into certificateFlow, and
 * requestCertificateById picks one entry of that loaded certificate and downloads its file through
 * DownloadUseCase. The resulting path or error is published on certificateImageFlow.
 * requestCertificateById only works after request has produced a Success; while the state is
 * Loading or Error it emits ImageResult.Error.
 */
package com.elberex.core.screens.certificates.certificate.viewmodel

import androidx.lifecycle.viewModelScope
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.Certificate
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.executeOn
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import com.elberex.core.screens.certificates.certificate.usecase.DownloadUseCase
import com.elberex.core.screens.certificates.certificate.usecase.GetCertificateUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CertificateViewModel(
    private val getCertificate : GetCertificateUseCase,
    private val downloadFile : DownloadUseCase
) : ElberexViewModel(){

    /**
     * Starts at Loading and keeps the latest result, which requestCertificateById reads through
     * value.
     */
    val certificateFlow = MutableStateFlow<Result>(Result.Loading())

    /**
     * No replay, so results emitted while nothing collects are lost; certificateId lets collectors
     * match each result to its request.
     */
    val certificateImageFlow = MutableSharedFlow<ImageResult>()

    fun request(entityType: String, entityId : Int){
        // Each outcome is emitted from viewModelScope, so it stops once the ViewModel is cleared.
        getCertificate.invoke(GetCertificateUseCase.Argument(entityType,entityId))
            .onSuccess { result ->
                viewModelScope.launch { certificateFlow.emit(Result.Success(result)) }
            }
            .onFailure {
                viewModelScope.launch { certificateFlow.emit(Result.Error(it)) }
            }
    }

    fun requestCertificateById(certificateId : Int){
        viewModelScope.launch { 
            try {
                val certificate = certificateFlow.value
                // Missing Success, no entry with this id, or a null url all end in the
                // NullPointerException, which the catch turns into ImageResult.Error for this id.
                val url = (certificate as? Result.Success)?.certificate?.certificateList?.firstOrNull {
                    it.id == certificateId
                }?.url ?: throw NullPointerException()
                // Size 1 with override false: any existing file is reused, and a new download only
                // has to be non-empty.
                val file = ApiFile(url,1)
                val args = DownloadUseCase.Arguments(file, listener = null, override = false)
                val filePath = downloadFile.executeOn(args)
                certificateImageFlow.emit(ImageResult.Success(certificateId,filePath))
            }catch (e : Throwable){
                e.printStackTrace()
                certificateImageFlow.emit(ImageResult.Error(certificateId,e))
            }
        }
    }

    sealed class Result{
        class Success(
            val certificate : Certificate
        ) : Result()
        class Loading : Result()
        class Error(val t : Throwable) : Result()
    }

    sealed class ImageResult{
        class Success(val certificateId : Int, val file : String) : ImageResult()

        class Error(val certificateId: Int, val t : Throwable) : ImageResult()
    }
}
