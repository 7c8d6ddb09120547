package com.elberex.complain_api.usecase

import com.elberex.common_utils.usecase.UseCase

/**
 * The reports the user already sent on the content of one item (so it stays hidden).
 */
abstract class GetComplainListUseCase : UseCase<GetComplainListUseCase.Arguments, List<GetComplainListUseCase.Complain>>() {

    class Arguments(val type: String, val typeId: Int)

    class Complain(val messageId: Int, val messageType: String?)
}
