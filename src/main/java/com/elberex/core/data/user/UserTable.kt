/*
 * Defines the stored user record as an ORMLite table, with column-name constants, a migration that
 * rebuilds a record from an older schema's raw column values, and JSON persisters for the
 * list-valued columns. ORMLite maps each annotated field to the column named by a constant. It
 * turns the groups and form-answers lists into JSON through the nested persister classes. When the
 * registered migration is invoked, it fills a fresh instance from a string map, keeping field
 * defaults wherever a value is missing or cannot be parsed.
 */
package com.elberex.core.data.user

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.data.FileModelPersister
import com.elberex.core.data.api.GroupBean
import com.elberex.core.data.db.DatabaseMigration
import com.elberex.core.data.db.JsonTypePersister
import com.elberex.core.data.db.TableMigration
import com.elberex.core.toIntBoolean
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import java.lang.reflect.Type

@DatabaseTable
@DatabaseMigration(migration = UserTable.Migration::class)
class UserTable : Serializable {
    /**
     * Column names shared by the field annotations; queries can use them to refer to columns
     * without repeating string literals.
     */
    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_LOGIN = "login"
        const val COLUMN_PASSWORD = "password"
        const val COLUMN_USER_TYPE = "user_type"
        const val COLUMN_FIRSTNAME = "firstname"
        const val COLUMN_LASTNAME = "lastname"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_PHONE = "phone"
        const val COLUMN_SAVE_PASSWORD = "save_password"
        const val COLUMN_EMAIL_VERIFIED = "is_email_verified"
        const val COLUMN_ALLOW_SKIP_MATERIALS = "allow_skip_materials"
        const val COLUMN_CHIEF_NAME = "chief_name"
        const val COLUMN_CHIEF_PHONE = "chief_phone"
        const val COLUMN_CHIEF_EMAIL = "chief_email"
        const val COLUMN_COMPANY_ID = "company_id"
        const val COLUMN_USE_BIOMETRIC_AUTH = "use_biometric_auth"
        const val COLUMN_BIOMETRY_WAS_SHOWN = "biometry_was_shown"
        const val COLUMN_LAST_INPUTED_LOGIN_FIELD = "last_inputed_login_field"
        const val COLUMN_AUTH_TYPE = "auth_type"
        const val COLUMN_RATING_ID = "rating_id"
        const val COLUMN_RATING_POINTS = "rating_points"
        const val COLUMN_RATING_PLACE = "rating_place"
        const val COLUMN_FORM_ANSWERS = "form_answers"
        const val COLUMN_AVATAR = "avatar"
        const val COLUMN_GROUPS = "groups"
    }

    /**
     * Referenced from the class's DatabaseMigration annotation, and rebuilds a row from its old
     * column values given as strings.
     */
    class Migration: TableMigration {
        /**
         * Returns a new UserTable only when from is 14, otherwise null, whatever the value of to.
         */
        override fun update(
            from: Int,
            to: Int,
            values: Map<String, String>
        ): Any? {
            return when (from) {
                14 -> {
                    UserTable().also { user ->
                        user.id = values.get("id")?.toIntOrNull() ?: user.id
                        user.login = values.get("login") ?: user.login
                        user.password = values.get("password") ?: user.password
                        user.savePassword =
                            values.get("save_password")?.toIntBoolean() ?: user.savePassword
                        user.useBiometricAuth =
                            values.get("use_biometric_auth")?.toIntBoolean() ?: user.useBiometricAuth
                        // The old keys "first_name" and "last_name" are read here, while the
                        // current columns are "firstname" and "lastname".
                        user.firstName = values.get("first_name") ?: user.firstName
                        user.lastName = values.get("last_name") ?: user.lastName
                        user.email = values.get("email") ?: user.email
                        user.phone = values.get("phone") ?: user.phone
                        user.userType = values.get("user_type")?.toIntOrNull() ?: user.userType
                        user.isEmailVerified =
                            values.get("is_email_verified")?.toIntBoolean() ?: user.isEmailVerified
                        // Parsed as a plain number rather than through toIntBoolean, matching the
                        // Int field.
                        user.allowSkipMaterials =
                            values.get("allow_skip_materials")?.toIntOrNull()
                                ?: user.allowSkipMaterials
                        user.chiefName = values.get("chief_name") ?: user.chiefName
                        user.chiefPhone = values.get("chief_phone") ?: user.chiefPhone
                        user.chiefEmail = values.get("chief_email") ?: user.chiefEmail
                        user.companyId = values.get("company_id")?.toIntOrNull() ?: user.companyId
                        user.biometryWasShown =
                            values.get("biometry_was_shown")?.toIntBoolean()
                                ?: user.biometryWasShown
                        user.lastInputedLoginField =
                            values.get("last_inputed_login_field") ?: user.lastInputedLoginField
                        user.authType = values.get("auth_type") ?: user.authType
                        // These fields are set to fixed values rather than read from the map, so
                        // any old values for them are dropped.
                        user.ratingId = null
                        // Old "points" feeds ratingPoints and old "rating" feeds ratingPlace; for
                        // example, "rating"="3" gives ratingPlace 3.
                        user.ratingPoints = values.get("points")?.toIntOrNull() ?: user.ratingPoints
                        user.ratingPlace = values.get("rating")?.toIntOrNull() ?: user.ratingPlace
                        user.formAnswers = emptyList()
                        user.avatar = null
                        user.groups = null
                        user.isGroupManager = false
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Marked as the identifier column and not generated, so the stored id is whatever value is
     * assigned before saving.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id: Int = 0

    @DatabaseField(columnName = COLUMN_LOGIN)
    var login: String = ""

    @DatabaseField(columnName = COLUMN_PASSWORD)
    var password: String = ""

    @DatabaseField(columnName = COLUMN_FIRSTNAME)
    var firstName: String = ""

    @DatabaseField(columnName = COLUMN_LASTNAME)
    var lastName: String = ""

    @DatabaseField(columnName = COLUMN_EMAIL)
    var email: String = ""

    @DatabaseField(columnName = COLUMN_PHONE)
    var phone: String = ""

    @DatabaseField(columnName = COLUMN_USER_TYPE)
    var userType: Int = 0

    @DatabaseField(columnName = COLUMN_SAVE_PASSWORD)
    var savePassword: Boolean = false

    /**
     * Nullable, unlike the other flags, so an unset state can be stored apart from true or false.
     */
    @DatabaseField(columnName = COLUMN_USE_BIOMETRIC_AUTH)
    var useBiometricAuth: Boolean? = null

    @DatabaseField(columnName = COLUMN_EMAIL_VERIFIED)
    var isEmailVerified: Boolean = false

    @DatabaseField(columnName = COLUMN_ALLOW_SKIP_MATERIALS)
    var allowSkipMaterials: Int = 0

    @DatabaseField(columnName = COLUMN_CHIEF_NAME)
    var chiefName: String? = null

    /**
     * Defaults to "-" rather than empty, and the migration keeps this default when the old value
     * is missing.
     */
    @DatabaseField(columnName = COLUMN_CHIEF_PHONE)
    var chiefPhone: String = "-"

    @DatabaseField(columnName = COLUMN_CHIEF_EMAIL)
    var chiefEmail: String = "-"

    @DatabaseField(columnName = COLUMN_COMPANY_ID)
    var companyId: Int = 0

    @DatabaseField(columnName = COLUMN_BIOMETRY_WAS_SHOWN)
    var biometryWasShown: Boolean = false

    @DatabaseField(columnName = COLUMN_LAST_INPUTED_LOGIN_FIELD)
    var lastInputedLoginField: String = ""

    @DatabaseField(columnName = COLUMN_AUTH_TYPE)
    var authType: String = "login"

    /**
     * No columnName is given, so ORMLite names the column after the field itself.
     */
    @DatabaseField
    var isGroupManager: Boolean = false

    @DatabaseField(columnName = COLUMN_RATING_ID)
    var ratingId: Int? = null

    @DatabaseField(columnName = COLUMN_RATING_POINTS)
    var ratingPoints: Int = 0

    @DatabaseField(columnName = COLUMN_RATING_PLACE)
    var ratingPlace: Int = 0

    /**
     * Stored as JSON through FormAnswerListPersister, and defaults to an empty list rather than
     * null.
     */
    @DatabaseField(columnName = COLUMN_FORM_ANSWERS, persisterClass = FormAnswerListPersister::class)
    var formAnswers = emptyList<FormAnswer>()

    @DatabaseField(persisterClass = FileModelPersister::class, columnName = COLUMN_AVATAR)
    var avatar: FileModel? = null

    @DatabaseField(
        columnName = COLUMN_GROUPS,
        persisterClass = GroupListPersister::class
    )
    /**
     * Stored as JSON through GroupListPersister and may be null, which the migration sets
     * explicitly.
     */
    var groups: ArrayList<GroupBean>? = null

    /**
     * Typed persister that stores the groups column through the JsonTypePersister base.
     */
    class GroupListPersister : JsonTypePersister<ArrayList<GroupBean>>() {
        companion object {
            private val instance by lazy { GroupListPersister() }

            /**
             * ORMLite calls a static getSingleton on a persister class, and the lazy instance
             * means one persister is created on first use and then reused.
             */
            @JvmStatic
            fun getSingleton(): GroupListPersister {
                return instance
            }
        }

        /**
         * Gives the full generic type ArrayList of GroupBean, which erasure would otherwise lose
         * when the JSON is read back.
         */
        override fun getType(): Type {
            return TypeToken.getParameterized(ArrayList::class.java, GroupBean::class.java).type
        }
    }

    class FormAnswerListPersister : JsonTypePersister<ArrayList<FormAnswer>>() {
        companion object {
            private val instance by lazy { FormAnswerListPersister() }

            @JvmStatic
            fun getSingleton(): FormAnswerListPersister {
                return instance
            }
        }

        /**
         * Same as the groups persister, but with FormAnswer as the element type.
         */
        override fun getType(): Type {
            return TypeToken.getParameterized(ArrayList::class.java, FormAnswer::class.java).type
        }
    }

    /**
     * Entry of the form-answers JSON list: an id, a name, the answer text, and an order number.
     */
    class FormAnswer(
        val id: Int,
        val name: String,
        val answer: String,
        val order: Int
    )
}
