/*
 * Hands out drawable resource ids for placeholder avatars of ordinary users and support admins.
 */
package com.elberex.core.providers

import com.elberex.core.R_2

class UserIconProvider {

	/**
	 * JvmName keeps these property getters from clashing with the explicit getter functions of the
	 * same JVM signature.
	 */
	val userCircleStub: Int @JvmName("userCircleStubValue") get() = getUserCircleStub()
	val adminCircleStub: Int @JvmName("adminCircleStubValue") get() = getAdminCircleStub()

	fun getUserCircleStub(): Int{
		return R_2.drawable.ic_avatar_stub
	}

	fun getUserCircleDarkStub(): Int{
		return R_2.drawable.ic_avatar_dark
	}

	fun getAdminCircleStub(): Int {
		return R_2.drawable.sh_support_avatar
	}
}
